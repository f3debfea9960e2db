package game.model;

/**
 * One chat line: sender, text and the channel id it came from.
 */
public class ChatInfo {
    public String name;
    public String content;
    public int ID;

    /**
     * The empty form leaves name and content null and ID 0 for the caller to fill.
     */
    public ChatInfo() {
    }

    public ChatInfo(String name, String content, int ID) {
        this.name = name;
        this.content = content;
        this.ID = ID;
    }
}
