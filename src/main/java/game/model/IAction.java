package game.model;

/**
 * Callback run when a command or button is chosen.
 */
public interface IAction {

    /**
     * Main.updateKey calls this when a soft key or a tap on the command bar picks the command.
     */
    void perform();
}
