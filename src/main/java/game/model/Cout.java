/*
 * Logging stubs: both methods take text and discard it.
 */
package game.model;

public class Cout {

    public static void println(String txt) {
    }

    public static void println2(String txt) {
    }

}
