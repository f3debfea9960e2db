/*
 * Raises a group of actors, fires arrows at them from a caster while they hang, then lowers them
 * and puts them back to standing. update runs offset and dir as a small state machine, shifting
 * each actor's dy by offset*dir each tick, and takes itself off hiEffects when the descent ends.
 */
package game.model.skill;

import game.model.Char;
import game.model.Effect;
import game.model.EffectManager;
import game.model.LiveActor;
import game.model.Monster;
import game.render.Canvas;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Skill_AEO_Pichu_5 extends Effect {
	Vector list;
	private int dem;
private int count;
	private int offset;
	private int dir = 1;
	private Char caster;
	public Skill_AEO_Pichu_5(Vector list, Char caster) {
		
		this.list = list;
		this.offset = 12;
		this.caster = caster;
		for (int i = 0; i < this.list.size(); i++) {
			LiveActor actor = (LiveActor) this.list.elementAt(i);
			if(actor instanceof Monster){
				 ((Monster)actor).state = 3;
			}else if(actor instanceof Char){
				((Char)actor).state = Char.A_ATTACK;
			}
		}
	}

	@Override
	public void update() {
		count++;
		if(dem > 6 && offset == 0){
			dir = -1;
		}
		// The rise subtracts 11 down to 1 from dy and the fall adds 1 up to 11, 66 each way, so
		// actors end where they started. The final +11 is still applied by the loop below, after
		// the removal.
		if(dir == -1 && offset != 11){
			offset++;
		}
		
		if(offset > 0 && dir == 1){
			offset--;
		}
		
		if(dir == -1 && offset == 11){
			for (int i = 0; i < list.size(); i++) {
				LiveActor actor = (LiveActor) list.elementAt(i);
				if(actor instanceof Monster){
					 ((Monster)actor).state = 0;
				}else if(actor instanceof Char){
					((Char)actor).state = Char.A_STAND;
				}
			}
			EffectManager.hiEffects.removeElement(this);
		}
		for (int i = 0; i < list.size(); i++) {
				LiveActor actor = (LiveActor) list.elementAt(i);
				actor.dy -= offset*dir;
		}
		if(offset == 0 && dir == 1 && count%3 == 0){
			// Every third tick at the top of the rise bumps dem. That gives four volleys, for dem
			// 0 to 3, and the fall starts once dem passes 6.
			if(dem <= 3)
				for (int i = 0; i < this.list.size(); i++) {
					Canvas.gameScr.startNewArrow(0, this.caster, (LiveActor) this.list.elementAt(i), this.caster.x, this.caster.y - 15, this.caster.attkPower, this.caster.attkEffect, 1);
				}
			dem ++;
		}
	}
	@Override
	public void paint(Graphics g) {

	}

}
