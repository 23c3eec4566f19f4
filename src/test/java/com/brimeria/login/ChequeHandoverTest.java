package com.brimeria.login;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class ChequeHandoverTest extends AppTest {

	@Test
	public void handedOverChequesAreListedForTheRecipient() throws Exception {
		login("ravi", "ravi123");
		// A cheque donation as FinalActivity leaves it once the portal accepted it (server id 7).
		SQLiteDatabase db = open(PaymentOptions.class).openOrCreateDatabase("register.sqlite", 0, null);
		ContentValues cheque = new ContentValues();
		cheque.put("methodofpay", "cheque");
		cheque.put("chqno", "445566");
		cheque.put("chqdate", "14-12-2026");
		cheque.put("chqbank", "CANARA BANK");
		cheque.put("handover_status", "notposted");
		cheque.put("serverid", 7);
		db.insert("register", null, cheque);
		ChequeHandoverSubmit submit = open(ChequeHandoverSubmit.class);
		((CheckBox) submit.findViewById(R.id.selectAll)).setChecked(true);
		type(submit, R.id.recenumber, "9000000001");
		click(submit, R.id.findSelected);
		ChequeHandoverConfirm confirm = next(submit);
		idle();
		ListView list = (ListView) confirm.findViewById(R.id.listforconfirm);
		ListAdapter rows = list.getAdapter();
		assertEquals(1, rows.getCount());
		assertEquals("445566 (CANARA BANK) 14-12-2026", ((TextView) rows.getView(0, null, list)).getText().toString());
	}
}
