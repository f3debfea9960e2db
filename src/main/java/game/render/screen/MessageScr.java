package game.render.screen;

import game.pokemon.KenhChat;
import game.pokemon.ManChat;

/**
 * Mailbox. Mail arrives as private chat lines (KenhChat flag CO_HOP_THU), so the mailbox is the
 * private tab of the chat panel; nMSG is the unread count the server last reported.
 */
public class MessageScr {

	private static MessageScr me;

	public static byte nMSG;

	public static MessageScr gI() {
		if (me == null)
			me = new MessageScr();
		return me;
	}

	public void switchToMe() {
		// Opening the mailbox counts all mail as read until the server reports a new count.
		nMSG = 0;
		ManChat.moTab(KenhChat.RIENG);
	}
}
