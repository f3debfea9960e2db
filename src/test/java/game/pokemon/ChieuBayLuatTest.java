package game.pokemon;

import static org.junit.Assert.*;

import com.prisavik.pokemon.ChayHtbb;
import game.model.Char;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Chiêu bay (kiểu B): mục tiêu lại gần lúc viên đang bay vẫn trúng đòn. */
@RunWith(ChayHtbb.class)
public class ChieuBayLuatTest {
    @Test public void mucTieuLaiGanVanTrung() {
        HieuUngBang h = new HieuUngBang();
        h.kieuVe = HieuUngBang.VE_BAY;
        Char ke = new Char(), dich = new Char();
        dich.x = 200;                                   // 200 px: bay 10 tick
        ke.attackTarget = dich;
        ke.state = Char.A_ATTACK;
        PokeHieuUng.SkillPokemon chieu = new PokeHieuUng.SkillPokemon(h);
        for (int i = 0; i < 3; i++) chieu.updateSkill(ke);
        dich.x = 40;                                    // lại gần: còn 2 tick
        while (ke.state != Char.A_STAND) chieu.updateSkill(ke);
        assertEquals(2, dich.realHPSyncTime);
    }
}
