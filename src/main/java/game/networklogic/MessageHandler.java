/*
 * Turns each server message into client state. read first offers the message to the module readers
 * in a fixed order and stops at the first that claims it, then switches on the command code to a
 * private reader. That reader decodes the stream and updates GameScr, MainChar, Char statics, Res
 * tables or a screen singleton. Shared decoders (item, items, worn, stacks, attributes, players,
 * gemTemplate, bytes) read each record layout in one place. Connection events are queued onto the
 * event thread too, so every state change happens there. Each reader must consume fields in exact
 * wire order, because one skipped or extra read shifts every later field.
 */
package game.networklogic;

import game.model.Actor;
import game.model.AnimalInfo;
import game.model.AttackResult;
import game.model.Char;
import game.model.ClanInfo;
import game.model.Command;
import game.model.DropGemItem;
import game.model.DropItem;
import game.model.DropPotion;
import game.model.Dropable;
import game.model.EffectManager;
import game.model.GemTemp;
import game.model.GemTemplate;
import game.model.IAction;
import game.model.ImageIcon;
import game.model.InfoAttributeItem;
import game.model.ItemInInventory;
import game.model.ItemLuckyDraw;
import game.model.ItemQuest;
import game.model.ItemTemplate;
import game.model.LiveActor;
import game.model.MainChar;
import game.model.Monster;
import game.model.MonsterNew;
import game.model.MonsterTemplate;
import game.model.NameAttributeItem;
import game.model.PartyInfo;
import game.model.Potion;
import game.model.Quest;
import game.model.ShopNew;
import game.model.Tilemap;
import game.model.WayPoint;
import game.pokemon.AmThanh;
import game.pokemon.BatPokemon;
import game.pokemon.CapNhat;
import game.pokemon.DanhHieuKho;
import game.pokemon.DauTruong;
import game.pokemon.DungDo;
import game.pokemon.GiamSat;
import game.pokemon.HieuUngDanh;
import game.pokemon.HocChieu;
import game.pokemon.HopHoiSinh;
import game.pokemon.KenhChat;
import game.pokemon.KhoaMap;
import game.pokemon.LoaiMang;
import game.pokemon.ManCuaHang;
import game.pokemon.ManGiaoDich;
import game.pokemon.ManKhoDo;
import game.pokemon.ManLuyen;
import game.pokemon.ManNhiemVu;
import game.pokemon.ManTai;
import game.pokemon.ManTuDo;
import game.pokemon.ManXemTrangBi;
import game.pokemon.ManXepHang;
import game.pokemon.MauPP;
import game.pokemon.MenuNguCanh;
import game.pokemon.NgamTay;
import game.pokemon.PhongRieng;
import game.pokemon.PokeMang;
import game.pokemon.QuanLyThu;
import game.pokemon.SinhThai;
import game.pokemon.ThoiTiet;
import game.pokemon.TienShop;
import game.pokemon.TrangBiThem;
import game.pokemon.TrangChieu;
import game.pokemon.TrangThaiNguoiChoi;
import game.pokemon.TuNoiLai;
import game.pokemon.VienTrangThai;
import game.render.Canvas;
import game.render.Res;
import game.render.screen.AutoGuard;
import game.render.screen.ChangScr;
import game.render.screen.CharSelectScr;
import game.render.screen.CreateCharScr;
import game.render.screen.DangKyScr;
import game.render.screen.DialLuckyScr;
import game.render.screen.GameData;
import game.render.screen.GameScr;
import game.render.screen.HelpScr;
import game.render.screen.ItemQsScreen;
import game.render.screen.ListScr;
import game.render.screen.MTickets;
import game.render.screen.Mystore;
import game.render.screen.ScreenDapDo;
import game.render.screen.ScreenItemTim;
import game.render.screen.TuBinhScr;
import game.render.screen.TuiSinhThaiScr;
import game.render.screen.ViewInfoScr;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.NenAndroid;

import network.IMessageHandler;
import network.Message;

/**
 * Receives every server message. Session_ME calls it on its network thread; each message is read
 * on the event thread and the network thread waits for it, so an OutOfMemoryError still reaches
 * Session_ME, which frees memory, rewinds the message and hands it over once more (it is then
 * read again from its start). Module messages go to the modules' own readers; the core messages
 * below are read here.
 * <p>
 * Core messages, server to client (DataOutputStream types, UTF = writeUTF):
 * <pre>
 *   1  character list (answers login 1, create 14, delete / restore 13):
 *      byte n, n x {int IDDB, UTF name, short level, byte using, short daysLeft, byte nationID,
 *      byte weaponType (starter 0..4 + 3), short head, short body, short leg}
 *   2  actor leaves the map: byte category, short id
 *   3  server box (refusals, notices): UTF text; fishing notices ("Cá cắn câu...") drive the cast
 *   4  actor walks: byte category, short id, short x, short y
 *   5  player on the map (appears, answers 5): short ID, UTF name, byte clazz, byte level,
 *      byte nationID, byte pk, short x, short y, int hp, int maxhp, short head, short body,
 *      short leg, byte weaponType
 *   6  attack result (answers 6, 9, 106, -113/0; other players' attacks): short attackerId,
 *      byte skill, byte skillLevel, byte n, n x {byte category, short id, int damage, byte effect,
 *      int hpLeft}; hpLeft 0 fells the target
 *   7  monster (appears, answers 7): short ID, short type, short x, short y, int hp, int maxhp,
 *      byte level, short range, int respawnMs (-1 none)
 *   8  monster attacks: short monsterId, byte skill, byte n, n x {short charId, int damage,
 *      int hpLeft}
 *  12  map (after the main character; answers 12, -33, 79, 31): short mapId, short x, short y,
 *      int n, n bytes of map data as Tilemap.loadMap reads them (n = 0: the resource "/mapId")
 *  20  item templates (on entering the world): byte nClass, nClass x {short n, n x {UTF name,
 *      byte type, short style, byte colorItem, short idIcon, short level, byte gender, int price,
 *      byte plus, short ndayLoan, byte k, k x short attb}} (template id = index, clazz = class);
 *      short n, n x {short attributeId, UTF name, byte ispercent, byte color}; ubyte n, n x
 *      {short index, UTF name, UTF name2, int delay, bool isTrade, int price, int recovered}
 *      (potion type = index); short n, n x GEMT (Res.gemTemplate).
 *      GEMT = short id, UTF name, UTF decript, short idImage, long price, byte type,
 *      byte typeMoney, byte shopType, bool isSell, byte typeEp (1: merged in Hợp ngọc)
 *  21  item attributes (answers 21): short charId, short itemID, ATTRS.
 *      ATTRS = byte n, n x {short attributeId, short value}
 *  22  HP / PP set by a potion or item: MauPP.doc22's layout, its first short the char ID
 *  23  an NPC says (answers 23, -30): short npcType, UTF text, shown in the bottom dialog box
 *  24  NPC shop opens: byte kind (ManCuaHang 0 potions, 1 equipment, 4 materials), short n,
 *      n x {potions: byte potionType; equipment: ITEM; materials: short gem template id}
 *  27  map chat: short charId, UTF text
 *  29  bag (answers 24, 28, 29, 61, 66, 68, 69, 74, 78, 85, 86, -21, -23, -67, -76, pick-ups):
 *      short n, n x ITEM; then materials, locked materials and special items, each
 *      short n, n x {short id, short rID, short number}.
 *      ITEM = short itemID, short idTemplate, byte charClazz, byte clazz (the line it is for),
 *      byte catagory, byte level, short plusTemplate, short durable, short mDurable, short number,
 *      byte lock, byte colorName
 *  39  registration: UTF DangKyScr.DAU, then DangKyScr.nhan's layout
 *  49  party invitation (answers 49 byte 0, short id of another player): short fromId, UTF name;
 *      yes sends 49 (fromId)
 *  50  party (answers 49 yes, 50; to every member): short leaderId, byte n, n x {short ID,
 *      UTF name, byte level, byte clazz}; n = 0: in none
 *  60  HP / PP limits: MauPP.doc60's layout, its first short the char ID
 *  61  item on the ground: byte category (3 item, 4 potion, 6 gem, 7 special, 14 quest item),
 *      short id, short templateId, byte itemClass, short x, short y
 *  66  item trade: byte step; 0 invite: short fromId, UTF name; 1 open: UTF otherName;
 *      2 offers: OFFER mine, OFFER theirs; 3 ended (done or cancelled); 4 both sides locked.
 *      OFFER = byte n, n x {byte 0, ITEM | byte 1, byte potionType, short count}
 *  68  storage (answers 68, 69; opens ManKhoDo): short n, n x ITEM
 *  85  special shop (on entering the world): short n, n x GEMT, then TienShop.docNoiThem's tail
 *  77  imbue done (answers 77): as -34
 *  87  lucky draw (answers 87, the smithy's menu): byte kind; 0 the prizes, opens ItemQsScreen:
 *      byte n, n x {byte cat (ItemLuckyDraw), short id, UTF name, byte k, k x UTF line};
 *      1 where the wheel stops: byte index, UTF text
 *  88  main character (after select 13; answers 88): short ID, int IDDB, UTF name, byte clazz,
 *      byte nationID, byte pk, short lvpercent, short head, short body, short leg,
 *      byte weaponType, short strength, short agility, short spirit, short health, short luck,
 *      short basePointLeft, short skillPointLeft, byte limItemBag, byte n, n x byte skill level.
 *      HP, PP, money, level and potions follow in -105, the creature in -90.
 * 100  monster template (answers 100): short type, UTF name, byte moveType, byte speed,
 *      short height
 * 101  friend request (answers 101 kind 0 of another player): short fromId, UTF name; yes sends
 *      101 (fromId, 1)
 * 102  friend list (answers 102, 101 kind 1, -6): byte 0, short n, n x {short ID, UTF name,
 *      byte level, byte clazz}
 *  -3  worn items (answers -3, 29 on worn items): short charId, short n, n x {ITEM, byte viTriVe}
 *  -7  clan members (answers -7): short n, n x {UTF name, byte level, byte rank (0 leader),
 *      bool online}, shown in ViewInfoScr
 *  -8  images (answers -8 types 2, 3 unless the version asked with is current; type 1 comes
 *      unasked on entering the world, as no request asks for the skill icon strip): byte type,
 *      byte version, then by type: 1 the skill icon strip (GameData.saveImgSkill): IMG, a PNG of
 *      20x20 cells stacked downwards; 2 mount frames (GameData.saveImgHorse): IMG header, byte n,
 *      n x {IMG groupHeader, byte k, k x IMG frame} (a frame's PNG = its group's header + the
 *      frame); 3 the gem image (GameData.saveImgGem): IMG. IMG = short n, n bytes
 * -51  item icon (answers -51): short iconId, IMG (a PNG; taller than 25 px: three frames)
 * -12  clan (answers -12, an NPC menu choice; opens ViewInfoScr): short id, UTF name,
 *      UTF slogan, UTF leader, byte level, long funds, short members, int dedication, int xp,
 *      UTF founded, byte nationID, bool dissolved, UTF dissolvedText, byte the reader's rank
 *      (Char.isMaster: 0 leader, 3 not a member)
 * -19  ranking (answers -19 kind 4 strongest / 3 richest, -30 of NPC -504 the gold board 7):
 *      byte kind, short n, n x {short ID, UTF name, byte level, byte clazz, long xu, int merit}
 * -22  another player's gear (answers -22; opens ManXemTrangBi): short charId, short n,
 *      n x {ITEM, byte viTriVe}
 * -24  text asked by index (answers -24): byte index, UTF text; 0 is the help (HelpScr)
 * -30  NPC menu (answers 23, -30, the chat commands): short npcId, byte menuId, byte n, n x UTF item;
 *      the choice goes back in -30 (npcId, menuId, index)
 * -31  text box asked by an NPC: short npcId, byte kind, UTF title, byte inputType; the text goes
 *      back in -31
 * -33  waypoint on the map: short x, short y, short mapId (where it stands), byte clazz (0 drawn
 *      under the actors, 1 sparks over them); walking into it sends -33
 * -64  quests (answers -64; after entering a map): byte n, n x {byte slot (0 main, 1 side, 2 team,
 *      3 can be taken), short id, byte main_sub, byte type, byte state, UTF name, UTF description,
 *      UTF reward, short npcReceive, short npcResponse, short level, byte k, k x UTF talk line,
 *      byte m, m x UTF report line, byte g, g x {short id, short total, short done}, UTF goal,
 *      UTF handIn, UTF lockText, byte flags}
 * -34  old imbue / socket window (answers the smithy's menu and -36): byte kind (ManLuyen.LUYEN,
 *      KHAM, HOP), int fee, UTF text; opens ManLuyen afresh with the bag's materials (for HOP
 *      those with typeEp 1), then shows a text that is not ""
 * -35  socketing done (answers -35): as -34
 * -58  antiques book (answers the smithy's menu; opens TuBinhScr): TuBinhScr.setData's layout
 * -63  lottery numbers on sale (answers the smithy's menu; opens MTickets): MTickets.onHappy's
 *      layout
 * -66  seed store (answers the smithy's menu): empty; opens Mystore
 * -68  forge (answers -68, the smithy's menu): byte mode (ScreenDapDo.TYPE2..TYPE_THEM_DONG),
 *      UTF text; "" opens ScreenDapDo in that mode, any other text is the result of a request.
 *      Mode 5 (ScreenItemTim.TypeXayBot) is grinding: "" opens ScreenItemTim; a result text is
 *      followed by short id, byte kind (0 potion, else material), byte count of what came out
 * -69  strikes done (answers -69): as -68
 * -76  server item list (opens or refreshes the list shop): short typeshop, UTF name,
 *      UTF verb, short n, n x {ITEM, ATTRS (125 price in luong, 126 stock)}
 * -115 update offer (answers login 1 of an older build): CapNhat.nhan's layout
 * -119 animals (answers -119): byte n, n x ANIMAL (the animal bag, Char.animal), then
 *      QuanLyThu.doc's layout (row i for bag animal i).
 *      ANIMAL = byte 0 (mount), short id, byte img, byte paint, byte level, UTF name, UTF info |
 *      byte 1 (follower), short id, byte img, byte paint, UTF name, byte petType, UTF info,
 *      int totalTime
 * </pre>
 */
public class MessageHandler implements IMessageHandler {

    /**
     * The single handler, created on the first gI call; Task.run also goes through gI, so reads
     * always run on this object.
     */
    private static MessageHandler instance;

    public static MessageHandler gI() {
        if (instance == null) {
            instance = new MessageHandler();
        }
        return instance;
    }

    /** One message read on the event thread while the network thread waits. */
    private static final class Task implements Runnable {
        /**
         * error carries whatever read threw back to the waiting network thread. done is written
         * and read only while holding the task's own monitor.
         */
        private final Message msg;
        private Throwable error;
        private boolean done;

        Task(Message msg) {
            this.msg = msg;
        }

        public void run() {
            // Catching Throwable keeps the event thread alive and leaves onMessage to decide what
            // to rethrow.
            try {
                gI().read(msg);
            } catch (Throwable t) {
                error = t;
            }
            // done is set after error and inside the lock, so the waiter that sees done also sees
            // the error.
            synchronized (this) {
                done = true;
                notifyAll();
            }
        }
    }

    public void onMessage(Message msg) {
        Task task = new Task(msg);
        // Queues the task on the NenAndroid.luong() thread. The wait below blocks this network
        // thread until the task has run, so messages are handled one at a time in arrival order.
        NenAndroid.luong().them(task);
        synchronized (task) {
            // The loop handles spurious wakeups. Checking done under the lock means a notify that
            // comes before wait is not missed.
            while (!task.done) {
                try {
                    task.wait();
                } catch (InterruptedException e) {
                    // An interrupt abandons the wait. The task may still run later, but its error
                    // is then never seen here.
                    return;
                }
            }
        }
        // Only OutOfMemoryError is passed back to the session. Every other failure is logged with
        // the command code and swallowed, so one bad message does not end the connection.
        if (task.error instanceof OutOfMemoryError) {
            throw (OutOfMemoryError) task.error;
        }
        if (task.error != null) {
            GiamSat.loi("goi tin lenh " + msg.command, task.error);
        }
    }

    public void onConnectOK() {
        // Queued like the messages, so the session reset runs on the event thread.
        NenAndroid.luong().them(new Runnable() {
            public void run() {
                LoaiMang.datLaiPhien();
            }
        });
    }

    public void onConnectionFail() {
        lost(false);
    }

    public void onDisconnected() {
        lost(true);
    }

    /**
     * wasOnline is true when a working connection dropped and false when a connection never came
     * up. It picks the message text and allows a reconnect even when none is in progress.
     */
    private void lost(final boolean wasOnline) {
        NenAndroid.luong().them(new Runnable() {
            public void run() {
                // Runs on every loss, before any of the early returns below.
                HopHoiSinh.dong();
                // When the registration screen handles the loss itself, nothing more is shown.
                if (DangKyScr.matKetNoi()) {
                    return;
                }
                // nothing was going on at the login screen
                if (Canvas.currentScreen == Canvas.loginScr && !ManTai.dangVao) {
                    // On the login screen with no login under way, the loss is silent.
                    return;
                }
                final String user = TuNoiLai.tk("");
                final String pass = TuNoiLai.mk("");
                // A reconnect is tried after a drop, or after a failed connect during a reconnect.
                // When thu returns true, GameScr.noiLai later runs with the saved account and no
                // error is shown.
                if ((wasOnline || TuNoiLai.dangNoi) && TuNoiLai.thu(user, pass, new Runnable() {
                    public void run() {
                        GameScr.noiLai(user, pass);
                    }
                })) {
                    return;
                }
                // Reached only when no reconnect was started.
                String text = wasOnline ? "Mất kết nối với máy chủ." : "Không kết nối được máy chủ.";
                // While loading, the error goes to the loading screen. Otherwise an OK dialog uses
                // Canvas.cmdNgatKetNoi's action.
                if (ManTai.dangVao || ManTai.dangMo()) {
                    ManTai.baoLoi(text);
                } else {
                    Canvas.startOKDlg(text, Canvas.cmdNgatKetNoi.action);
                }
            }
        });
    }

    void read(Message msg) throws Exception {
        // Order matters: the first reader that returns true owns the message, and the switch never
        // sees it. status sits in this chain, so -105 is handled there and never reaches the
        // switch.
        if (AutoGuard.goiGuard(msg) || PokeMang.xuLy(msg) || BatPokemon.nhan(msg) || KenhChat.nhan(msg)
                || DungDo.nhan(msg) || HopHoiSinh.nhan(msg) || TrangChieu.nhan(msg)
                || status(msg) || KhoaMap.nhan(msg) || DauTruong.nhan(msg)
                || DanhHieuKho.nhan(msg) || PhongRieng.nhan(msg) || NgamTay.nhan(msg)
                || CapNhat.nhan(msg) || ManTuDo.nhan(msg) || ThoiTiet.nhan(msg)
                || TrangBiThem.nhan(msg) || HocChieu.nhan(msg)) {
            return;
        }
        // Commands without a case below are read no further and ignored.
        DataInputStream in = msg.reader();
        switch (msg.command) {
            case 1:
                charList(in);
                break;
            case 2:
                leave(in);
                break;
            case 3:
                notice(in.readUTF());
                break;
            case 4:
                move(in);
                break;
            case 5:
                player(in);
                break;
            case 6:
                attack(in);
                break;
            case 7:
                monster(in);
                break;
            case 8:
                monsterAttack(in);
                break;
            case 12:
                map(in);
                break;
            case 20:
                templates(in);
                break;
            case 21:
                itemInfo(in);
                break;
            case 22: {
                // doc22 returns ints, with f[0] the char id. apDung22 takes f[2], f[3], f[1] in
                // that order, so any change to doc22's array layout must change this call too.
                int[] f = MauPP.doc22(in);
                Char c = character((short) f[0]);
                // HP / PP for a player not on the map is read and dropped.
                if (c != null) {
                    MauPP.apDung22(c, f[2], f[3], f[1]);
                }
                break;
            }
            case 23:
                npcSays(in);
                break;
            case 24:
                npcShop(in);
                break;
            case 27:
                chat(in);
                break;
            case 29:
                bag(in);
                break;
            case 39:
                // Only a payload that starts with DangKyScr.DAU is passed on; any other string
                // ends the message unread.
                if (DangKyScr.DAU.equals(in.readUTF())) {
                    DangKyScr.nhan(in);
                }
                break;
            case 60: {
                int[] f = MauPP.doc60(in);
                Char c = character((short) f[0]);
                // As with 22, the values are already read, so an unknown char only skips applying
                // them.
                if (c != null) {
                    MauPP.apDung60(c, f);
                }
                break;
            }
            case 61:
                ground(in);
                break;
            case 66:
                trade(in);
                break;
            case 101:
                friendInvite(in);
                break;
            case 49:
                partyInvite(in);
                break;
            case 50:
                party(in);
                break;
            case -12:
                clan(in);
                break;
            case -7:
                clanMembers(in);
                break;
            case 102:
                friends(in);
                break;
            case -19:
                ranking(in);
                break;
            case -24:
                // Only index 0, the help text, is used; any other index is read no further.
                if (in.readByte() == 0) {
                    HelpScr.gI().setInfo(in.readUTF());
                }
                break;
            case 68:
                // Storage replaces Char.itembag as a whole before ManKhoDo opens on it.
                Char.itembag = items(in);
                ManKhoDo.mo();
                break;
            case 85:
                specialShop(in);
                break;
            case 88:
                mainChar(in);
                break;
            case 100:
                template(in);
                break;
            case -119:
                // The animal bag is stored first, because QuanLyThu.doc reads its rows against
                // Char.animal, row i for animal i. In the other order the rows would pair with the
                // previous bag.
                Canvas.gameScr.mainChar.setInventory(0, null, null, animals(in), 2);
                QuanLyThu.doc(in, Char.animal);
                break;
            case -3: {
                Char c = character(in.readShort());
                // The worn list is always read, even for an unknown char, so the stream stays in
                // step.
                Vector worn = worn(in);
                if (c != null) {
                    c.setWearingInfo(worn);
                }
                break;
            }
            case -22:
                viewPlayer(in);
                break;
            case -76:
                serverShop(in);
                break;
            case -30:
                npcMenu(in);
                break;
            case -31:
                // Java evaluates arguments left to right, so the four reads follow the wire order:
                // npcId, kind, title, inputType.
                Canvas.gameScr.onTextBox(in.readShort(), in.readByte(), in.readUTF(), in.readByte());
                break;
            case -33:
                wayPoint(in);
                break;
            case -64:
                quests(in);
                break;
            case 87:
                luckyDraw(in);
                break;
            case -58:
                TuBinhScr.gI().resetData();
                // setData and onHappy take the Message itself, not the local stream in.
                TuBinhScr.gI().setData(msg);
                TuBinhScr.gI().switchToMe(Canvas.gameScr);
                break;
            case -63:
                MTickets.gi().onHappy(msg);
                MTickets.gi().switchToMe();
                break;
            case -66:
                Mystore.gI().switchToMe();
                break;
            case -68:
            case -69: {
                byte type = in.readByte();
                String text = in.readUTF();
                // Only grinding results carry extra fields after the text, so the mode is checked
                // before anything else is read.
                if (type == ScreenItemTim.TypeXayBot) {
                    grind(text, in);
                } else {
                    forge(type, text);
                }
                break;
            }
            case -51: {
                // The PNG is read even when no icon has that id; only a known icon gets the image.
                ImageIcon icon = GameData.coIcon(in.readShort());
                byte[] png = bytes(in);
                if (icon != null) {
                    // The whole array is decoded. Bytes that are not a valid image make
                    // createImage throw out of read, and onMessage logs the error.
                    icon.img = Image.createImage(png, 0, png.length);
                    icon.isLoad = false;
                }
                break;
            }
            case -8:
                images(in);
                break;
            case -34:
            case 77:
            case -35: {
                byte kind = in.readByte();
                int fee = in.readInt();
                // HOP opens the merge window with its own material choice. LUYEN and KHAM open
                // with MainChar.gemItem. The text is read afterwards, so its dialog lands over the
                // new window.
                if (kind == ManLuyen.HOP) {
                    ManLuyen.moHop(fee);
                } else {
                    ManLuyen.mo(kind, fee, MainChar.gemItem);
                }
                String text = in.readUTF();
                if (text.length() > 0) {
                    Canvas.startOKDlg(text);
                }
                break;
            }
        }
    }

    /**
     * The length is a signed short, so a block holds at most 32767 bytes. readFully throws if the
     * message ends early, and a negative length fails in the array allocation.
     */
    private static byte[] bytes(DataInputStream in) throws IOException {
        byte[] b = new byte[in.readShort()];
        in.readFully(b);
        return b;
    }

    private void images(DataInputStream in) throws IOException {
        byte type = in.readByte();
        byte version = in.readByte();
        // Type 1 stores the skill strip. Every type other than 1 and 2 is stored as the gem image.
        if (type != 2) {
            byte[] png = bytes(in);
            if (type == 1) {
                GameData.saveImgSkill(version, png);
            } else {
                GameData.saveImgGem(version, png);
            }
            return;
        }
        byte[] header = bytes(in);
        // The group and frame counts are signed bytes, so each is at most 127.
        byte[][] headers = new byte[in.readByte()][];
        byte[][][] frames = new byte[headers.length][][];
        // A header followed by 2 groups of 3 and 1 frames reads 1 + 2 + 4 = 7 IMG blocks in all.
        for (int i = 0; i < headers.length; i++) {
            headers[i] = bytes(in);
            frames[i] = new byte[in.readByte()][];
            for (int j = 0; j < frames[i].length; j++) {
                frames[i][j] = bytes(in);
            }
        }
        // its third argument is not used
        GameData.saveImgHorse(version, header, null, headers, frames);
    }

    /** -68 / -69: a result ends the wait and refreshes the materials (after the bag) */
    private void forge(byte type, String text) {
        ScreenDapDo s = ScreenDapDo.gI();
        // An empty text opens the forge in the given mode and ends there.
        if (text.length() == 0) {
            s.setSizeCell(type, true);
            s.switchToMe(Canvas.gameScr);
            return;
        }
        // The flag is set before doFinishInbue runs, and the result dialog opens last, over the
        // screen.
        ScreenDapDo.isFinishImbue = true;
        s.doFinishInbue();
        Canvas.startOKDlg(text);
    }

    private void grind(String text, DataInputStream in) throws IOException {
        ScreenItemTim s = ScreenItemTim.gI();
        if (text.length() == 0) {
            // The grinding screen opens in TypeXayBot mode with an empty text; no further fields
            // follow in that case.
            s.setSizeCell(ScreenItemTim.TypeXayBot, true);
            s.switchToMe(Canvas.gameScr);
            return;
        }
        // The three reads run in argument order: id, kind, count.
        s.startXayBot(in.readShort(), in.readByte(), in.readByte());
    }

    private void luckyDraw(DataInputStream in) throws IOException {
        // Kind 1 is the wheel result; every other kind is read as the prize list.
        if (in.readByte() == 1) {
            DialLuckyScr.gI().onResult(in.readByte(), in.readUTF());
            return;
        }
        ItemQsScreen s = ItemQsScreen.gI();
        // Prizes are appended to the static ItemQsScreen.allItemLucky after resetData. The signed
        // byte count allows at most 127 prizes.
        s.resetData();
        for (int n = in.readByte(); n > 0; n--) {
            ItemLuckyDraw d = new ItemLuckyDraw();
            d.cat = in.readByte();
            d.id = in.readShort();
            d.name = in.readUTF();
            d.decript = new String[in.readByte()];
            // Each prize has its own count of description lines, read into a fresh array.
            for (int i = 0; i < d.decript.length; i++) {
                d.decript[i] = in.readUTF();
            }
            ItemQsScreen.allItemLucky.addElement(d);
        }
        s.last = Canvas.gameScr;
        s.switchToMe();
    }

    private static Char character(short id) {
        GameScr gs = Canvas.gameScr;
        // The main character is matched first. Otherwise the found actor counts only if it is a
        // Char, and callers get null for anything else.
        if (gs.mainChar.ID == id) {
            return gs.mainChar;
        }
        Actor a = gs.findCharByID(id);
        return a instanceof Char ? (Char) a : null;
    }

    private static Actor find(byte category, short id) {
        // Players go through character, so the main character is found as well. Every other
        // category is looked up by id and category together.
        return category == Actor.CAT_PLAYER ? character(id) : Canvas.gameScr.findActorByID_Cat(id, category);
    }

    private void charList(DataInputStream in) throws IOException {
        // The count is a signed byte; 0 gives an empty list, which is still handed to
        // CharSelectScr.
        MainChar[] list = new MainChar[in.readByte()];
        for (int i = 0; i < list.length; i++) {
            MainChar c = new MainChar();
            c.IDDB = in.readInt();
            c.name = in.readUTF();
            c.lastLv = in.readShort();
            c.using = in.readByte();
            c.day = in.readShort();
            c.nationID = in.readByte();
            c.weaponType = in.readByte();
            c.currentHead = in.readShort();
            c.bodyStyle = in.readShort();
            c.legStyle = in.readShort();
            list[i] = c;
        }
        // CreateCharScr.me is cleared only when that screen is showing, as when the list answers a
        // creation.
        if (Canvas.currentScreen == CreateCharScr.me) {
            CreateCharScr.me = null;
        }
        CharSelectScr scr = CharSelectScr.gI();
        scr.setCharList(list);
        // setCharList drops a list that arrives after the connection was lost
        if (scr.charInfos == list) {
            scr.switchToMe();
        }
    }

    private void notice(String text) {
        // the fishing notices (a bite, a failed cast) drive the cast on the map
        if (SinhThai.chanThongBao(text)) {
            return;
        }
        // Every notice that is not a fishing notice reaches TuNoiLai.coThongBao before it is
        // shown.
        TuNoiLai.coThongBao();
        // While loading, the loading dialog ends and dangVao is cleared before the notice opens.
        if (ManTai.dangMo()) {
            Canvas.endDlg();
            ManTai.dangVao = false;
        }
        Canvas.startOKDlg(text);
    }

    private void mainChar(DataInputStream in) throws IOException {
        // Fields go into the existing main character object, so every holder of that reference
        // sees the new values.
        MainChar mc = Canvas.gameScr.mainChar;
        mc.ID = in.readShort();
        mc.IDDB = in.readInt();
        mc.name = in.readUTF();
        mc.clazz = in.readByte();
        mc.nationID = in.readByte();
        mc.pk = in.readByte();
        mc.lvpercent = in.readShort();
        mc.currentHead = in.readShort();
        mc.bodyStyle = in.readShort();
        mc.legStyle = in.readShort();
        mc.weaponType = in.readByte();
        mc.strength = in.readShort();
        mc.agility = in.readShort();
        mc.spirit = in.readShort();
        mc.health = in.readShort();
        mc.luck = in.readShort();
        mc.basePointLeft = in.readShort();
        mc.skillPointLeft = in.readShort();
        mc.limItemBag = in.readByte();
        // A signed byte count is followed by that many level bytes, read straight into the new
        // array.
        Char.skillLevelLearnt = new byte[in.readByte()];
        in.readFully(Char.skillLevelLearnt);
        // setCharInfo runs only after every field has been read.
        mc.setCharInfo();
        // the mount frames and the gem image are asked for (-8) once, when a character is in
        GameData.gI().getImage();
    }

    private void map(DataInputStream in) throws IOException {
        short id = in.readShort();
        short x = in.readShort();
        short y = in.readShort();
        byte[] data = null;
        // An n of 0 or less leaves data null for loadMap.
        int n = in.readInt();
        if (n > 0) {
            data = new byte[n];
            in.readFully(data);
        }
        GameScr gs = Canvas.gameScr;
        // The steps run in order: loading stage, module map-change hooks, tilemap reset, then the
        // new map. The name is set before loadMap and copied for AmThanh.
        ManTai.toi(ManTai.BAN_DO);
        LoaiMang.doiMap();
        BatPokemon.doiMap();
        Tilemap.reset();
        gs.map = id;
        Tilemap.setNameMap(id);
        GameScr.nameMap = Tilemap.mapName;
        Tilemap.loadMap(id, data);
        MainChar mc = gs.mainChar;
        // Position and walk target are both set, so the character does not walk from its old spot.
        mc.x = x;
        mc.xTo = x;
        mc.y = y;
        mc.yTo = y;
        // Focus left over from the previous map is dropped.
        gs.focusedActor = null;
        AmThanh.vaoMap(id, GameScr.nameMap);
        ChangScr.gI().setMap(-1, 0, 0);
        gs.switchToMe();
        // Loading is closed last, after the switch to the game screen.
        ManTai.xong();
    }

    private void leave(DataInputStream in) throws IOException {
        GameScr gs = Canvas.gameScr;
        Actor a = find(in.readByte(), in.readShort());
        // The main character is never removed, even when the message names it.
        if (a != null && a != gs.mainChar) {
            gs.actors.removeElement(a);
            if (gs.focusedActor == a) {
                gs.focusedActor = null;
            }
        }
    }

    private void move(DataInputStream in) throws IOException {
        Actor a = find(in.readByte(), in.readShort());
        short x = in.readShort();
        short y = in.readShort();
        // For an unknown actor the position is read and dropped.
        if (a != null) {
            a.setPosTo(x, y);
        }
    }

    private void player(DataInputStream in) throws IOException {
        short id = in.readShort();
        Char c = character(id);
        // An unknown id creates a Char and adds it to the actors. A known id, including the main
        // character's, is updated in place.
        if (c == null) {
            c = new Char();
            c.ID = id;
            Canvas.gameScr.actors.addElement(c);
        }
        c.name = in.readUTF();
        c.clazz = in.readByte();
        c.level = in.readByte();
        c.nationID = in.readByte();
        c.pk = in.readByte();
        // The player starts standing: position and walk target are equal.
        c.x = c.xTo = in.readShort();
        c.y = c.yTo = in.readShort();
        // Char.update drops a player that has stood still for five minutes since this time
        c.stand = System.currentTimeMillis();
        c.hp = in.readInt();
        c.maxhp = in.readInt();
        c.currentHead = in.readShort();
        c.bodyStyle = in.readShort();
        c.legStyle = in.readShort();
        c.weaponType = in.readByte();
        c.setCharInfo();
    }

    private void monster(DataInputStream in) throws IOException {
        short id = in.readShort();
        short type = in.readShort();
        short x = in.readShort();
        short y = in.readShort();
        // takes a dead copy with this id off the map, so the monster comes back fresh
        AutoGuard.viTriGuard(Actor.CAT_MONSTER, type, id, x, y);
        // The template array is grown before this type is used anywhere.
        templateSlot(type);
        GameScr gs = Canvas.gameScr;
        Actor a = gs.findActorByID_Cat(id, Actor.CAT_MONSTER);
        Monster m;
        // A Monster already on the map is reused and has the fields below overwritten; anything
        // else with that id is left alone, and a new MonsterNew is added.
        if (a instanceof Monster) {
            m = (Monster) a;
        } else {
            m = new MonsterNew(type);
            m.ID = id;
            m.catagory = Actor.CAT_MONSTER;
            gs.actors.addElement(m);
        }
        m.monster_type = type;
        m.x = x;
        // The first position records the spawn point next to the current one.
        m.xFirst = x;
        m.xTo = x;
        m.y = y;
        m.yFirst = y;
        m.yTo = y;
        // hp and realHP start equal.
        m.hp = m.realHP = in.readInt();
        m.maxhp = in.readInt();
        m.level = in.readByte();
        m.range = in.readShort();
        m.timeLive = in.readInt();
        m.isSetInfo = true;
        // Runs after isSetInfo is set, with every field already in place.
        LoaiMang.apDung(m);
    }

    private void template(DataInputStream in) throws IOException {
        short type = in.readShort();
        MonsterTemplate t = new MonsterTemplate();
        t.id = type;
        t.name = in.readUTF();
        t.moveType = in.readByte();
        t.speed = in.readByte();
        t.height = in.readShort();
        templateSlot(type);
        // The template is stored at its type as index. A negative type throws out of read.
        Res.monsterTemplates[type] = t;
    }

    /** Res.monsterTemplates grows to hold every type the server uses. */
    private static void templateSlot(int type) {
        // Grows the array to exactly type + 1 and keeps the old entries. Length 10 with type 14
        // gives length 15, slots 10 to 14 null. A type already in range changes nothing.
        MonsterTemplate[] old = Res.monsterTemplates;
        if (old == null || type >= old.length) {
            Res.monsterTemplates = new MonsterTemplate[type + 1];
            if (old != null) {
                System.arraycopy(old, 0, Res.monsterTemplates, 0, old.length);
            }
        }
    }

    private void attack(DataInputStream in) throws IOException {
        // An attacker who is not on the map still lets the targets' HP apply.
        Char attacker = character(in.readShort());
        byte skill = in.readByte();
        byte skillLevel = in.readByte();
        int n = in.readByte();
        for (int i = 0; i < n; i++) {
            Actor a = find(in.readByte(), in.readShort());
            int damage = in.readInt();
            byte effect = in.readByte();
            int hp = in.readInt();
            // The record is already fully read, so skipping an unknown or non-living target keeps
            // the next record in step.
            if (!(a instanceof LiveActor)) {
                continue;
            }
            LiveActor target = (LiveActor) a;
            // the main character's own attacks are animated where they are started
            if (i == 0 && attacker != null && attacker != Canvas.gameScr.mainChar) {
                // Only the first target starts the attacker's animation, carrying that target's
                // damage and effect; later targets only get their HP.
                AttackResult result = new AttackResult();
                result.dam = damage;
                result.effect = effect;
                attacker.startAttack(target, result, skill, skillLevel);
            } else if (attacker == Canvas.gameScr.mainChar) {
                // the animation started with no number: the server's damage shows now
                Canvas.gameScr.startFlyText(effect == 1 ? "MISS" : "-" + damage, 0, target.x, target.y - 15, -1, -2);
            }
            // HP is set for every target, whoever attacked.
            target.setRealHP(hp);
            // hp 0 or below fells the target.
            if (hp <= 0) {
                dead(target);
            }
        }
    }

    private void monsterAttack(DataInputStream in) throws IOException {
        Actor a = Canvas.gameScr.findActorByID_Cat(in.readShort(), Actor.CAT_MONSTER);
        Monster m = a instanceof Monster ? (Monster) a : null;
        // A monster for which dexQuai is positive animates each hit through quaiDanh. Otherwise
        // the targets are collected for the monster's own startAttack.
        boolean poke = m != null && HieuUngDanh.dexQuai(m) > 0;
        byte skill = in.readByte();
        int n = in.readByte();
        Vector targets = new Vector();
        for (int i = 0; i < n; i++) {
            Char c = character(in.readShort());
            int damage = in.readInt();
            int hp = in.readInt();
            if (c == null) {
                continue;
            }
            // damAttack and HP are set before either animation path runs.
            c.damAttack = damage;
            c.setRealHP(hp);
            // Those kept in targets are only the hits on known players of a monster without
            // dexQuai.
            if (poke) {
                HieuUngDanh.quaiDanh(m, c, damage, false);
            } else {
                targets.addElement(c);
            }
            if (hp <= 0) {
                dead(c);
            }
        }
        // startAttack runs once, after every target, and only when at least one was kept.
        if (m != null && targets.size() > 0) {
            m.startAttack(targets, skill);
        }
    }

    private void dead(LiveActor a) {
        if (a instanceof Monster) {
            // A monster gets quaiChet and then the die flag. A player gets actorDie, and only the
            // main character also starts the come-home wait.
            HieuUngDanh.quaiChet((Monster) a);
            a.die = true;
        } else if (a instanceof Char) {
            Char c = (Char) a;
            c.actorDie();
            if (c == Canvas.gameScr.mainChar) {
                // unless revived first, the character is sent home (31) after 10 s
                c.state = Char.A_COME_HOME;
                c.comeHome = true;
                c.timeComeHome = System.currentTimeMillis();
                HopHoiSinh.khiGuc();
            }
        }
    }

    /**
     * -105: a rise of EXP or level (after the first -105) shows over the HUD, and a character
     * coming home that has HP again stands.
     */
    private static boolean status(Message msg) {
        // The old EXP, level and count of -105 already seen are captured before nhan overwrites
        // them, because the comparisons below need them.
        long exp = TrangThaiNguoiChoi.expMay;
        int level = TrangThaiNguoiChoi.capMay, seen = TrangThaiNguoiChoi.soGoi;
        if (!TrangThaiNguoiChoi.nhan(msg)) {
            return false;
        }
        MainChar mc = Canvas.gameScr.mainChar;
        // seen > 0 skips the first -105, which sets a baseline rather than a gain. EXP going from
        // 1200 to 1350 shows 150.
        if (seen > 0 && TrangThaiNguoiChoi.expMay > exp) {
            VienTrangThai.themExp((int) (TrangThaiNguoiChoi.expMay - exp));
        }
        // Any rise in level shows one level-up effect and text, however many levels were gained.
        if (seen > 0 && TrangThaiNguoiChoi.capMay > level) {
            HieuUngDanh.lenCap(mc);
            Canvas.gameScr.startFlyText("level-up", 0, mc.x, mc.y - 40, 0, -1);
        }
        // hp > 0 in A_COME_HOME means the character was revived while waiting to be sent home.
        if (mc.state == Char.A_COME_HOME && mc.hp > 0) {
            mc.state = Char.A_STAND;
            mc.comeHome = false;
        }
        return true;
    }

    private void chat(DataInputStream in) throws IOException {
        short id = in.readShort();
        String text = in.readUTF();
        Char c = character(id);
        // Chat from a player not on the map is read and dropped.
        if (c != null) {
            GameScr.addChat(c, text, 100);
            KenhChat.banDo(id, c.name, text);
        }
    }

    /** ITEM: one item of a bag, a shop, storage, a trade or worn. */
    private static ItemInInventory item(DataInputStream in) throws IOException {
        // Fields are read in ITEM order. Every list reader goes through here, so a change here
        // applies to bags, shops, storage, trades and worn items alike.
        ItemInInventory it = new ItemInInventory();
        it.itemID = in.readShort();
        it.idTemplate = in.readShort();
        it.charClazz = in.readByte();
        it.clazz = in.readByte();
        it.catagory = in.readByte();
        it.level = in.readByte();
        it.plusTemplate = in.readShort();
        it.durable = in.readShort();
        it.mDurable = in.readShort();
        it.number = in.readShort();
        it.lock = in.readByte();
        it.colorName = in.readByte();
        return it;
    }

    private static Vector items(DataInputStream in) throws IOException {
        Vector v = new Vector();
        // The count is a signed short; 0 or less gives an empty Vector.
        for (int n = in.readShort(); n > 0; n--) {
            v.addElement(item(in));
        }
        return v;
    }

    private static Vector worn(DataInputStream in) throws IOException {
        Vector v = new Vector();
        for (int n = in.readShort(); n > 0; n--) {
            ItemInInventory it = item(in);
            // viTriVe follows each ITEM only in worn lists.
            it.viTriVe = in.readByte();
            v.addElement(it);
        }
        return v;
    }

    /** The animal bag: mounts and followers. */
    private static Vector animals(DataInputStream in) throws IOException {
        Vector v = new Vector();
        for (int n = in.readByte(); n > 0; n--) {
            AnimalInfo a = new AnimalInfo();
            a.typeAnimal = in.readByte();
            a.id = in.readShort();
            a.idImg = in.readByte();
            a.idPaint = in.readByte();
            // A mount (type 0) sends level before name. Any other type sends name, then petType,
            // and after info its totalTime.
            if (a.typeAnimal == 0) {
                a.level = in.readByte();
                a.name = in.readUTF();
            } else {
                a.name = in.readUTF();
                a.typePet = in.readByte();
            }
            a.info = in.readUTF();
            if (a.typeAnimal != 0) {
                a.totalTimeCon = in.readInt();
                // timeStart is the arrival time of this message, for every follower in it.
                a.timeStart = System.currentTimeMillis();
            }
            v.addElement(a);
        }
        return v;
    }

    /** Material or special item stacks. */
    private static Vector stacks(DataInputStream in, boolean lock) throws IOException {
        Vector v = new Vector();
        for (int n = in.readShort(); n > 0; n--) {
            GemTemplate g = new GemTemplate();
            g.id = in.readShort();
            g.rID = in.readShort();
            g.number = in.readShort();
            // lock is not on the wire; the caller says which list is the locked one.
            g.lock = lock;
            v.addElement(g);
        }
        return v;
    }

    /** The item's attributes, all of them: the item then counts as fully known. */
    private static void attributes(DataInputStream in, ItemInInventory it) throws IOException {
        // The old attributes are cleared, so a repeated answer replaces them rather than
        // appending.
        it.allAttribute.removeAllElements();
        for (int n = in.readByte(); n > 0; n--) {
            it.allAttribute.addElement(new InfoAttributeItem(in.readShort(), in.readShort()));
        }
        // Set even when the count is 0.
        it.isEnoughData = true;
    }

    private void bag(DataInputStream in) throws IOException {
        // The four lists are read in wire order: items, materials, locked materials, special
        // items. The three stacks calls must stay in that order.
        Canvas.gameScr.mainChar.setInventory(0, null, items(in), null, 1);
        MainChar.gemItem = stacks(in, false);
        MainChar.gemItemKhoa = stacks(in, true);
        MainChar.shopItem = stacks(in, false);
        // TrangThaiNguoiChoi is told that the bag changed once all four lists are in place.
        TrangThaiNguoiChoi.doi(TrangThaiNguoiChoi.TUI);
    }

    private static GemTemp gemTemplate(DataInputStream in) throws IOException {
        GemTemp t = new GemTemp();
        t.id = in.readShort();
        t.name = in.readUTF();
        t.decript = in.readUTF();
        t.idImage = in.readShort();
        t.price = in.readLong();
        t.type = in.readByte();
        t.typeMoney = in.readByte();
        t.shopType = in.readByte();
        t.isSell = in.readBoolean();
        t.typeEp = in.readByte();
        return t;
    }

    private void templates(DataInputStream in) throws IOException {
        // Templates are rebuilt from scratch. Each class's array is added at the class's position,
        // so itemTemplates.elementAt(clazz)[id] finds a template.
        Res.itemTemplates.removeAllElements();
        for (int c = 0, classes = in.readByte(); c < classes; c++) {
            ItemTemplate[] list = new ItemTemplate[in.readShort()];
            for (int i = 0; i < list.length; i++) {
                ItemTemplate t = new ItemTemplate();
                // A template's id is its position in its class list, not a value from the wire.
                t.id = (short) i;
                t.clazz = c;
                t.name = in.readUTF();
                t.type = in.readByte();
                t.style = in.readShort();
                t.colorItem = in.readByte();
                t.idIcon = in.readShort();
                t.level = in.readShort();
                t.gender = in.readByte();
                t.price = in.readInt();
                t.plus = in.readByte();
                t.ndayLoan = in.readShort();
                t.attb = new short[in.readByte()];
                for (int k = 0; k < t.attb.length; k++) {
                    t.attb[k] = in.readShort();
                }
                list[i] = t;
            }
            Res.itemTemplates.addElement(list);
        }
        ItemTemplate.ALL_NAME_ATTRIBUTE_ITEM.clear();
        for (int n = in.readShort(); n > 0; n--) {
            // Attribute names are keyed by the id as a decimal string, so id 7 is stored under
            // "7".
            String id = String.valueOf(in.readShort());
            NameAttributeItem a = new NameAttributeItem();
            a.name = in.readUTF();
            a.ispercent = in.readByte();
            a.color = in.readByte();
            ItemTemplate.ALL_NAME_ATTRIBUTE_ITEM.put(id, a);
        }
        // An unsigned byte allows up to 255 potions. listPotion and potionTemplates share the
        // index, and a potion's id equals it, which offer and offers rely on.
        MainChar.listPotion = new Potion[in.readUnsignedByte()];
        Res.potionTemplates = new Res.PotionTemplate[MainChar.listPotion.length];
        for (int i = 0; i < MainChar.listPotion.length; i++) {
            Potion p = new Potion();
            p.id = (short) i;
            p.index = in.readShort();
            p.name = in.readUTF();
            p.name2 = in.readUTF();
            p.delay = in.readInt();
            p.isTrade = in.readBoolean();
            Res.PotionTemplate t = new Res.PotionTemplate();
            t.price = in.readInt();
            t.recovered = in.readInt();
            MainChar.listPotion[i] = p;
            Res.potionTemplates[i] = t;
        }
        // The gem templates are cleared and reloaded from the GEMT list.
        Res.gemTemplate.removeAllElements();
        for (int n = in.readShort(); n > 0; n--) {
            Res.gemTemplate.addElement(gemTemplate(in));
        }
    }

    private void specialShop(DataInputStream in) throws IOException {
        Res.shopTemplate.removeAllElements();
        for (int n = in.readShort(); n > 0; n--) {
            GemTemp t = gemTemplate(in);
            // Each template passes through TienShop.nhanMoTa before it joins the list. The
            // trailing part is read only after all n templates.
            TienShop.nhanMoTa(t);
            Res.shopTemplate.addElement(t);
        }
        TienShop.docNoiThem(in);
    }

    private void npcShop(DataInputStream in) throws IOException {
        byte kind = in.readByte();
        Vector shop = new Vector();
        for (int n = in.readShort(); n > 0; n--) {
            // What one entry holds depends on kind: a bare potion type, a gem template looked up
            // by id, or a full ITEM for equipment and any other kind.
            if (kind == ManCuaHang.THUOC) {
                ItemInInventory it = new ItemInInventory();
                it.potionType = in.readByte();
                shop.addElement(it);
            } else if (kind == ManCuaHang.NGUYEN_LIEU) {
                shop.addElement(Res.getGemByID(in.readShort()));
            } else {
                shop.addElement(item(in));
            }
        }
        // The list is stored in gameScr.shop before ManCuaHang opens, and it stays there for
        // itemInfo to search.
        Canvas.gameScr.shop = shop;
        ManCuaHang.mo(kind, null);
    }

    private void serverShop(DataInputStream in) throws IOException {
        ShopNew shop = ShopNew.gI();
        // typeshop is set on the instance, while the name and verb are static fields.
        shop.typeshop = in.readShort();
        ShopNew.nameshop = in.readUTF();
        ShopNew.text = in.readUTF();
        Vector v = new Vector();
        for (int n = in.readShort(); n > 0; n--) {
            ItemInInventory it = item(in);
            // Each ITEM is followed by its full ATTRS, so shop items arrive fully known.
            attributes(in, it);
            v.addElement(it);
        }
        shop.ItemShopNew = v;
        ManCuaHang.moMayChu();
    }

    /** The item is looked for wherever a card can show it: bag, storage, shop, trade, worn. */
    private void itemInfo(DataInputStream in) throws IOException {
        Char c = character(in.readShort());
        short id = in.readShort();
        MainChar mc = Canvas.gameScr.mainChar;
        // The lists are searched in this order, and only the first item with the id is updated. A
        // null list is skipped, and the worn list is searched only for a known char.
        Vector[] lists = {Char.inventory, Char.itembag, Canvas.gameScr.shop, mc.tItems, mc.rItems,
                c == null ? null : c.wearingItems};
        for (int i = 0; i < lists.length; i++) {
            for (int k = 0; lists[i] != null && k < lists[i].size(); k++) {
                Object o = lists[i].elementAt(k);
                if (o instanceof ItemInInventory && ((ItemInInventory) o).itemID == id) {
                    attributes(in, (ItemInInventory) o);
                    // With no match the ATTRS part stays unread, which is harmless because it is
                    // the end of the message.
                    return;
                }
            }
        }
    }

    private void viewPlayer(DataInputStream in) throws IOException {
        Char c = character(in.readShort());
        Vector worn = worn(in);
        // Any dialog ends, even when the player has left the map.
        Canvas.endDlg();
        if (c != null) {
            c.setWearingInfo(worn);
            ManXemTrangBi.mo(c, false);
        }
    }

    private void friendInvite(DataInputStream in) throws IOException {
        // final, so the yes action can send the inviter's id back later.
        final short id = in.readShort();
        Canvas.startYesNoDlg(in.readUTF() + " muốn kết bạn với bạn.", new IAction() {
            public void perform() {
                Canvas.endDlg();
                GameService.gI().sendInfoAddFriend(id, 1);
            }
        });
    }

    private void partyInvite(DataInputStream in) throws IOException {
        // final for the same reason: joinParty later sends this id.
        final short id = in.readShort();
        Canvas.startYesNoDlg(in.readUTF() + " mời bạn vào nhóm.", new IAction() {
            public void perform() {
                Canvas.endDlg();
                GameService.gI().joinParty(id);
            }
        });
    }

    private void party(DataInputStream in) throws IOException {
        // The leader id and members replace the old party; n 0 leaves it empty.
        Canvas.gameScr.mainChar.IDMasterParty = in.readShort();
        Char.party.removeAllElements();
        for (int n = in.readByte(); n > 0; n--) {
            PartyInfo p = new PartyInfo();
            p.id = in.readShort();
            p.name = in.readUTF();
            p.lv = in.readByte();
            p.clazz = in.readByte();
            Char.party.addElement(p);
        }
    }

    private void clan(DataInputStream in) throws IOException {
        ClanInfo c = new ClanInfo();
        c.id = in.readShort();
        c.name = in.readUTF();
        c.status = in.readUTF();
        c.master = in.readUTF();
        c.level = in.readByte();
        c.money = in.readLong();
        c.members = in.readShort();
        c.dedicationPoint = in.readInt();
        c.xp = in.readInt();
        c.date = in.readUTF();
        c.nationID = in.readByte();
        c.dissolved = in.readBoolean();
        c.strDissolved = in.readUTF();
        MainChar mc = Canvas.gameScr.mainChar;
        mc.isMaster = in.readByte();
        // A rank below 3 means a member, so idClan takes the clan id; rank 3 sets -1.
        mc.idClan = mc.isMaster < 3 ? c.id : -1;
        Canvas.endDlg();
        ViewInfoScr.gI().setInfo(c);
        ViewInfoScr.gI().switchToMe();
    }

    private void clanMembers(DataInputStream in) throws IOException {
        StringBuffer text = new StringBuffer();
        // Members are numbered from 1, with the reads in wire order: name, level, rank, online.
        // Two members give "1. A Lv.5 - Đội trưởng" and "2. B Lv.3 (vắng)" on separate lines.
        for (int i = 1, n = in.readShort(); i <= n; i++) {
            text.append(i > 1 ? "\n" : "").append(i).append(". ").append(in.readUTF()).append(" Lv.").append(in.readByte());
            text.append(in.readByte() == 0 ? " - Đội trưởng" : "").append(in.readBoolean() ? "" : " (vắng)");
        }
        Canvas.endDlg();
        ViewInfoScr.gI().setInfo("Thành viên", text.toString());
    }

    private void friends(DataInputStream in) throws IOException {
        // Only list kind 0 is read; any other kind is ignored.
        if (in.readByte() != 0) {
            return;
        }
        ListScr.gI().freindList = players(in, false);
    }

    /** A player list: id, name, level, class each, and with ranked their money and merit. */
    private static Vector players(DataInputStream in, boolean ranked) throws IOException {
        Vector list = new Vector();
        // Each entry is a plain Char used to hold data; none is added to the map's actors.
        for (int n = in.readShort(); n > 0; n--) {
            Char c = new Char();
            c.ID = in.readShort();
            c.name = in.readUTF();
            c.level = in.readByte();
            c.clazz = in.readByte();
            if (ranked) {
                c.charXu = in.readLong();
                c.congTrang = in.readInt();
            }
            list.addElement(c);
        }
        return list;
    }

    private void ranking(DataInputStream in) throws IOException {
        byte kind = in.readByte();
        Vector list = players(in, true);
        Canvas.endDlg();
        ManXepHang.nhan(kind, list);
    }

    private void trade(DataInputStream in) throws IOException {
        MainChar mc = Canvas.gameScr.mainChar;
        // Steps outside 0 to 4 are ignored.
        switch (in.readByte()) {
            case 0: {
                final short id = in.readShort();
                // Yes accepts and no cancels, both with the inviter's id.
                Canvas.startYesNoDlg(in.readUTF() + " mời bạn giao dịch.", new IAction() {
                    public void perform() {
                        GameService.gI().sendOk_notOkInviteTrafe(id, 1);
                    }
                }, new IAction() {
                    public void perform() {
                        GameService.gI().sendCancelTrade(id);
                    }
                });
                break;
            }
            case 1:
                mc.nameUserTrade = in.readUTF();
                mc.isTrade = true;
                // Opening clears both offers and every potion's numTrade before the window opens.
                offers(mc, new Vector(), new Vector());
                ManGiaoDich.mo();
                break;
            case 2:
                // Mine is read before theirs, and argument order follows the wire order.
                offers(mc, offer(in), offer(in));
                break;
            case 3:
                mc.isTrade = false;
                // Ending clears the offers and numTrade too, then closes the window.
                offers(mc, new Vector(), new Vector());
                ManGiaoDich.ket();
                break;
            case 4:
                ManGiaoDich.haiBenKhoa();
                break;
        }
    }

    /** Both offers; the potions offered are kept out of the potions still to offer. */
    private static void offers(MainChar mc, Vector mine, Vector theirs) {
        mc.tItems = mine;
        mc.rItems = theirs;
        // numTrade is reset for every potion, then set from mine only, so the other side's potions
        // never count against the stock.
        for (int i = 0; i < MainChar.listPotion.length; i++) {
            MainChar.listPotion[i].numTrade = 0;
        }
        for (int i = 0; i < mine.size(); i++) {
            if (mine.elementAt(i) instanceof Potion) {
                Potion p = (Potion) mine.elementAt(i);
                // p.id indexes listPotion, so it must be an index from message 20.
                MainChar.listPotion[p.id].numTrade = p.number;
            }
        }
    }

    /** One side's offer: items, and potions as Potion with the count offered. */
    private static Vector offer(DataInputStream in) throws IOException {
        Vector v = new Vector();
        for (int n = in.readByte(); n > 0; n--) {
            if (in.readByte() == 0) {
                v.addElement(item(in));
            } else {
                Potion p = new Potion();
                // The potion type is a listPotion index, and index is copied from that template.
                // An id outside the list throws out of read.
                p.id = in.readByte();
                p.index = MainChar.listPotion[p.id].index;
                p.number = in.readShort();
                v.addElement(p);
            }
        }
        return v;
    }

    private void ground(DataInputStream in) throws IOException {
        byte category = in.readByte();
        // Any category other than item, potion or quest item, such as 6 gem or 7 special, becomes
        // a DropGemItem.
        Dropable d = category == Actor.CAT_ITEM ? new DropItem()
                : category == Actor.CAT_POTION ? new DropPotion()
                : category == Actor.CAT_ITEM_QUEST ? new ItemQuest()
                : new DropGemItem();
        d.catagory = category;
        d.ID = in.readShort();
        d.item_template_id = in.readShort();
        d.itemClass = in.readByte();
        d.x = in.readShort();
        d.y = in.readShort();
        // The first position keeps the point where the drop landed.
        d.xFirst = d.x;
        d.yFirst = d.y;
        Canvas.gameScr.actors.addElement(d);
    }

    private void npcSays(DataInputStream in) throws IOException {
        int type = in.readShort();
        String text = in.readUTF();
        Vector actors = Canvas.gameScr.actors;
        for (int i = 0; i < actors.size(); i++) {
            Actor a = (Actor) actors.elementAt(i);
            // Only the first NPC of that type on the map speaks. With no match the text is
            // dropped.
            if (a.isNPC() && a.getTypeNpc() == type) {
                GameScr.addChat(a, text, 100);
                return;
            }
        }
    }

    /** A menu of an NPC (or of a server feature with its own NPC id); the choice goes back in -30. */
    private void npcMenu(DataInputStream in) throws IOException {
        final short npc = in.readShort();
        final byte menu = in.readByte();
        String[] items = new String[in.readByte()];
        for (int i = 0; i < items.length; i++) {
            items[i] = in.readUTF();
        }
        // Menus that TuiSinhThaiScr claims open its own screen instead of the command menu.
        if (TuiSinhThaiScr.laMenuTui(npc, menu, items)) {
            TuiSinhThaiScr.gI().moi(npc, menu, items);
            return;
        }
        Vector cmds = new Vector();
        for (int i = 0; i < items.length; i++) {
            // The index is copied into a final local, so each command's action sends its own
            // choice.
            final int choice = i;
            cmds.addElement(new Command(items[i], new IAction() {
                public void perform() {
                    GameService.gI().doMenuOption(npc, menu, choice);
                }
            }));
        }
        // A menu whose NPC is not on the map is not the focused NPC's: it takes the title its
        // opener left pending, else none.
        if (MenuNguCanh.layChoKiem() == null && ManNhiemVu.npc(npc) == null)
            MenuNguCanh.choTieuDe("");
        // Commands are in item order, so the index sent back matches the server's item index.
        Canvas.menu.startAt(cmds, 1);
    }

    private void wayPoint(DataInputStream in) throws IOException {
        // The constructor takes the reads in wire order: x, y, mapId, clazz. The final true does
        // not come from the message.
        WayPoint w = new WayPoint(in.readShort(), in.readShort(), in.readShort(), in.readByte(), true);
        // clazz 1 goes to the high effect list; every other value goes to the low list.
        if (w.clazz == 1) {
            EffectManager.addHiEffect(w);
        } else {
            EffectManager.addLowEffect(w);
        }
    }

    /** The whole quest state: the three quest slots and the quests that can be taken. */
    private void quests(DataInputStream in) throws IOException {
        // All three slots and the list are cleared first, so a quest missing from this message
        // disappears.
        GameScr.mainQuest = GameScr.subQuest = GameScr.clanQuest = null;
        GameScr.allQuestCanReceive.removeAllElements();
        for (int n = in.readByte(); n > 0; n--) {
            byte slot = in.readByte();
            Quest q = new Quest(in.readShort());
            q.main_sub = in.readByte();
            q.type = in.readByte();
            q.stateQuest = in.readByte();
            q.name = in.readUTF();
            q.decript = in.readUTF();
            q.infoGift = in.readUTF();
            q.idNpcReceive = in.readShort();
            q.idNpcResponse = in.readShort();
            q.deltaLv = in.readShort();
            // The talk lines, then the report lines, are appended to the quest's lists in wire
            // order.
            for (int i = in.readByte(); i > 0; i--) {
                q.content.addElement(in.readUTF());
            }
            for (int i = in.readByte(); i > 0; i--) {
                q.rescontent.addElement(in.readUTF());
            }
            // goal has 3 rows of k entries: ids, totals, done counts. They are read as one triple
            // per entry, so k 2 reads six shorts.
            short[][] goal = new short[3][in.readByte()];
            for (int i = 0; i < goal[0].length; i++) {
                goal[0][i] = in.readShort();
                goal[1][i] = in.readShort();
                goal[2][i] = in.readShort();
            }
            // A get-item quest keeps the rows as item goals; every other type keeps them as
            // monster kills.
            if (q.type == Quest.TYPE_GET_ITEM) {
                q.idItemGet = goal[0];
                q.totalItemGet = goal[1];
                q.allItemGet = goal[2];
            } else {
                q.idMonsKill = goal[0];
                q.totalMonskill = goal[1];
                q.allMonsKilled = goal[2];
            }
            q.muc = in.readUTF();
            q.tra = in.readUTF();
            q.khoa = in.readUTF();
            q.co = in.readByte();
            // Slots 0, 1 and 2 each hold one quest, and a later quest in the same slot replaces an
            // earlier one.
            if (slot == 0) {
                GameScr.mainQuest = q;
            } else if (slot == 1) {
                GameScr.subQuest = q;
            } else if (slot == 2) {
                GameScr.clanQuest = q;
            } else {
                // Slot 3, or any other value, joins the list of quests that can be taken.
                GameScr.allQuestCanReceive.addElement(q);
            }
        }
    }
}
