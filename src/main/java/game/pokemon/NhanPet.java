/*
 * Draws a "pet name · owner name" label above a pet in the my-pet category. It resolves the owner,
 * picks a dex and name, and places the label at 70% of the sprite height. The label string is
 * cached on the owner Char, keyed by the pet and owner names it was built from.
 */
package game.pokemon;

import game.model.Actor;
import game.model.AnimalMove;
import game.model.Char;
import game.model.Tilemap;
import game.model.monster.Pet;
import game.render.Canvas;
import game.render.screen.GameScr;

/**
 * Nhãn "tên pet · tên chủ" vẽ phía trên pet; chuỗi nhãn được giữ lại trên
 * chủ và chỉ dựng lại khi tên pet hoặc tên chủ đổi.
 */
public final class NhanPet {
    private NhanPet() {}

    public static void ve(AnimalMove pet) {
        if (pet == null
                || pet.catagory != Actor.CAT_MY_PET
                || pet.wantDestroy
                || !NhanTheGioi.bat()
                || Tilemap.isOfflineMap) return;
        GameScr sc = Canvas.gameScr;
        if (sc == null || sc.hideGUI == 2) return;
        boolean pokePet = pet instanceof Pet;
        // Pet instances are labelled whatever their status. Other movers are skipped when their
        // status is 3.
        if (!pokePet && pet.status == 3) return;

        Char b = chuCua(pet, sc);
        if (b == null || b.name == null || b.name.length() == 0) return;
        // When the owner has a petCanh set, only that pet is labelled.
        if (b.petCanh != null && b.petCanh != pet) return;

        int dex = b.pokePetDex;
        boolean shiny = b.pokePetShiny;
        // Non-Pet movers that are not type 5 fall back to a dex derived from their image id, never
        // shiny.
        if (dex <= 0 && !pokePet && pet.type != 5) {
            dex = AnimalMove.dexTheoIdImgPetCu(pet.imgID);
            shiny = false;
        }
        String ten = b.pokePetTen;
        if (ten == null && dex > 0) ten = LoaiPokemonClient.ten(dex);
        if (ten == null || ten.length() == 0) return;

        // For example, a sprite height of 50 gives h = 35, and the label goes at pet.y - 36.
        // Without a sprite, the pet's height is used, or 20.
        int h = dex > 0 && PokeBody.coSprite(dex, shiny)
                ? PokeBody.caoHinh(dex, shiny) * 70 / 100
                : 0;
        if (h <= 0) h = pet.height > 0 ? (int) pet.height : 20;
        NhanTheGioi.pet(pet, nhan(b, ten), pet.x, pet.y - h - 1, pet.y);
    }

    static Char chuCua(AnimalMove pet, GameScr sc) {
        if (pet.myOwner != null) return pet.myOwner;
        // Pet instances use their own ID as the owner id; other movers use idSameMyOwnerID.
        short idChu = pet instanceof Pet ? pet.ID : pet.idSameMyOwnerID;
        if (sc.mainChar != null && sc.mainChar.ID == idChu) return sc.mainChar;
        Actor a = sc.findCharByID(idChu);
        return a instanceof Char && !(a instanceof AnimalMove) ? (Char) a : null;
    }

    static String nhan(Char b, String ten) {
        // The cached label is reused only while both names match; otherwise it is rebuilt and the
        // keys are updated.
        if (b.nhanPet != null
                && ten.equals(b.nhanPetTenCu)
                && b.name.equals(b.nhanPetChuCu)) return b.nhanPet;
        b.nhanPetTenCu = ten;
        b.nhanPetChuCu = b.name;
        // The extra 3 covers the " · " separator.
        StringBuffer sb = new StringBuffer(ten.length()
                + b.name.length() + 3);
        sb.append(ten).append(" · ").append(b.name);
        b.nhanPet = sb.toString();
        return b.nhanPet;
    }
}
