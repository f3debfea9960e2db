/*
 * Persists game data in MIDP record stores, where each named store keeps one record at id 1.
 * saveRMS creates or overwrites that record, and loadRMS reads it back, returning null on any
 * failure. The string and int helpers wrap these two. A server list is serialized as a count byte
 * followed by a UTF host, a short port and a UTF type per entry. Quick slots are saved with the
 * character name first, so loadQuickSlot can ignore data written for another character.
 */
package game.render.screen;

import game.model.Cout;
import game.model.MainChar;
import game.model.QuickSlot;
import game.pokemon.MoTaVatPham;
import game.pokemon.TrangChieu;
import game.render.Canvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

/**
 * Lưu trữ dữ liệu game vào RecordStore trên thiết bị (RMS).
 */
public class RMS {
	/** Xoá mọi RecordStore của gói ứng dụng. */
	public static void deleteAllRMS() {
		// Failures while listing or deleting are silently ignored.
		try {
			String[] names = RecordStore.listRecordStores();
			if (names != null) {
				for (String n : names)
					RecordStore.deleteRecordStore(n);
			}
		} catch (Exception e) {
		}
	}

	public static void DeleteRMS(String str) {
		try {
			String[] lst = RecordStore.listRecordStores();
			if (lst != null)
				for (int i = 0; i < lst.length; i++) {
					// Only a store whose name matches exactly is deleted.
					if (lst[i].equals(str))
						RecordStore.deleteRecordStore(lst[i]);
				}
		} catch (Exception e) {
		}
	}

	public static byte[] loadRMS(String name) {
		try {
			// Opening with create=false throws when the store is absent, which lands in the catch
			// and yields null.
			RecordStore rs = RecordStore.openRecordStore(name, false);
			byte[] b = rs.getRecord(1);
			rs.closeRecordStore();
			return b;
		} catch (Exception e) {
		}
		return null;
	}

	public static void saveRMSString(String name, String data) {
		try {
			saveRMS(name, data.getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void saveRMS(String name, byte[] b) throws Exception {
		RecordStore rs = RecordStore.openRecordStore(name, true);
		// A fresh store's first added record gets id 1, so later saves can overwrite it with
		// setRecord. Exceptions reach the caller.
		if (rs.getNumRecords() > 0)
			rs.setRecord(1, b, 0, b.length);
		else
			rs.addRecord(b, 0, b.length);
		rs.closeRecordStore();
	}

	public static void saveRMSStringIp(String[] ip, short[] port, String[] type) {
		ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
		DataOutputStream dos2 = new DataOutputStream(baos2);
		try {
			// The count is written as one byte, and port and type must have at least ip.length
			// entries.
			dos2.writeByte(ip.length);
			for (int i = 0; i < ip.length; i++) {
				dos2.writeUTF(ip[i]);
				dos2.writeShort(port[i]);
				dos2.writeUTF(type[i]);
			}
			saveRMS("nqshIP", baos2.toByteArray());
			dos2.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String loadRMSString(String name) {
		byte[] b = loadRMS(name);
		if (b == null)
			return null;
		try {
			return new String(b, "UTF-8");
		} catch (Exception e) {
			return new String(b);
		}
	}

	public static int loadRMSInt(String name) {
		byte[] b = loadRMS(name);
		if (b == null)
			return -1;
		// The stored byte is sign-extended, so only values in -128..127 round trip: saving 200
		// reads back as -56.
		return b[0];
	}

	public static void saveRMSInt(String name, int value) {
		try {
			saveRMS(name, new byte[]{(byte) value});
		} catch (Exception e) {
		}
	}

	// ---------- QuickSlot ----------

	public static void saveQuickSlot() {
		luuQuickSlotMay();
		// Saves to the device first, then calls TrangChieu.gui.
		TrangChieu.gui();
	}

	public static void luuQuickSlotMay() {
		ByteArrayOutputStream baos3 = new ByteArrayOutputStream();
		DataOutputStream dos3 = new DataOutputStream(baos3);
		try {
			dos3.writeUTF(Canvas.gameScr.mainChar.name);
			// Each slot writes a type byte, a potion or skill id byte, the buff flag and the
			// current tab index. loadQuickSlot reads the same sequence, so the two must change
			// together.
			for (int j = 0; j < MainChar.quickSlot.length; j++) {
				for (int i = 0; i < MainChar.quickSlot[j].length; i++) {
					QuickSlot slot = MainChar.quickSlot[j][i];
				dos3.writeByte(slot.quickslotType);
				if (slot.quickslotType == QuickSlot.TYPE_POTION)
					dos3.writeByte(slot.getPotionType());
				else
					dos3.writeByte(slot.getSkillType());

				// write is buff
				dos3.writeBoolean(slot.isBuff);
				dos3.writeByte(GameScr.indexTabSlot);
				}
			}
			saveRMS("nqshQuickSlot", baos3.toByteArray());
			dos3.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void loadQuickSlot() {
		byte[] data = loadRMS("nqshQuickSlot");
		if (data != null) {
			ByteArrayInputStream bais3 = new ByteArrayInputStream(data);
			DataInputStream dis3 = new DataInputStream(bais3);
			try {
				String name = dis3.readUTF();
				// Stored slots are applied only when the saved name matches the current character.
				if (name.equals(Canvas.gameScr.mainChar.name)) {
					for (int j = 0; j < MainChar.quickSlot.length; j++) {
						for (int i = 0; i < MainChar.quickSlot[j].length; i++) {
						QuickSlot slot = MainChar.quickSlot[j][i];
						slot.quickslotType = dis3.readUnsignedByte();
						byte type =  dis3.readByte();

						// read is buff
						slot.isBuff = dis3.readBoolean();

						switch (slot.quickslotType) {
							case QuickSlot.TYPE_POTION: {
								// The id is tested as unsigned 0..255. Potions the check rejects
								// become empty slots, as unknown slot types do.
								if (MoTaVatPham.ganONhanh(type & 0xff))
									slot.setIsPotion(type);
								else
									slot.setIsNothing();
							}
							break;

							case QuickSlot.TYPE_SKILL: {
								slot.setIsSkill(type, Canvas.gameScr.mainChar.clazz, slot.isBuff);
							}
							break;
							default: {
								slot.setIsNothing();
							}
							break;
						}
						// The tab index is read after every slot and clamped to
						// 0..TrangChieu.so-1, so the last slot's value wins.
						GameScr.indexTabSlot = Math.max(0, Math.min(TrangChieu.so - 1,  dis3.readByte()));
						}
					}
					dis3.close();
				}
			} catch (IOException e) {
				Cout.println("ERROR LOAD QUICKSLOT");
			}
		}
	}
}
