/*
 * Holds one cheque together with a selection flag. Only the flag changes after construction,
 * through setSelected, and toString gives the text that a list row shows.
 */
package com.brimeria.login;

/**
 * A cheque row of register.sqlite offered in the cheque lists, with its check mark.
 */
public class CheckedCheques {

	int id;
	String chequeno;
	String chequedate;
	String chequebank;
	/**
	 * Set by the constructor and changed through setSelected.
	 */
	boolean selected;
	int serverid;

	public CheckedCheques(int id, String chequeno, String chequedate, String chequebank, boolean selected,
			int serverid) {
		this.id = id;
		this.chequeno = chequeno;
		this.chequedate = chequedate;
		this.chequebank = chequebank;
		this.selected = selected;
		this.serverid = serverid;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Joins number, bank in brackets and date, so cheque 778899 at STATE BANK OF INDIA reads
	 * "778899 (STATE BANK OF INDIA) " followed by the date, the form the cheque tests compare
	 * against.
	 */
	@Override
	public String toString() {
		return chequeno + " (" + chequebank + ") " + chequedate;
	}
}
