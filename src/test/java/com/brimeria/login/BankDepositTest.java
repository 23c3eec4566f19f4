package com.brimeria.login;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BankDepositTest extends AppTest {

	@Test
	public void cashIsDepositedIntoTheFirstAccount() throws Exception {
		login("ravi", "ravi123");
		BankDeposit form = open(BankDeposit.class);
		type(form, R.id.trno, "TX100");
		type(form, R.id.amountstext, "300");
		type(form, R.id.bdtimedata, "11:15");
		type(form, R.id.banknametext, form.bankNames.get(0));
		click(form, R.id.bdsubmit);
		BankDepositConfirm confirm = next(form);
		click(confirm, R.id.bdconfirm);
		assertEquals("300", portal.deposits.get(0).getString("amount"));
		assertEquals(1200, portal.user("ravi").getDouble("fund_in_hand"), 0);
	}
}
