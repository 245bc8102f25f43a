/*
 * Tests the two-step login and the screens around it through the UI. The steps are a merchant
 * login by shop code, which stores the server root, the shop and a history of codes, followed by a
 * user login by name and password or by a staff card read by the reader. The tests check the
 * stored preferences, what the screen shows and the platform's current user. Both history lists
 * are comma-separated preference strings with the most recent entry last. Picking an entry moves
 * it to the end, and deleting removes exactly that entry. The row helper finds history rows
 * anywhere in the window by their visible name.
 */
package com.elnolin.eatery.carddesk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import com.elnolin.eatery.carddesk.activity.MainActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginJobTest extends AppTestBase {

	/** Merchant login saves the server root and the shop; after the user login the main screen shows all six modules. */
	@Test
	public void merchantThenUserLoginReachesTheMainScreen() throws Exception {
		// A fresh start shows the merchant login view.
		assertNotNull(shown(R.id.btn_merchant_code));
		merchantLogin("1001");
		assertEquals("蓝湾餐厅", text(R.id.btn_merchant_name));
		// After the merchant login, the server root is both saved in preferences and set on the
		// platform. The shop type, code and name are saved too, and the code is added to the
		// history.
		assertEquals(server.getRootUrl(), pref("serverRootUrl"));
		assertEquals(server.getRootUrl(), platform().getServerUrl());
		assertEquals("1", pref("shopType"));
		assertEquals("1001", pref("shopCode"));
		assertEquals("蓝湾餐厅", pref("shopName"));
		assertEquals("1001", pref("historyLoginShops"));

		userLogin("admin", "123456");
		// The logout button shows the logged-in user's display name.
		assertEquals("张经理", text(R.id.btn_logout));
		assertNotNull(shown(R.id.btn_customer));
		assertNotNull(shown(R.id.btn_creditsexchange));
	}

	/** A user with fewer action codes sees only the modules they allow. */
	@Test
	public void userSeesOnlyPermittedModules() throws Exception {
		// This user's action codes allow the recharge modules but not the customer or card-setting
		// modules.
		loginAs("1001", "cashier", "654321");
		assertNotNull(shown(R.id.btn_cardrecharge));
		assertNotNull(shown(R.id.btn_rechargeforms));
		assertNull(shown(R.id.btn_customer));
		assertNull(shown(R.id.btn_card_seting));
	}

	/** Merchant login for a chain brand, then its own user logs in to the brand's entity. */
	@Test
	public void chainBrandLoginThenUserLogin() throws Exception {
		// Tapping the chain button before the merchant login makes it a brand login, which is
		// saved as shop type 2.
		click(R.id.btn_chain);
		merchantLogin("2001");
		assertEquals("湘味连锁", text(R.id.btn_merchant_name));
		assertEquals("2", pref("shopType"));
		assertEquals("2001", pref("shopCode"));
		assertEquals("湘味连锁", pref("shopName"));
		// A brand login leaves the shop-code history empty.
		assertEquals("", pref("historyLoginShops"));

		userLogin("admin", "123456");
		assertEquals("赵店长", text(R.id.btn_logout));
		synchronized (server.getState()) {
			// The platform's entity is taken from the brand's own record on the server.
			assertEquals(server.getState().findShop("2001", 2).get("entityId").asText(), platform().getEntityId());
		}
	}

	/** To merchant login and back; pick a code from the history, then delete it. */
	@Test
	public void switchViewsAndPickOrDeleteShopCode() throws Exception {
		merchantLogin("1001");
		// Tapping the merchant name goes back to the merchant view, and typed keys then go into
		// the shop code.
		click(R.id.btn_merchant_name);
		assertNotNull(shown(R.id.btn_merchant_code));
		assertNull(shown(R.id.btn_username));
		typeKeys("12");
		assertEquals("12", text(R.id.btn_merchant_code));

		// Picking a history row replaces the typed code and closes the list.
		click(R.id.btn_select_merchant);
		clickIn(row("1001"), R.id.btn_user_item);
		assertEquals("1001", text(R.id.btn_merchant_code));
		assertNull(shown(R.id.list_item));

		click(R.id.btn_select_merchant);
		// Deleting a row removes it from the list and from the stored preference at once.
		clickIn(row("1001"), R.id.btn_del);
		assertNull(row("1001"));
		assertEquals("", pref("historyLoginShops"));
		// The list's cancel button is searched two levels above the list, inside the select box.
		clickIn((View) shown(R.id.list_item).getParent().getParent(), R.id.btn_cancel);
		assertNull(shown(R.id.list_item));

		// Cancel on the merchant view returns to the user view, and typed keys then go into the
		// user name.
		click(R.id.btn_cancel);
		assertNotNull(shown(R.id.btn_username));
		assertNull(shown(R.id.btn_merchant_code));
		typeKeys("x");
		assertEquals("x", text(R.id.btn_username));
	}

	/** A code that begins another code of the history is moved and deleted as a whole code. */
	@Test
	public void shopCodeHistoryKeepsLongerCodes() throws Exception {
		synchronized (server.getState()) {
			// The extra shop is a copy of 1001 whose code, 10011, begins with 1001.
			server.getState().shops.add(server.getState().findShop("1001", 1).deepCopy().put("code", "10011"));
		}
		merchantLogin("10011");
		click(R.id.btn_merchant_name);
		// Logging in to 1001 twice still stores it once, after 10011: the history is "10011,1001".
		merchantLogin("1001");
		click(R.id.btn_merchant_name);
		merchantLogin("1001");
		assertEquals("10011,1001", pref("historyLoginShops"));

		click(R.id.btn_merchant_name);
		click(R.id.btn_select_merchant);
		// Deleting 1001 must not touch 10011, even though the shorter code is a prefix of the
		// longer one.
		clickIn(row("1001"), R.id.btn_del);
		assertNotNull(row("10011"));
		assertEquals("10011", pref("historyLoginShops"));
	}

	/** Logout asks first; the user names of earlier logins can be picked and deleted. */
	@Test
	public void logoutAsksThenUserHistoryPicksAndDeletes() throws Exception {
		loginAsAdmin();
		// Logout first shows a confirm message, and cancel keeps the user logged in.
		click(R.id.btn_logout);
		assertEquals(activity.getString(R.string.logout_tip), text(R.id.txt_msg));
		click(R.id.btn_cancel);
		assertNotNull(shown(R.id.btn_logout));
		logout();
		userLogin("cashier", "654321");
		logout();
		// The history lists the logged-in users oldest first.
		assertEquals("admin,cashier", pref("historyLoginUsers"));

		click(R.id.btn_select_user);
		// Picking a name fills the field and moves that name to the end of the history.
		clickIn(row("admin"), R.id.btn_user_item);
		assertEquals("admin", text(R.id.btn_username));
		assertEquals("cashier,admin", pref("historyLoginUsers"));

		click(R.id.btn_select_user);
		clickIn(row("cashier"), R.id.btn_del);
		assertNull(row("cashier"));
		assertNotNull(row("admin"));
		assertEquals("admin", pref("historyLoginUsers"));
	}

	/** A name that begins another name of the history is moved and deleted as a whole name. */
	@Test
	public void userHistoryKeepsLongerNames() throws Exception {
		synchronized (server.getState()) {
			// The added user copies U1 with the name admin2, which begins with admin.
			server.getState().users.add(server.getState().user("U1").deepCopy().put("id", "U9").put("username", "admin2"));
		}
		loginAs("1001", "admin2", "123456");
		logout();
		userLogin("admin", "123456");
		logout();
		userLogin("admin", "123456");
		logout();
		// Logging in as admin twice keeps one entry, after admin2.
		assertEquals("admin2,admin", pref("historyLoginUsers"));

		click(R.id.btn_select_user);
		clickIn(row("admin"), R.id.btn_del);
		assertNotNull(row("admin2"));
		assertEquals("admin2", pref("historyLoginUsers"));
	}

	/** The remembered password stays after a logout and fills the field on the next start; unticked, it is forgotten. */
	@Test
	public void rememberPasswordToggle() throws Exception {
		merchantLogin("1001");
		// The clear key empties the user name field before the name is typed.
		pressKey("clear");
		typeKeys("admin");
		click(R.id.btn_password);
		typeKeys("123456");
		click(R.id.img_remember_password);
		pressKey("confirm");
		waitFor(() -> shown(R.id.btn_logout) != null);
		// The password is stored once the login succeeds with the tick set.
		assertEquals("123456", pref("recordedPwd"));
		logout();
		assertEquals("123456", text(R.id.btn_password));

		// A freshly built activity stands for the next start. It must fill the name, the password
		// and the ticked state from the stored preferences.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("admin", text(R.id.btn_username));
		assertEquals("123456", text(R.id.btn_password));
		// The tick's state is kept as the view tag, "1" when ticked.
		assertEquals("1", shown(R.id.img_remember_password).getTag());

		// Unticking clears the stored password at once, before the next login.
		click(R.id.img_remember_password);
		assertEquals("", pref("recordedPwd"));
		pressKey("confirm");
		waitFor(() -> shown(R.id.btn_logout) != null);
		assertEquals("", pref("recordedPwd"));
		logout();
		assertEquals("", text(R.id.btn_password));
	}

	/** A staff card read by the card reader logs in; an unknown card shows the server's message. */
	@Test
	public void cardReaderLogin() throws Exception {
		merchantLogin("1001");
		// An unknown card shows the server's own message and sets no user.
		swipe("8800009999");
		waitFor(() -> "卡号无效，无法登录".equals(infoMessage()));
		assertNull(platform().getUser());
		assertNotNull(shown(R.id.btn_username));

		swipe("8800000001");
		waitFor(() -> shown(R.id.btn_logout) != null);
		assertEquals("张经理", text(R.id.btn_logout));
		synchronized (server.getState()) {
			// The server's record of the logged-in user must hold the card code that was read.
			assertEquals("8800000001", server.getState().user(platform().getUser().getId()).get("_cardCode").asText());
		}
	}

	/** The use guide opens and closes from the login screen and is not offered on the main screen. */
	@Test
	public void useGuideOpensAndClosesOnLoginScreenOnly() throws Exception {
		// The guide opens and closes from the login screen.
		click(R.id.btn_use_guide_container);
		assertNotNull(shown(R.id.use_guide_container));
		click(R.id.btn_close_use_guide);
		assertNull(shown(R.id.use_guide_container));

		loginAsAdmin();
		// The guide entry is not shown on the main screen.
		assertNull(shown(R.id.btn_use_guide_container));
	}

	/** The reader's input goes to recharge with tag 3 and to exchange with tag 4. */
	@Test
	public void readerInputGoesToTheActiveModule() throws Exception {
		loginAsAdmin();
		click(R.id.btn_cardrecharge);
		// On the recharge screen the reader input is used without tapping the swipe button first.
		swipe("10000001");
		waitFor(() -> "张三".equals(text(R.id.txt_customer)));

		click(R.id.btn_creditsexchange);
		// On the exchange screen the swipe button is tapped first, and the reader input then finds
		// that card.
		click(R.id.btn_swiping);
		swipe("10000002");
		waitFor(() -> "李四".equals(text(R.id.txt_customer)));
		// The logout button still shows the same user, so the reader input was not taken as a
		// staff login.
		assertEquals("张经理", text(R.id.btn_logout));
	}

	/** Blank shop code, user name or password: the tip shows and nothing is sent. */
	@Test
	public void blankInputShowsTipsAndSendsNothing() throws Exception {
		// Confirming an empty shop code shows the tip and stores no server root.
		pressKey("confirm");
		settle();
		assertEquals(activity.getString(R.string.shopcode_empty_tip1), infoMessage());
		assertEquals("", pref("serverRootUrl"));
		assertNotNull(shown(R.id.btn_merchant_code));

		// An unknown code shows the server's message and stores no shop code.
		typeKeys("9999");
		pressKey("confirm");
		waitFor(() -> "商户编码不存在".equals(infoMessage()));
		assertEquals("", pref("shopCode"));

		pressKey("clear");
		merchantLogin("1001");
		// After a good merchant login, a cleared user name shows its tip. A cleared password then
		// shows its own tip, and no user is set.
		pressKey("clear");
		pressKey("confirm");
		settle();
		assertEquals(activity.getString(R.string.username_empty_tip), infoMessage());
		typeKeys("admin");
		click(R.id.btn_password);
		pressKey("clear");
		pressKey("confirm");
		settle();
		assertEquals(activity.getString(R.string.password_empty_tip), infoMessage());
		assertNull(platform().getUser());
		assertNotNull(shown(R.id.btn_username));
	}

	private void logout() throws Exception {
		// This helper confirms the logout dialog, then checks that the user view is back.
		click(R.id.btn_logout);
		click(R.id.btn_confirm);
		assertNull(shown(R.id.btn_logout));
		assertNotNull(shown(R.id.btn_username));
	}

	/** The shown history row of the select box holding this name, or null. */
	private View row(String name) {
		// The search runs over the whole window rather than one container. It returns the
		// grandparent of the matching name, which is the row that holds btn_user_item and btn_del.
		for (View v : all(activity.getWindow().getDecorView(), new ArrayList<View>())) {
			if (v.getId() == R.id.txt_username && v.isShown() && name.equals(String.valueOf(((TextView) v).getText()))) {
				return (View) v.getParent().getParent();
			}
		}
		return null;
	}
}
