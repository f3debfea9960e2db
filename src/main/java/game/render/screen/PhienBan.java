/*
 * Holds a single package-private integer constant named BAN.
 */
package game.render.screen;

final class PhienBan {
    static final int BAN = 918;
}
