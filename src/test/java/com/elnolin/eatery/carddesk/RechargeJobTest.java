/*
 * Drives the recharge module through the UI against the test server. Each test logs in and opens
 * the module, finds a card by typing or reader input, and can work out the gift money, pick a
 * payment type and a salesperson, and charge. The checks cover the stored card balance and points,
 * the stored money flows, the printed receipt intent and the paged history on screen. Flows are
 * read through storedFlows, which copies them while holding the state's monitor.
 */
package com.elnolin.eatery.carddesk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.elnolin.eatery.card.IPrintConstants;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Recharge: find the card, gift money, payment type, salesperson, charge, receipt and history. */
public class RechargeJobTest extends AppTestBase {

	private void openRecharge() throws Exception {
		loginAsAdmin();
		click(R.id.btn_cardrecharge);
	}

	/** Types a card number or mobile into the search field and searches. */
	private void search(String keyword) throws Exception {
		type(R.id.input_card, keyword);
		click(R.id.btn_search);
	}

	/** The amount column of the shown history rows. */
	private List<String> historyRows() {
		return textsIn(R.id.data_container, R.id.txt_recharge_money);
	}

	/** Copies of the stand-in's money flows of one card, oldest first. */
	private List<ObjectNode> storedFlows(String cardId) {
		// Deep copies are made while holding the monitor, so the returned nodes do not change with
		// later server updates.
		List<ObjectNode> flows = new ArrayList<ObjectNode>();
		synchronized (server.getState()) {
			for (ObjectNode f : server.getState().moneyFlows) {
				if (cardId.equals(f.path("cardId").asText())) {
					flows.add(f.deepCopy());
				}
			}
		}
		return flows;
	}

	/** The card found by typing: a mobile with two cards opens the choice; the chosen card fills the form. */
	@Test
	public void typedMobileWithTwoCardsOffersChoice() throws Exception {
		openRecharge();
		search("13800000003");
		waitFor(() -> textsIn(R.id.card_item_list, R.id.txt_kind_name).size() == 2);
		// Both rows show the same owner and mobile, so the cards differ only by kind.
		assertEquals(Arrays.asList("王五(13800000003)", "王五(13800000003)"), textsIn(R.id.card_item_list, R.id.txt_name));
		clickRow("银卡");
		assertNull(shown(R.id.card_item_list));
		assertEquals("王五", text(R.id.txt_customer));
		assertEquals("银卡", text(R.id.txt_cardtype));
		assertEquals("10000004", text(R.id.txt_cardnum));
		assertEquals("50.00", text(R.id.txt_residual_money));
		assertEquals("100.00", text(R.id.txt_residual_points));
		// The chosen card's history loads after the fields and holds one charge.
		waitFor(() -> historyRows().size() == 1);
		assertEquals("￥50.00", historyRows().get(0));
	}

	/** Gift money, bank card, a salesperson, charge; the history shows it. */
	@Test
	public void chargeWithGiftPaymentAndSellerShowsInHistory() throws Exception {
		openRecharge();
		search("10000001");
		waitFor(() -> "张三".equals(text(R.id.txt_customer)));
		waitFor(() -> historyRows().size() == 1);

		// The amount must be typed before btn_select asks for the gift money, which is 20 for 100.
		type(R.id.input_total_money, "100");
		click(R.id.btn_select);
		waitFor(() -> "20.00".equals(text(R.id.txt_giftmoney)));

		click(R.id.btn_payment);
		clickRow("银行卡");
		assertEquals("银行卡", text(R.id.btn_payment));

		click(R.id.btn_sellman);
		waitFor(() -> textsIn(R.id.item_list_container, R.id.txt_name).contains("王销售"));
		clickRow("王销售");
		assertEquals("王销售", text(R.id.btn_sellman));
		type(R.id.input_gift_points, "10");

		click(R.id.btn_recharge);
		waitFor(() -> "充值成功".equals(infoMessage()));
		// The balance goes from 500 to 500 + 100 + 20 = 620.
		assertEquals(620.0, card("CA1").get("balance").asDouble(), 0);
		// Flows are oldest first, so index 1 is the new charge: paid 100, fee 120 including the
		// gift. Its payMode, seller and operator come from the choices made on the form. The typed
		// 10 gift points raise the card from 800 to 810.
		ObjectNode flow = storedFlows("CA1").get(1);
		assertEquals(100.0, flow.get("pay").asDouble(), 0);
		assertEquals(120.0, flow.get("fee").asDouble(), 0);
		assertEquals(2, flow.get("payMode").asInt());
		assertEquals("U3", flow.get("sellerId").asText());
		assertEquals("U1", flow.get("operatorId").asText());
		assertEquals(810.0, card("CA1").get("degree").asDouble(), 0);

		// The form is ready for the next card; the history of the charged card is on screen.
		assertEquals("", text(R.id.txt_customer));
		waitFor(() -> historyRows().size() == 2);
		// History rows are newest first, so the new charge is at the top and shows its gift.
		assertEquals("￥100.00(送20.00)", historyRows().get(0));
		assertEquals("王销售", textsIn(R.id.data_container, R.id.txt_sellman).get(0));
		assertEquals("银行卡", textsIn(R.id.data_container, R.id.txt_pay_methods).get(0));
		assertEquals("张经理", textsIn(R.id.data_container, R.id.txt_oper_man).get(0));
	}

	/** The card found by the card reader (tag 3), then charged: the receipt goes to the USB printer. */
	@Test
	public void swipedCardChargedWithReceipt() throws Exception {
		openRecharge();
		click(R.id.btn_swiping);
		// The swipe button's label changes to the swipe prompt.
		assertEquals("请刷卡", text(R.id.btn_swiping));
		swipe("0012345679");
		waitFor(() -> "李四".equals(text(R.id.txt_customer)));
		assertEquals("卡号：0012345679", text(R.id.txt_cardcode));
		// The typed search field is hidden while a card read by the reader is shown.
		assertNull(shown(R.id.input_card));

		type(R.id.input_total_money, "200");
		click(R.id.btn_select);
		waitFor(() -> "20.00".equals(text(R.id.txt_giftmoney)));
		click(R.id.btn_print_document);
		click(R.id.btn_recharge);
		waitFor(() -> "充值成功".equals(infoMessage()));
		// The balance goes from 120 to 120 + 200 + 20 = 340.
		assertEquals(340.0, card("CA2").get("balance").asDouble(), 0);

		Intent print = lastPrint();
		assertNotNull(print);
		// The print intent carries data type 3. The receipt holds the card number and the new
		// balance.
		assertEquals(3, print.getIntExtra(IPrintConstants.DATA_TYPE, 0));
		String receipt = lastReceipt();
		assertTrue(receipt, receipt.contains("10000002"));
		assertTrue(receipt, receipt.contains("340"));
		// After the charge the reader is ready for the next card.
		assertNotNull(shown(R.id.input_card));
	}

	/** History paging: twelve charges of one card fill two pages of eleven. */
	@Test
	public void historyIsPaged() throws Exception {
		synchronized (server.getState()) {
			// Eleven copies of the first flow are added, each a minute later and paying i.
			// Together with the original they make twelve flows, which at eleven per page gives
			// two pages.
			ObjectNode first = server.getState().moneyFlows.get(0);
			for (int i = 1; i <= 11; i++) {
				ObjectNode copy = first.deepCopy();
				copy.put("id", "MFX" + i).put("opTime", first.get("opTime").asLong() + i * 60000L).put("pay", i).put("fee", i);
				server.getState().moneyFlows.add(copy);
			}
		}
		openRecharge();
		search("10000001");
		waitFor(() -> historyRows().size() == 11);
		assertEquals("1/2", text(R.id.txt_page_info));
		// The newest copy, paying 11, comes first, and the first page has no previous button.
		assertEquals("￥11.00", historyRows().get(0));
		assertNull(shownIn(R.id.data_container, R.id.btn_prev));

		click(R.id.btn_next);
		waitFor(() -> historyRows().size() == 1);
		assertEquals("2/2", text(R.id.txt_page_info));
		// The last page holds the original flow, with no next button but with a first-page button.
		assertEquals("￥500.00", historyRows().get(0));
		assertNull(shownIn(R.id.data_container, R.id.btn_next));
		assertNotNull(shownIn(R.id.data_container, R.id.btn_first));
	}

	/** Refusals: blank search, Enter with no card, blank money, no gift worked out, a charge the server refuses; nothing is charged. */
	@Test
	public void blankInputsShowTipsAndChargeNothing() throws Exception {
		openRecharge();
		// A blank search shows the tip.
		search("");
		waitFor(() -> "请输入卡号或手机号".equals(infoMessage()));

		type(R.id.input_total_money, "100");
		View money = shownIn(R.id.oper_container, R.id.input_total_money);
		// Enter in the money field with no card chosen shows the card tip.
		money.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitFor(() -> "请先选择会员卡".equals(infoMessage()));

		type(R.id.input_total_money, "");
		search("10000002");
		waitFor(() -> "李四".equals(text(R.id.txt_customer)));
		click(R.id.btn_recharge);
		// With a card but a blank amount, the charge is refused. A typed amount whose gift money
		// was never worked out is refused as well.
		waitFor(() -> "请输入金额".equals(infoMessage()));
		type(R.id.input_total_money, "100");
		click(R.id.btn_recharge);
		waitFor(() -> "请先获取赠送金额".equals(infoMessage()));
		type(R.id.input_total_money, "");
		click(R.id.btn_select);
		waitFor(() -> "请输入金额".equals(infoMessage()));
		// The gift field stays blank after the blank-amount refusal.
		settle();
		assertEquals("", text(R.id.txt_giftmoney));
		type(R.id.input_total_money, "0");
		click(R.id.btn_select);
		// An amount of 0 yields a gift of 0.00, and the charge is then refused with the amount
		// tip.
		waitFor(() -> "0.00".equals(text(R.id.txt_giftmoney)));
		click(R.id.btn_recharge);
		waitFor(() -> "请输入充值金额".equals(infoMessage()));
		// Only the original flow remains and the balance is still 120, so none of the refusals
		// charged anything.
		assertEquals(1, storedFlows("CA2").size());
		assertEquals(120.0, card("CA2").get("balance").asDouble(), 0);
	}
}
