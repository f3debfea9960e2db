package game.model;

/**
 * Result of one damage computation: damage, effect code (0 hit, 1 miss), MP spent and the buff
 * effect triggered.
 */
public class AttackResult {

    /**
     * Fly-text shown for each effect code; code 0 shows nothing.
     */
    public static String[] EFF_NAME = {"", "MISS", "Chí mạng", "Choáng", "Xuyên giáp"};

    public int dam;
    public byte effect;
    public int mpLost;
    public int buffEffect;
}
