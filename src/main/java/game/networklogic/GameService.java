/*
 * Builds and sends client requests to the game server. Each public method creates a Message tagged
 * with a one-byte command, writes its arguments in a fixed order through the message's writer, and
 * passes it to the shared session. One lazily created instance from gI holds that session, and
 * setSession must install it before the senders that use it are called. Several command bytes are
 * shared by more than one method, which tell their requests apart with a leading sub-type byte or
 * a different payload length. Chat text is filtered by chuChat before sending. onSendInfoQuest
 * drops a repeat of the same quest request by using two static fields. A few methods also change
 * local UI or map state before they send.
 */
package game.networklogic;

import game.GameMidlet;
import game.model.Actor;
import game.model.Cout;
import game.model.GemTemp;
import game.model.ItemInInventory;
import game.model.ItemTemplate;
import game.model.RealID;
import game.model.Tilemap;
import game.pokemon.KenhChat;
import game.pokemon.MenuNguCanh;
import game.render.Canvas;
import game.render.Res;
import game.render.screen.AutoGuard;
import game.render.screen.ChangScr;
import game.render.screen.DangKyScr;
import game.render.screen.ServerListScr;
import game.render.screen.WindowInfoScr;

import java.io.IOException;
import java.util.Vector;

import network.ISession;
import network.Message;

/**
 * Methods handle write failures in one of two ways. Where sendMessage sits inside the try, a
 * failed write skips the send. Where sendMessage follows the catch, the message is sent with
 * whatever was written before the failure.
 */
public class GameService extends Cmd_message {

    /**
     * Length in milliseconds of the window in which trungQuest treats a request with the same key
     * as a repeat. The time elapsed since lucQuestCuoi must be strictly less than this value.
     */
    public static final int CHAN_TRUNG_QUEST_MS = 1500;
    /**
     * Created on the first call to gI and returned by every later call.
     */
    protected static GameService instance;

    /**
     * Packed key of the last quest request that onSendInfoQuest let through. The packed key is
     * never negative, because its highest set bit is bit 21. So the starting value -1 never
     * matches, and the first request is always sent.
     */
    static int khoaQuestCuoi = -1;
    /**
     * Time in milliseconds at which khoaQuestCuoi was recorded. It starts at zero.
     */
    static long lucQuestCuoi;

    /**
     * The transport that the senders write to. It is null until setSession runs. It is public, so
     * other code can also replace it directly.
     */
    public ISession session;

    public static GameService gI() {
        if (instance == null) {
            instance = new GameService();
        }
        return instance;
    }

    /**
     * Gives each call a fresh Message for the given command. Some methods call the Message
     * constructor directly instead, with the same result here.
     */
    private Message init(byte cmd) {
        return new Message(cmd);
    }

    /**
     * Command -25 carries two single bytes: the card id first, then the NPC id.
     */
    public void giveCard2NPC(int id, int npcId) {
        Message msg = this.init((byte) -25);
        try {
            msg.writer().writeByte(id);
            msg.writer().writeByte(npcId);
            this.session.sendMessage(msg);
        } catch (Exception e) {

        }
    }

    /**
     * Command 109 carries the skill id and then the level, each written as one byte.
     */
    public void learnSkill(int idSkill, int level) {
        Message msg = this.init((byte) 109);
        try {
            msg.writer().writeByte(idSkill);
            msg.writer().writeByte(level);
            this.session.sendMessage(msg);
        } catch (Exception e) {

        }
    }

    /**
     * The value 100 for optionremmber means "no option". In that case only the index byte follows
     * the command. For example, (2, 100) sends one byte, and (2, 1) sends two.
     */
    public void playMiniGame(byte index, byte optionremmber) {
        Message msg = this.init((byte) -62);
        try {
            msg.writer().writeByte(index);
            if (optionremmber != 100) {
                msg.writer().writeByte(optionremmber);
            }
            this.session.sendMessage(msg);
        } catch (Exception e) {

        }
    }

    /**
     * Unlike most senders here, this prints the stack trace when building or sending fails.
     */
    public void unRideHorse(byte index) {
        Message msg = this.init((byte) 108);
        try {
            msg.writer().writeByte(index);
            this.session.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setConfig(int index) {
        Message msg = this.init((byte) 104);
        try {
            msg.writer().writeByte(index);
            this.session.sendMessage(msg);
        } catch (Exception e) {

        }
    }

    /**
     * Command 107 carries the amount as a byte, followed by three UTF strings in this order:
     * network, id, code.
     */
    public void onSendNapSMS(int tien, String nhamang, String id, String code) {
        Message msg = this.init((byte) 107);
        try {
            msg.writer().writeByte(tien);
            msg.writer().writeUTF(nhamang);
            msg.writer().writeUTF(id);
            msg.writer().writeUTF(code);
            this.session.sendMessage(msg);
        } catch (Exception e) {

        }
    }

    /**
     * Command 94 serves three list requests. The first byte picks the list: 0 for users here, 1 in
     * requestGetListItem and 2 in requestGetListItemMain. This form has no trailing update short.
     */
    public void requestGetListUser(int page, int index) {
        Message msg = this.init((byte) 94);
        try {
            msg.writer().writeByte(0);
            msg.writer().writeByte(page);
            msg.writer().writeByte(index);
            this.session.sendMessage(msg);
            msg.cleanup();
        } catch (Exception e) {
        }
    }

    /**
     * Sub-type 1 of command 94. Page and index are single bytes, and the isUpDate value follows as
     * a short.
     */
    public void requestGetListItem(int page, int index, int isUpDate) {
        Message msg = this.init((byte) 94);
        try {
            msg.writer().writeByte(1);
            msg.writer().writeByte(page);
            msg.writer().writeByte(index);
            msg.writer().writeShort(isUpDate);
            this.session.sendMessage(msg);
            msg.cleanup();
        } catch (Exception e) {
        }
    }

    /**
     * Sub-type 2 of command 94, with the same layout as requestGetListItem.
     */
    public void requestGetListItemMain(int page, int index, int isUpDate) {
        Message msg = this.init((byte) 94);
        try {
            msg.writer().writeByte(2);
            msg.writer().writeByte(page);
            msg.writer().writeByte(index);
            msg.writer().writeShort(isUpDate);
            this.session.sendMessage(msg);
            msg.cleanup();
        } catch (Exception e) {
        }
    }

    /**
     * When item is non-null, its itemID is sent and idItem is ignored. When item is null, idItem
     * is sent instead. The final byte (0 for item, 1 for idItem) tells the receiver which kind of
     * id the short holds.
     */
    public void requestSellItem(int idBao, int idTrongBao, ItemInInventory item, short idItem, int coins, boolean isMain) {// bán item có trong bao nào đó
        Message msg = this.init((byte) 92);
        try {
            msg.writer().writeBoolean(isMain);
            msg.writer().writeByte(idBao);
            msg.writer().writeByte(idTrongBao);
            if (item != null) {
                msg.writer().writeShort(item.itemID);

            } else {
                msg.writer().writeShort(idItem);
            }
            msg.writer().writeInt(coins);
            if (item != null) {
                msg.writer().writeByte(0);
            } else {
                msg.writer().writeByte(1);
            }
            this.session.sendMessage(msg);
            msg.cleanup();
        } catch (Exception e) {
        }
    }

    /**
     * The wire order differs from the parameter order. It is indexItem and cataidxMH as bytes,
     * then charClass and indxList as shorts, then isUpdengdap as a byte.
     */
    public void requestBuyItemUser(int charClass, int indexItem, int cataidxMH, int indxList, int isUpdengdap) {
        Message msg = this.init((byte) 95);
        try {
            msg.writer().writeByte(indexItem);
            msg.writer().writeByte(cataidxMH);
            msg.writer().writeShort(charClass);
            msg.writer().writeShort(indxList);
            msg.writer().writeByte(isUpdengdap);
            this.session.sendMessage(msg);
            msg.cleanup();
        } catch (Exception e) {
        }
    }

    /**
     * Command 100 carries the type byte and then the monster id as a short.
     */
    public void sendGetMonsterTEmplate(int type, int idMON) {
        Message msg = this.init((byte) 100);
        try {
            msg.writer().writeByte(type);
            msg.writer().writeShort(idMON);
            this.session.sendMessage(msg);
            msg.cleanup();
        } catch (Exception e) {
        }
    }

    /**
     * The use type is written as a short, not a byte.
     */
    public void doUseSpecialItem(int typeuse) {
        Message msg = this.init((byte) 86);
        try {
            msg.writer().writeShort(typeuse);
            this.session.sendMessage(msg);
            msg.cleanup();
        } catch (Exception e) {
        }
    }

    public void buyItemShopSpecial(int indexItem) {
        Message msg = this.init((byte) 85);
        try {
            msg.writer().writeByte(indexItem);
            this.session.sendMessage(msg);
            msg.cleanup();
        } catch (Exception e) {
        }
    }

    /**
     * The command byte alone is the whole request. No payload is written.
     */
    public void moveUpBoard() {
        Message msg = this.init((byte) 82);
        try {
            this.session.sendMessage(msg);
        } catch (Exception e) {
        }
    }

    /**
     * The index is written as a byte and the NPC id as a short.
     */
    public void doMove2Map(byte index, int idnpc) {
        Message msg = this.init((byte) 79);
        try {
            msg.writer().writeByte(index);
            msg.writer().writeShort(idnpc);
            this.session.sendMessage(msg);
        } catch (Exception e) {
        }
    }

    /**
     * Command 75 carries only the item id as a short. Any failure is dropped silently.
     */
    public void addItemImbue(short idItem) {
        Message message = init((byte) 75);
        try {
            message.writer().writeShort(idItem);
            session.sendMessage(message);
        } catch (Exception e) {
        }
    }

    /**
     * Command 76 carries the same item short as addItemImbue, followed by a type byte. Failures
     * are printed.
     */
    public void addGemItemImbue(short idItem, byte type) {
        Message message = init((byte) 76);
        try {
            message.writer().writeShort(idItem);
            message.writer().writeByte(type);
            session.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void repairItem(int index) {
        Message msg = this.init((byte) 72);
        try {
            msg.writer().writeByte(index);
            this.session.sendMessage(msg);
        } catch (Exception e) {
        }
    }

    /**
     * Only IOException is caught here. A runtime exception, such as one raised while session is
     * still null, propagates to the caller.
     */
    public void requestImbue(int type) {
        Message msg = this.init((byte) 71);
        try {
            msg.writer().writeByte(type);
            this.session.sendMessage(msg);
            msg.cleanup();
        } catch (IOException e) {
        }
    }

    public void doImbueItem(int typeEP) {
        Message msg = this.init((byte) 77);
        try {
            msg.writer().writeByte(typeEP);
            this.session.sendMessage(msg);
            msg.cleanup();
        } catch (Exception e) {
        }
    }

    /**
     * Returns without sending anything when AutoGuard.loginGuard returns true. Otherwise command 1
     * carries these fields in order: user, password and version strings; the platform property;
     * client provider, provider and agent strings; a zero byte; the screen width as a short; a
     * tile-server flag; and the converted server index.
     */
    public void login(String user, String pass, String version) {
        if (AutoGuard.loginGuard(user, pass, version)) {
            return;
        }
        Message msg = this.init((byte) 1);
        try {
            msg.writer().writeUTF(user);
            msg.writer().writeUTF(pass);
            msg.writer().writeUTF(version);

            // The device platform string comes from the Java ME system property
            // microedition.platform.
            msg.writer().writeUTF(System.getProperty("microedition.platform"));
            GameMidlet.client_Provider.trim();
            msg.writer().writeUTF(GameMidlet.client_Provider);
            msg.writer().writeUTF(GameMidlet.provider);
            msg.writer().writeUTF(GameMidlet.agent);
            msg.writer().writeByte(0);
            msg.writer().writeShort(Canvas.w);
            // Writes -1 when Canvas.isLoadTileServer is set, and 0 otherwise.
            msg.writer().writeByte(Canvas.isLoadTileServer ? -1 : 0);

            // The list position is converted through getInDexServer, so a position past the end of
            // the table sends server index 0.
            byte indexConvert = getInDexServer(ServerListScr.index);
            msg.writer().writeByte(indexConvert);

            this.session.sendMessage(msg);
            msg.cleanup();
        } catch (IOException e) {
        }
    }

    /**
     * Maps a position in the server list to its entry in ServerListScr.index_server. Only the
     * upper bound is checked. With a table of length 3, position 1 returns index_server[1] and
     * position 5 returns 0. A negative position reaches the array access and throws.
     */
    public byte getInDexServer(int position) {
        if (position > ServerListScr.index_server.length - 1) {
            return 0;
        }
        return ServerListScr.index_server[position];
    }

    /**
     * Command 67 always carries the single byte 1.
     */
    public void requestKiller() {
        Message msg = this.init((byte) 67);
        try {
            msg.writer().writeByte(1);
            this.session.sendMessage(msg);
            msg.cleanup();
        } catch (Exception e) {
        }
    }

    /**
     * The id is written as a full int.
     */
    public void requestCreateParty(int id) {
        Message msg = this.init((byte) 48);
        try {
            msg.writer().writeInt(id);
            this.session.sendMessage(msg);
            msg.cleanup();
        } catch (Exception e) {
        }
    }

    /**
     * Command 49 is shared with joinParty. This form sends the isAll byte before a short character
     * id, while joinParty sends only the short.
     */
    public void invite2Party(int idchar, int isAll) {
        Message msg = this.init((byte) 49);
        try {
            msg.writer().writeByte(isAll);
            msg.writer().writeShort(idchar);
            this.session.sendMessage(msg);
            msg.cleanup();
        } catch (Exception e) {
        }
    }

    /**
     * Command 66 carries every trade step, selected by its first byte. This method uses 0.
     * sendAddItemTrade uses 2, sendCancelTrade 3, sendOkTrade 4 and sendConfirmTrade 5.
     * sendOk_notOkInviteTrafe lets the caller supply that byte.
     */
    public void trade(int charId) {
        Message msg = this.init((byte) 66);
        try {
            msg.writer().writeByte(0);
            msg.writer().writeShort(charId);
            this.session.sendMessage(msg);
            msg.cleanup();
        } catch (Exception e) {
        }
    }

    /**
     * Command 101 carries the character id as a short, followed by the request type byte.
     */
    public void sendInfoAddFriend(int charId, int type) {
        Message msg = this.init((byte) 101);
        try {
            msg.writer().writeShort(charId);
            msg.writer().writeByte(type);
            this.session.sendMessage(msg);
        } catch (Exception e) {
        }
    }

    /**
     * Sub-type 0 of command 102 carries no further data.
     */
    public void getFriendList() {
        Message msg = this.init((byte) 102);
        try {
            msg.writer().writeByte(0);//friendlist
            this.session.sendMessage(msg);
        } catch (Exception e) {
        }
    }

    /**
     * Sub-type 1 of command 102 writes the character id as an int, whereas most other senders here
     * write character ids as shorts.
     */
    public void getDetailFriend(int charId) {
        Message msg = this.init((byte) 102);
        try {
            msg.writer().writeByte(1);
            msg.writer().writeInt(charId);
            this.session.sendMessage(msg);
        } catch (Exception e) {
        }
    }

    /**
     * The caller's isAll value fills the sub-type slot of command 66, followed by the character id
     * short.
     */
    public void sendOk_notOkInviteTrafe(int idchar, int isAll) {
        Message msg = this.init((byte) 66);
        try {
            msg.writer().writeByte(isAll);
            msg.writer().writeShort(idchar);
            this.session.sendMessage(msg);
            msg.cleanup();
        } catch (Exception e) {
        }
    }

    public void sendOkTrade(int idChar) {
        Message msg = this.init((byte) 66);
        try {
            msg.writer().writeByte(4);
            msg.writer().writeShort(idChar);
            this.session.sendMessage(msg);
            msg.cleanup();
        } catch (Exception e) {
        }
    }

    public void sendCancelTrade(int idChar) {
        Message msg = this.init((byte) 66);
        try {
            msg.writer().writeByte(3);
            msg.writer().writeShort(idChar);
            this.session.sendMessage(msg);
            msg.cleanup();
        } catch (Exception e) {
        }
    }

    /**
     * The payload after sub-type 2 depends on menuIndex. For 0, a short index follows. For 1, a
     * byte index and then indexLs as a short. For 2, a byte index alone. Any other menuIndex sends
     * only the two header bytes.
     */
    public void sendAddItemTrade(short indexItem, int menuIndex, int indexLs) {
        Message msg = this.init((byte) 66);
        try {
            msg.writer().writeByte(2);
            msg.writer().writeByte(menuIndex);
            if (menuIndex == 0) {
                msg.writer().writeShort(indexItem);
            } else if (menuIndex == 1) {
                msg.writer().writeByte(indexItem);//loaj vatas phaamr, id vatphams
                msg.writer().writeShort(indexLs);//so luong vat phamr muons cho
            } else if (menuIndex == 2) {
                msg.writer().writeByte(indexItem);//loaj vatas phaamr, id vatphams
            }
            this.session.sendMessage(msg);
            msg.cleanup();
        } catch (Exception e) {
        }
    }

    /**
     * Command 50 carries the type byte before the character id short.
     */
    public void kickOutParty(int charId, byte type) {
        Message msg = this.init((byte) 50);
        try {
            msg.writer().writeByte(type);
            msg.writer().writeShort(charId);
            this.session.sendMessage(msg);
            msg.cleanup();
        } catch (Exception e) {
        }
    }

    public void joinParty(short idChar) {
        Message msg = this.init((byte) 49);
        try {
            msg.writer().writeShort(idChar);
            this.session.sendMessage(msg);
            msg.cleanup();
        } catch (Exception e) {
        }
    }

    /**
     * Nothing is sent in three cases: on an offline map, when the target pixel is a blocking tile,
     * or when the tile slot for the target lies past the end of Tilemap.type.
     */
    public void moveChar(int dx, int dy) {
        if (Tilemap.isOfflineMap) {
            return;
        }
        if (Tilemap.tileTypeAtPixel(dx, dy, Tilemap.T_BLOCK)) {
            return;
        }

        // Converts the pixel target to a row-major tile slot using 16-pixel tiles. With Tilemap.w
        // 20, the point (40, 35) falls in row 2 and column 2, so pos = 2 * 20 + 2 = 42.
        int pos = (dy / 16) * Tilemap.w + dx / 16;

        // Only the upper end is checked, against the length of the tile-type array.
        if (pos >= Tilemap.type.length) {
            return;
        }
        Message msg = this.init((byte) 4);
        try {
            msg.writer().writeShort(dx);
            msg.writer().writeShort(dy);
        } catch (Exception e) {
        }
        // The send happens after the catch, so a write failure still sends whatever bytes were
        // written.
        this.session.sendMessage(msg);
        msg.cleanup();
    }

    /**
     * Command 5 carries the character index as a short and is sent even if the write failed.
     */
    public void requestCharInfo(short index) {
        Message msg = this.init((byte) 5);
        try {
            msg.writer().writeShort(index);
        } catch (Exception e) {
        }
        this.session.sendMessage(msg);
        msg.cleanup();
    }

    /**
     * Command 9 carries the target id as a short and the skill as a byte.
     */
    public void attackMonster(short target, byte skill, byte option, int x, int y, int type) {
        Message msg = this.init((byte) 9);
        try {
            msg.writer().writeShort(target);
            msg.writer().writeByte(skill);
        } catch (Exception e) {
        }
        this.session.sendMessage(msg);
        msg.cleanup();
    }

    /**
     * Command 106 carries the skill byte, a count byte, and then the ID of each Actor in vector
     * order. An empty vector sends a count of 0. A non-Actor element throws inside the loop, and
     * the exception is caught, so the entries written before it are still sent.
     */
    public void attackMultiMonster(short target, byte skill, byte option, int idx, int type, int hiuhitp, Vector devil) {
        Message msg = this.init((byte) 106);
        try {
            msg.writer().writeByte(skill);

            msg.writer().writeByte(devil.size());
            for (int i = 0; i < devil.size(); i++) {
                msg.writer().writeShort(((Actor) devil.elementAt(i)).ID);
            }

        } catch (Exception e) {
        }
        this.session.sendMessage(msg);
        msg.cleanup();
    }

    /**
     * Command 6 uses the same target-then-skill layout as attackMonster, aimed at another player.
     */
    public void attackOtherPlayer(short target, byte skill, byte option, int x, int y, int type) {
        Message msg = this.init((byte) 6);
        try {
            msg.writer().writeShort(target);
            msg.writer().writeByte(skill);
        } catch (Exception e) {
        }
        this.session.sendMessage(msg);
        msg.cleanup();
    }

    /**
     * Command 51 with first byte 1 carries buff type, level, option and target character. endBuff
     * uses the same command with first byte 0.
     */
    public void useBuff(short typeBuff, byte level, byte option, short charId) {
        Message msg = this.init((byte) 51);
        try {
            msg.writer().writeByte(1);
            msg.writer().writeShort(typeBuff);
            msg.writer().writeByte(level);
            msg.writer().writeByte(option);
            msg.writer().writeShort(charId);
        } catch (Exception e) {
        }
        this.session.sendMessage(msg);
        msg.cleanup();
    }

    /**
     * Sub-type 0 of command 51 carries the skill id as a short and an index byte.
     */
    public void endBuff(short idSkill, byte index) {
        Message msg = this.init((byte) 51);
        try {
            msg.writer().writeByte(0);
            msg.writer().writeShort(idSkill);
            msg.writer().writeByte(index);
        } catch (Exception e) {
        }
        this.session.sendMessage(msg);
        msg.cleanup();
    }

    public void requestMonsterInfo(short index) {
        Message msg = this.init((byte) 7);
        try {
            msg.writer().writeShort(index);
        } catch (Exception e) {
        }
        this.session.sendMessage(msg);
        msg.cleanup();
    }

    public void ping() {
        Message msg = this.init((byte) 11);
        msg.cleanup();
    }

    /**
     * Must be called before any sender that uses session.
     */
    public void setSession(ISession session) {
        this.session = session;
    }

    /**
     * The server-side character index byte is written ahead of the int character id.
     */
    public void selectChar(int charId, int charIdsv) {
        KenhChat.xoaHet();
        try {
            Message msg = this.init((byte) 13);
            msg.writer().writeByte(charIdsv);
            msg.writer().writeInt(charId);
            this.session.sendMessage(msg);
            msg.cleanup();
        } catch (IOException e) {
        }
    }

    /**
     * The server byte is read directly from index_server at ServerListScr.index, without the range
     * check in getInDexServer. An out-of-range index therefore throws, and that exception is not
     * caught here.
     */
    public void createChar(String name, int gender, int hair, int visage, int Class) {

        Message msg = this.init((byte) 14);
        try {
            msg.writer().writeUTF(name);
            msg.writer().writeByte(gender);
            msg.writer().writeByte(hair);
            msg.writer().writeByte(visage);
            msg.writer().writeByte(Class);
            msg.writer().writeByte(ServerListScr.index_server[ServerListScr.index]);
            this.session.sendMessage(msg);
            msg.cleanup();
        } catch (IOException e) {
        }
    }

    /**
     * Command -1 always carries the single byte 2.
     */
    public void setClientType() {
        Message msg = this.init((byte) -1);
        try {
            msg.writer().writeByte(2);
        } catch (Exception e) {
        }
        this.session.sendMessage(msg);
        msg.cleanup();
    }

    /**
     * Chooses the command from indexs. 3 sends command 18, 4 sends 19, and 6 or 7 sends -41 with
     * indexs ahead of the item id. 14 sends -65. Any other value sends nothing.
     */
    public void getDropableFromGround(byte indexs, short itemID) {
        try {

            if (indexs == 3) {
                Message message = new Message((byte) 18);
                message.writer().writeShort(itemID);
                session.sendMessage(message);
                message.cleanup();
            } else if (indexs == 4) {
                Message message = new Message((byte) 19);
                message.writer().writeShort(itemID);
                session.sendMessage(message);
                message.cleanup();
            } else if (indexs == 7 || indexs == 6) {
                Message message = this.init((byte) -41);
                message.writer().writeByte(indexs);
                message.writer().writeShort(itemID);
                session.sendMessage(message);
                message.cleanup();
            } else if (indexs == 14) {
                Message message = this.init((byte) -65);
                message.writer().writeShort(itemID);
                session.sendMessage(message);
            }
        } catch (IOException e) {
        }
    }

    /**
     * Command 88 has no payload. cleanup runs after the try, even when the send fails.
     */
    public void requestMainCharInfo() {
        Message message = this.init((byte) 88);
        try {
            session.sendMessage(message);
        } catch (Exception e) {
        }
        message.cleanup();
    }

    /**
     * Command -2 carries a character index byte and a character id short.
     */
    public void sendRequestMainInfo(int indexChar, int chaId) {
        Message message = this.init((byte) -2);
        try {
            message.writer().writeByte(indexChar);
            message.writer().writeShort(chaId);
            session.sendMessage(message);
        } catch (Exception e) {
        }
        message.cleanup();
    }

    /**
     * Command -3 has the same byte-then-short layout as sendRequestMainInfo.
     */
    public void requestWearingInfo(int index, int charId) {
        Message message = this.init((byte) -3);
        try {
            message.writer().writeByte(index);
            message.writer().writeShort(charId);
            session.sendMessage(message);
        } catch (Exception e) {
        }
        message.cleanup();
    }

    /**
     * Command 81 has no payload.
     */
    public void buyTicket() {
        Message message = this.init((byte) 81);
        try {
            session.sendMessage(message);
            message.cleanup();
        } catch (Exception e) {
        }
    }

    /**
     * Command 21 carries the item id and then the character id, both as shorts.
     */
    public void requestItemInfo(short itemId, short charId) {
        Message message = new Message((byte) 21);
        try {
            message.writer().writeShort(itemId);
            message.writer().writeShort(charId);
            session.sendMessage(message);
            message.cleanup();
        } catch (IOException e) {
        }
    }

    public void usePotion(int index) {
        Message message = new Message((byte) 22);
        try {
            message.writer().writeByte(index);
            session.sendMessage(message);
            message.cleanup();
        } catch (IOException e) {
        }
    }

    /**
     * Sets the pending map in ChangScr and clears the game screen's posBoss before sending.
     * changeMapOK sends the identical bytes without touching that local state.
     */
    public void changeMap(int mapID, int x, int y) {
        ChangScr.gI().setMap(mapID, x, y);
        Canvas.gameScr.posBoss = null;
        Message message = new Message((byte) 12);
        try {
            message.writer().writeShort(mapID);
            message.writer().writeShort(x);
            message.writer().writeShort(y);
            session.sendMessage(message);
            message.cleanup();
        } catch (IOException e) {
        }
    }

    /**
     * Sends the same command 12 layout as changeMap (map id, x, y as shorts) but skips the local
     * map setup.
     */
    public void changeMapOK(int mapID, int x, int y) {
        Message message = new Message((byte) 12);
        try {
            message.writer().writeShort(mapID);
            message.writer().writeShort(x);
            message.writer().writeShort(y);
            session.sendMessage(message);
            message.cleanup();
        } catch (IOException e) {
        }
    }

    /**
     * MenuNguCanh.boCho runs before the request is built. This form sends only the NPC byte.
     */
    public void requestNPCInfo(int npc) {
        MenuNguCanh.boCho();
        Message message = new Message((byte) 23);
        try {
            message.writer().writeByte(npc);
            session.sendMessage(message);
            message.cleanup();
        } catch (IOException e) {
        }
    }

    /**
     * Same as the single-argument form, with a talk index byte appended.
     */
    public void requestNPCInfo(int npc, int talkIndex) {
        MenuNguCanh.boCho();
        Message message = new Message((byte) 23);
        try {
            message.writer().writeByte(npc);
            message.writer().writeByte(talkIndex);
            session.sendMessage(message);
            message.cleanup();
        } catch (IOException e) {
        }
    }

    /**
     * The first pass totals the counts. The second pass writes each gem id as many times as its
     * number. For example, gems {id 5 x 2, id 9 x 1} send the short 3 followed by 5, 5, 9.
     */
    public void buyGemItem(Vector gems) {
        Message msg = new Message((byte) 74);
        int sum = 0;
        try {
            for (int i = 0; i < gems.size(); i++) {
                GemTemp gt = (GemTemp) gems.elementAt(i);
                sum += gt.number;
            }

            msg.writer().writeShort(sum);
            for (int i = 0; i < gems.size(); i++) {
                GemTemp gt = (GemTemp) gems.elementAt(i);
                for (int j = 0; j < gt.number; j++) {
                    msg.writer().writeShort(gt.id);
                }
            }
            this.session.sendMessage(msg);
            msg.cleanup();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Command -76 carries the id short before the gt byte.
     */
    public void buyItemShopnew(byte gt, short buyID) {
        Message msg = new Message((byte) -76);
        try {
            msg.writer().writeShort(buyID);
            msg.writer().writeByte(gt);
            this.session.sendMessage(msg);
            msg.cleanup();
        } catch (Exception e) {
        }
    }

    /**
     * Reuses command -76 with -10000 in the id slot and no trailing byte.
     */
    public void dosendKhacMenu() {
        Message msg = new Message((byte) -76);
        try {
            msg.writer().writeShort(-10000);
            this.session.sendMessage(msg);
            msg.cleanup();
        } catch (Exception e) {
        }
    }

    /**
     * Writes a count byte, then for each item its category, the template id from Res.getItem, and
     * a fixed quantity of 1. Category 3 adds a class byte. That byte is WindowInfoScr.idClass when
     * it is 0 or more, and the template's clazz otherwise.
     */
    public void buyItem(Vector itemBuying) {
        Message message = new Message((byte) 24);
        try {
            message.writer().writeByte(itemBuying.size());
            for (int i = 0; i < itemBuying.size(); i++) {
                ItemInInventory it = (ItemInInventory) itemBuying.elementAt(i);
                ItemTemplate itt = Res.getItem(it.charClazz, it.idTemplate);
                message.writer().writeByte(it.catagory);

                message.writer().writeShort(itt.id);//id item
                message.writer().writeShort(1);//sô luông
                if (it.catagory == 3) {
                    if (WindowInfoScr.gI().idClass >= 0) {
                        message.writer().writeByte(WindowInfoScr.gI().idClass);
                    } else {
                        message.writer().writeByte(itt.clazz);
                    }
                }
            }
            session.sendMessage(message);
            message.cleanup();
        } catch (IOException e) {
        }
    }

    /**
     * Shares command 24 with buyItem, but fixes every entry's category at 4. It sends the potion
     * type and the item's own number as the quantity.
     */
    public void buyPotion(Vector itemBuying) {
        Message message = new Message((byte) 24);
        try {
            message.writer().writeByte(itemBuying.size());
            for (int i = 0; i < itemBuying.size(); i++) {
                ItemInInventory it = (ItemInInventory) itemBuying.elementAt(i);
                message.writer().writeByte(4);

                message.writer().writeShort(it.potionType);//id item
                message.writer().writeShort(it.number);//sô luông

            }
            session.sendMessage(message);
            message.cleanup();
        } catch (IOException e) {
        }
    }

    public static String chuChat(String text) {
        if (text == null) {
            return null;
        }

        StringBuffer sb = new StringBuffer(text.length());
        // Set only by a character that is neither a space nor a combining mark in U+0300 to
        // U+036F.
        boolean hasPrintable = false;

        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);

            // bỏ zero-width / invisible
            if ((c >= '\u200B' && c <= '\u200D') || c == '\uFEFF' || c == '\u2060') {
                continue;
            }

            // non-breaking space hoặc ký tự lạ → đổi thành space
            if (c == '\u00A0' || c < 32 || c == 127) {
                c = ' ';
            }

            // Combining marks alone do not count as content, so text made only of accents and
            // spaces is rejected.
            if (c != ' ' && !(c >= '\u0300' && c <= '\u036F')) {
                hasPrintable = true;
            }

            sb.append(c);
        }

        // Trimming runs on the converted text, so every control character has already become a
        // space and is removed here when it sits at either end.
        String result = sb.toString().trim();
        return hasPrintable && result.length() > 0 ? result : null;
    }

    /**
     * Nothing is sent when chuChat rejects the text. Otherwise the cleaned string goes out as UTF
     * under command 27.
     */
    public void chat(String s) {
        String clean = chuChat(s);
        if (clean != null) {
            Message message = init((byte) 27);
            try {
                message.writer().writeUTF(clean);
                session.sendMessage(message);
                message.cleanup();
            } catch (IOException e) {
            }
        }
    }

    public void finishPutItem2Bag() {
        Message message = this.init((byte) 70);
        try {
            session.sendMessage(message);
            message.cleanup();
        } catch (Exception e) {
        }
    }

    /**
     * Command 68 carries the item id as a short.
     */
    public void putItem2Bag(short idItem) {
        Message message = this.init((byte) 68);
        try {
            message.writer().writeShort(idItem);
            session.sendMessage(message);
            message.cleanup();
        } catch (IOException e) {
        }
    }

    /**
     * Command 69 carries the item's bag index as a short.
     */
    public void getItemFromBag(short indexItem) {
        Message message = this.init((byte) 69);
        try {
            message.writer().writeShort(indexItem);
            session.sendMessage(message);
            message.cleanup();
        } catch (IOException e) {
        }
    }

    public void sellItem(short indexItem) {
        Message message = this.init((byte) 28);
        try {
            message.writer().writeShort(indexItem);
            session.sendMessage(message);
            message.cleanup();
        } catch (IOException e) {
        }
    }

    /**
     * Command -107 carries a single index byte.
     */
    public void moRongTui(int idx) {
        Message message = this.init((byte) -107);
        try {
            message.writer().writeByte(idx);
            session.sendMessage(message);
            message.cleanup();
        } catch (IOException e) {
        }
    }

    /**
     * Command 78 carries index, type and quantity. The two-argument sellGemItem uses the same
     * command without the quantity short, so the two differ only by payload length.
     */
    public void sellGemItem(short index, byte type, int soLuong) {
        Message message = this.init((byte) 78);
        try {
            message.writer().writeShort(index);
            message.writer().writeByte(type);
            message.writer().writeShort(soLuong);
            session.sendMessage(message);
            message.cleanup();
        } catch (IOException e) {
        }
    }

    /**
     * Command -21 carries type and count as shorts. The one-argument dellPotion sends the type
     * only. Unlike most senders, neither form calls cleanup.
     */
    public void dellPotion(int type, int sol) {
        Message message = this.init((byte) -21);
        try {
            message.writer().writeShort(type);
            message.writer().writeShort(sol);
        } catch (IOException e) {
        }
        session.sendMessage(message);
    }

    /**
     * Writes the type byte and the index short. type2 is added only when type is 0, and the
     * quantity short always comes last.
     */
    public void dellGemItem(short indexLit, int type, byte type2, int soLuong) {
        Message message = this.init((byte) -23);
        try {
            message.writer().writeByte(type);
            message.writer().writeShort(indexLit);
            if (type == 0) {
                message.writer().writeByte(type2);
            }
            message.writer().writeShort(soLuong);
        } catch (IOException e) {
        }
        session.sendMessage(message);
    }

    /**
     * Sends index and type only, with the same command 78 as the three-argument form.
     */
    public void sellGemItem(short index, byte type) {
        Message message = this.init((byte) 78);
        try {
            message.writer().writeShort(index);
            message.writer().writeByte(type);
            session.sendMessage(message);
            message.cleanup();
        } catch (IOException e) {
        }
    }

    public void useItem(short indexItem) {
        Message message = this.init((byte) 29);
        try {
            message.writer().writeShort(indexItem);
            session.sendMessage(message);
            message.cleanup();
        } catch (IOException e) {
        }

    }

    /**
     * Command 61 carries the item index as a short.
     */
    public void giveItemToGround(short indexItem) {
        Message message = this.init((byte) 61);
        try {
            message.writer().writeShort(indexItem);
            session.sendMessage(message);
            message.cleanup();
        } catch (IOException e) {
        }
    }

    /**
     * When isWear is true, byte 1 is appended. When it is false, the bytes match the one-argument
     * giveItemToGround.
     */
    public void giveItemToGround(short id, boolean isWear) {
        Message message = this.init((byte) 61);
        try {
            message.writer().writeShort(id);
            if (isWear) {
                message.writer().writeByte(1);
            }
            session.sendMessage(message);
            message.cleanup();
        } catch (IOException e) {
        }
    }

    /**
     * Has no try block. The message carries no payload, so nothing is written before the send.
     */
    public void comeHomeWhenDie() {
        Message message = this.init((byte) 31);
        session.sendMessage(message);
        message.cleanup();
    }

    /**
     * Command 34 carries the point type as a byte and the amount as a short.
     */
    public void addBasePoint(int type, int points) {
        Message message = this.init((byte) 34);
        try {
            message.writer().writeByte(type);
            message.writer().writeShort(points);
            session.sendMessage(message);
            message.cleanup();
        } catch (IOException e) {
        }
    }

    /**
     * Command 36 carries the skill index byte.
     */
    public void addSkillPoint(int index) {//send message add cap ky nang cho ky nang co san
        Message message = this.init((byte) 36);
        try {
            message.writer().writeByte(index);
            session.sendMessage(message);
            message.cleanup();
        } catch (IOException e) {
        }
    }

    /**
     * Command 39 starts with the DangKyScr.DAU string. Sub-type 0 here is followed by the device
     * id. dangKyGui uses sub-type 1.
     */
    public void dangKyXinCauDo(String deviceId) {
        Message m = init((byte) 39);
        try {
            m.writer().writeUTF(DangKyScr.DAU);
            m.writer().writeByte(0);
            m.writer().writeUTF(deviceId);
        } catch (IOException e) {

        }
        session.sendMessage(m);
        m.cleanup();
    }

    /**
     * Sub-type 1 of command 39 carries six strings in order: user, password, repeated password,
     * email, answer, device id.
     */
    public void dangKyGui(String user, String pass, String passAgain, String email, String answer, String deviceId) {
        Message m = init((byte) 39);
        try {
            m.writer().writeUTF(DangKyScr.DAU);

            m.writer().writeByte(1);
            m.writer().writeUTF(user);
            m.writer().writeUTF(pass);
            m.writer().writeUTF(passAgain);
            m.writer().writeUTF(email);
            m.writer().writeUTF(answer);
            m.writer().writeUTF(deviceId);
        } catch (IOException e) {

        }
        session.sendMessage(m);
        m.cleanup();
    }

    /**
     * The type byte comes first, then the NPC byte and the quest id short. The message is sent
     * after the catch.
     */
    public void receiveQuest(int npc, int idQuest, int type) {
        Message m = init((byte) 52);
        try {
            m.writer().writeByte(type);
            m.writer().writeByte(npc);
            m.writer().writeShort(idQuest);

        } catch (Exception e) {

        }
        session.sendMessage(m);
        m.cleanup();
    }

    /**
     * The finally block runs cleanup whether or not writing or sending threw. Errors from cleanup
     * itself are swallowed.
     */
    public void talk_npc_response_quest(int npc, int idCase, int idQuest) {
        Message m = init((byte) 55);
        try {
            m.writer().writeByte(npc);
            m.writer().writeByte(idCase);
            m.writer().writeShort(idQuest);
            session.sendMessage(m);
        } catch (Exception e) {

        } finally {
            try {
                m.cleanup();
            } catch (Exception x) {
            }
        }
    }

    /**
     * Command 53 uses the same finally pattern as talk_npc_response_quest, with the case id
     * written as a short.
     */
    public void talk_npc(int npc, int idNpc, int idCase) {
        Message m = init((byte) 53);
        try {
            m.writer().writeByte(npc);
            m.writer().writeByte(idNpc);
            m.writer().writeShort(idCase);
            session.sendMessage(m);
        } catch (Exception e) {

        } finally {
            try {
                m.cleanup();
            } catch (Exception x) {
            }
        }
    }

    /**
     * The isMoi flag is appended only when type is 1.
     */
    public void sendRequestAddClan(short index, byte type, boolean isMoi) {
        Message m = init((byte) -11);
        try {
            m.writer().writeByte(type);
            m.writer().writeShort(index);

            if (type == 1) {
                m.writer().writeBoolean(isMoi);
            }
        } catch (IOException e) {

        }
        session.sendMessage(m);
    }

    /**
     * Only the message body is filtered by chuChat. The recipient name is sent as given. Nothing
     * is sent when the body is rejected.
     */
    public void sendMsgPrivate(String nameChar, String valueMsg) {
        String clean = chuChat(valueMsg);
        if (clean == null) {
            return;
        }
        Message m = init((byte) -5);
        try {
            m.writer().writeUTF(nameChar);
            m.writer().writeUTF(clean);
        } catch (IOException e) {

        }
        session.sendMessage(m);
    }

    /**
     * Command -6 carries the character name as UTF.
     */
    public void removeFriend(String nameChar) {
        Message m = init((byte) -6);
        try {
            m.writer().writeUTF(nameChar);
        } catch (IOException e) {
        }
        session.sendMessage(m);
    }

    /**
     * The page byte goes out before the topClan short, the reverse of the parameter order.
     */
    public void requestClanList(int topClan, byte page) {
        Message m = init((byte) -7);
        try {
            m.writer().writeByte(page);
            m.writer().writeShort(topClan);
        } catch (IOException e) {

        }
        session.sendMessage(m);
    }

    /**
     * Command -8 carries the type, and the version written as one byte.
     */
    public void doGetImage(byte type, int version) {
        Message m = init((byte) -8);
        try {
            m.writer().writeByte(type);
            m.writer().writeByte(version);
        } catch (IOException e) {

        }
        session.sendMessage(m);
    }

    /**
     * Command -9 has no payload and no cleanup.
     */
    public void registerClan() {
        Message m = init((byte) -9);

        session.sendMessage(m);
    }

    /**
     * Command -10 carries the icon id short and the name string.
     */
    public void chooseIconClan(short id, String name) {
        Message m = init((byte) -10);
        try {
            m.writer().writeShort(id);
            m.writer().writeUTF(name);
        } catch (IOException e) {

        }
        session.sendMessage(m);
    }

    /**
     * Opens the wait dialog before the request goes out.
     */
    public void requestClanInfo(int id) {

        Canvas.startWaitDlg();
        Message m = init((byte) -12);
        try {
            m.writer().writeShort(id);

        } catch (IOException e) {

        }
        session.sendMessage(m);

    }

    /**
     * Command -13 carries the member name as UTF.
     */
    public void requestEvictionClan(String name) {
        Message m = init((byte) -13);
        try {
            m.writer().writeUTF(name);
        } catch (IOException e) {

        }
        session.sendMessage(m);
    }

    /**
     * Command -14 has no payload.
     */
    public void dissolveCLan() {
        Message m = init((byte) -14);
        session.sendMessage(m);
    }

    /**
     * Command -15 has no payload.
     */
    public void outClan() {
        Message m = init((byte) -15);
        session.sendMessage(m);
    }

    /**
     * Command -16 carries the given text as UTF.
     */
    public void setSologan(String name) {
        Message m = init((byte) -16);
        try {
            m.writer().writeUTF(name);
        } catch (IOException e) {

        }
        session.sendMessage(m);
    }

    /**
     * The payload depends on the type. Type 0 adds the message string, type 2 adds index as an
     * int, and any other type sends the type byte alone.
     */
    public void msgClanAll(String mess, byte type, int index) {
        Message m = init((byte) -17);
        try {
            m.writer().writeByte(type);
            if (type == 0) {
                m.writer().writeUTF(mess);
            } else if (type == 2) {
                m.writer().writeInt(index);
            }

        } catch (IOException e) {

        }
        session.sendMessage(m);
    }

    /**
     * Nothing is sent when chuChat rejects the text. The cleaned string goes out under command
     * -18.
     */
    public void chatToClan(String mess) {
        String clean = chuChat(mess);
        if (clean == null) {
            return;
        }
        Message m = init((byte) -18);
        try {
            m.writer().writeUTF(clean);

        } catch (IOException e) {

        }
        session.sendMessage(m);
    }

    /**
     * Opens the wait dialog, then sends the ranking type and page as bytes.
     */
    public void requestTopStronger_Righer(int typeTop, int page) {
        Canvas.startWaitDlg();
        Message m = init((byte) -19);
        try {
            m.writer().writeByte(typeTop);
            m.writer().writeByte(page);

        } catch (IOException e) {

        }
        session.sendMessage(m);
    }

    /**
     * The coin amount is written as a full int.
     */
    public void transMoney(int coin) {
        Message m = init((byte) -20);
        try {
            m.writer().writeInt(coin);

        } catch (IOException e) {

        }
        session.sendMessage(m);
    }

    public void dellPotion(int type) {
        Message message = this.init((byte) -21);
        try {
            message.writer().writeShort(type);
        } catch (IOException e) {
        }
        session.sendMessage(message);
    }

    /**
     * Command -22 carries the character index as a short and the ANQUAN value as a byte.
     */
    public void requestSomeOneInfo(short index, byte ANQUAN) {
        Message m = init((byte) -22);
        try {
            m.writer().writeShort(index);//char index
            m.writer().writeByte(ANQUAN);//an quan

        } catch (IOException e) {

        }
        session.sendMessage(m);
    }

    /**
     * Same layout as the four-argument dellGemItem, minus the trailing quantity.
     */
    public void dellGemItem(short indexLit, int type, byte type2) {
        Message message = this.init((byte) -23);
        try {
            message.writer().writeByte(type);
            message.writer().writeShort(indexLit);
            if (type == 0) {
                message.writer().writeByte(type2);
            }
        } catch (IOException e) {
        }
        session.sendMessage(message);
    }

    /**
     * Command -24 carries a single index byte.
     */
    public void requestString(int index) {
        Message m = init((byte) -24);
        try {
            m.writer().writeByte(index);
        } catch (Exception e) {
        }
        session.sendMessage(m);
    }

    /**
     * Command -27 carries four single bytes in parameter order.
     */
    public void doRequestWeapone(int amdu, int weaponType, int weaponStyle, byte weaponIndex) {
        Message m = init((byte) -27);

        try {
            m.writer().writeByte(amdu);
            m.writer().writeByte(weaponType);
            m.writer().writeByte(weaponStyle);
            m.writer().writeByte(weaponIndex);
        } catch (Exception e) {
        }
        session.sendMessage(m);
    }

    /**
     * Command -28 carries the entered text as UTF. Write errors are printed, and the message is
     * sent regardless.
     */
    public void doCapCha(String mk) {
        Message m = init((byte) -28);

        try {
            m.writer().writeUTF(mk);
        } catch (IOException e) {
            e.printStackTrace();
        }
        session.sendMessage(m);
    }

    /**
     * Command -30 carries the NPC id as a short, then the menu id and the selected entry as bytes.
     */
    public void doMenuOption(int idnpc, byte idmenu, int slectMenu) {
        Message m = init((byte) -30);

        try {
            m.writer().writeShort(idnpc);
            m.writer().writeByte(idmenu);
            m.writer().writeByte(slectMenu);
        } catch (IOException e) {

        }
        session.sendMessage(m);
    }

    /**
     * Command -31 carries the NPC id short, the type byte and the text.
     */
    public void doTextBox(int idNpc, byte type, String text) {
        Message m = init((byte) -31);

        try {
            m.writer().writeShort(idNpc);
            m.writer().writeByte(type);
            m.writer().writeUTF(text);

        } catch (IOException e) {

        }
        session.sendMessage(m);
    }

    /**
     * Command -32 carries the NPC id short, the c byte, the string and the type byte, in that
     * order.
     */
    public void doCustomPopup(int idNpc, byte c, String ip, int type) {
        Message m = init((byte) -32);

        try {
            m.writer().writeShort(idNpc);
            m.writer().writeByte(c);
            m.writer().writeUTF(ip);
            m.writer().writeByte(type);
        } catch (Exception x) {
        }
        session.sendMessage(m);
    }

    /**
     * Pixel coordinates become 16-pixel tile coordinates. For example, (100, 40) is sent as tile
     * 6, 2, followed by the id short.
     */
    public void doWayPoint(int x, int y, short ID) {
        Message m = init((byte) -33);
        try {
            m.writer().writeByte(x / 16);
            m.writer().writeByte(y / 16);
            m.writer().writeShort(ID);
        } catch (Exception xp) {

        }
        session.sendMessage(m);
    }

    /**
     * Command -34 carries a single type byte.
     */
    public void requestKham(int type) {
        Message m = init((byte) -34);
        try {
            m.writer().writeByte(type);
        } catch (Exception x) {

        }
        session.sendMessage(m);
    }

    /**
     * Command -35 carries a single type byte.
     */
    public void doKhamItem(int type) {
        Message m = init((byte) -35);
        try {
            m.writer().writeByte(type);
        } catch (Exception x) {

        }
        session.sendMessage(m);
    }

    /**
     * The list of RealID values is written only when idItem is 1. It goes out as a count byte
     * followed by each realID as a short.
     */
    public void epNgoc(int idItem, Vector list) {
        Message m = init((byte) -36);
        try {
            m.writer().writeByte(idItem);
            if (idItem == 1) {
                m.writer().writeByte(list.size());
                for (int i = 0; i < list.size(); i++) {
                    RealID it = (RealID) list.elementAt(i);
                    m.writer().writeShort(it.realID);
                }
            }

        } catch (IOException e) {

        }
        session.sendMessage(m);
    }

    /**
     * Writes a count byte and each item's itemID, then every byte of data. No length is written
     * for data.
     */
    public void epDothu(Vector v, byte[] data) {
        Message m = init((byte) -61);
        try {
            m.writer().writeByte(v.size());
            for (int i = 0; i < v.size(); i++) {
                ItemInInventory item = (ItemInInventory) v.elementAt(i);
                m.writer().writeShort(item.itemID);
            }

            for (byte item : data) {
                m.writer().writeByte(item);
            }
        } catch (IOException e) {

        }
        session.sendMessage(m);
    }

    /**
     * Command -37 carries a single byte.
     */
    public void questClan(int ind) {
        Message m = init((byte) -37);
        try {
            m.writer().writeByte(ind);
        } catch (Exception e) {

        }
        session.sendMessage(m);
    }

    /**
     * The type byte comes before the id short.
     */
    public void doRideAnimal(short ID, byte type) {
        Message m = init((byte) -45);
        try {
            m.writer().writeByte(type);
            m.writer().writeShort(ID);

        } catch (Exception x) {

        }
        session.sendMessage(m);
    }

    /**
     * Command -46 carries the sound id byte.
     */
    public void doRequestSoundData(byte id) {
        Message m = new Message((byte) -46);
        try {
            m.writer().writeByte(id);
        } catch (Exception e) {

        }
        session.sendMessage(m);
    }

    /**
     * The two single bytes come before the id short, the reverse of the parameter order.
     */
    public void doRequestImageMonster(int id, byte nu, byte by) {
        Message msg = new Message((byte) -47);
        try {
            msg.writer().writeByte(nu);
            msg.writer().writeByte(by);
            msg.writer().writeShort(id);//id
        } catch (Exception xp) {

        }
        session.sendMessage(msg);
    }

    /**
     * When gh is -1, three bytes are sent (gh, d, mnx). For any other gh, only gh is sent.
     */
    public void getTreeImage(int gh, int d, int mnx) {
        Message m = new Message((byte) -48);
        try {
            if (gh == -1) {
                m.writer().writeByte(gh);
                m.writer().writeByte(d);
                m.writer().writeByte(mnx);
            } else {
                m.writer().writeByte(gh);
            }
        } catch (Exception xp) {

        }
        session.sendMessage(m);
    }

    /**
     * The short id is written through writeByte as a single byte slot.
     */
    public void doRequestEffectData(short id) {
        Message m = new Message((byte) -49);
        try {
            m.writer().writeByte(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        session.sendMessage(m);
    }

    /**
     * Sends WindowInfoScr.optionCreateItem, the item id, and then every byte of the first cp rows
     * of daTam, row by row. A cp larger than the number of rows throws inside the loop. The error
     * is printed, and the rows written so far are still sent.
     */
    public void doCheDo(short cp, short idItem, byte[][] daTam) {
        Message m = new Message((byte) -52);
        try {
            m.writer().writeByte(WindowInfoScr.optionCreateItem);
            m.writer().writeShort(idItem);

            for (int i = 0; i < cp; i++) {
                for (int j = 0; j < daTam[i].length; j++) {
                    m.writer().writeByte(daTam[i][j]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        session.sendMessage(m);
    }

    /**
     * Command -68 carries mode, item id, gem id and gem lock. doRequestThemThuocTinh shares this
     * command with a longer powder-and-stone layout.
     */
    public void doRequestTachNguyenLIeu(short itemId, int mode, int gemId, int gemLock) {
        Message m = new Message((byte) -68);
        try {
            m.writer().writeByte(mode);
            m.writer().writeShort(itemId);
            m.writer().writeShort(gemId);
            m.writer().writeByte(gemLock);
        } catch (Exception e) {
            e.printStackTrace();
        }
        session.sendMessage(m);
    }

    /**
     * The mode byte and item short lead, followed by two pairs of id short and lock byte.
     */
    public void doRequestThemThuocTinh(short itemId, int mode, int powderId, int powderLock, int stoneId, int stoneLock) {
        Message message = new Message((byte) -68);
        try {
            message.writer().writeByte(mode);
            message.writer().writeShort(itemId);
            message.writer().writeShort(powderId);
            message.writer().writeByte(powderLock);
            message.writer().writeShort(stoneId);
            message.writer().writeByte(stoneLock);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        session.sendMessage(message);
    }

    /**
     * Shares command -52 with doCheDo. Here the caller's ms byte takes the place of the option
     * byte, and the id short follows.
     */
    public void doRequestActionCheDo(int ms, short ids) {
        Message m = new Message((byte) -52);
        try {
            m.writer().writeByte(ms);
            m.writer().writeShort(ids);

        } catch (Exception de) {
            de.printStackTrace();
        }
        session.sendMessage(m);
    }

    /**
     * Command -53 carries the character id short.
     */
    public void requestQuanLyBang(short idChar) {
        Message m = new Message((byte) -53);
        try {
            m.writer().writeShort(idChar);
        } catch (Exception e) {
            e.printStackTrace();
        }
        session.sendMessage(m);
    }

    /**
     * Command -51 carries the icon id short.
     */
    public void doGetImgIcon(short ids) {
        Message m = new Message((byte) -51);
        try {
            m.writer().writeShort(ids);
        } catch (Exception e) {
            e.printStackTrace();
        }
        session.sendMessage(m);
    }

    /**
     * The type byte comes before the index short.
     */
    public void doRequestChangTypeItem(short index, int type) {
        Message m = new Message((byte) -54);
        try {
            m.writer().writeByte(type);
            m.writer().writeShort(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        session.sendMessage(m);
    }

    /**
     * Command -57 carries an index byte and a short. requestCharMonter uses the same command with
     * -1 in the byte slot.
     */
    public void sendGetImgIsanimal(int index, int smam) {
        Message m = new Message((byte) -57);
        try {
            m.writer().writeByte(index);
            m.writer().writeShort(smam);
        } catch (Exception e) {
            e.printStackTrace();
        }
        session.sendMessage(m);
    }

    public void requestCharMonter(int types) {
        Message m = new Message((byte) -57);
        try {
            m.writer().writeByte(-1);
            m.writer().writeShort(types);
        } catch (Exception e) {
            e.printStackTrace();
        }
        session.sendMessage(m);
    }

    /**
     * Command -59 carries two single bytes.
     */
    public void doPlant(byte nu, byte smam) {
        Message m = new Message((byte) -59);
        try {
            m.writer().writeByte(nu);
            m.writer().writeByte(smam);
        } catch (Exception e) {
            e.printStackTrace();
        }
        session.sendMessage(m);
    }

    /**
     * Command -63 carries a single byte.
     */
    public void sendTickets(byte s) {
        Message m = new Message((byte) -63);
        try {
            m.writer().writeByte(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        session.sendMessage(m);
    }

    /**
     * Command 87 carries the draw type as a byte.
     */
    public void onStartLuckyDraw(int type) {
        Message m = new Message((byte) 87);
        try {
            m.writer().writeByte(type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        session.sendMessage(m);
    }

    /**
     * True only when the key matches the last recorded key and bay falls 0 to 1499 ms after
     * lucQuestCuoi. With the last send at 10000, a call at 11200 is a repeat, and one at 11500 is
     * not. If the clock went backwards, the difference is negative and the call is not a repeat.
     */
    public static boolean trungQuest(int key, long bay) {
        return key == khoaQuestCuoi
                && bay - lucQuestCuoi >= 0
                && bay - lucQuestCuoi < CHAN_TRUNG_QUEST_MS;
    }

    public void onSendInfoQuest(int indexTalk, int tileQuast, int indexQuest) {
        Cout.println("GUI THONG TIN NHIEM VU MOI onSendInfoQuest");

        // Packs the low 2 bits of indexTalk into bits 20-21, the low 16 bits of tileQuast into
        // bits 2-17, and the low 2 bits of indexQuest into bits 0-1. For example, (1, 5, 2) gives
        // 1048576 + 20 + 2 = 1048598. Inputs that differ only above their masks pack to the same
        // key.
        int key = ((indexTalk & 3) << 20) | ((tileQuast & 0xFFFF) << 2) | (indexQuest & 3);
        long bay = System.currentTimeMillis();
        if (trungQuest(key, bay)) {
            return;
        }
        // Recorded before the message is built, so a request that later fails to write still
        // starts the repeat window.
        khoaQuestCuoi = key;
        lucQuestCuoi = bay;

        Message m = new Message((byte) -64);
        try {
            m.writer().writeByte(indexTalk);
            m.writer().writeShort(tileQuast);
            m.writer().writeByte(indexQuest);
        } catch (Exception e) {

            e.printStackTrace();
        }
        session.sendMessage(m);
    }

    /**
     * Sub-type 5 of command 66, with no character id.
     */
    public void sendConfirmTrade() {
        Message m = init((byte) 66);
        try {
            m.writer().writeByte(5);
            session.sendMessage(m);
            m.cleanup();
        } catch (Exception x) {

        }
    }

    /**
     * The id byte is written before the type byte, the reverse of the parameter order.
     */
    public void sendInfoFruit(int type, int id) {
        Message m = init((byte) -66);

        try {
            m.writer().writeByte(id);
            m.writer().writeByte(type);
            session.sendMessage(m);
        } catch (Exception x) {

        }
    }

    /**
     * Command -67 carries the index short and the type byte.
     */
    public void douseGemItem(int index, byte type) {
        Message m = init((byte) -67);

        try {

            m.writer().writeShort(index);
            m.writer().writeByte(type);
            session.sendMessage(m);
        } catch (Exception x) {

        }
    }

    //Tự luyện hết ngọc
    public void doAutoImbue(int idN, Vector listIdGem, int typeN, Vector listTypeGemName, int typeImbue) {
        // listIdGem and listTypeGemName are parallel vectors of numeric strings. They are parsed
        // with Short.parseShort and Byte.parseByte. A non-numeric entry, or a type list shorter
        // than the id list, throws. Because the send is inside the try, nothing is sent at all.
        Message m = init((byte) -69);

        try {
            m.writer().writeShort(idN);//itemreal
            m.writer().writeByte(typeN);//catagory
            m.writer().writeByte(listIdGem.size());
            for (int i = 0; i < listIdGem.size(); i++) {
                short id = Short.parseShort((String) listIdGem.elementAt(i));
                byte type = Byte.parseByte((String) listTypeGemName.elementAt(i));
                m.writer().writeShort(id);//ID
                m.writer().writeByte(type);
            }
            m.writer().writeByte(typeImbue);//option
            session.sendMessage(m);
        } catch (Exception x) {

        }
    }

    /**
     * Command 62 is shared by the market methods, each choosing its first byte: 2 for an item
     * search, 3 to buy, 4 to take an item back, 5 to collect money, 6 to bid and 7 to search by
     * name. Here the caller's itemrealTo fills that slot.
     */
    public void doRequestSelItem(int itemrealTo, int itemRealID, int menuID, int vang) {

        Message m = init((byte) 62);

        try {
            m.writer().writeByte(itemrealTo);
            m.writer().writeShort(itemRealID);
            m.writer().writeInt(menuID);
            m.writer().writeInt(vang);
            session.sendMessage(m);
        } catch (Exception x) {

        }
    }

    /**
     * Sub-type 3 of command 62 carries the type byte and the item id short.
     */
    public void doBuyItemShopOnline(int itemid, int typeMH) {
        Message m = init((byte) 62);

        try {
            m.writer().writeByte(3);
            m.writer().writeByte(typeMH);
            m.writer().writeShort(itemid);

            session.sendMessage(m);
        } catch (Exception x) {

        }
    }

    /**
     * Sub-type 6 of command 62 adds the offered amount as an int after the item id.
     */
    public void doBid(int itemid, int typeMH, int idcoim) {
        Message m = init((byte) 62);

        try {
            m.writer().writeByte(6);
            m.writer().writeByte(typeMH);
            m.writer().writeShort(itemid);
            m.writer().writeInt(idcoim);

            session.sendMessage(m);
        } catch (Exception x) {

        }
    }

    /**
     * Sub-type 4 of command 62 carries a single index byte.
     */
    public void doGetItemBackInventory(int index) {
        Message m = init((byte) 62);

        try {
            m.writer().writeByte(4);
            m.writer().writeByte(index);

            session.sendMessage(m);
        } catch (Exception x) {

        }
    }

    /**
     * Sub-type 5 of command 62 carries no further data.
     */
    public void doGetMoneySellInventory() {
        Message m = init((byte) 62);

        try {
            m.writer().writeByte(5);

            session.sendMessage(m);
        } catch (Exception x) {

        }
    }

    /**
     * Sub-type 2 of command 62 carries five filter bytes in parameter order.
     */
    public void doSearchItemSell(int i0, int i1, int i2, int i3, int ix) {
        Message m = init((byte) 62);

        try {
            m.writer().writeByte(2);
            m.writer().writeByte(i0);
            m.writer().writeByte(i1);
            m.writer().writeByte(i2);
            m.writer().writeByte(i3);
            m.writer().writeByte(ix);
            session.sendMessage(m);
        } catch (Exception x) {

        }
    }

    /**
     * Sub-type 7 of command 62 carries the search text as UTF.
     */
    public void doSearchByName(String name) {
        Message m = init((byte) 62);

        try {
            m.writer().writeByte(7);
            m.writer().writeUTF(name);
            session.sendMessage(m);
        } catch (Exception x) {

        }
    }

    public void outParty(int idOut, int type) {

    }
}
