/*
 * Base class for actors that have HP, an element, combat stats and attached visual effects. Each
 * tick, update advances the effSkill effects and the DataSkillEff list, applies vertical jump
 * motion through z and dz and sideways knockback through dvangx and dvangy, then defers to
 * Actor.update. The attack helpers draw from one shared Random, so calling them changes the
 * sequence for every actor. Three effect lists are kept separately: effSkill holds Effect objects,
 * dynamicEffTop and dynamicEffBottom hold DynamicEffect buffs keyed by id, and Vec_Effect_Skill
 * holds DataSkillEff keyed by idEff. Movement is refused while any buff has stop set, or while
 * frozen or stunned.
 */
package game.model;

import effect.DataSkillEff;
import effect.DynamicEffect;

import game.render.Canvas;
import game.render.screen.GameScr;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class LiveActor extends Actor {

    /**
     * Element codes stored in he. attackDam treats them as a cycle where element e is strong
     * against (e + 2) % 5.
     */
    public static final byte HE_MOC = 1;

    public static final byte HE_KIM = 4;

    public static final byte HE_THO = 3;

    public static final byte HE_HOA = 2;

    public static final byte HE_THUY = 0;

    /**
     * One generator is shared by every actor. It is seeded from the clock when the class loads.
     */
    public static Random r = new Random(System.currentTimeMillis());

    public byte idBoss = -1;

    public int hp;

    public int maxhp;

    public short dir;

    // 0: thủy 1: mộc 2: hỏa 3: thổ 4: kim
    public byte he;

    public byte level;

    public short speed;

    /**
     * Height above the ground. Negative means airborne, and update pulls it back toward 0.
     */
    public int z;

    public int dz;
    
    /**
     * vangx and vangy are the knockback offset; dvangx and dvangy are its per-tick velocity.
     */
    public int vangx, vangy, dvangx, dvangy;

    public short dy;

    public byte frame;

    public Vector effSkill = new Vector();

    // Các dòng để tính sát thương
    public int damAttack;

    public int attack;

    public int defend;

    public int defend_magic;
    
    public short accurate;//độ chính xác

    public short critical; //Đòn chí mạng
    
    public short dodge;//né đòn

    public boolean isFreeze = false;

    public Vector dynamicEffTop = new Vector();

    public Vector dynamicEffBottom = new Vector();
    
    public Vector Vec_Effect_Skill = new Vector();
    
    public int realHP;              // HP mục tiêu của animation
    public int realHPSyncTime;      // Số tick còn lại để animation HP di chuyển
    
    public short totalTime = 36;
    
    /** Poke: tick bắt đầu của động tác hiện tại */
    public int pokeTickBatDau;

    public int pokeTT;

    public int pokeTTChong;

    public long pokeTTHet;

    public int pokeDongTacCu = -1;

    /**
     * Game tick of the last hit; -1 means no hit has been recorded.
     */
    public int pokeTrungLuc = -1;

    public int pokeBongLuc = -1;

    // Số tick kể từ lúc trúng đòn (99 nếu chưa trúng)
    private int pokeTuoiTrung() {
        if (pokeTrungLuc < 0) return 99;
        // A negative difference is treated as a wrapped counter, so 10001 is added to keep the age
        // non-negative.
        int ge = Canvas.gameTick - pokeTrungLuc;
        if (ge < 0) ge = ge + 10001;
        return ge;
    }
    public boolean pokeChop() {
        int ge = pokeTuoiTrung();
        // True only at ages 0 and 2, which gives a two-frame flash right after a hit.
        return ge == 0 || ge == 2;
    }
    // Độ lắc qua lại giảm dần sau khi trúng đòn
    public int pokeLac() {
        int ge = pokeTuoiTrung();
        if (ge >= 6) return 0;
        // The amplitude shrinks with age and the sign alternates on odd ticks: ages 0..5 give 3,
        // -3, 2, -2, 1, -1, and any later age, including "never hit" (99), gives 0.
        int aw = (7 - ge) / 2;
        return (ge & 1) == 0 ? aw : -aw;
    }
    
    public int pokeTickTrongDongTac(int idDongTac) {
        // A new motion id restarts the count, so the first call for a motion returns 0.
        if (idDongTac != pokeDongTacCu) {
            pokeDongTacCu = idDongTac;
            pokeTickBatDau = Canvas.gameTick;
        }
        int elapsed = Canvas.gameTick - pokeTickBatDau;
        if (elapsed < 0) elapsed += 10001;
        return elapsed;
    }
    /**
     * Poke: đang bị trúng đòn (đang bay lên hoặc bị đẩy lùi)
     */
    public boolean pokeDangTrungDon() {
        return z < 0 || dvangx != 0 || dvangy != 0;
    }

    @Override
    public short getDir() {
        return dir;
    }

    @Override
    public int getLV() {
        return level;
    }

    @Override
    public short getSpeed() {
        return speed;
    }

    public void updateBuff()
    {
    }

    @Override
    public byte getState() {
        return state;
    }

    @Override
    public void update() {
        updateEffSkill();
        updateDataEffect();
        // Simple gravity. Starting from jump() at z=-3, dz=-5, z goes -8, -12, -15, -17, -18, -18,
        // and then climbs back. It is clamped to exactly 0 on landing.
        if (z < 0) {
            z = z + dz;
            dz++;
            if (z > 0) z = 0;
        }
        vangx = vangx + dvangx;
        vangy = vangy + dvangy;
        // The knockback velocity loses 1 per tick toward zero, so a start of 4 moves the offset by
        // 4+3+2+1.
        if (dvangx > 0)
            dvangx--;
        if (dvangx < 0)
            dvangx++;
        if (dvangy > 0)
            dvangy--;
        if (dvangy < 0)
            dvangy++;

        // Once the push has stopped, the offset halves each tick, and values of 1 or less snap to
        // 0. Because of the "> 1" tests, a negative offset resets to 0 at once.
        if (dvangx == 0 && dvangy == 0) {
            if (vangx > 1)
                vangx = vangx >> 1;
            else
                vangx = 0;
            if (vangy > 1)
                vangy = vangy >> 1;
            else
                vangy = 0;
        }


        super.update();
    }

    @Override
    public void paint(Graphics g) {
        paintEffSkill(g);
    }

    public void paintEffSkill(Graphics g) {
        if (effSkill.size() > 0)
            for (int j = 0; j < effSkill.size(); j++)
                ((Effect)effSkill.elementAt(j)).paint(g);
    }

    public void updateEffSkill() {
        if (effSkill.size() > 0)
            for (int j = 0; j < effSkill.size(); j++)
                ((Effect)effSkill.elementAt(j)).update();
    }

    public void jump() {
        z = -3; dz = -5;
    }

    /**
     * The knockback direction points away from attacker, at twice the position difference, halved
     * until both components lie within ±4.
     */
    public void jumpVang(Actor attacker) {
        z = -3; dz = -3;
        this.dvangx = (short) ((x - attacker.x) * 2);
        this.dvangy = (short) ((y - attacker.y) * 2);
        // Both components are halved together while either is outside ±4. For a 10-pixel
        // horizontal gap: 20 → 10 → 5 → 2, and a 0 vertical component stays 0. Shifting right
        // leaves -1 at -1, so the loop ends.
        while (!(dvangx <= 4 && dvangy <= 4 && dvangx >= -4 && dvangy >= -4)) {
            dvangx = this.dvangx >> 1;
            dvangy = this.dvangy >> 1;
        }
    }

    public void doublejump() {
        z = -4; dz = -4;
    }

    public void smalljump() {
        z = -2; dz = -2;
        // A small hop is also where an actor whose hp is already at or below 0 is sent to dead().
        if (this.hp <= 0)
            dead();
    }

    public int nextInt(int aw) {
        // The bound must be positive, or Random.nextInt throws. The result lies in [0, aw).
        return GameScr.abs(r.nextInt(aw));
    }

    @Override
    public void setHP(int hp) {
        this.hp = hp;
    }

    /**
     * Đặt giá trị realHP mới và bắt đầu đếm thời gian đồng bộ animation HP.
     */
    public void setRealHP(int newHP) {
        this.realHP = newHP;
        // The displayed HP is given 20 ticks to move toward the new target.
        this.realHPSyncTime = 20;
    }

    public void addDynamicEffBuffTop(DynamicEffect dye, int op) {
        // op 0 adds the effect only if no effect with the same id is present. op 1 resets
        // timeExist to 0 on an existing match and never adds. Any other op does nothing.
        for (int i = 0; i < dynamicEffTop.size(); i++)
            if (((DynamicEffect)dynamicEffTop.elementAt(i)).id == dye.id) {
                if (op == 1)
                    ((DynamicEffect)dynamicEffTop.elementAt(i)).timeExist = 0;
                return ;
            }

        if (op == 0) {
            dynamicEffTop.addElement(dye);
        }
    }

    public void addDynamicEffBuffBottom(DynamicEffect dye, int op) {
        for (int i = 0; i < dynamicEffBottom.size(); i++)
            if (((DynamicEffect)dynamicEffBottom.elementAt(i)).id == dye.id) {
                if (op == 1)
                    ((DynamicEffect)dynamicEffBottom.elementAt(i)).timeExist = 0;
                return ;
            }

        if (op == 0) {
            dynamicEffBottom.addElement(dye);
        }
    }

    public void updateDynamicBuff() {
        if (dynamicEffTop != null)
            for (int i = 0; i < dynamicEffTop.size(); i++) {
                DynamicEffect dye = (DynamicEffect)dynamicEffTop.elementAt(i);
                // Each buff is advanced first, and it is dropped once canDestroy reports true.
                dye.update();
                if (dye.canDestroy())
                    dynamicEffTop.removeElementAt(i);
            }

        if (dynamicEffBottom != null)
            for (int i = 0; i < dynamicEffBottom.size(); i++) {
                DynamicEffect dye = (DynamicEffect)dynamicEffBottom.elementAt(i);
                dye.update();
                if (dye.canDestroy())
                    dynamicEffBottom.removeElementAt(i);
            }
    }

    public boolean canMove() {
        if (dynamicEffTop != null)
            for (int i = 0; i < dynamicEffTop.size(); i++)
                if (((DynamicEffect)dynamicEffTop.elementAt(i)).stop == 1)
                    return false;

        if (dynamicEffBottom != null)
            for (int i = 0; i < dynamicEffBottom.size(); i++)
                if (((DynamicEffect)dynamicEffBottom.elementAt(i)).stop == 1)
                    return false;

        if (isFreeze || beStune)
            return false;

        return true;
    }
    
    /**
     * Performs the same checks in the same order as canMove.
     */
    public boolean FuntioncanMove() {
        // TopEff check
        if (dynamicEffTop != null) {
            for (int i = 0; i < dynamicEffTop.size(); i++) {
                if (((DynamicEffect)dynamicEffTop.elementAt(i)).stop == 1) {
                    return false;
                }
            }
        }
        // BottomEff check
        if (dynamicEffBottom != null) {
            for (int i = 0; i < dynamicEffBottom.size(); i++) {
                if (((DynamicEffect)dynamicEffBottom.elementAt(i)).stop == 1) {
                    return false;
                }
            }
        }
        // Đóng băng & Stun check
        if (isFreeze || beStune) {
            return false;
        }
        return true;
    }
    
    public boolean attackMiss(LiveActor target) {
        // Trượt khi không vượt độ chính xác hoặc mục tiêu né được
        int accuracyRoll = nextInt(accurate+10);
        int dodgeRoll = nextInt(5000);
        
        if ((accuracyRoll >= this.accurate) || (dodgeRoll < target.dodge) )
            return true;
        else {
            return false;
        }
    }

    public boolean isCritical() {
        // critical is read as a percentage, so a value of 15 gives about a 15% chance. The local r
        // hides the shared static Random.
        int r = nextInt(100);
        if (r < critical) {
            return true;
        }
        return false;
    }
    
    public int attackDam(LiveActor target) {
        // Raw damage is floored at 5 and then scaled by a random 90%..109%. Example: attack 100
        // against defend 40 gives 60; a roll of 10 keeps it at 60; an element advantage (he 0
        // against target he 2) raises it to 72.
        int dam = attack - target.defend;
        if (dam < 5)
            dam = 5;
        int r = nextInt(20);
        int r2 = 90 + r;
        dam = dam * r2 / 100;
        if (((he + 2) % 5 ) == target.he) // khắc hệ
        {
            dam = dam * 12 / 10;
        }
        if (dam <= 0)
            dam = 1;
        return dam;
    }

    public void updatePoison() {
        // Death path: clears all poison state and builds a fly vector from the position offset to
        // (5,5), doubled. The vector is halved until both parts lie within ±10, and then passed to
        // startDeadFly.
        if (die) {
        	hp = 0;
            die = false;
            tDelay = 0;
            timeOutPoinson = 0;
            totalTime = 36;
            poinson = 0;
            int dx = (x - 5) * 2;
            int dy = (y - 5) * 2;
            while (!(dx <= 10 && dy <= 10 && dx >= -10 && dy >= -10)) {
                dx = dx >> 1;
                dy = dy >> 1;
            }
            startDeadFly(dx, dy);
            return;
        }

        // Poison ticks every tDelay seconds and costs poinson HP. With tDelay 3 and totalTime 36,
        // ticking stops after 12 applications, when totalTime reaches 0.
        if ((System.currentTimeMillis() - timeOutPoinson) >= tDelay * 1000 & tDelay > 0) {
            hp = hp - poinson;
            totalTime -= tDelay;
            timeOutPoinson = System.currentTimeMillis();
            if (totalTime == 0) {
                tDelay = 0;
                totalTime = 36;
            }
            // Poison alone never kills. HP is clamped to 1 and the poison is cleared.
            if (hp <= 0) {
                hp = 1;
                poinson = 0;
                tDelay = 0;
                totalTime = 36;
            }
        }
    }

	/**
	 * Hook for the death fling; it does nothing at this level.
	 */
	public void startDeadFly(int dx, int dy) {
	}

	public void updateDataEffect()
    {
	int a = Vec_Effect_Skill.size();
	
	if(a>0)
	{
	for(int i=0;i<Vec_Effect_Skill.size();i++)
	{
		DataSkillEff eff = (DataSkillEff)Vec_Effect_Skill.elementAt(i);
		if(eff!=null)
		{
		eff.update();
		if(eff.wantDetroy)
		{
			Vec_Effect_Skill.removeElement(eff);
			// Stepping the index back keeps the element that slid into slot i from being skipped.
			i--;
		}
		}
		
	}
	}
	
	}

	public void paintBottomDataEff(Graphics g)
	{
	
	}

	public void paintTopDataEff(Graphics g)
	{
	
	}
	

	public void paintDataEff_Bot(Graphics g,int x2,int y2,boolean isRide)
	{
		// The size is read once, so this loop assumes the list is not changed while painting.
		int b = Vec_Effect_Skill.size();

			for(int i=0;i<b;i++)
			{
				
				DataSkillEff eff = (DataSkillEff)Vec_Effect_Skill.elementAt(i);
				
				if(eff!=null)
				{
				    // While riding, each effect is shifted down by its own dyhorse offset.
				    int paintDYhorse = isRide? eff.dyhorse : (byte)0;
				
				eff.paintBottom(g, x2,y2+paintDYhorse);
				}
			}
	}
	
	
	public void paintDataEff_Top(Graphics g,int x2,int y2,boolean isRide)
	{
		
		int b = Vec_Effect_Skill.size();

			for(int i=0;i<b;i++)
			{
				
				DataSkillEff eff = (DataSkillEff)Vec_Effect_Skill.elementAt(i);
				if(eff!=null)
				{
				    int paintDYhorse =isRide? eff.dyhorse : (byte)0;
					
					eff.paintTop(g, x2,y2+paintDYhorse);
				}
			}
	}
	
	
	@Override
	public void addEffectSkillTime(int idEff,int dx,int dy,long timelive, boolean isHorse,boolean isTop,boolean isOwn,int scale,byte waitLoop,byte waitSec)
	{
		int b = Vec_Effect_Skill.size();
		
		if(b>0)
		{
			for(int i=0;i<b;i++)
			{
				DataSkillEff eff = (DataSkillEff)Vec_Effect_Skill.elementAt(i);
				
				// If an effect with the same idEff already exists, only its timelive is refreshed.
				// Offset, scale and the other arguments are ignored in that case.
				if(eff!=null&&eff.idEff==idEff)
				{
					eff.timelive = timelive;
					
					return;
				
				}
			}
		}
		DataSkillEff eff = new DataSkillEff(idEff, dx, dy, timelive, isHorse, isTop, isOwn, scale, waitSec);
		
		eff.setWaitLoop(waitLoop);
		Vec_Effect_Skill.addElement(eff);
		
	}
	
	
	@Override
	public void addEffbuff(int idEff,int dx,int dy,long timelive)
	{
		int b = Vec_Effect_Skill.size();
		
		if(b>0)
		{
			for(int i=0;i<b;i++)
			{
				DataSkillEff eff = (DataSkillEff)Vec_Effect_Skill.elementAt(i);
				
				// Same dedupe rule as addEffectSkillTime: an existing idEff only gets a new
				// timelive.
				if(eff!=null&&eff.idEff==idEff)
				{
					eff.timelive = timelive;		
					return;
				
				}
			}
		}
		DataSkillEff eff = new DataSkillEff(idEff, dx, dy, timelive);
		Vec_Effect_Skill.addElement(eff);
		
	}
	
	
	public void removeDataSkillEff(int idEff)
	{
		for(int i=0;i<Vec_Effect_Skill.size();i++)
		{
			DataSkillEff eff = (DataSkillEff)Vec_Effect_Skill.elementAt(i);
			if(eff!=null&&eff.idEff==idEff)
			{
			
			Vec_Effect_Skill.removeElement(eff);
			}
		}
	}
	public boolean can_Paint()
	{

		for(int i=0;i<Vec_Effect_Skill.size();i++)
		{
			DataSkillEff eff = (DataSkillEff)Vec_Effect_Skill.elementAt(i);
			// Returns false as soon as any attached effect has canPaintActor set.
			if(eff!=null&&eff.canPaintActor)
			{
			return false;
			}
		}
		return true;
	}
	
	public boolean mcanmove(){

		for(int i=0;i<Vec_Effect_Skill.size();i++)
		{
			DataSkillEff eff = (DataSkillEff)Vec_Effect_Skill.elementAt(i);
			// Any effect with canActorMove set makes this return false.
			if(eff!=null&&eff.canActorMove)
			{
		return false;
			}
		}
		return true;
	}
	
	public byte getHorse(){

		// Always 0 at this level.
		return 0;
	}
	
}
