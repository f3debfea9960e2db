/*
 * Runs a multi-hit attack whose mode is chosen by ID. In mode 0, a beam fires at tick 3 with power
 * split over nDragon. The counter p1 is rewound until loop reaches nDragon, and each hit takes its
 * angle from the DANH row for the facing. In mode 1, Eff_DauRong_Down effects fall onto the target
 * on each even lap, and each shows its share of damage when it lands. nDragon stays 1 until
 * getHitCount runs.
 */
package game.model.skill.complete;

import game.model.Char;
import game.model.Effect;
import game.model.EffectManager;
import game.model.LiveActor;
import game.model.Monster;
import game.model.skill.SkillAnimate;
import game.render.Canvas;
import game.render.Res;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//dau rong

public class Skill_Eevee_Type3 extends SkillAnimate
{
	byte lap;
	byte loop;
	int pmonster = 0 ;
	byte nDragon = 1;
	int lvSkill ;
	int ID;
	public Skill_Eevee_Type3(int ID)
	{
		super(-1);
		this.ID = ID;
	}
	public void setLvSkill(int lvSkill)
	{
		this.lvSkill = lvSkill;
	}
	
	/**
	 * Reads nDra at lvSkill, so setLvSkill must come first. The cached count becomes the divisor
	 * for later damage splits.
	 */
	public int getHitCount()
	{
		nDragon = (byte)nDra[lvSkill];
		return nDra[lvSkill];
	}
	
	public void updateSkill(Char c)
	{
		super.updateSkill(c);
		
		if (c.state == Char.A_STAND)
			return;
		
		// p1 reaches 8 only after the last mode 0 repeat, so loop and lap restart here for the
		// next cast.
		if (c.p1 == 8)
		{
			loop = 0;
			lap = 0;
		}
		updateSkillDua(c);
		if (c.p1 == 3 && ID == 0)
		{
			final short[][] DANH = new short[][]
			                         {
					{90, 315, 225, 270, 315, 225 , 90,  315, 225, 315, 225},
					{270, 135, 45, 90, 135, 45 , 270, 135, 45, 135, 45},
					{180, 45, 315, 180, 45, 315 , 180, 45, 315, 45, 315},
					{0, 135, 225, 0, 135, 225 , 0, 135, 225, 135, 225}};
			;
			// The lookup needs dir to index both splash arrays and one of DANH's 4 rows, and loop
			// to index one of a row's 11 angles. For example, dir 1 with loop 2 gives angle 45.
			if (  c.dir <= splashDuaX.length-1 && c.dir <= splashDuaY.length-1 && c.dir <= 3 && loop <= (DANH[c.dir].length-1) )
			{
				// A power of 2000000 passes through whole; any other power is divided, so 900 over
				// nDragon 3 sends 300 per hit.
				Canvas.gameScr.startNewMagicBeam(3, c , c.attackTarget ,
				c.x +  splashDuaX[c.dir] ,
				c.y +  splashDuaY[c.dir] ,
				c.attkPower != 2000000  ? c.attkPower/nDragon : c.attkPower , c.attkEffect , DANH[c.dir][loop]);
			}
			
			loop++;
			// Resetting p1 to 0 is followed by p1++, so the next hit fires at tick 3 again, three
			// calls later.
			if (loop < nDragon)
			{
				c.p1 = 0;
			
			}
		
		}
		// lap rises on every mode 1 call, so drops spawn on every other call.
		if (lap % 2 == 0 && ID == 1)
		{
			int nMax =2;
			// Level 3 or below drops 1 effect, level 7 or above drops 4, and levels 4 to 6 drop 2.
			if ((lvSkill) >= 7 || (lvSkill) <= 3)
			{
				nMax = (lvSkill) >= 7 ? 4:1;
			}
			for (int i = 0; i <nMax; i++)
			{
			
			Eff_DauRong_Down eff_DauRong_Down = new Eff_DauRong_Down(c.attackTarget.x, c.attackTarget.y - 200, c.attackTarget);
			if (c.attkPower != 2000000)
				eff_DauRong_Down.power =  c.attkPower/nDragon;
			else{
				eff_DauRong_Down.power =  c.attkPower;
			}
			
			EffectManager.hiEffects.addElement(eff_DauRong_Down);
						EffectManager.addHiEffect(c.x, c.y - 15, 23);
		}
		 }
		
		c.p1++;
		
		if (ID == 1)
		{
			lap++;
		}
	}

	public void updateSkill(Monster m)
	{
		
	}
	
	class Eff_DauRong_Down extends Effect {
		int x, y , vy = 5;
		int xTo, yTo;
		public LiveActor to;
		int power;
		
		int [] wImg = new int[]{0,0, 24, 24};
		
		public Eff_DauRong_Down(int xTo, int yTo, LiveActor to) {
			// The start is jittered within 15 px horizontally and 20 px vertically of the given
			// point. Mode 1 passes a point 200 px above the target.
			this.x = Canvas.random(xTo - 15, xTo + 15);
			this.y = Canvas.random(yTo - 20, yTo + 20);
			this.to = to;
		}

		public void update() {
			y += vy;
			// Speed grows after each move, so the fall steps are 5, 7, 9 and so on.
			vy += 2;
			if (y > to.y - 15) {
	
				
				EffectManager.hiEffects.removeElement(this);
				
				EffectManager.addHiEffect(x, y - 5, 30);
	
				// Shown once, on landing; a power of 0 shows MISS and 2000000 shows no number.
				if (power != 0) {
					if (power != 2000000)
						Canvas.gameScr.startFlyText("-"+power, 0, x, y-15, 1 ,-2);
				} else
					Canvas.gameScr.startFlyText("MISS", 0, x, y-15, 1,-2);
			}

		}

		public void paint(Graphics g)
		{
			if (Res.getImgArrow(4) != null)
			{
				Image img = Res.getImgArrow(4);
				// Anchor 3 is HCENTER|VCENTER, so the 24x24 region is centered on (x, y), and
				// transform 5 is Sprite.TRANS_ROT90.
				g.drawRegion(img, wImg[0], wImg[1], wImg[2], wImg[3], 5, x, y, 3);
			}
		}

	}
}
