/*
 * Cycles the held ball row forward, wrapping; Math.max(1, ...) avoids modulo by zero.
 */
package game.pokemon;

import game.model.IAction;

class ChuyenBong implements IAction {
    @Override
    public void perform() {
        BatPokemon.bongChon = (BatPokemon.bongChon + 1) % Math.max(1, BatPokemon.bongThuTu.length);
        AmThanh.phat(0);
    }
}
