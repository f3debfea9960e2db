/*
 * A monster actor run by a state machine that update steps once per tick. update advances the
 * animation frame, asks the server for the template and monster info on timers, applies delayed HP
 * sync, and then acts on state: 0 wanders, 2, 6 and 7 move, 3 attacks, 4 plays once, 5 removes the
 * actor, and 8 waits to revive. startAttack loads a target list and skill id and enters state 3.
 * update then fires effects on the frame seven before the animation ends, and returns to state 0
 * on the last frame. set_Target, setPosTo and setDir keep huongY and flip matching the facing that
 * paint uses.
 */
package game.model;

import effect.DataEffect;
import effect.DynamicEffect;

import game.model.skill.Skill_Rayquaza;
import game.model.skill.Skill_blood_down;
import game.model.skill.ThienThach_Skill;
import game.model.skill.complete.Skill_Bulbasaur_Type3;
import game.networklogic.GameService;
import game.render.Canvas;
import game.render.Res;
import game.render.Util;
import game.render.screen.GameScr;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MonsterNew extends Monster {
	private byte skillID;
	Image img[] = new Image[2];
	byte way = 0;
	Vector listAttack;
	public Vector data;
	byte huongY;
	byte flip;
	/**
	 * Offsets indexed by dir (0 to 3) that place the origin of the eight-beam attacks.
	 */
	byte splashDuaX[] = { -2, 2, -8, 8 };
	byte splashDuaY[] = { -10, -30, -10, -10 };
	/**
	 * Per-beam offsets read by index k in the eight-beam loops; those loops only read indices 0 to
	 * 7.
	 */
	byte x2[] = { 0, 20, 20, 0, 0, 20, 20, 20, 20 };
	byte y2[] = { 0, 0, 0, 20, 20, 20, 20, 20, 20 };
	/**
	 * Skill ids that startEffectSkill switches on; ids 0 to 2 are handled in update and make
	 * startEffectSkill return at once.
	 */
	public final byte SKILL_BOSS_NOEL = 3;

	public final byte SKILL_LOC_XOAY = 4;
	public final byte SKILL_BLOOD_DOW = 5;
	public final byte SKILL_BAT = 6;
	public final byte SKILL_BABURAN = 7;
	public final byte SKILL_BI_NGO = 8;

	public final byte SKILL_THIEN_THACH = 9;
	public final byte SKILL_LUOI_KIEM = 10;

	public final byte SKILL_WEAPON_MAN_GO = 11;
	public final byte SKILL_TRU_RONG = 12;

	/**
	 * idSkill and bymap are read only on the isNewMonster path, where they are passed to
	 * GameScr.startSkillEffect.
	 */
	short idSkill = -1;
	byte bymap = 0;
	public boolean isNewMonster = false;
	short IdvanTieu;

	/**
	 * type is stored only in IdvanTieu, not in monster_type. If the template is not loaded yet,
	 * data stays an empty Vector and update keeps calling setInfoTemplate until it fills.
	 */
	public MonsterNew(int type) {
		data = new Vector();
		isDied = false;
		dir = (short) LiveActor.r.nextInt(4);
		timeLimit = Res.random(10, 20);
		state = 0;
		timeWait = 0;
		p3 = p2 = p1 = 0;
		listAttack = new Vector();
		huongY = 0;
		flip = 0;
		IdvanTieu = (short) type;
		if (Res.monsterTemplates[type] != null)
			data = Res.monsterTemplates[type].getDataMonster();
	}

	/**
	 * When paintPokemon returns true, nothing else is drawn. Otherwise the DataEffect and the
	 * template image at index huongY are drawn between the bottom and top dynamic effects, so data
	 * must hold more than huongY entries.
	 */
	public void paint(Graphics g) {
		if (paintPokemon(g)){
			return;
		}
		if (data.size() == 0){
			return;
		}
		DataEffect effect = (DataEffect) data.elementAt(huongY);
		if (effect == null){
			return;
		}
		int i = 0;
		if (dynamicEffBottom != null)
			for (i = 0; i < dynamicEffBottom.size(); i++)
				((DynamicEffect) dynamicEffBottom.elementAt(i)).paint(g, x, y);
		effect.paint(g, effect.getFrame(frame, state), x, y, flip, Res.monsterTemplates[monster_type].getImage(huongY));
		if (dynamicEffTop != null) {
			for (i = 0; i < dynamicEffTop.size(); i++) {
				((DynamicEffect) dynamicEffTop.elementAt(i)).paint(g, x, y);
			}
		}

	}

	/**
	 * True for type ids 95 to 112 inclusive. Such monsters skip the skill 0 and 2 Noel branch in
	 * update.
	 */
	public boolean isMonsterVantieu() {
		return IdvanTieu >= 95 && IdvanTieu <= 112;
	}

	public void paintName(Graphics g) {
		super.paintName(g);
	}

	/**
	 * Skipped when the template is missing or its moveType is 4. huongY becomes 1 when the monster
	 * is below the target. flip is 2 unless the target is to the left: with x 100 and target.x
	 * 120, 100 - 120 = -20 is not > 0, so flip is 2. setDir may then override both.
	 */
	public void set_Target(LiveActor target1) {

		if (Res.monsterTemplates[this.monster_type] == null || Res.monsterTemplates[this.monster_type].moveType == 4)
			return;
		huongY = (byte) (this.y > target1.y ? 1 : 0);
		flip = (byte) (this.x - target1.x > 0 ? 0 : 2);
		this.dir = Util.findDirection(this, target1);
		setDir();
	}

	public void paintCorner(Graphics g, int x, int y) {

	}

	public void update() {
		updateDynamicBuff();
		DataEffect datacurr = null;
		if (data.size() > 0) {
			datacurr = (DataEffect) data.elementAt(0);
			// The frame wraps using the frame count of data element 0, whatever huongY is. With 10
			// frames, frame 9 becomes 0.
			frame = (byte) ((frame + 1) % datacurr.getAnim(state).frame.length);
			// A dying monster with timeLive not -1 enters state 8 to wait for revival.
			if (wantDestroy || hp <= 0) {
				if (timeLive != -1) {
					if (state != 8) {
						state = 8;
					}
				}
			}
		} else {
			setInfoTemplate();
		}
		// Info is requested again every 15 seconds until isSetInfo becomes true.
		if (!isSetInfo && System.currentTimeMillis() - this.timeGetInfo > 15000) {
			timeGetInfo = System.currentTimeMillis();
			Canvas.gameScr.gameService.requestMonsterInfo(ID);
		}

		if (Res.monsterTemplates != null) {
			if ((Res.monsterTemplates[monster_type] == null)) {
				// Each template request pushes timeCreate 10 seconds ahead, so a missing template
				// is asked for at most once per 10 seconds.
				if (!getMonsterTemplate && System.currentTimeMillis() > timeCreate) {
					getMonsterTemplate = false;

					GameService.gI().sendGetMonsterTEmplate(0, monster_type);
					timeCreate = System.currentTimeMillis() + 10000L;
				}
			} else if (!getMonsterTemplate) {
				setType(monster_type);
				getMonsterTemplate = true;
				speed = (short) Res.monsterTemplates[monster_type].speed;
				height = (short) Res.monsterTemplates[monster_type].height;
				if (Res.monsterTemplates[monster_type].image == null) {
					Res.monsterTemplates[monster_type].loadImage();
				}
			}
		}

		if (beStune) {
			if (System.currentTimeMillis() > timeBeStune) {
				beStune = false;
			}
		}

		this.updateBuff();
		// After the countdown, HP is only lowered, never raised, except that realHP 0 always
		// applies. With hp 50 and realHP 70, hp stays 50. With realHP -5, it is clamped to 0, hp
		// becomes 0, and state 4 follows.
		if (this.realHPSyncTime > 0) {
			this.realHPSyncTime--;
			if (this.realHPSyncTime == 0) {

				if (this.realHP < 0) {
					realHP = 0;
				}
				if (this.hp > this.realHP || this.realHP == 0) {
					this.hp = this.realHP;
				}
				if (this.hp == 0) {
					this.state = 4;
				}

			}
		}

		updatePoison();

		switch (state) {
		case 0:
			// idle: after waiting, wander in a random direction inside the spawn range
			timeWait++;
			if (timeWait > timeLimit && idChar == -1) {
				short xmin = (short) (xFirst - range);
				short xmax = (short) (xFirst + range);
				short ymin = (short) (yFirst - range);
				short ymax = (short) (yFirst + range);

				byte d = (byte) (LiveActor.r.nextInt(4));

				// Repeating the last direction is turned into its opposite: 2 and 3 swap, and 0
				// and 1 swap.
				if (lastDir != -100 && lastDir == d) {
					if (d == 2) {
						d = 3;
					} else if (d == 3) {
						d = 2;
					} else if (d == 1) {
						d = 0;
					} else if (d == 0) {
						d = 1;
					}
				}

				// Direction 2 moves left, 3 right, 1 up and 0 down. Within 32 px of the range edge
				// the move is reversed. With xFirst 200 and range 100, xmin is 100, and at x 120
				// the gap is 20 < 32, so the monster heads right.
				if (d == 2) {
					vx = (byte) -speed;
					vy = 0;
					if (Math.abs(x - xmin) < 32) {
						vx = (byte) speed;
						d = 3;
					}
				} else if (d == 3) {
					vx = (byte) speed;
					vy = 0;
					if (Math.abs(x - xmax) < 32) {
						vx = (byte) -speed;
						d = 2;
					}
				} else if (d == 1) {
					vx = 0;
					vy = (byte) -speed;
					if (Math.abs(y - ymin) < 32) {
						vy = (byte) speed;
						d = 0;
					}
				} else if (d == 0) {
					vx = 0;
					vy = (byte) speed;
					if (Math.abs(y - ymax) < 32) {
						vy = (byte) -speed;
						d = 1;
					}
				}
				dir = d;
				state = 2;
				timeWait = 0;
			}
			break;
		case 1:
			break;
		case 2:
		case 6:
		case 7:
			// Server-driven monsters (idChar > -1) move toward xTo/yTo. Otherwise state 7 walks
			// back to the spawn point and state 6 chases target, stopping inside the rangestop
			// box.
			if (!isFreeze) {
				if (idChar > -1) {
					move();
				} else {
					if (state == 7) {
						this.setMove(this.xFirst, this.yFirst);
					} else if (this.state == 2) {
						move();
					} else {

						// Losing the target drops back to idle and stores dir in lastDir, so the
						// next wander avoids that direction.
						if (target == null) {
							p3 = p2 = p1 = 0;
							state = 0;
							timeLimit = Res.random(10, 20);
							vy = 0;
							vx = 0;
							lastDir = this.dir;
							break;
						}

						if (target != null) {
							if (Math.abs(this.x - target.x) <= rangestop && Math.abs(this.y - target.y) <= rangestop) {
								vy = 0;
								vx = 0;
							} else {
								int[] toado1 = diemDuoi(target);
								this.setMove(toado1[0], toado1[1]);
							}
						}
					}
				}
			}
			break;
		case 4:
			// State 4 runs one animation cycle and then returns to idle.
			if (datacurr != null)
				if (frame == datacurr.getAnim(state).frame.length - 1) {
					state = 0;
				}
			break;
		case 3:
		{
			// This return skips the revive and focus checks at the end of update for this tick.
			if (listAttack.size() == 0) {
				state = 0;
				return;
			}
			if (datacurr != null) {

				// The trigger frame is length - 7. With 20 frames the attack fires on frame 13 and
				// ends on frame 19. With fewer than seven frames the trigger value is negative and
				// never matches.
				if (!isNewMonster) {
					if (monster_type == 117) {
						if (listAttack.size() > 0) {
							LiveActor act = (LiveActor) listAttack.elementAt(0);
							this.set_Target(act);

							if (frame == datacurr.getAnim(state).frame.length - 7) {
								if (this.skillID == 1) {
									Canvas.gameScr.startNewArrow(7, this, act, this.x, this.y, act.damAttack, (byte) 0,
											18);
								} else {
									Canvas.gameScr.startSkill_BossHalloween(this.x, this.y, 0, listAttack);
								}
								// One target is removed per trigger. Because the frame wraps, the
								// next cycle fires at the next target, and state 3 lasts until the
								// list is empty on the last frame.
								listAttack.removeElementAt(0);
							}
						}
						if (listAttack.size() == 0) {
							if (frame == datacurr.getAnim(state).frame.length - 1) {
								state = 0;
							}
						}
					} else if (monster_type == 116) {
						if (listAttack.size() > 0) {
							LiveActor act = (LiveActor) listAttack.elementAt(0);
							this.set_Target(act);

							if (frame == datacurr.getAnim(state).frame.length - 7) {
								act.jump();
								if (this.skillID == 1) {
									Canvas.gameScr.startNewMagicBeam(9, this, act, this.x, this.y, act.damAttack,
											(byte) 0);
								} else if (this.skillID == 0) {
									for (int k = 0; k < 8; k++) {
										Canvas.gameScr.startNewMagicBeam(10, this, act,
												this.x + this.splashDuaX[this.dir] + this.x2[k],
												this.y + this.splashDuaY[dir] + y2[k], act.damAttack, (byte) 0,
												Skill_Bulbasaur_Type3.goc[this.dir][k]);
									}
								} else {
									Skill_blood_down bloodDown = new Skill_blood_down(act.x, act.y, act.damAttack);
									EffectManager.hiEffects.addElement(bloodDown);
								}
								listAttack.removeElementAt(0);
							}
						}
						if (listAttack.size() == 0) {
							if (frame == datacurr.getAnim(state).frame.length - 1) {
								state = 0;
							}
						}
					} else if (!isMonsterVantieu() && (this.skillID == 0 || this.skillID == 2)) {
						LiveActor act = (LiveActor) listAttack.elementAt(0);
						this.set_Target(act);
						if (frame == datacurr.getAnim(state).frame.length - 7) {
							if (dir != 2) {
								if (dir == 3) {
									Canvas.gameScr.startSkill_Noel(x + 50, y, GameScr.cmy, listAttack);
								} else if (dir == 1) {
									Canvas.gameScr.startSkill_Noel(x, y - 50, GameScr.cmy, listAttack);
								} else if (dir == 0) {
									Canvas.gameScr.startSkill_Noel(x, y + 50, GameScr.cmy, listAttack);
								}
							}
						}
						if (frame == datacurr.getAnim(state).frame.length - 1) {
							state = 0;
						}
					} else if (this.skillID == 1) {
						if (listAttack.size() > 0) {
							LiveActor act = (LiveActor) listAttack.elementAt(0);
							this.set_Target(act);
							if (frame == datacurr.getAnim(state).frame.length - 7) {
								act.jump();
								if (monster_type == 115) {
									Canvas.gameScr.startNewArrow(14, this, act, this.x, this.y - 15, act.damAttack,
											(byte) 0, 14);
								} else {
									Canvas.gameScr.startNewArrow(13, this, act, this.x, this.y - 15, act.damAttack,
											(byte) 0, 13);
								}
							}
						}
						if (listAttack.size() == 0) {
							if (frame == datacurr.getAnim(state).frame.length - 1) {
								state = 0;
							}
						}
					}
					// Runs after every legacy branch. It returns at once for skill ids up to 2.
					startEffectSkill(skillID, datacurr);
				} else {
					// New-style monsters hit every target at once on the trigger frame using
					// idSkill and bymap, then clear the list.
					if (listAttack.size() > 0) {
						if (frame == datacurr.getAnim(this.state).frame.length - 7) {
							int i = 0;
							for (i = 0; i < listAttack.size(); i++) {
								LiveActor actor = (LiveActor) listAttack.elementAt(i);
								GameScr.startSkillEffect(actor, this.idSkill, 5000, 1, actor.damAttack, this.bymap);
							}
							listAttack.removeAllElements();
						}
						if (listAttack.size() == 0) {
							if (frame == datacurr.getAnim(state).frame.length - 1) {
								state = 0;
							}
						}
					}
				}
			}
		}
			break;
		case 5:
			wantDestroy = true;
			this.frame = 0;
			Canvas.gameScr.actors.removeElement(this);
			break;
		case 8:
			// waiting to revive
			if (Canvas.gameScr.focusedActor != null && Canvas.gameScr.focusedActor == this) {
				if (Canvas.gameScr.mainChar.state == Char.A_STAND) {
					Canvas.gameScr.focusedActor = null;
				}
			}

			// Revival resets the monster to its spawn point with full HP and schedules the next
			// revive timeLive ms from now.
			if (timeRevive - System.currentTimeMillis() < 0) {
				wantDestroy = false;
				isDied = false;
				dir = (short) LiveActor.r.nextInt(4);
				timeLimit = Res.random(10, 20);
				state = 0;
				timeWait = 0;
				p3 = p2 = p1 = 0;
				xTo = x = this.xFirst;
				yTo = y = this.yFirst;
				hp = maxhp;
				Canvas.gameScr.startExplosionAt(x, y);
				timeRevive = System.currentTimeMillis() + (timeLive);
			}
			break;
		default:
			break;
		}

		// timeBeginDie is compared in seconds, since the millisecond clock is divided by 1000.
		if (isDied && timeBeginDie - (System.currentTimeMillis() / 1000) <= 0 && wantDestroy == false) {
			Canvas.gameScr.startExplosionAt(x, y);
			wantDestroy = true;
			isDie = false;
		}
		if (hp <= 0 && Canvas.gameScr.focusedActor != null) {
			if (Canvas.gameScr.focusedActor == this) {
				Canvas.gameScr.focusedActor = null;
			}
		}
	}

	private void setInfoTemplate() {
		if (Res.monsterTemplates[monster_type] != null) {
			data = Res.monsterTemplates[monster_type].getDataMonster();
		}
	}

	/**
	 * Monsters other than type 116 remap skill 2 to 1 for type 113 and to 0 otherwise. listAttack
	 * refers to the caller's Vector, so removals in update change that same object.
	 */
	public void startAttack(Vector listTarget, byte idskill) {
		if (monster_type != 116) {
			if (idskill == 2) {
				if (monster_type == 113) {
					idskill = 1;
				} else {
					idskill = 0;
				}
			}
		}
		listAttack = listTarget;
		state = 3;
		p3 = p2 = p1 = 0;
		frame = 0;
		skillID = idskill;
	}

	/**
	 * Applies only to server-controlled monsters. A same-position update outside an attack sets
	 * idle. During state 3 the destination changes but the state stays 3.
	 */
	public void setPosTo(short x, short y) {
		if (this.idChar > -1) {
			if (state == 3 || this.x != x || this.y != y) {
				xTo = x;
				// moveType 4 keeps the current facing.
				if (Res.monsterTemplates[this.monster_type].moveType == 4) {
					yTo = y;
				} else {
					yTo = y;
					huongY = (byte) (this.y > yTo ? 1 : 0);
					flip = (byte) (this.x - xTo > 0 ? 0 : 2);
					this.setDir();
				}
				if (state != 3) {
					state = 2;
				}

				if (state != 3 && this.x == x && this.y == y)
					state = 0;
			} else {
				state = 0;
				return;
			}
		}
	}

	/**
	 * Handles skills 3 to 12. Skills 4 to 12 act only on the trigger frame, and on other frames
	 * they only check for the last frame to end the attack.
	 */
	private void startEffectSkill(int skill, DataEffect datacurr) {
		LiveActor lta;
		if (listAttack.size() > 0) {
			if (skill <= 2) {
				return;
			}
			LiveActor act = (LiveActor) listAttack.elementAt(0);
			this.set_Target(act);
			if (skill >= SKILL_LOC_XOAY && skill <= SKILL_TRU_RONG && frame != datacurr.getAnim(state).frame.length - 7) {
				if (frame == datacurr.getAnim(state).frame.length - 1) {
					state = 0;
				}
				return;
			}
			switch (skill) {
			case SKILL_BOSS_NOEL:
				// This case only fires on the trigger frame, as do SKILL_LOC_XOAY through
				// SKILL_TRU_RONG below, which end the attack on the last frame.
				if (frame == datacurr.getAnim(state).frame.length - 7) {
					if (dir != 2) {
						if (dir == 3) {
							Canvas.gameScr.startSkill_Noel(x + 50, y, GameScr.cmy, listAttack);
						} else if (dir == 1) {
							Canvas.gameScr.startSkill_Noel(x, y - 50, GameScr.cmy, listAttack);
						} else if (dir == 0) {
							Canvas.gameScr.startSkill_Noel(x, y + 50, GameScr.cmy, listAttack);
						}
					}
				}
				if (frame == datacurr.getAnim(state).frame.length - 1) {
					state = 0;
				}
				break;

			case SKILL_LOC_XOAY:
				Canvas.gameScr.startNewMagicBeam(9, this, act, this.x, this.y, act.damAttack, (byte) 0);
				break;
			case SKILL_BLOOD_DOW:
				Skill_blood_down bloodDown = new Skill_blood_down(act.x, act.y, act.damAttack);
				EffectManager.hiEffects.addElement(bloodDown);
				break;

			case SKILL_BAT:
				for (int k = 0; k < 8; k++) {
					Canvas.gameScr.startNewMagicBeam(10, this, act, this.x + this.splashDuaX[this.dir] + x2[k],
							this.y + this.splashDuaY[dir] + y2[k], act.damAttack, (byte) 0,
							Skill_Bulbasaur_Type3.goc[this.dir][k]);
				}
				break;

			case SKILL_BABURAN:
				Canvas.gameScr.startNewArrow(7, this, act, this.x, this.y, act.damAttack, (byte) 0, 18);
				break;
			case SKILL_BI_NGO:
				Canvas.gameScr.startSkill_BossHalloween(this.x, this.y, 0, listAttack);
				break;
			case SKILL_THIEN_THACH:
				for (int i = 0; i < listAttack.size(); i++) {
					lta = (LiveActor) listAttack.elementAt(i);
					ThienThach_Skill tt = new ThienThach_Skill(lta.x, lta.y, lta.damAttack);
					EffectManager.hiEffects.addElement(tt);
				}
				break;
			case SKILL_LUOI_KIEM:
				for (int i = 0; i < listAttack.size(); i++) {
					lta = (LiveActor) listAttack.elementAt(i);
					// Three arrows per target start at staggered heights. The first target, act,
					// is made to double jump once per loop pass.
					Canvas.gameScr.startNewArrow(7, this, lta, this.x - 20, this.y - 50, lta.damAttack, (byte) 2, 8);
					Canvas.gameScr.startNewArrow(7, this, lta, this.x, this.y - 30, lta.damAttack, (byte) 2, 8);
					Canvas.gameScr.startNewArrow(7, this, lta, this.x - 20, this.y - 10, lta.damAttack, (byte) 2, 8);
					act.doublejump();
				}
				break;
			case SKILL_WEAPON_MAN_GO:
				for (int i = 0; i < listAttack.size(); i++) {
					lta = (LiveActor) listAttack.elementAt(i);
					Canvas.gameScr.startWeapsMango(this, lta, 30);
				}
				break;
			case SKILL_TRU_RONG:
				for (int i = 0; i < listAttack.size(); i++) {
					lta = (LiveActor) listAttack.elementAt(i);
					// The last argument grows by 4 per target, giving 0, 4, 8 and so on.
					Skill_Rayquaza rayquaza = new Skill_Rayquaza(this.x, this.y, lta.x, lta.y, lta, i * 4);
					EffectManager.addHiEffect(rayquaza);

				}

				break;
			default:
				if (frame == datacurr.getAnim(state).frame.length - 7) {
					if (dir != 2) {
						if (dir == 3) {
							Canvas.gameScr.startSkill_Noel(x + 50, y, GameScr.cmy, listAttack);
						} else if (dir == 1) {
							Canvas.gameScr.startSkill_Noel(x, y - 50, GameScr.cmy, listAttack);
						} else if (dir == 0) {
							Canvas.gameScr.startSkill_Noel(x, y + 50, GameScr.cmy, listAttack);
						}
					}
				}
				if (frame == datacurr.getAnim(state).frame.length - 1) {
					state = 0;
				}
				break;
			}
			if (listAttack.size() == 0) {
				if (frame == datacurr.getAnim(state).frame.length - 1) {
					state = 0;
				}
			}
		}
	}

	public void setIdSkill(int pskill) {
		idSkill = (short) pskill;
	}

	public void setByMap(int pbymap) {
		bymap = (byte) pbymap;
	}

	/**
	 * Only the value 1 selects the new-style attack path.
	 */
	public void setNewMonster(int pnew) {
		isNewMonster = (pnew == 1);
	}

	/**
	 * Takes effect only when data holds more than two direction sets. dir 3 gives huongY 0 with
	 * flip, 2 gives 0 unflipped, 0 gives 1, and 1 gives 2.
	 */
	public void setDir() {
		if (data.size() > 2) {
			flip = 0;
			if (dir == 3) {
				flip = 2;
				huongY = 0;
			} else if (dir == 2) {
				huongY = 0;
			} else if (dir == 0) {
				huongY = 1;
			} else if (dir == 1) {
				huongY = 2;
			}
		}
	}
}
