/*
 * Drives the customer module through its screens and checks each result against the shared server
 * state. Tests log in, open the grid and pick a customer from the shown tiles. They act on the
 * card panels and dialogs of the detail, then compare both the views and the server records. Tests
 * that change the server before opening the module lock its state, because the server reads and
 * writes it on its own thread. Each call to the server is recorded, so a test can count the calls
 * made so far and assert that a blocked action sent none.
 */
package com.elnolin.eatery.carddesk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import carddesk.stub.server.StubState;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The customer grid, the detail with its card panels and their boxes. */
public class CustomerJobTest extends AppTestBase {

	/** Logs in as admin and opens the customer module; waits for the first customer's detail. */
	private void openCustomers() throws Exception {
		loginAsAdmin();
		click(R.id.btn_customer);
		// The detail opens on its own with the first tile's customer, so the wait ends only once
		// both the grid and that detail are loaded.
		waitFor(() -> !tileNames().isEmpty() && tileNames().get(0).equals(text(R.id.vipname)));
		settle();
	}

	/** The names on the shown customer tiles. */
	private List<String> tileNames() {
		return textsIn(R.id.customerContainer, R.id.customer_name);
	}

	/** Taps the customer tile with this name and waits for that customer's card panels. */
	private void selectCustomer(String name) throws Exception {
		// Only the tiles on the current page are searched, so a customer on another page raises
		// the AssertionError below.
		for (View v : shownAll(R.id.btn_customer_item)) {
			if (name.equals(((TextView) v.findViewById(R.id.customer_name)).getText().toString())) {
				v.performClick();
				// Waiting for at least one panel as well as the name keeps callers from reading
				// the previous customer's panels while the new ones load.
				waitFor(() -> name.equals(text(R.id.vipname)) && shownPanels().size() > 0);
				return;
			}
		}
		throw new AssertionError("no tile " + name);
	}

	/** The shown card panels of the detail view. */
	private List<View> shownPanels() {
		// Stays empty when the panel container is not shown, so size checks wait instead of
		// failing.
		List<View> out = new ArrayList<View>();
		ViewGroup container = shown(R.id.card_info_container);
		if (container != null) {
			for (int i = 0; i < container.getChildCount(); i++) {
				out.add(container.getChildAt(i));
			}
		}
		return out;
	}

	/** The panel of the card with this code, once the detail shows it. */
	private View panel(String code) throws Exception {
		// The lookup runs again after the wait because the condition's own result is not kept; it
		// can still be null if the panels reload in between.
		waitFor(() -> findPanel(code) != null);
		return findPanel(code);
	}

	private View findPanel(String code) {
		for (View p : shownPanels()) {
			// Panels are matched by the card code shown in the panel, not by any server id.
			if (code.equals(((TextView) p.findViewById(R.id.txt_vip_num)).getText().toString())) {
				return p;
			}
		}
		return null;
	}

	/** A text of the panel of this card, or null while it is not shown. */
	private String panelText(String code, int id) {
		View p = findPanel(code);
		return p == null ? null : ((TextView) p.findViewById(id)).getText().toString();
	}

	/** The number of calls the stand-in has received. */
	private int callCount() {
		// Locks the same monitor the tests use, so the count is read consistently while the server
		// thread may be adding calls.
		synchronized (server.getState()) {
			return server.getState().calls.size();
		}
	}

	/** Adds n older flows with this action for the card, copies of its opening flow. */
	private void addFlows(List<ObjectNode> flows, String cardId, int n, int action) {
		synchronized (server.getState()) {
			// The card must already have at least one flow in this list, otherwise get() throws
			// before anything is added.
			ObjectNode first = flows.stream().filter(f -> cardId.equals(f.path("cardId").asText())).findFirst().get();
			for (int i = 0; i < n; i++) {
				// Each copy gets a fresh id and small times (0, 1000, 2000 ms and so on), so the
				// copies sort among themselves by time. With n=11 and the one opening flow the
				// card has 12 rows, which is two pages at ten rows a page.
				flows.add(first.deepCopy().put("id", "OLD" + i).put("action", action).put("opTime", 1000L * i)
						.put("consumeDate", 1000L * i));
			}
		}
	}

	/** The grid shows 24 tiles a page, the counts and the page label; next shows the rest. */
	@Test
	public void browseGridWithPagingAndCounts() throws Exception {
		StubState s = server.getState();
		synchronized (s) {
			// Adds 27 copies of the first customer, named 顾客10 to 顾客36. With the 3 seeded
			// customers the total is 30, and the create time of now makes all 27 count as added
			// today.
			for (int i = 10; i < 37; i++) {
				ObjectNode c = s.customers.get(0).deepCopy();
				c.put("id", "N" + i).put("name", "顾客" + i).put("mobile", "139100000" + i)
						.put("_createTime", System.currentTimeMillis());
				s.customers.add(c);
			}
		}
		openCustomers();
		// 30 customers at 24 a page give a first page of 24 tiles and a second of 6, labelled 1/2
		// and 2/2. The previous button is hidden on the first page, and the next button on the
		// last.
		assertEquals(24, tileNames().size());
		// The copy added last is listed first, and the detail follows that first tile.
		assertEquals("顾客36", tileNames().get(0));
		assertEquals("顾客36", text(R.id.vipname));
		assertEquals("30人", text(R.id.txt_customer_num));
		waitFor(() -> "27人".equals(text(R.id.txt_today_add_num)));
		assertEquals("1/2", text(R.id.txt_page_info));
		assertNull(shown(R.id.btn_prev));

		click(R.id.btn_next);
		waitFor(() -> "2/2".equals(text(R.id.txt_page_info)));
		assertEquals(6, tileNames().size());
		// The seeded customers fall on the last page, behind the 24 newer copies.
		assertTrue(tileNames().contains("张三"));
		assertNull(shown(R.id.btn_next));
		click(R.id.btn_first);
		waitFor(() -> "1/2".equals(text(R.id.txt_page_info)));
		assertEquals(24, tileNames().size());
	}
	/** Search by mobile (the default), then by card number and by name through the type box. */
	@Test
	public void searchByMobileCardNumberAndName() throws Exception {
		openCustomers();
		type(R.id.input_keyword, "13800000002");
		click(R.id.btn_search);
		// Mobile is the default search field, so no type is picked before this search.
		waitFor(() -> tileNames().equals(List.of("李四")) && "李四".equals(text(R.id.vipname)));

		click(R.id.btn_customer_type);
		assertEquals("查询方式", text(R.id.txt_title));
		// The type box sets the search field, and its chosen label replaces the button text.
		clickRow("卡号");
		assertEquals("卡号", text(R.id.btn_customer_type));
		type(R.id.input_keyword, "10000004");
		click(R.id.btn_search);
		waitFor(() -> tileNames().equals(List.of("王五")));

		click(R.id.btn_customer_type);
		clickRow("姓名");
		type(R.id.input_keyword, "张");
		click(R.id.btn_search);
		waitFor(() -> tileNames().equals(List.of("张三")));
		// After a search, the total still counts all 3 seeded customers, not the single hit.
		assertEquals("3人", text(R.id.txt_customer_num));
	}

	/** A search from a later page of the grid shows its own first page. */
	@Test
	public void searchFromALaterPageStartsOnItsFirstPage() throws Exception {
		StubState s = server.getState();
		synchronized (s) {
			for (int i = 10; i < 37; i++) {
				// These copies carry no create time, and a name search for their common prefix
				// matches all 27 of them.
				s.customers.add(s.customers.get(0).deepCopy().put("id", "N" + i).put("name", "顾客" + i)
						.put("mobile", "139100000" + i));
			}
		}
		openCustomers();
		click(R.id.btn_next);
		waitFor(() -> "2/2".equals(text(R.id.txt_page_info)));
		click(R.id.btn_customer_type);
		clickRow("姓名");
		type(R.id.input_keyword, "顾客");
		click(R.id.btn_search);
		waitFor(() -> "顾客36".equals(text(R.id.vipname)));
		// The search starts again at page 1: 27 hits give 24 tiles and the label 1/2, even though
		// the grid was on page 2.
		assertEquals("1/2", text(R.id.txt_page_info));
		assertEquals(24, tileNames().size());
	}

	/** One panel per card with its figures; the extra block; the electronic-card info. */
	@Test
	public void detailShowsOnePanelPerCardAndTheElectronicCard() throws Exception {
		openCustomers();
		selectCustomer("王五");
		// 王五 holds two cards, so two panels are shown. The figures are read from the panel found
		// by card code, not by position.
		waitFor(() -> shownPanels().size() == 2);
		assertEquals("50.00", ((TextView) panel("10000004").findViewById(R.id.txt_vip_lastmoney)).getText().toString());
		assertEquals("100.00", ((TextView) panel("10000004").findViewById(R.id.txt_vip_credits)).getText().toString());
		assertNotNull(panel("10000003"));

		selectCustomer("张三");
		waitFor(() -> shownPanels().size() == 1);
		View p = panel("10000001");
		assertEquals("金卡", ((TextView) p.findViewById(R.id.btn_vip)).getText().toString());
		assertEquals("500.00", ((TextView) p.findViewById(R.id.txt_vip_lastmoney)).getText().toString());
		assertEquals("800.00", ((TextView) p.findViewById(R.id.txt_vip_credits)).getText().toString());
		assertEquals("男", text(R.id.vipsex));
		assertEquals("13800000001", text(R.id.vipphone));
		// The extra block stays hidden until the add button opens it, and only then is the email
		// shown.
		assertNull(shown(R.id.vip_add_email));
		click(R.id.Btn_vip_add);
		assertEquals("zhangsan@example.com", text(R.id.vip_add_email));

		// The card owner's name in brackets marks that the electronic-card view belongs to this
		// customer. The electronic-card info replaces the grid while open, and closing it brings
		// the grid back.
		waitFor(() -> "（张三）".equals(text(R.id.card_customer_name)));
		click(R.id.btn_vip_check_elecinfo);
		assertEquals("海淀区中关村大街1号", text(R.id.txt_elec_addr));
		assertEquals("13800000001", text(R.id.txt_elec_phone));
		assertNull(shown(R.id.customerContainer));
		click(R.id.btn_close);
		assertNotNull(shown(R.id.customerContainer));
		assertNull(shown(R.id.txt_elec_addr));
	}

	/** The detail on a shop with several member prices (type 7): a card without a mode shows none, not the last card's. */
	@Test
	public void cardWithoutModeShowsNoMemberPrice() throws Exception {
		synchronized (server.getState()) {
			StubState s = server.getState();
			// The shop's loginType is set to 7 and two kind cards get mode 5. Card CA1 loses its
			// kind card, so it has no mode to take a member price from.
			s.shops.get(0).put("loginType", 7);
			s.kindCard("K2").put("mode", 5);
			s.kindCard("K3").put("mode", 5);
			s.card("CA1").remove("kindCardId");
		}
		openCustomers();
		waitFor(() -> shownPanels().size() == 2);
		assertEquals("会员价一", panelText("10000004", R.id.txt_vip_preference));
		selectCustomer("张三");
		// Panels are filled one after another, so a value left over from 王五's card would show here
		// if the card without a mode reused it.
		assertEquals("无优惠", ((TextView) panel("10000001").findViewById(R.id.txt_vip_preference)).getText().toString());
	}

	/** Edit name, sex and birthday (picked on the date box); the detail and the stand-in follow. */
	@Test
	public void editCustomerWithBirthdayPicker() throws Exception {
		openCustomers();
		selectCustomer("张三");
		click(R.id.btn_update_customer);
		assertNull(shown(R.id.btn_remove));
		assertEquals("13800000001", text(R.id.txt_update_phone));
		assertEquals("张三", text(R.id.input_update_name));
		type(R.id.input_update_name, "张三丰");
		click(R.id.btn_female);
		// The year, month and day pickers are set directly, and confirm closes the date box and
		// writes the date in year/month/day form. After finish the server holds sex 2 for the
		// female button, and the birthday text begins with the month-name date.
		click(R.id.btn_birth);
		assertEquals("生日", text(R.id.txt_title));
		((NumberPicker) shown(R.id.year)).setValue(1991);
		((NumberPicker) shown(R.id.month)).setValue(3);
		((NumberPicker) shown(R.id.day)).setValue(4);
		click(R.id.btn_confirm);
		assertNull(shown(R.id.year));
		assertEquals("1991/03/04", text(R.id.txt_birth));
		click(R.id.btn_finish);
		waitFor(() -> "张三丰".equals(text(R.id.vipname)));
		assertEquals("女", text(R.id.vipsex));
		assertEquals("1991/03/04", text(R.id.vipbirth));
		assertTrue(tileNames().contains("张三丰"));
		synchronized (server.getState()) {
			ObjectNode c = server.getState().customer("C1");
			assertEquals("张三丰", c.get("name").asText());
			assertEquals(2, c.get("sex").asInt());
			assertTrue(c.get("birthday").asText().startsWith("Mar 4, 1991"));
		}
	}

	/** A birthday sent in 12-hour form with PM goes back with the same time when only the name is edited. */
	@Test
	public void editKeepsAnAfternoonBirthday() throws Exception {
		synchronized (server.getState()) {
			// The birthday is set in the same text form the server returns, with a 12-hour time
			// and PM, to check that an edit sends it back unchanged.
			server.getState().customer("C2").put("birthday", "Aug 8, 1988 1:30:00 PM");
		}
		openCustomers();
		selectCustomer("李四");
		click(R.id.btn_update_customer);
		type(R.id.input_update_name, "李四海");
		click(R.id.btn_finish);
		waitFor(() -> "李四海".equals(text(R.id.vipname)));
		synchronized (server.getState()) {
			assertEquals("Aug 8, 1988 1:30:00 PM", server.getState().customer("C2").get("birthday").asText());
		}
	}

	/** An edit of a customer without a birthday: the date box opened and cancelled leaves it unset. */
	@Test
	public void editWithoutPickingKeepsNoBirthday() throws Exception {
		openCustomers();
		selectCustomer("王五");
		click(R.id.btn_update_customer);
		click(R.id.btn_birth);
		// Cancelling the date box must leave the birthday unset. The server then has no birthday
		// value, either null or no field at all.
		top(R.id.btn_cancel).performClick();
		assertNull(shown(R.id.year));
		click(R.id.btn_finish);
		// The edit form closes once the save is done, and the detail then shows an empty birthday.
		waitFor(() -> shown(R.id.input_update_name) == null);
		assertEquals("", text(R.id.vipbirth));
		synchronized (server.getState()) {
			assertTrue(server.getState().customer("C3").path("birthday").isNull()
					|| server.getState().customer("C3").path("birthday").isMissingNode());
		}
	}

	/** Delete asks first; cancel keeps the customer, confirm removes it and reloads the grid. */
	@Test
	public void deleteCustomerAfterConfirm() throws Exception {
		openCustomers();
		selectCustomer("李四");
		click(R.id.btn_remove);
		// The first delete is cancelled to show that cancel only closes the box. The second is
		// confirmed, leaving 2 customers and no C2 on the server.
		assertEquals("确定删除该顾客？", text(R.id.txt_msg));
		click(R.id.btn_cancel);
		assertNull(shown(R.id.txt_msg));
		click(R.id.btn_remove);
		click(R.id.btn_confirm);
		waitFor(() -> "2人".equals(text(R.id.txt_customer_num)));
		assertFalse(tileNames().contains("李四"));
		synchronized (server.getState()) {
			assertNull(server.getState().customer("C2"));
		}
	}

	/** Stop a card after the confirm box; the panels reload without the stopped card. */
	@Test
	public void stopCardAfterConfirm() throws Exception {
		openCustomers();
		selectCustomer("王五");
		waitFor(() -> shownPanels().size() == 2);
		clickIn(panel("10000003"), R.id.btn_vip_stop);
		assertEquals("确定停用该卡？", text(R.id.txt_msg));
		click(R.id.btn_confirm);
		// Status 3 is set on the stopped card only, while the other card of the same customer
		// keeps status 1. The panels then reload with one fewer.
		waitFor(() -> card("CA3").get("status").asInt() == 3);
		assertEquals(1, card("CA4").get("status").asInt());
		waitFor(() -> shownPanels().size() == 1);
		assertNull(findPanel("10000003"));
		assertNotNull(findPanel("10000004"));
	}

	/** Resend the card password: a new password is made and sent in the SMS text. */
	@Test
	public void resendCardPasswordBySms() throws Exception {
		openCustomers();
		selectCustomer("张三");
		clickIn(panel("10000001"), R.id.btn_vip_sendmsg);
		assertEquals("13800000001", text(R.id.txt_mobile));
		waitFor(() -> "50条".equals(text(R.id.txt_message_num)));
		// The message box shows the password as stars. The real password is made on sending and is
		// only in the SMS on the server.
		assertEquals("您已成功办理金卡,初始密码***，下载会员卡包即可查看【蓝湾餐厅】", text(R.id.input_message_info));
		click(R.id.btn_confirm);
		waitFor(() -> "短信发送成功".equals(infoMessage()));
		assertNull(shown(R.id.input_message_info));
		synchronized (server.getState()) {
			StubState s = server.getState();
			assertEquals(1, s.smsOutbox.size());
			ObjectNode sms = s.smsOutbox.get(0);
			assertEquals("13800000001", sms.get("mobile").asText());
			assertEquals("C1", sms.get("customerId").asText());
			String text = sms.get("text").asText();
			// Takes the digits between the password label and the comma from the sent text. The
			// card's stored pwd must equal their md5, and the shop's SMS credits drop from 50 to
			// 49.
			String password = text.replaceAll(".*初始密码(\\d+)，.*", "$1");
			assertEquals("您已成功办理金卡,初始密码" + password + "，下载会员卡包即可查看【蓝湾餐厅】", text);
			assertEquals(md5(password), s.card("CA1").get("pwd").asText());
			assertEquals(49, (int) s.smsCredits.get("E1001"));
		}
	}

	/** Change the card password; a blank or mismatched entry shows its tip and sends nothing. */
	@Test
	public void changeCardPassword() throws Exception {
		openCustomers();
		selectCustomer("李四");
		String before = card("CA2").get("pwd").asText();
		clickIn(panel("10000002"), R.id.btn_vip_update_pword);
		// Settles before counting, so calls still in flight from opening the box are not counted
		// as sent by the checks below.
		settle();
		int calls = callCount();
		click(R.id.btn_sure);
		waitFor(() -> "请输入密码".equals(infoMessage()));
		type(R.id.txt_new_pword, "abc123");
		type(R.id.txt_new_pword_sure, "abc124");
		click(R.id.btn_sure);
		waitFor(() -> "两次输入的密码不一致".equals(infoMessage()));
		settle();
		// A blank entry and a mismatched pair must both be caught before any call, so the count
		// and the stored pwd stay the same.
		assertEquals(calls, callCount());
		assertEquals(before, card("CA2").get("pwd").asText());

		type(R.id.txt_new_pword_sure, "abc123");
		click(R.id.btn_sure);
		waitFor(() -> shown(R.id.txt_new_pword) == null);
		// The stored hash is of the upper-case form, so abc123 is saved as md5 of ABC123.
		assertEquals(md5("ABC123"), card("CA2").get("pwd").asText());
	}

	/** The money flow of a card, ten rows a page, then back to the grid. */
	@Test
	public void moneyFlowOfACardPaged() throws Exception {
		addFlows(server.getState().moneyFlows, "CA1", 11, 2);
		openCustomers();
		selectCustomer("张三");
		clickIn(panel("10000001"), R.id.btn_vip_chargeinfo);
		waitFor(() -> "1/2".equals(text(R.id.txt_page_info)));
		assertNull(shown(R.id.customerContainer));
		assertEquals(10, shownAll(R.id.btn_chargerecord).size());
		// The newest row comes first; the opening flow of this card shows as a recharge.
		assertEquals("充值", ((TextView) shownAll(R.id.txt_operateType).get(0)).getText().toString());
		click(R.id.btn_next);
		waitFor(() -> "2/2".equals(text(R.id.txt_page_info)));
		assertEquals(2, shownAll(R.id.btn_chargerecord).size());
		click(R.id.btn_close);
		assertNull(shown(R.id.charge_List));
		assertNotNull(shown(R.id.customerContainer));
	}

	/** The points flow of a card, ten rows a page. */
	@Test
	public void pointsFlowOfACardPaged() throws Exception {
		// Twelve copies plus the opening flow make 13 rows, so the last page holds 3. The last
		// button jumps straight there.
		addFlows(server.getState().degreeFlows, "CA1", 12, 1);
		openCustomers();
		selectCustomer("张三");
		clickIn(panel("10000001"), R.id.btn_credits);
		waitFor(() -> "1/2".equals(text(R.id.txt_page_info)));
		assertEquals(10, shownAll(R.id.btn_corerecord).size());
		click(R.id.btn_last);
		waitFor(() -> "2/2".equals(text(R.id.txt_page_info)));
		assertEquals(3, shownAll(R.id.btn_corerecord).size());
		click(R.id.btn_close);
		assertNull(shown(R.id.coreinfo_List));
		assertNotNull(shown(R.id.customerContainer));
	}

	/** Gift points on the keypad box, then reverse that gift after the confirm box. */
	@Test
	public void giftPointsThenReverseThem() throws Exception {
		openCustomers();
		selectCustomer("李四");
		clickIn(panel("10000002"), R.id.btn_credits);
		// 李四's card starts with one points row; the gift of 50 adds a second.
		waitFor(() -> shownAll(R.id.btn_corerecord).size() == 1);
		click(R.id.btn_giftscore);
		keypad("50");
		assertEquals("50", text(R.id.txt_giftscore));
		click(R.id.btn_confirm);
		waitFor(() -> shownAll(R.id.btn_corerecord).size() == 2);
		// The server degree becomes 80 after the gift, so it held 30 before. The panel shows the
		// new value once the detail reloads.
		assertEquals(80, card("CA2").get("degree").asInt());
		waitFor(() -> "80.00".equals(panelText("10000002", R.id.txt_vip_credits)));

		// The reversal button stays disabled until a row is picked.
		assertFalse(shown(R.id.btn_giftcoreredcharge).isClickable());
		View newest = shownAll(R.id.btn_corerecord).get(0);
		assertEquals("+50积分", ((TextView) newest.findViewById(R.id.txt_cores)).getText().toString());
		newest.performClick();
		assertTrue(shown(R.id.btn_giftcoreredcharge).isClickable());
		click(R.id.btn_giftcoreredcharge);
		assertEquals("确定冲红？", text(R.id.txt_msg));
		click(R.id.btn_confirm);
		// The reversal is a new row rather than a removed one, so the list grows to 3 and the
		// degree drops back by 50 to 30.
		waitFor(() -> shownAll(R.id.btn_corerecord).size() == 3);
		assertEquals(30, card("CA2").get("degree").asInt());
		waitFor(() -> "30.00".equals(panelText("10000002", R.id.txt_vip_credits)));
	}

	/** Reversal across pages: a gift picked on one page can't be reversed from the next, whose rows show other flows. */
	@Test
	public void pagingDropsThePickedGift() throws Exception {
		addFlows(server.getState().degreeFlows, "CA1", 12, 3);
		openCustomers();
		selectCustomer("张三");
		clickIn(panel("10000001"), R.id.btn_credits);
		waitFor(() -> "1/2".equals(text(R.id.txt_page_info)));
		// Row 1 on page 1 is one of the copies with action 3, and picking it enables the reversal
		// button.
		shownAll(R.id.btn_corerecord).get(1).performClick();
		assertTrue(shown(R.id.btn_giftcoreredcharge).isClickable());
		click(R.id.btn_next);
		waitFor(() -> "2/2".equals(text(R.id.txt_page_info)));
		// Paging clears the pick, so the button is disabled on a page where no row is chosen.
		assertFalse(shown(R.id.btn_giftcoreredcharge).isClickable());
	}

	/** Blank search and blank gift points show their tips and send nothing. */
	@Test
	public void blankInputsShowTipsAndSendNothing() throws Exception {
		openCustomers();
		type(R.id.input_keyword, "13800000002");
		click(R.id.btn_search);
		waitFor(() -> tileNames().equals(List.of("李四")));
		settle();
		int calls = callCount();
		// A keyword of only spaces counts as blank: the tip shows, no call is made and the last
		// result stays.
		type(R.id.input_keyword, "  ");
		click(R.id.btn_search);
		waitFor(() -> "请输入查询条件".equals(infoMessage()));
		settle();
		assertEquals(calls, callCount());
		assertEquals(List.of("李四"), tileNames());

		clickIn(panel("10000002"), R.id.btn_credits);
		waitFor(() -> shownAll(R.id.btn_corerecord).size() == 1);
		click(R.id.btn_giftscore);
		settle();
		calls = callCount();
		// Confirming the gift box with no points entered shows the tip, sends nothing and leaves
		// the box open.
		click(R.id.btn_confirm);
		waitFor(() -> "请输入赠送积分".equals(infoMessage()));
		settle();
		assertEquals(calls, callCount());
		assertNotNull(shown(R.id.txt_giftscore));
	}
	/** Back from another module, the grid and the detail show, not the views left open. */
	@Test
	public void returningToTheModuleShowsGridAndDetail() throws Exception {
		openCustomers();
		selectCustomer("张三");
		clickIn(panel("10000001"), R.id.btn_vip_chargeinfo);
		waitFor(() -> shownAll(R.id.btn_chargerecord).size() == 1);
		// The edit form and the money flow are left open on purpose before switching to the
		// recharge module and back.
		click(R.id.btn_update_customer);
		click(R.id.btn_cardrecharge);
		click(R.id.btn_customer);
		// Coming back reloads the grid, and its first customer, 王五, is shown in the detail. The
		// shown remove button means the edit form is closed.
		waitFor(() -> "王五".equals(text(R.id.vipname)));
		assertNotNull(shown(R.id.customerContainer));
		assertNotNull(shown(R.id.btn_remove));
		assertNull(shown(R.id.charge_List));
		assertNull(shown(R.id.input_update_name));
	}
}
