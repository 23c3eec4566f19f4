package com.brimeria.login;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

public class CashHandoverTest extends AppTest {

	@Test
	public void handoverReachesThePortalWithItsAmount() throws Exception {
		login("ravi", "ravi123");
		CashHandover form = open(CashHandover.class);
		type(form, R.id.depostext, "9000000001");
		type(form, R.id.damounttext, "500");
		type(form, R.id.bddatatime, "15-12-2026");
		type(form, R.id.bdtimedata, "10:30");
		type(form, R.id.trnotes, "collected at camp");
		click(form, R.id.cashhandover);
		CashHandoverConfirm confirm = next(form);
		click(confirm, R.id.bdconfirm);
		JSONObject handover = portal.transfers.get(0);
		assertEquals("500", handover.getString("amount"));
		assertEquals(1000, portal.user("ravi").getDouble("fund_in_hand"), 0);
		assertEquals(500, portal.user("anita").getDouble("fund_in_hand"), 0);
	}
}
