package game.networklogic;

/**
 * Base of GameService. Every command byte is written where it is sent, so nothing is shared here.
 */
public class Cmd_message {
}
