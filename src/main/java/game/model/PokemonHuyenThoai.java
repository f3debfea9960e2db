/*
 * Character that walks toward a target one axis at a time and is drawn in one of two ways. For
 * indexes with a PokeBody sprite it uses that sprite; otherwise it uses effect data taken from a
 * static cache shared by all instances. setDataThanThu has to fill the cache before setIdThanThu
 * for the effect data to be used. update advances the animation frame, ends attacks after their
 * last frame, and steps a walk through setMove.
 */
package game.model;

import effect.DataEffectPokemonHuyenThoai;

import game.pokemon.PokeBody;
import game.render.Res;
import game.render.screen.GameData;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class PokemonHuyenThoai extends Char {

	public byte idThanThu = 0;
	public Vector data = new Vector();
	public static final byte STAND = 0;
	public static final byte DEAD = 1;
	public static final byte WALK = 2;
	public static final byte ATTACK = 3;
	public static final byte INJURE = 4;
	public static final byte DEADFLY = 5;
	/**
	 * Holds dir from when the last walk ended; it is -100 until then.
	 */
	short lastDir = -100;
	byte huongY = 0;// 0: tren 1 duoi
	byte flip = 0; // 0: phai 2 trai
	short xTo = 0, yTo = 0;
	short animTick, animStep, animPhase; // trang thai hoat dong cua om
	short vx, vy;

	/**
	 * Maps String.valueOf(id) to a Vector whose element 0 is the effect data; paint and update
	 * read only that element.
	 */
	public static Hashtable ALL_DATA_THAN_THU = new Hashtable();
	/**
	 * Indexed by idThanThu. Indexes 1 and 2 share dex 78 and differ only in the shiny flag.
	 */
	public static final short[] POKE_DEX_THAN_THU = {77, 78, 78};
	public static final boolean[] POKE_SHINY_THAN_THU = {false, false, true};

	public PokemonHuyenThoai() {
		catagory = CAT_PLAYER;
		speed = 3;
		centerX = 12;
		centerY = 12;
		height = 55;
		width = 40;
		hp = 1;
		dyThanthu = 15;
		// With hp and realHP both positive, update brings a DEAD state back to STAND.
		realHP = (short) hp;
		dir = (short) LiveActor.r.nextInt(4);
		isDie = false;
	}

	@Override
	public int getIdThanThu() {
		return idThanThu;
	}

	/**
	 * Only the first data given for an id is kept; later calls leave the cache unchanged. Errors
	 * are printed and otherwise ignored.
	 */
	public static void setDataThanThu(int idThanThu, byte[] data) {
		try {
			Vector infos = new Vector();
			if ((Vector) (ALL_DATA_THAN_THU.get(String.valueOf(idThanThu))) == null) {
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
				short lenData = (short) dis.available();
				byte[] dataData = new byte[lenData];
				dis.read(dataData, 0, lenData);
				DataEffectPokemonHuyenThoai effect = new DataEffectPokemonHuyenThoai(dataData);
				infos.addElement(effect);
				ALL_DATA_THAN_THU.put(String.valueOf(idThanThu), infos);
				dis.close();
			}
		} catch (Exception e1) {
			try {
				e1.printStackTrace();
			} catch (Exception exception) {
			}
		}
	}

	@Override
	public void setIdThanThu(int idThanThu) {
		this.idThanThu = (byte) idThanThu;
		try {
			// If the id was never cached, data is set to an empty vector, so paint, update and
			// setHuong skip the effect data.
			Vector cached = (Vector) (ALL_DATA_THAN_THU.get(String.valueOf(idThanThu)));
			this.data = cached != null ? cached : new Vector();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setPosTo(short xTo, short yTo) {
		moveTo(xTo, yTo);
	}

	/**
	 * Records the target and picks the state; the stepping itself happens in update through
	 * setMove. When already at the target, ATTACK and DEAD are kept so those animations are not
	 * cut short.
	 */
	@Override
	public void moveTo(short xto, short yto) {
		xTo = xto;
		yTo = yto;
		if (x == xTo && y == yTo) {
			if (this.state != ATTACK && this.state != DEAD) {
				state = STAND;
			}
		} else {
			state = WALK;
		}
	}

	/**
	 * Speed is forced to 4, and an axis snaps to the target once it is close enough. Only one axis
	 * moves per call, x before y. Example: x=10 toward 20 goes to 14, then 18, then snaps to 20.
	 */
	public void setMove(int xTo, int yTo) {
		speed = 4;
		boolean isEndX = false;
		boolean isEndY = false;
		if (Math.abs(x - xTo) <= speed) {
			isEndX = true;
			x = (short) xTo;
		}
		if (Math.abs(y - yTo) < speed) {
			isEndY = true;
			y = (short) yTo;
		}
		if (isEndX && isEndY) {
			animStep = animPhase = animTick = 0;
			state = STAND;
			vx = vy = 0;
			lastDir = dir;
		} else {
			// dir: 3 phai, 2 trai, 1 len, 0 xuong
			if (x < xTo) {
				dir = 3;
				x += speed;
			} else if (x > xTo) {
				dir = 2;
				x -= speed;
			} else if (y > yTo) {
				dir = 1;
				y -= speed;
			} else if (y < yTo) {
				dir = 0;
				y += speed;
			}
		}
		setHuong(xTo, yTo);
	}

	/**
	 * By default, facing comes from the relative position. When effect data exists it comes from
	 * dir instead: 3 flips, 0 gives huongY 0, 1 gives huongY 1.
	 */
	public void setHuong(int xTo, int yTo) {
		huongY = (byte) (y > yTo ? 1 : 0);
		flip = (byte) ((x - xTo) > 0 ? 0 : 2);
		if (data.size() > 0) {
			flip = 0;
			if (dir == 3) {
				flip = 2;
			} else if (dir == 2) {
			} else if (dir == 0) {
				huongY = 0;
			} else if (dir == 1) {
				huongY = 1;
			}
		}
	}

	/**
	 * Returns true when the sprite was drawn, so paint skips the effect data. States map to sprite
	 * actions: WALK 1, ATTACK 2, INJURE 4, DEAD and DEADFLY 5, anything else 0.
	 */
	private boolean paintPokemonThanThu(Graphics g) {
		if (idThanThu < 0 || idThanThu >= POKE_DEX_THAN_THU.length)
			return false;
		short dexID = POKE_DEX_THAN_THU[idThanThu];
		boolean shiny = POKE_SHINY_THAN_THU[idThanThu];
		if (!PokeBody.coSprite(dexID, shiny))
			return false;
		int action = 0;
		switch (state) {
			case WALK :
				action = 1;
				break;
			case ATTACK :
				action = 2;
				break;
			case DEADFLY :
			case DEAD :
				action = 5;
				break;
			case INJURE :
				action = 4;
				break;
		}
		g.drawImage(Res.imgShadow, x, y - 2, Graphics.HCENTER | Graphics.VCENTER);
		PokeBody.paint(g, dexID, shiny, x + vangx, y + vangy, dir, action, pokeTickTrongDongTac(action), 100);
		return true;
	}

	@Override
	public void paint(Graphics g) {
		if (isDie)
			return;
		if (paintPokemonThanThu(g))
			return;
		if (data.size() == 0)
			return;
		try {
			DataEffectPokemonHuyenThoai eff = (DataEffectPokemonHuyenThoai) (data.elementAt(0)); // hiện tai cho la o thu 0
			if (eff != null) {
				paintTopDataEff(g);
				byte idAction = this.state;
				// The icon id is idThanThu offset by 12000, and the shadow sits 10 px toward the
				// side given by flip.
				ImageIcon iCharIcon = GameData.getImgIcon((short) (idThanThu + 12000));
				g.drawImage(Res.imgShadow, x + ((flip == 2 ? -1 : 1) * 10), y - 10, Graphics.HCENTER | Graphics.VCENTER);

				if (iCharIcon != null && iCharIcon.img != null)
				{
					int idEff = eff.getFrame(frame, idAction, huongY);
					eff.paint(g, idEff, x + vangx, y + vangy, flip, iCharIcon.img);
				}
			}
			paintBottomDataEff(g);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void paintCorner(Graphics g, int cx, int cy) {
	}

	@Override
	public void startAttack(LiveActor target, AttackResult attackRS, byte skillId, byte skillRsLv) {
		// The target is ignored; frame restarts so update can tell when the attack animation
		// finishes.
		state = ATTACK;
		frame = 0;
	}

	@Override
	public void update() {
		if (data.size() > 0) {
			DataEffectPokemonHuyenThoai eff = (DataEffectPokemonHuyenThoai) (data.elementAt(0)); // hiện tai cho la o thu 0;
			byte idAction = state;
			if (state == ATTACK) {
				// Example: with a 6-frame attack, frame 5 switches to STAND, and the next frame
				// wraps within the STAND animation's length.
				if (frame >= eff.getAnim(idAction, huongY).frame.length - 1) {
					state = STAND;
					idAction = STAND;
				}
			}
			frame = (byte) ((frame + 1) % eff.getAnim(idAction, huongY).frame.length);
		}
		switch (this.state) {
			case STAND :
				break;
			case WALK :
				setMove(xTo, yTo);
				break;
			case DEAD :
				if (hp <= 0 || realHP <= 0)
					break;
				state = STAND;
				break;
		}
	}
}
