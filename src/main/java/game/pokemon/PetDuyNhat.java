/*
 * Manages each owner's companion inside a shared actor Vector. laPetCua decides ownership, and bo
 * removes an owner's other pets. dat, cat, sauDoiMap and donDep use bo to attach, dismiss, restore
 * after a map change and sweep extras, while Char.petCanh tracks the pet to keep. Dismissed
 * animals stay in the list with status 3 so their vanish can play, and dem and donDep skip them.
 */
package game.pokemon;

import game.model.Actor;
import game.model.AnimalMove;
import game.model.Char;
import game.model.monster.Pet;

import java.util.Vector;

public final class PetDuyNhat {

    private PetDuyNhat() {}

    /**
     * A Pet matches when its own ID equals ownerID; an AnimalMove matches by idSameMyOwnerID or
     * through its myOwner reference.
     */
    public static boolean laPetCua(Actor a, int ownerID) {
        if (a == null || a.catagory != Actor.CAT_MY_PET) return false;
        if (a instanceof Pet) return a.ID == ownerID;
        if (a instanceof AnimalMove) {
            AnimalMove p = (AnimalMove) a;
            return p.idSameMyOwnerID == ownerID || (p.myOwner != null && p.myOwner.ID == ownerID);
        }
        return false;
    }

    /**
     * Counts only the owner's pets that are not vanishing.
     */
    public static int dem(Vector actors, int ownerID) {
        int cham = 0;
        for (int i = 0; i < actors.size(); i++) {
            Actor a = (Actor) actors.elementAt(i);
            if (laPetCua(a, ownerID) && !dangBienMat(a)) cham++;
        }
        return cham;
    }

    /**
     * Status 3 is the vanish state that cat sets, and it applies only to animals that are not Pet.
     */
    static boolean dangBienMat(Actor a) {
        if (!(a instanceof Pet) && a instanceof AnimalMove && ((AnimalMove) a).status == 3)
            return true;
        return a.wantDestroy;
    }

    /**
     * Walks backward so removeElementAt does not skip the next element. giu is kept, vanishing
     * pets are removed too, and the number removed is returned.
     */
    public static int bo(Vector actors, int ownerID, Actor giu) {
        int xoa = 0;
        for (int i = actors.size() - 1; i >= 0; i--) {
            Actor a = (Actor) actors.elementAt(i);
            if (a == giu || !laPetCua(a, ownerID)) continue;
            actors.removeElementAt(i);
            xoa++;
        }
        return xoa;
    }

    public static AnimalMove timAnimal(Vector actors, int ownerID) {
        for (int i = 0; i < actors.size(); i++) {
            Actor a = (Actor) actors.elementAt(i);
            if (a instanceof AnimalMove && !(a instanceof Pet) && laPetCua(a, ownerID))
                return (AnimalMove) a;
        }
        return null;
    }

    /**
     * Removing before adding leaves moi as the owner's only pet; a null moi just removes them all.
     * owner must not be null.
     */
    public static void dat(Vector actors, Char owner, AnimalMove moi) {
        bo(actors, owner.ID, moi);
        if (moi != null && !actors.contains(moi)) actors.addElement(moi);
        owner.petCanh = moi;
    }

    public static void cat(Vector actors, Char owner) {
        // Prefers the tracked pet if it is still in the list, otherwise the first matching animal.
        AnimalMove pet = owner.petCanh != null && actors.contains(owner.petCanh)
                ? owner.petCanh : timAnimal(actors, owner.ID);
        bo(actors, owner.ID, pet);
        // A Pet is removed at once, while an animal stays in the list in its vanish state with
        // timeMagic 20.
        if (pet instanceof Pet) {
            actors.removeElement(pet);
        } else if (pet != null) {
            // Let the animal play its vanish effect instead of removing it at once.
            pet.status = 3;
            pet.timeMagic = 20;
        }
        owner.petCanh = null;
        owner.myPet = null;
    }

    public static void sauDoiMap(Vector actors, Char owner) {
        AnimalMove pet = owner.petCanh;
        // When the tracked pet is missing, vanishing or no longer owned, it is dropped, and myPet
        // is dropped too unless its idSameMyOwnerID matches the owner.
        if (pet == null || dangBienMat(pet) || !laPetCua(pet, owner.ID)) {
            owner.petCanh = null;
            if (owner.myPet != null && owner.myPet.idSameMyOwnerID != owner.ID)
                owner.myPet = null;
            return;
        }
        // Removes every pet of the owner, including this one, then appends it once, so a single
        // copy sits at the end of the list.
        bo(actors, owner.ID, null);
        actors.addElement(pet);
    }

    /**
     * Removes animals whose owner is not a player in the list. When the owner's tracked pet is
     * present, every other non-vanishing pet is removed as well, and owners with no tracked pet
     * keep all of theirs.
     */
    public static int donDep(Vector actors) {
        int xoa = 0;
        for (int i = actors.size() - 1; i >= 0; i--) {
            Actor a = (Actor) actors.elementAt(i);
            if (a == null || a.catagory != Actor.CAT_MY_PET) continue;
            if (!(a instanceof AnimalMove)) continue;
            Char owner = findOwner(actors, a);
            if (owner == null) {
                actors.removeElementAt(i);
                xoa++;
                continue;
            }
            AnimalMove keep = owner.petCanh != null && actors.contains(owner.petCanh)
                    ? owner.petCanh : null;
            if (keep == null || a == keep || dangBienMat(a)) continue;
            actors.removeElementAt(i);
            xoa++;
        }
        return xoa;
    }

    static Char findOwner(Vector actors, Actor a) {
        // For animals, a non-null myOwner overrides idSameMyOwnerID; only CAT_PLAYER Chars in the
        // same Vector can match.
        short ownerID = a instanceof Pet
                ? a.ID : ((AnimalMove) a).idSameMyOwnerID;
        if (!(a instanceof Pet) && ((AnimalMove) a).myOwner != null)
            ownerID = ((AnimalMove) a).myOwner.ID;
        for (int i = 0; i < actors.size(); i++) {
            Object o = actors.elementAt(i);
            if (o instanceof Char) {
                Char c = (Char) o;
                if (c.catagory == Actor.CAT_PLAYER && c.ID == ownerID) return c;
            }
        }
        return null;
    }
}
