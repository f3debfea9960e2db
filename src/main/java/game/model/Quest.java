/*
 * Tracks one quest's kill or pickup counters and the dialog lines spoken when it is taken or
 * handed in. startTalk shows the first line of the chosen list. Each update then either closes the
 * dialog on key 12 or 13, or moves index to the next line on key 5. In state 0 the dialog ends
 * with a yes/no prompt that sends request 0. In state 1, or for talk quests, it sends request 1
 * and sets stateQuest to 3. The kill and pickup methods advance the counters and return notice
 * text, and getInfoPaintScr formats progress.
 */
package game.model;

import game.networklogic.GameService;
import game.pokemon.HopThoaiDuoi;
import game.render.Canvas;
import game.render.Res;
import game.render.screen.GameScr;

import java.util.Vector;

public class Quest {

	/**
	 * Target codes for startTalk. RESPONSE is also compared with stateQuest, so state 1 means
	 * waiting to hand in.
	 */
	public static final byte RECEIVE = 0;

	public static final byte RESPONSE = 1;

	public static final byte DEL = 2;

	public byte type = 0;

	public static final byte TYPE_KILL_MONS = 0;

	public static final byte TYPE_TRANSFORM = 1;

	public static final byte TYPE_GET_ITEM = 2;

	public static final byte TYPE_TALK = 3;

	public static final byte TYPE_KILL_MONSTER_LEVEL = 4;

	public short[] idMonsKill;


	public short[] totalMonskill;


	public short[] allMonsKilled;


	public short idNpcReceive = 32000;


	public short idNpcResponse = 32000;


	public short[] idItemGet;


	public short[] totalItemGet;


	public short[] allItemGet;


	public byte main_sub = 0;


	/**
	 * Dialog lines whose first character marks the speaker: '1' means the NPC, anything else the
	 * player. That character is removed before display.
	 */
	public Vector content = new Vector();


	public Vector rescontent = new Vector();


	public String scontent = "";


	public String decript = "";

    public String name = "";

    public String infoGift = "";


	public boolean isShow = false;


	public short deltaLv = 0;


	public String muc = "";

    public String tra = "";
    public String khoa = "";
    /** Bitmask of CO_* flags. */
    public int co = 0;
    public static final int CO_CUA_AI = 1;
    public static final int CO_KHOA = 2;
    public boolean coMuc() { return muc != null && muc.length() > 0; }
    public boolean laCuaAi() { return (co & CO_CUA_AI) != 0; }

	public byte stateQuest = -1;

    public short idQuest;


	/**
	 * Position in content or rescontent, shared by startTalk, capNhat and hoiNhan. Each exit path
	 * resets it to 0.
	 */
	byte index = 0;


	public Quest(int idQuest) {
        this.idQuest = (short) idQuest;
	}

	/** Strips the leading speaker marker ('0' or '1') from a dialog line. */
	static String loi(Object o) {
		// A null line becomes empty, and only a leading '0' or '1' is removed.
		String text = o == null ? "" : (String) o;
		if (text.length() > 0 && (text.charAt(0) == '0' || text.charAt(0) == '1')) {
			return text.substring(1);
		}
		return text;
	}

	void hoiNhan() {
		// The last receive line is used as the yes/no question rather than spoken. If it is empty
		// after stripping, a default question built from name is used.
		String prompt = content.size() > 0
				? loi(content.elementAt(content.size() - 1))
				: "";
		if (prompt.length() == 0) {
			prompt = "Nhận nhiệm vụ " + name + "?";
		}
		Canvas.startYesNoDlg(prompt, new IAction() {
			public void perform() {
				// Request 0 with the quest id and main_sub accepts the quest. Both buttons clear
				// isShow and index so the next talk starts fresh.
				GameService.gI().onSendInfoQuest(0, idQuest, main_sub);
				isShow = false;
				index = 0;
				Canvas.endDlg();
			}
		}, new IAction() {
			public void perform() {
				isShow = false;
				index = 0;
				Canvas.endDlg();
			}
		});
	}

	public void dong() {
		isShow = false;
		index = 0;
		HopThoaiDuoi.giu(false);
		HopThoaiDuoi.tat();
	}

	private void capNhat(Actor player, Actor npcQuest) {
		if (Canvas.keyPressed[12] || Canvas.keyPressed[13]) {
			Canvas.keyPressed[12] = false;
			Canvas.keyPressed[13] = false;
			dong();
		} else if (Canvas.keyPressed[5]) {
			Canvas.keyPressed[5] = false;
			// Continues if there is no NPC, or if the NPC's type matches the quest's NPC for this
			// state: the receive NPC in state 0, the response NPC in state 1. Any other state
			// always continues. A mismatch just hides the dialog.
			if (npcQuest == null
					|| !((npcQuest.getTypeNpc() != idNpcReceive && stateQuest == 0)
					|| (npcQuest.getTypeNpc() != idNpcResponse && stateQuest == 1))) {
				index++;
				if (stateQuest == 0) {
					if (index >= content.size() - 1) {
						if (type == TYPE_TALK) {
							if (content.size() > 0) {
								GameScr.addChat(npcQuest, (String) content.elementAt(content.size() - 1), 100);
							}
							stateQuest = 3;
							GameService.gI().onSendInfoQuest(1, idQuest, main_sub);
							isShow = false;
							index = 0;
						} else {
							hoiNhan();
						}
					} else {
						String s = (String) content.elementAt(index);
						if (s.startsWith("1")) {
							GameScr.addChat(npcQuest, s.substring(1), 100);
						} else {
							GameScr.addChat(player, s.substring(1), 100);
						}
						if (type != TYPE_TALK && index >= content.size() - 2 && (index + 1) < content.size()) {
							index++;
							hoiNhan();
						}
					}
				} else if (stateQuest == 1) {
					if (index >= rescontent.size() - 1) {
						GameService.gI().onSendInfoQuest(1, idQuest, main_sub);
						isShow = false;
						stateQuest = 3;
						Canvas.endDlg();
					} else {
						String s = (String) rescontent.elementAt(index);
						if (s.startsWith("1")) {
							GameScr.addChat(npcQuest, s.substring(1), 100);
						} else {
							GameScr.addChat(player, s.substring(1), 100);
						}
						if (index >= rescontent.size() - 2) {
							index++;
							GameService.gI().onSendInfoQuest(1, idQuest, main_sub);
							isShow = false;
							stateQuest = 3;
							Canvas.endDlg();
						}
					}
				} else if (stateQuest == 2) {
					GameScr.addChat(npcQuest, decript, 100);
					isShow = false;
					index = 0;
				}
			} else {
				isShow = false;
				index = 0;
			}
		}
	}

	public void update(Actor player, Actor npcQuest) {
		try {
			capNhat(player, npcQuest);
		} catch (RuntimeException e) {
			isShow = false;
			index = 0;
		}
	}

	public void startTalk(Actor player, Actor npcQuest, int target) {
		String s = "";
		index = 0;
		// An empty list for the chosen target hides the dialog and shows nothing. DEL skips this
		// check and only shows decript.
		if (target == RECEIVE && content.size() == 0 || target == RESPONSE && rescontent.size() == 0) {
			isShow = false;
			return;
		}
		if (target == RECEIVE) {
			s = (String) content.elementAt(index);
		} else if (target == DEL) {
			GameScr.addChat(npcQuest, decript, 100);
			return;
		} else if (target == RESPONSE) {
			s = (String) rescontent.elementAt(index);
		}
		isShow = true;
		if (s.startsWith("1")) {
			GameScr.addChat(npcQuest, s.substring(1), 100);
		} else {
			GameScr.addChat(player, s.substring(1), 100);
		}
		// Short lists are decided by stateQuest, not by target. With one or two receive lines the
		// prompt appears at once. With one or two reply lines the hand-in is sent right after the
		// first line.
		if (stateQuest == 0 && type != TYPE_TALK && content.size() <= 2) {
			index = (byte) (content.size() - 1);
			hoiNhan();
		} else if (stateQuest == 1 && type != TYPE_TALK && rescontent.size() <= 2) {
			index++;
			GameService.gI().onSendInfoQuest(1, idQuest, main_sub);
			isShow = false;
			stateQuest = 3;
			Canvas.endDlg();
		}
	}

	public String getItemQuest(int id) {
		if (type == TYPE_GET_ITEM) {
			for (int i = 0; i < idItemGet.length; i++) {
				// Only the first matching entry that is not yet full is counted. With totalItemGet
				// 5 and allItemGet 4, the count becomes 5 and the completion text is returned.
				// Returns "" when nothing matches.
				if (idItemGet[i] == id && allItemGet[i] < totalItemGet[i]) {
					allItemGet[i]++;
					if (allItemGet[i] < totalItemGet[i]) {
						return "Nhặt được " + allItemGet[i] + "/" + totalItemGet[i] + " " + ItemQuest.NAME_ITEM[id];
					}
					return "Nhiệm vụ " + name + " đã hoàn thành";
				}
			}
		}
		return "";
	}

	public String killMonster(int monsterId, String monsterName) {
		if (type == TYPE_KILL_MONS) {
			for (int i = 0; i < idMonsKill.length; i++) {
				if (idMonsKill[i] == monsterId && allMonsKilled[i] < totalMonskill[i]) {
					allMonsKilled[i]++;
					if (allMonsKilled[i] < totalMonskill[i])
						return "Hạ được " + allMonsKilled[i] + "/" + totalMonskill[i] + " " + monsterName;
					return "Nhiệm vụ " + name + " đã hoàn thành";
				}
			}
		}
		return "";
	}

	public String killMonsterByLv(int monLv) {
		if (type == TYPE_KILL_MONSTER_LEVEL) {
			// Any monster at or below deltaLv counts toward the first unfinished counter;
			// idMonsKill is not consulted.
			if (monLv <= deltaLv) {
				for (int i = 0; i < allMonsKilled.length; i++) {
					if (allMonsKilled[i] < totalMonskill[i]) {
						allMonsKilled[i]++;
						if (allMonsKilled[i] < totalMonskill[i]) {
							return "Hạ được " + allMonsKilled[i] + "/" + totalMonskill[i] + " ";
						}
						return "Nhiệm vụ " + name + " đã hoàn thành";
					}
				}
			}
		}
		return "";
	}

	public String getInfoPaintScr() {
		if (stateQuest == RESPONSE) {
			return decript + "|" + infoGift;
		} else if (stateQuest == 2) {
			// Builds one "name: done/total" entry per target, joined by '|', then appends
			// infoGift. Entry 0 must exist. The level-based type shows only entry 0.
			String s;
			if (type == TYPE_KILL_MONS) {
				s = Res.monsterTemplates[idMonsKill[0]].name + ": " + allMonsKilled[0] + "/" + totalMonskill[0];
				for (int i = 1; i < idMonsKill.length; i++) {
					s += "|" + Res.monsterTemplates[idMonsKill[i]].name + ": " + allMonsKilled[i] + "/" + totalMonskill[i];
				}
			} else if (type == TYPE_GET_ITEM) {
				s = ItemQuest.NAME_ITEM[idItemGet[0]] + ": " + allItemGet[0] + "/" + totalItemGet[0];
				for (int i = 1; i < idItemGet.length; i++) {
					s += "|" + ItemQuest.NAME_ITEM[idItemGet[i]] + ": " + allItemGet[i] + "/" + totalItemGet[i];
				}
			} else if (type == TYPE_KILL_MONSTER_LEVEL) {
				s = "Hạ: " + allMonsKilled[0] + "/" + totalMonskill[0];
			} else {
				return "";
			}
			return s + "|" + infoGift;
		}
		return "";
	}

	public boolean isTalk() {
		return type == TYPE_TALK;
	}

	public boolean isGetItem() {
		return type == TYPE_GET_ITEM;
	}

	public boolean isKillMons() {
		return type == TYPE_KILL_MONS;
	}

	public boolean isKillMonsByLv() {
		return type == TYPE_KILL_MONSTER_LEVEL;
	}

	public boolean isTransform() {
		return type == TYPE_TRANSFORM;
	}

	public boolean isFinish() {
		return stateQuest == 1;
	}

	public boolean isReceive() {
		return stateQuest == 0;
	}

	public boolean isWorking() {
		return stateQuest == 2;
	}
}
