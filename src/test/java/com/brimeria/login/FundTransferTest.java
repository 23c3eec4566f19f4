package com.brimeria.login;

import static org.junit.Assert.assertEquals;

import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import org.junit.Test;

public class FundTransferTest extends AppTest {

	@Test
	public void recipientNumbersAreSuggested() throws Exception {
		login("ravi", "ravi123");
		FundTransfer transfer = open(FundTransfer.class);
		ListAdapter numbers = ((AutoCompleteTextView) transfer.findViewById(R.id.editText1)).getAdapter();
		assertEquals(portal.users.size(), numbers.getCount());
		assertEquals("9000000001", numbers.getItem(0));
	}
}
