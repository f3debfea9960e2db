package game.networklogic;

import game.model.Actor;
import game.model.AttackResult;
import game.model.Char;
import game.model.DropGemItem;
import game.model.DropItem;
import game.model.DropPotion;
import game.model.Dropable;
import game.model.ItemInInventory;
import game.model.ItemQuest;
import game.model.LiveActor;
import game.model.MainChar;
import game.model.Monster;
import game.model.MonsterNew;
import game.model.MonsterTemplate;
import game.model.Tilemap;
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
import game.pokemon.ManTai;
import game.pokemon.ManTuDo;
import game.pokemon.MauPP;
import game.pokemon.NgamTay;
import game.pokemon.PhongRieng;
import game.pokemon.PokeMang;
import game.pokemon.QuanLyThu;
import game.pokemon.ThoiTiet;
import game.pokemon.TrangBiThem;
import game.pokemon.TrangChieu;
import game.pokemon.TrangThaiNguoiChoi;
import game.pokemon.TuNoiLai;
import game.render.Canvas;
import game.render.Res;
import game.render.screen.AutoGuard;
import game.render.screen.ChangScr;
import game.render.screen.CharSelectScr;
import game.render.screen.CreateCharScr;
import game.render.screen.DangKyScr;
import game.render.screen.GameScr;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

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
 *   3  server box (refusals, notices): UTF text
 *   4  actor walks: byte category, short id, short x, short y
 *   5  player on the map (appears, answers 5): short ID, UTF name, byte clazz, byte level,
 *      byte nationID, byte pk, short x, short y, int hp, int maxhp, short head, short body,
 *      short leg, byte weaponType
 *   6  attack result (answers 6, 9, 106; other players' attacks): short attackerId, byte skill,
 *      byte skillLevel, byte n, n x {byte category, short id, int damage, byte effect, int hpLeft}
 *   7  monster (appears, answers 7): short ID, short type, short x, short y, int hp, int maxhp,
 *      byte level, short range, int respawnMs (-1 none)
 *   8  monster attacks: short monsterId, byte skill, byte n, n x {short charId, int damage,
 *      int hpLeft}
 *  12  map (after the main character; answers 12, -33, 79, 31): short mapId, short x, short y,
 *      int n, n bytes of map data as Tilemap.loadMap reads them (n = 0: the resource "/mapId")
 *  22  HP / PP set by a potion or item: MauPP.doc22's layout, its first short the char ID
 *  27  map chat: short charId, UTF text
 *  29  bag (answers 24, 28, 29, 61, pick-ups): short n, n x {short itemID, short idTemplate,
 *      byte charClazz, byte catagory, byte level, short plusTemplate, short durable,
 *      short mDurable, short number, byte lock, byte colorName}
 *  39  registration: UTF DangKyScr.DAU, then DangKyScr.nhan's layout
 *  60  HP / PP limits: MauPP.doc60's layout, its first short the char ID
 *  61  item on the ground: byte category (3 item, 4 potion, 6 gem, 7 special, 14 quest item),
 *      short id, short templateId, byte itemClass, short x, short y
 *  88  main character (after select 13; answers 88): short ID, int IDDB, UTF name, byte clazz,
 *      byte nationID, byte pk, short lvpercent, short head, short body, short leg,
 *      byte weaponType, short strength, short agility, short spirit, short health, short luck,
 *      short basePointLeft, short skillPointLeft, byte limItemBag, byte n, n x byte skill level.
 *      HP, PP, money, level and potions follow in -105, the creature in -90.
 * 100  monster template (answers 100): short type, UTF name, byte moveType, byte speed,
 *      short height
 * -119 animal slots: QuanLyThu.doc's layout
 * </pre>
 */
public class MessageHandler implements IMessageHandler {

    private static MessageHandler instance;

    public static MessageHandler gI() {
        if (instance == null) {
            instance = new MessageHandler();
        }
        return instance;
    }

    /** One message read on the event thread while the network thread waits. */
    private static final class Task implements Runnable {
        private final Message msg;
        private Throwable error;
        private boolean done;

        Task(Message msg) {
            this.msg = msg;
        }

        public void run() {
            try {
                gI().read(msg);
            } catch (Throwable t) {
                error = t;
            }
            synchronized (this) {
                done = true;
                notifyAll();
            }
        }
    }

    public void onMessage(Message msg) {
        Task task = new Task(msg);
        NenAndroid.luong().them(task);
        synchronized (task) {
            while (!task.done) {
                try {
                    task.wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
        if (task.error instanceof OutOfMemoryError) {
            throw (OutOfMemoryError) task.error;
        }
        if (task.error != null) {
            GiamSat.loi("goi tin lenh " + msg.command, task.error);
        }
    }

    public void onConnectOK() {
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

    private void lost(final boolean wasOnline) {
        NenAndroid.luong().them(new Runnable() {
            public void run() {
                HopHoiSinh.dong();
                if (DangKyScr.matKetNoi()) {
                    return;
                }
                // nothing was going on at the login screen
                if (Canvas.currentScreen == Canvas.loginScr && !ManTai.dangVao) {
                    return;
                }
                final String user = TuNoiLai.tk("");
                final String pass = TuNoiLai.mk("");
                if ((wasOnline || TuNoiLai.dangNoi) && TuNoiLai.thu(user, pass, new Runnable() {
                    public void run() {
                        GameScr.noiLai(user, pass);
                    }
                })) {
                    return;
                }
                String text = wasOnline ? "Mất kết nối với máy chủ." : "Không kết nối được máy chủ.";
                if (ManTai.dangVao || ManTai.dangMo()) {
                    ManTai.baoLoi(text);
                } else {
                    Canvas.startOKDlg(text, Canvas.cmdNgatKetNoi.action);
                }
            }
        });
    }

    void read(Message msg) throws Exception {
        if (AutoGuard.goiGuard(msg) || PokeMang.xuLy(msg) || BatPokemon.nhan(msg) || KenhChat.nhan(msg)
                || DungDo.nhan(msg) || HopHoiSinh.nhan(msg) || TrangChieu.nhan(msg)
                || TrangThaiNguoiChoi.nhan(msg) || KhoaMap.nhan(msg) || DauTruong.nhan(msg)
                || DanhHieuKho.nhan(msg) || PhongRieng.nhan(msg) || NgamTay.nhan(msg)
                || CapNhat.nhan(msg) || ManTuDo.nhan(msg) || ThoiTiet.nhan(msg)
                || TrangBiThem.nhan(msg) || HocChieu.nhan(msg)) {
            return;
        }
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
            case 22: {
                int[] f = MauPP.doc22(in);
                Char c = character((short) f[0]);
                if (c != null) {
                    MauPP.apDung22(c, f[2], f[3], f[1]);
                }
                break;
            }
            case 27:
                chat(in);
                break;
            case 29:
                bag(in);
                break;
            case 39:
                if (DangKyScr.DAU.equals(in.readUTF())) {
                    DangKyScr.nhan(in);
                }
                break;
            case 60: {
                int[] f = MauPP.doc60(in);
                Char c = character((short) f[0]);
                if (c != null) {
                    MauPP.apDung60(c, f);
                }
                break;
            }
            case 61:
                ground(in);
                break;
            case 88:
                mainChar(in);
                break;
            case 100:
                template(in);
                break;
            case -119:
                QuanLyThu.doc(in, Char.animal);
                break;
        }
    }

    private static Char character(short id) {
        GameScr gs = Canvas.gameScr;
        if (gs.mainChar.ID == id) {
            return gs.mainChar;
        }
        Actor a = gs.findCharByID(id);
        return a instanceof Char ? (Char) a : null;
    }

    private static Actor find(byte category, short id) {
        return category == Actor.CAT_PLAYER ? character(id) : Canvas.gameScr.findActorByID_Cat(id, category);
    }

    private void charList(DataInputStream in) throws IOException {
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
        TuNoiLai.coThongBao();
        if (ManTai.dangMo()) {
            Canvas.endDlg();
            ManTai.dangVao = false;
        }
        Canvas.startOKDlg(text);
    }

    private void mainChar(DataInputStream in) throws IOException {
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
        Char.skillLevelLearnt = new byte[in.readByte()];
        in.readFully(Char.skillLevelLearnt);
        mc.setCharInfo();
    }

    private void map(DataInputStream in) throws IOException {
        short id = in.readShort();
        short x = in.readShort();
        short y = in.readShort();
        byte[] data = null;
        int n = in.readInt();
        if (n > 0) {
            data = new byte[n];
            in.readFully(data);
        }
        GameScr gs = Canvas.gameScr;
        ManTai.toi(ManTai.BAN_DO);
        LoaiMang.doiMap();
        BatPokemon.doiMap();
        Tilemap.reset();
        gs.map = id;
        Tilemap.setNameMap(id);
        GameScr.nameMap = Tilemap.mapName;
        Tilemap.loadMap(id, data);
        MainChar mc = gs.mainChar;
        mc.x = x;
        mc.xTo = x;
        mc.y = y;
        mc.yTo = y;
        gs.focusedActor = null;
        AmThanh.vaoMap(id, GameScr.nameMap);
        ChangScr.gI().setMap(-1, 0, 0);
        gs.switchToMe();
        ManTai.xong();
    }

    private void leave(DataInputStream in) throws IOException {
        GameScr gs = Canvas.gameScr;
        Actor a = find(in.readByte(), in.readShort());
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
        if (a != null) {
            a.setPosTo(x, y);
        }
    }

    private void player(DataInputStream in) throws IOException {
        short id = in.readShort();
        Char c = character(id);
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
        c.x = in.readShort();
        c.y = in.readShort();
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
        templateSlot(type);
        GameScr gs = Canvas.gameScr;
        Actor a = gs.findActorByID_Cat(id, Actor.CAT_MONSTER);
        Monster m;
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
        m.xFirst = x;
        m.xTo = x;
        m.y = y;
        m.yFirst = y;
        m.yTo = y;
        m.hp = m.realHP = in.readInt();
        m.maxhp = in.readInt();
        m.level = in.readByte();
        m.range = in.readShort();
        m.timeLive = in.readInt();
        m.isSetInfo = true;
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
        Res.monsterTemplates[type] = t;
    }

    /** Res.monsterTemplates grows to hold every type the server uses. */
    private static void templateSlot(int type) {
        MonsterTemplate[] old = Res.monsterTemplates;
        if (old == null || type >= old.length) {
            Res.monsterTemplates = new MonsterTemplate[type + 1];
            if (old != null) {
                System.arraycopy(old, 0, Res.monsterTemplates, 0, old.length);
            }
        }
    }

    private void attack(DataInputStream in) throws IOException {
        Char attacker = character(in.readShort());
        byte skill = in.readByte();
        byte skillLevel = in.readByte();
        int n = in.readByte();
        for (int i = 0; i < n; i++) {
            Actor a = find(in.readByte(), in.readShort());
            int damage = in.readInt();
            byte effect = in.readByte();
            int hp = in.readInt();
            if (!(a instanceof LiveActor)) {
                continue;
            }
            LiveActor target = (LiveActor) a;
            // the main character's own attacks are animated where they are started
            if (i == 0 && attacker != null && attacker != Canvas.gameScr.mainChar) {
                AttackResult result = new AttackResult();
                result.dam = damage;
                result.effect = effect;
                attacker.startAttack(target, result, skill, skillLevel);
            }
            target.setRealHP(hp);
            if (hp <= 0) {
                dead(target);
            }
        }
    }

    private void monsterAttack(DataInputStream in) throws IOException {
        Actor a = Canvas.gameScr.findActorByID_Cat(in.readShort(), Actor.CAT_MONSTER);
        Monster m = a instanceof Monster ? (Monster) a : null;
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
            c.damAttack = damage;
            c.setRealHP(hp);
            if (poke) {
                HieuUngDanh.quaiDanh(m, c, damage, false);
            } else {
                targets.addElement(c);
            }
            if (hp <= 0) {
                dead(c);
            }
        }
        if (m != null && targets.size() > 0) {
            m.startAttack(targets, skill);
        }
    }

    private void dead(LiveActor a) {
        if (a instanceof Monster) {
            HieuUngDanh.quaiChet((Monster) a);
            a.die = true;
        } else if (a instanceof Char) {
            ((Char) a).actorDie();
            if (a == Canvas.gameScr.mainChar) {
                HopHoiSinh.khiGuc();
            }
        }
    }

    private void chat(DataInputStream in) throws IOException {
        short id = in.readShort();
        String text = in.readUTF();
        Char c = character(id);
        if (c != null) {
            GameScr.addChat(c, text, 100);
            KenhChat.banDo(id, c.name, text);
        }
    }

    private void bag(DataInputStream in) throws IOException {
        Vector bag = new Vector();
        for (int n = in.readShort(); n > 0; n--) {
            ItemInInventory it = new ItemInInventory();
            it.itemID = in.readShort();
            it.idTemplate = in.readShort();
            it.charClazz = in.readByte();
            it.catagory = in.readByte();
            it.level = in.readByte();
            it.plusTemplate = in.readShort();
            it.durable = in.readShort();
            it.mDurable = in.readShort();
            it.number = in.readShort();
            it.lock = in.readByte();
            it.colorName = in.readByte();
            bag.addElement(it);
        }
        Canvas.gameScr.mainChar.setInventory(0, null, bag, null, 1);
        TrangThaiNguoiChoi.doi(TrangThaiNguoiChoi.TUI);
    }

    private void ground(DataInputStream in) throws IOException {
        byte category = in.readByte();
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
        d.xFirst = d.x;
        d.yFirst = d.y;
        Canvas.gameScr.actors.addElement(d);
    }
}
