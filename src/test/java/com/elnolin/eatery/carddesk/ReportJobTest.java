package com.elnolin.eatery.carddesk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;

import org.junit.Test;

/** The daily report: today's totals by payment type and today's flows, from charges made in the test. */
public class ReportJobTest extends AppTestBase {

	/** Charges made today in the stand-in. */
	private int todayCharges() {
		// Start of today in the JVM's default zone, as epoch milliseconds; a flow counts when its
		// opTime is at or after this.
		long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
		int n = 0;
		// Holds the state's lock while walking moneyFlows, the same lock taken when a test adds
		// flows to that list directly.
		synchronized (server.getState()) {
			for (ObjectNode f : server.getState().moneyFlows) {
				// Only flows with action 1 count; the backend's reversal flows, which it writes
				// with action 3, are left out.
				n += f.get("action").asInt() == 1 && f.get("opTime").asLong() >= today ? 1 : 0;
			}
		}
		return n;
	}

	/** Charges a card on the recharge screen: search, money, gift, payment type (null = cash), charge. */
	private void charge(String cardCode, String money, String payment) throws Exception {
		// Taken before any click so the final wait can tell when exactly one new flow has been
		// stored.
		int before = todayCharges();
		type(R.id.input_card, cardCode);
		click(R.id.btn_search);
		// Waits until the searched card is shown, so the money goes to this card and not to one
		// still on screen.
		waitFor(() -> cardCode.equals(text(R.id.txt_cardnum)));
		type(R.id.input_total_money, money);
		click(R.id.btn_select);
		// Waits for the gift to be worked out for the typed amount before the payment type is
		// chosen and the card is charged.
		waitFor(() -> !text(R.id.txt_giftmoney).isEmpty());
		// With no payment given the type is left as the screen's default, which the totals test
		// then finds under cash.
		if (payment != null) {
			click(R.id.btn_payment);
			clickRow(payment);
		}
		click(R.id.btn_recharge);
		// The cleared card number matters when the same card is charged twice in a row: without
		// it, the next search wait would already be met by the old number.
		waitFor(() -> todayCharges() == before + 1 && "".equals(text(R.id.txt_cardnum)));
	}

	/**
	 * Reads a view from forms_data_container, which the tests read for both the day's totals and
	 * the flow rows.
	 */
	private String total(int id) {
		return textIn(R.id.forms_data_container, id);
	}

	/**
	 * Reads a view from the detail pane of the selected flow.
	 */
	private String detail(int id) {
		return textIn(R.id.forms_oper_container, id);
	}

	/** Three charges by cash, bank card and third party give the day's totals per type. */
	@Test
	public void todayTotalsByPaymentType() throws Exception {
		loginAsAdmin();
		click(R.id.btn_cardrecharge);
		charge("10000001", "100", null);
		charge("10000002", "200", "银行卡");
		charge("10000004", "50", "第三方支付");

		click(R.id.btn_rechargeforms);
		// Waiting on the total keeps the reads below from running before the report has loaded;
		// 350.00 = 100 + 200 + 50.
		waitFor(() -> "350.00".equals(total(R.id.txt_total)));
		assertEquals("40.00", total(R.id.txt_gift));
		// The recharge figure is the total plus the gift: 350.00 + 40.00 = 390.00.
		assertEquals("390.00", total(R.id.txt_recharge));
		assertEquals("100.00", total(R.id.txt_money_cash));
		assertEquals("200.00", total(R.id.txt_money_card));
		assertEquals("50.00", total(R.id.txt_money_thethree));
		// No charge used these two types, so both must show zero.
		assertEquals("0.00", total(R.id.txt_money_send));
		assertEquals("0.00", total(R.id.txt_other));
		// Confirms the UI made exactly three flows, none doubled by a repeated tap.
		assertEquals(3, todayCharges());
	}

	/** Nine charges fill two pages of eight; the newest is detailed first, a tapped row next. */
	@Test
	public void todayFlowsPagedWithDetail() throws Exception {
		loginAsAdmin();
		click(R.id.btn_cardrecharge);
		charge("10000001", "100", null);
		// Eight charges of 10 through 80 on one card, after the first cash charge, make nine flows
		// today, one more than a page of eight holds.
		for (int i = 1; i <= 8; i++) {
			charge("10000002", String.valueOf(i * 10), "银行卡");
		}

		click(R.id.btn_rechargeforms);
		// A full first page of eight rows; newest first, so its first row is the last charge, 80.
		waitFor(() -> textsIn(R.id.forms_data_container, R.id.txt_total_money).size() == 8);
		assertEquals("1/2", text(R.id.txt_page_info));
		assertEquals("￥80.00", textsIn(R.id.forms_data_container, R.id.txt_total_money).get(0));
		assertEquals("李四", detail(R.id.txt_customer));
		assertEquals("80.00", detail(R.id.txt_total));
		assertEquals("银行卡", detail(R.id.txt_pay_mode));
		// Residual is the card balance after that flow: 480.00 after the 80 charge and 180.00
		// after the 30 charge differ by 300, the sum of the charges of 40 to 80 made between them.
		assertEquals("480.00", detail(R.id.txt_residual_money));
		assertEquals("张经理", detail(R.id.txt_oper_person));

		// Tapping a row moves the detail pane to that flow.
		clickRow("￥30.00");
		assertEquals("30.00", detail(R.id.txt_total));
		assertEquals("180.00", detail(R.id.txt_residual_money));

		click(R.id.btn_next);
		waitFor(() -> "2/2".equals(text(R.id.txt_page_info)));
		// Page two holds only the ninth and oldest flow, the first cash charge of 100; its
		// recharge 120.00 is that pay plus the 20.00 gift checked below.
		assertEquals(Arrays.asList("￥100.00"), textsIn(R.id.forms_data_container, R.id.txt_total_money));
		assertEquals(Arrays.asList("￥120.00"), textsIn(R.id.forms_data_container, R.id.txt_recharge_money));
		// The last page shows no next button, while prev stays shown.
		assertNull(shownIn(R.id.forms_data_container, R.id.btn_next));
		clickRow("￥100.00");
		assertEquals("张三", detail(R.id.txt_customer));
		assertEquals("10000001", detail(R.id.txt_vip_card));
		assertEquals("13800000001", detail(R.id.txt_mobile_num));
		assertEquals("20.00", detail(R.id.txt_gift_money));
		assertEquals("620.00", detail(R.id.txt_residual_money));
		assertEquals("现金", detail(R.id.txt_pay_mode));
		assertNotNull(shownIn(R.id.forms_data_container, R.id.btn_prev));
	}

	/** A page that fails to come leaves the page number; the next tap goes to the page after the shown one. */
	@Test
	public void failedPageKeepsThePageNumber() throws Exception {
		loginAsAdmin();
		click(R.id.btn_cardrecharge);
		charge("10000001", "100", null);
		synchronized (server.getState()) {
			// The copies are deep, so setting a new id leaves the original flow untouched; they
			// keep its action and opTime, so all seventeen count as today's charges.
			ObjectNode flow = server.getState().moneyFlows.get(server.getState().moneyFlows.size() - 1);
			for (int i = 1; i <= 16; i++) {
				server.getState().moneyFlows.add(flow.deepCopy().put("id", "MFX" + i));
			}
		}
		click(R.id.btn_rechargeforms);
		// 17 flows at 8 per page give 3 pages of 8, 8 and 1.
		waitFor(() -> "1/3".equals(text(R.id.txt_page_info)));
		// The failing page request and the checks on the page number are left to
		// failedNextPageKeepsThePage.
		failedNextPageKeepsThePage();
	}

	/** A day without charges: the no-records tip, zero totals, no rows and an empty detail pane. */
	@Test
	public void dayWithoutChargesShowsNoRecords() throws Exception {
		// A cashier account instead of the admin; no charge is made before the report opens, and
		// the last check confirms the backend holds none for today.
		loginAs("1001", "cashier", "654321");
		click(R.id.btn_rechargeforms);
		waitFor(() -> "没有记录".equals(infoMessage()));
		assertEquals("0.00", total(R.id.txt_total));
		assertEquals("0.00", total(R.id.txt_money_cash));
		assertEquals(0, textsIn(R.id.forms_data_container, R.id.txt_total_money).size());
		// With no row to select, the detail pane stays empty.
		assertEquals("", detail(R.id.txt_customer));
		assertEquals(0, todayCharges());
	}
}
