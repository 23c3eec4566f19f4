/*
 * Holds one report entry as six string fields, each with a getter and a setter. The constructor
 * sets all six at once, and nothing converts or checks the values.
 */
package com.brimeria.login;

public class ReportData {
	String date,type,donor_no,sender_no,amount,id_transaction;
	/**
	 * The arguments come in the order id, date, type, donor_no, sender_no, amount, and id is
	 * stored in id_transaction.
	 */
	public ReportData(String id, String date, String type, String donor_no, String sender_no, String amount){
		this.date=date;
		this.type=type;
		this.donor_no=donor_no;
		this.sender_no=sender_no;
		this.amount=amount;
		this.id_transaction=id;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getType() {
		return type;
	}
	public String getId_transaction() {
		return id_transaction;
	}
	public void setId_transaction(String id_transaction) {
		this.id_transaction = id_transaction;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getDonor_no() {
		return donor_no;
	}
	public void setDonor_no(String donor_no) {
		this.donor_no = donor_no;
	}
	public String getSender_no() {
		return sender_no;
	}
	public void setSender_no(String sender_no) {
		this.sender_no = sender_no;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	

}
