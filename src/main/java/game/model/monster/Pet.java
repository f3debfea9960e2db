package game.model.monster;

import game.model.AnimalMove;

/**
 * A creature pet: its actor ID is its owner's ID, and it is only ever drawn as the owner's pet
 * creature.
 */
public class Pet extends AnimalMove {

    /**
     * The pet's ID is its owner's ID, so looking up the owner uses the pet's own ID.
     */
    protected short idChu() {
        return ID;
    }

    protected int dexCu() {
        return 0;
    }
}
