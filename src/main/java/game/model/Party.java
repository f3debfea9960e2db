/*
 * Party with an id (-1 if none given) and a list of members with no duplicates.
 */
package game.model;

import java.util.Vector;

public class Party {

	public short idParty = -1;
	Vector userParty;
	

	public Party() {
		this.userParty = new Vector();
	}

	public Party(short idParty) {
		this.idParty = idParty;
		this.userParty = new Vector();
	}

	public void addUser(PartyInfo infoChar) {
		if (!this.userParty.contains(infoChar)) {
			this.userParty.addElement(infoChar);
		}
	}

	public void removeUser(PartyInfo infoChar) {
		if (this.userParty.contains(infoChar)) {
			this.userParty.removeElement(infoChar);
		}
	}

	public int getSize() {
		return userParty.size();
	}
	
	/**
	 * Returns the internal Vector itself, so changes made by the caller change the party.
	 */
	public Vector getChar() {
		return userParty;
	}
	

}
