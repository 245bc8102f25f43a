package com.elnolin.eatery.carddesk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class LoginJobTest extends AppTestBase {

	/** L1 then L3 and M1: merchant login, user login, the main screen with all six modules. */
	@Test
	public void merchantThenUserLoginReachesTheMainScreen() throws Exception {
		loginAsAdmin();
		assertEquals("张经理", text(R.id.btn_logout));
		assertNotNull(shown(R.id.btn_customer));
		assertNotNull(shown(R.id.btn_creditsexchange));
	}

	/** M1: a user with fewer action codes sees only the modules they allow. */
	@Test
	public void userSeesOnlyPermittedModules() throws Exception {
		loginAs("1001", "cashier", "654321");
		assertNotNull(shown(R.id.btn_cardrecharge));
		assertNotNull(shown(R.id.btn_rechargeforms));
		assertNull(shown(R.id.btn_customer));
		assertNull(shown(R.id.btn_card_seting));
	}
}
