/*
 * Drives the customer module against the stub server: top-ups and their reversal, issuing new
 * cards, binding pre-made cards, and buying SMS credits. Each test logs in as admin, lands on the
 * customer module, and opens records, the publish view or the physical-card view. Boxes stack over
 * the screens, so clicks go through tap and reads through message, which both use the topmost
 * view. Results are checked twice: on screen, and in the server's cards, money flows, customers,
 * SMS outbox and credits, read under the state's lock. Seeded card CA1 of mobile 13800000001
 * starts at balance 500 and has one opening top-up.
 */
package com.elnolin.eatery.carddesk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CustomerCardJobTest extends AppTestBase {

	/** Top up with the gift lookup, a payment type, a new seller made in the manage view, and a receipt. */
	@Test
	public void topUpWithGiftPaymentNewSellerAndReceipt() throws Exception {
		openRecords("13800000001", "10000001");
		tap(R.id.btn_charge);
		keypad("100");
		tap(R.id.btn_sure);
		// The gift lookup answers with 20.00 for 100 paid, so the top-up below credits 120.
		waitFor(() -> "20.00".equals(text(R.id.txt_giftmoney)));
		tap(R.id.btn_payment);
		clickRow("银行卡");
		assertEquals("银行卡", text(R.id.txt_payment));

		// 李收银 is not a card seller until the manage view marks it.
		tap(R.id.btn_sellman);
		waitFor(() -> row("张经理") != null);
		// Before the manage view marks U2 as a card seller, the seller list does not offer it.
		assertNull(row("李收银"));
		tap(R.id.btn_sellman_manager);
		waitFor(() -> row("李收银") != null);
		clickRow("李收银");
		tap(R.id.btn_confirm);
		// Saving in the manage view brings back the seller list, which now has the row. Waiting
		// for the manage button as well ensures the chooser, and not the manage list, is on top.
		waitFor(() -> row("李收银") != null && top(R.id.btn_sellman_manager) != null);
		synchronized (server.getState()) {
			assertEquals(1, server.getState().user("U2").get("isCardSeller").asInt());
		}
		clickRow("李收银");
		assertEquals("李收银", text(R.id.txt_sellman));

		tap(R.id.btn_print);
		tap(R.id.btn_confirm);
		// 500 + 100 paid + 20 gift = 620, shown both in the record header and in the customer's
		// card summary.
		waitFor(() -> "￥620.00".equals(text(R.id.txt_lastMoney)) && "620.00".equals(text(R.id.txt_vip_lastmoney)));
		synchronized (server.getState()) {
			assertEquals(620.0, server.getState().card("CA1").get("balance").asDouble(), 0.001);
			ObjectNode flow = newestFlow("CA1");
			assertEquals(100.0, flow.get("pay").asDouble(), 0.001);
			assertEquals(120.0, flow.get("fee").asDouble(), 0.001);
			// payMode 2 is 银行卡. Seller U2 was picked in the chooser, and operator U1 is the
			// logged-in admin.
			assertEquals(2, flow.get("payMode").asInt());
			assertEquals("U2", flow.get("sellerId").asText());
			assertEquals("U1", flow.get("operatorId").asText());
		}
		assertTrue(lastReceipt().contains("10000001"));
	}

	/** Reverse the opening top-up; the reversed row can then be neither reversed nor printed again. */
	@Test
	public void reverseTopUp() throws Exception {
		openRecords("13800000001", "10000001");
		// The reverse button stays unclickable until a row is picked, so no request goes out
		// without a top-up chosen.
		assertFalse(top(R.id.btn_redcharge).isClickable());
		chargeRow(0).performClick();
		assertTrue(top(R.id.btn_redcharge).isClickable());
		tap(R.id.btn_redcharge);
		assertEquals("确定冲红？", message());
		tap(R.id.btn_confirm);
		// The reversal is listed as a new row at index 0, and the reversed top-up moves to index 1
		// marked (已冲红).
		waitFor(() -> "冲红".equals(rowText(0, R.id.txt_operateType)));
		assertEquals("￥500.00(已冲红)", rowText(1, R.id.txt_chargeMoney));
		synchronized (server.getState()) {
			// Reversing the 500 opening top-up takes the balance from 500 to 0, and the first
			// money flow is marked isChanged 1.
			assertEquals(0.0, server.getState().card("CA1").get("balance").asDouble(), 0.001);
			assertEquals(1, server.getState().moneyFlows.get(0).get("isChanged").asInt());
		}
		chargeRow(1).performClick();
		// A reversed row cannot be reversed or printed again.
		assertFalse(top(R.id.btn_redcharge).isClickable());
		assertFalse(top(R.id.btn_print).isClickable());
	}

	/** Reversal across pages: a top-up picked on one page can be neither reversed nor printed from the next. */
	@Test
	public void pagingDropsThePickedTopUp() throws Exception {
		synchronized (server.getState()) {
			ObjectNode first = newestFlow("CA1");
			for (int i = 0; i < 11; i++) {
				// Eleven older copies, at times 0 to 10000 ms, push the flows onto a second page,
				// which the 2/2 wait below depends on.
				server.getState().moneyFlows.add(first.deepCopy().put("id", "OLD" + i).put("opTime", 1000L * i).put("consumeDate", 1000L * i));
			}
		}
		openRecords("13800000001", "10000001");
		chargeRow(0).performClick();
		assertTrue(top(R.id.btn_redcharge).isClickable());
		tap(R.id.btn_next);
		waitFor(() -> "2/2".equals(text(R.id.txt_page_info)));
		// Moving to page 2 clears the pick, so neither action applies to a row that is no longer
		// shown.
		assertFalse(top(R.id.btn_redcharge).isClickable());
		assertFalse(top(R.id.btn_print).isClickable());
	}

	/** Reprint the receipt of a top-up row. */
	@Test
	public void reprintTopUpReceipt() throws Exception {
		openRecords("13800000002", "10000002");
		chargeRow(0).performClick();
		tap(R.id.btn_print);
		waitFor(() -> lastReceipt().contains("10000002"));
		assertTrue(lastReceipt().contains("银卡"));
		// 120 is that card's top-up fee, printed on the reprint along with the card code and kind.
		assertTrue(lastReceipt().contains("120"));
	}

	/**
	 * Top-up rules: a blank amount and a missing gift lookup show their tips and send nothing; the box
	 * opened again is back on cash, and cash is what it sends.
	 */
	@Test
	public void topUpChecksItsInput() throws Exception {
		openRecords("13800000001", "10000001");
		tap(R.id.btn_charge);
		tap(R.id.btn_sure);
		// A blank amount gives the same tip from both sure and confirm.
		assertEquals("请输入实收金额", message());
		tap(R.id.btn_confirm);
		assertEquals("请输入实收金额", message());
		keypad("100");
		tap(R.id.btn_confirm);
		assertEquals("请先获取赠送金额", message());
		assertNotNull(top(R.id.txt_totalmoney));
		settle();
		// After settle, no gift lookup or charge has reached the server: both refusals are decided
		// in the app.
		assertFalse(called("getGift"));
		assertFalse(called("cardCharge"));

		tap(R.id.btn_payment);
		clickRow("银行卡");
		tap(R.id.btn_cancel);
		tap(R.id.btn_charge);
		// Reopening the box resets the payment to 现金 even though 银行卡 was picked before cancel, so
		// cash, payMode 1, is sent.
		assertEquals("现金", text(R.id.txt_payment));
		keypad("100");
		tap(R.id.btn_sure);
		waitFor(() -> "20.00".equals(text(R.id.txt_giftmoney)));
		tap(R.id.btn_confirm);
		waitFor(() -> called("cardCharge") && "620.00".equals(text(R.id.txt_vip_lastmoney)));
		synchronized (server.getState()) {
			assertEquals(1, newestFlow("CA1").get("payMode").asInt());
		}
	}

	/** A top-up refused by the server (nothing paid): its reason shows and the balance stays. */
	@Test
	public void refusedTopUpShowsTheReason() throws Exception {
		openRecords("13800000001", "10000001");
		tap(R.id.btn_charge);
		keypad("0");
		tap(R.id.btn_sure);
		waitFor(() -> "0.00".equals(text(R.id.txt_giftmoney)));
		tap(R.id.btn_confirm);
		// With 0 paid the server refuses the charge, and its reason is shown in the message box;
		// the balance stays 500.
		waitFor(() -> "请输入充值金额".equals(message()));
		assertEquals(500.0, card("CA1").get("balance").asDouble(), 0.001);
	}

	/**
	 * A new card for a new mobile: kind, customer info, opening charge with gift, payment and
	 * seller, inner id from the reader, SMS with the stand-in's password, confirm and receipt.
	 */
	@Test
	public void issueNewCard() throws Exception {
		openPublish("13900000009");
		assertEquals("否", text(R.id.txt_use_cardapp));
		// An unknown mobile shows no card app and 无 for its cards; a known one shows a count such
		// as 1张.
		assertEquals("无", text(R.id.txt_card_num));
		tap(R.id.btn_select_kind_card);
		waitFor(() -> row("金卡") != null);
		assertNotNull(row("银卡"));
		clickRow("金卡");
		assertEquals("金卡", text(R.id.txt_kind_card));

		tap(R.id.btn_customer_info);
		((TextView) top(R.id.input_update_name)).setText("赵新");
		tap(R.id.btn_female);
		tap(R.id.btn_extra_info);
		tap(R.id.btn_charge_switch);
		tap(R.id.btn_receive_money);
		keypad("100");
		tap(R.id.btn_sure);
		waitFor(() -> "20.00".equals(text(R.id.txt_give_money)));
		// The gift lookup sets 20.00 and the amount button now shows the paid 100.00.
		assertEquals("100.00", text(R.id.btn_receive_money));
		tap(R.id.btn_payment_type);
		clickRow("第三方支付");
		tap(R.id.btn_sellman);
		waitFor(() -> row("王销售") != null);
		clickRow("王销售");

		tap(R.id.btn_switch);
		// The inner-id field shows the configured length, 10, and the swipe below has exactly ten
		// digits.
		waitFor(() -> "10".equals(text(R.id.inside_idnum)));
		swipe("0077770001");
		assertEquals("0077770001", text(R.id.input_card_idcode));
		((TextView) top(R.id.input_card_code)).setText("70000001");
		tap(R.id.btn_print);

		tap(R.id.btn_confirm);
		// The SMS preview hides the password as ***; the real six digits are known only from the
		// server's outbox.
		assertEquals("您已成功办理金卡,初始密码***，下载会员卡包即可查看【蓝湾餐厅】", text(R.id.txt_message_info));
		// 50条 is the entity's SMS credit; sending the SMS below leaves 49.
		assertEquals("50条", ((TextView) top(R.id.txt_message_num)).getText().toString());
		tap(R.id.btn_sure_publish);
		waitFor(() -> "赵新".equals(text(R.id.vipname)) && "70000001".equals(text(R.id.txt_vip_num))
				&& "短信发送成功".equals(message()));
		assertEquals("120.00", text(R.id.txt_vip_lastmoney));

		synchronized (server.getState()) {
			ObjectNode customer = server.getState().customerByMobile("E1001", "13900000009");
			assertEquals("赵新", customer.get("name").asText());
			// btn_female gives sex 2.
			assertEquals(2, customer.get("sex").asInt());
			ObjectNode card = server.getState().findCard("E1001", "70000001");
			assertEquals("0077770001", card.get("innerCode").asText());
			assertEquals("K1", card.get("kindCardId").asText());
			assertEquals(customer.get("id").asText(), card.get("customerId").asText());
			assertEquals(120.0, card.get("balance").asDouble(), 0.001);
			ObjectNode flow = newestFlow(card.get("id").asText());
			// payMode 3 is 第三方支付, and U3 is the seller picked.
			assertEquals(3, flow.get("payMode").asInt());
			assertEquals("U3", flow.get("sellerId").asText());
			ObjectNode sms = lastSms();
			assertEquals("13900000009", sms.get("mobile").asText());
			String text = sms.get("text").asText();
			assertTrue(text, text.matches("您已成功办理金卡,初始密码\\d{6}，下载会员卡包即可查看【蓝湾餐厅】"));
			// Stripping non-digits from the SMS leaves the six-digit password, since the rest of
			// the template has no digits. The card's pwd must be its MD5.
			assertTrue(card.get("pwd").asText().equalsIgnoreCase(md5(text.replaceAll("\\D", ""))));
			assertEquals(49, (int) server.getState().smsCredits.get("E1001"));
		}
		waitFor(() -> lastReceipt().contains("70000001"));
	}

	/**
	 * Card issue rules: blank mobile, no kind, mismatched passwords and a lone inner id show their tips and
	 * send nothing; matching passwords are stored as MD5 of the upper-case text.
	 */
	@Test
	public void issueCardChecksItsInput() throws Exception {
		openModule();
		tap(R.id.btn_publish);
		tap(R.id.btn_select_kind_card);
		// The kind chooser is refused until a mobile is verified.
		assertEquals("请输入手机号", message());
		tap(R.id.input_mobile);
		tap(R.id.btn_sure);
		assertEquals("请输入手机号", message());
		keypad("13800000002");
		tap(R.id.btn_sure);
		waitFor(() -> "1张".equals(text(R.id.txt_card_num)));
		tap(R.id.btn_customer_info);
		// A known mobile fills the customer form from the stored customer, so the card goes to C2
		// and no new customer is made.
		assertEquals("李四", text(R.id.input_update_name));

		tap(R.id.btn_confirm);
		assertEquals("请选择卡类型", message());
		tap(R.id.btn_select_kind_card);
		waitFor(() -> row("贵宾卡") != null);
		clickRow("贵宾卡");
		tap(R.id.btn_switch_pword);
		((TextView) top(R.id.input_card_password)).setText("abc1");
		((TextView) top(R.id.input_card_password_again)).setText("abc2");
		tap(R.id.btn_confirm);
		assertEquals("两次输入的密码不一致", message());
		((TextView) top(R.id.input_card_password_again)).setText("abc1");
		tap(R.id.btn_switch);
		waitFor(() -> "10".equals(text(R.id.inside_idnum)));
		swipe("0077770002");
		tap(R.id.btn_confirm);
		// A swiped inner id without a card number is refused, and no confirm box opens.
		assertEquals("卡内码与卡号须同时填写", message());
		assertNull(top(R.id.btn_sure_publish));
		settle();
		assertFalse(called("saveCard"));

		((TextView) top(R.id.input_card_code)).setText("70000002");
		tap(R.id.btn_confirm);
		tap(R.id.btn_sure_publish);
		waitFor(() -> shown(R.id.btn_publish) != null && called("saveCard"));
		synchronized (server.getState()) {
			ObjectNode card = server.getState().findCard("E1001", "70000002");
			assertEquals("C2", card.get("customerId").asText());
			assertEquals("K3", card.get("kindCardId").asText());
			// The typed abc1 is stored as the MD5 of ABC1, upper-cased before hashing.
			assertTrue(card.get("pwd").asText().equalsIgnoreCase(md5("ABC1")));
		}
	}

	/** Card issue birthdays: a known customer's shown birthday is kept; a date box dismissed on a new one sets none. */
	@Test
	public void issueCardKeepsOnlyRealBirthdays() throws Exception {
		openPublish("13800000002");
		waitFor(() -> "1张".equals(text(R.id.txt_card_num)));
		tap(R.id.btn_customer_info);
		// The known customer's birthday loads into the form, and saving must keep it.
		waitFor(() -> "1988/08/08".equals(text(R.id.txt_birth)));
		tap(R.id.btn_select_kind_card);
		waitFor(() -> row("贵宾卡") != null);
		clickRow("贵宾卡");
		tap(R.id.btn_confirm);
		tap(R.id.btn_sure_publish);
		waitFor(() -> called("saveCard") && shown(R.id.btn_publish) != null);

		tap(R.id.btn_publish);
		tap(R.id.input_mobile);
		keypad("13900000006");
		tap(R.id.btn_sure);
		// A new mobile closes the verify box without a card count; txt_phone_num gone shows the
		// box closed.
		waitFor(() -> "13900000006".equals(text(R.id.input_mobile)) && top(R.id.txt_phone_num) == null);
		tap(R.id.btn_customer_info);
		tap(R.id.btn_birth);
		tap(R.id.btn_cancel);
		// Cancelling the date box leaves the birthday blank, so none is sent.
		assertEquals("", text(R.id.txt_birth));
		tap(R.id.btn_select_kind_card);
		waitFor(() -> row("银卡") != null);
		clickRow("银卡");
		tap(R.id.btn_confirm);
		tap(R.id.btn_sure_publish);
		waitFor(() -> server.getState().customerByMobile("E1001", "13900000006") != null);
		synchronized (server.getState()) {
			assertTrue(server.getState().customer("C2").get("birthday").asText().startsWith("Aug 8, 1988"));
			// The new customer's birthday is either null or absent; either way no date was stored.
			assertTrue(server.getState().customerByMobile("E1001", "13900000006").path("birthday").isNull()
					|| server.getState().customerByMobile("E1001", "13900000006").path("birthday").isMissingNode());
		}
	}

	/** Set the inner-id length (blank refused); a swipe of another length is then refused. */
	@Test
	public void setInnerIdLength() throws Exception {
		openPublish("13900000007");
		tap(R.id.btn_select_kind_card);
		waitFor(() -> row("银卡") != null);
		clickRow("银卡");
		tap(R.id.btn_switch);
		waitFor(() -> "10".equals(text(R.id.inside_idnum)));
		tap(R.id.idnum_setting);
		TextView length = top(R.id.input_idnum);
		assertEquals("10", String.valueOf(length.getText()));
		length.setText("");
		tap(R.id.btn_confirm);
		// A blank length is refused before anything is sent.
		assertEquals("卡内码位数不能为空", message());
		length.setText("8");
		tap(R.id.btn_confirm);
		waitFor(() -> "8".equals(text(R.id.inside_idnum)) && top(R.id.input_idnum) == null);
		synchronized (server.getState()) {
			// The length is saved per entity as the text 8 in the server's configs.
			assertEquals("8", server.getState().configs.get("E1001"));
		}

		swipe("0077770003");
		// A ten-digit swipe against length 8 is refused at once, and again when confirming with a
		// card number typed.
		assertEquals("刷卡卡内码位数与设置的位数不一致", message());
		tap(R.id.btn_confirm);
		((TextView) top(R.id.input_card_code)).setText("70000003");
		tap(R.id.btn_confirm);
		assertEquals("刷卡卡内码位数与设置的位数不一致", message());
		assertNull(top(R.id.btn_sure_publish));
	}

	/** With no inner-id length set yet: the first swipe's length is saved and the card can be issued. */
	@Test
	public void firstSwipeSetsTheInnerIdLength() throws Exception {
		synchronized (server.getState()) {
			// With E1001's config removed, the app has no length to check against.
			server.getState().configs.remove("E1001");
		}
		openPublish("13900000005");
		tap(R.id.btn_select_kind_card);
		waitFor(() -> row("银卡") != null);
		clickRow("银卡");
		tap(R.id.btn_switch);
		settle();
		swipe("0077770005");
		// The first swipe of ten digits saves 10 as the length; settle then lets the screen show
		// it.
		waitFor(() -> "10".equals(server.getState().configs.get("E1001")));
		settle();
		assertEquals("10", text(R.id.inside_idnum));
		((TextView) top(R.id.input_card_code)).setText("70000005");
		tap(R.id.btn_confirm);
		assertNotNull(top(R.id.btn_sure_publish));
	}

	/** Preview the SMS text, then bind the pre-made card found by the reader (tag 1) to a mobile. */
	@Test
	public void previewSmsThenBindCardByReader() throws Exception {
		openModule();
		tap(R.id.btn_physical_card);
		waitFor(() -> "50条".equals(text(R.id.txt_message_num)));
		tap(R.id.btn_preview);
		// Before a card is found, the preview names no kind; after the swipe it names the card's
		// kind, 银卡.
		assertEquals("您已成功办理会员卡，初始密码***，下载会员卡包即可查看【蓝湾餐厅】", text(R.id.txt_message_info));
		tap(R.id.btn_close);
		assertNull(top(R.id.txt_message_info));

		swipe("90000001");
		waitFor(() -> "90000001".equals(text(R.id.txt_cardnum)));
		assertEquals("银卡", text(R.id.txt_cardtype));
		assertEquals("90000001", text(R.id.input_card));
		keypad("13900000008");
		tap(R.id.btn_confirm);
		waitFor(() -> top(R.id.btn_sure_publish) != null);
		assertEquals("您已成功办理银卡,初始密码***，下载会员卡包即可查看【蓝湾餐厅】", text(R.id.txt_message_info));
		tap(R.id.btn_sure_publish);
		waitFor(() -> "短信发送成功".equals(message()) && shown(R.id.btn_physical_card) != null);
		synchronized (server.getState()) {
			ObjectNode card = server.getState().card("CA9");
			ObjectNode customer = server.getState().customerByMobile("E1001", "13900000008");
			assertEquals(customer.get("id").asText(), card.get("customerId").asText());
			// Binding links pre-made card CA9 to the new customer, sets status 1, and stores the
			// MD5 of the SMS password.
			assertEquals(1, card.get("status").asInt());
			String text = lastSms().get("text").asText();
			assertTrue(text, text.matches("您已成功办理银卡,初始密码\\d{6}，下载会员卡包即可查看【蓝湾餐厅】"));
			assertTrue(card.get("pwd").asText().equalsIgnoreCase(md5(text.replaceAll("\\D", ""))));
		}
	}

	/** A card bound by typing, with its rules: a blank number and a missing mobile show their tips and bind nothing. */
	@Test
	public void bindCardByTypingChecksInput() throws Exception {
		openModule();
		tap(R.id.btn_physical_card);
		tap(R.id.btn_refresh);
		// A blank search is refused with a tip, not sent.
		assertEquals("请输入卡号或手机号", message());
		((TextView) top(R.id.input_card)).setText("90000001");
		tap(R.id.btn_refresh);
		waitFor(() -> "90000001".equals(text(R.id.txt_cardnum)));
		tap(R.id.btn_confirm);
		assertEquals("请输入手机号", message());
		settle();
		assertNull(top(R.id.btn_sure_publish));
		synchronized (server.getState()) {
			assertFalse(called("saveCard2"));
			// After settle there is still no bind request, and CA9 has no customer.
			assertTrue(server.getState().card("CA9").path("customerId").isNull());
		}
	}

	/** A search that finds nothing after one that did leaves no card, so confirming binds nothing. */
	@Test
	public void failedSearchLeavesNoCardToBind() throws Exception {
		openModule();
		tap(R.id.btn_physical_card);
		((TextView) top(R.id.input_card)).setText("90000001");
		tap(R.id.btn_refresh);
		waitFor(() -> "90000001".equals(text(R.id.txt_cardnum)));
		((TextView) top(R.id.input_card)).setText("90000099");
		tap(R.id.btn_refresh);
		// The failed second search must clear the card found by the first.
		settle();
		keypad("13900000008");
		tap(R.id.btn_confirm);
		waitFor(() -> top(R.id.btn_sure_publish) != null);
		tap(R.id.btn_sure_publish);
		// With no card left, the send fails with 请重试 and no bind request is made.
		waitFor(() -> "请重试".equals(message()));
		settle();
		assertFalse(called("saveCard2"));
		assertTrue(card("CA9").path("customerId").isNull());
	}

	/** Buy SMS credits: packages, the order, payment unpaid -> payFail; the credits stay. */
	@Test
	public void buySmsCreditsEndsUnpaid() throws Exception {
		openModule();
		tap(R.id.btn_physical_card);
		tap(R.id.btn_charge);
		waitFor(() -> row("500条短信") != null);
		assertNotNull(row("100条短信"));
		assertNotNull(row("1000条短信"));
		clickRow("500条短信");
		waitFor(() -> top(R.id.txt_total_pay) != null);
		assertEquals("蓝湾餐厅", text(R.id.txt_shop_name));
		assertEquals("500条短信", text(R.id.txt_order));
		// The 500-message package costs 45.0, as the order box shows.
		assertEquals("45.0", text(R.id.txt_total_pay));
		tap(R.id.btn_confirm);
		waitFor(() -> "短信充值未完成支付".equals(message()));
		synchronized (server.getState()) {
			assertTrue(called("payFail"));
			ObjectNode order = server.getState().orders.get(0);
			assertEquals("M2", order.get("merchantId").asText());
			// The order is left at status 2 after payFail, and credits stay 50.
			assertEquals(2, order.get("status").asInt());
			assertEquals(50, (int) server.getState().smsCredits.get("E1001"));
		}
	}

	// ---- helpers ----

	/** The text of the topmost info or message box. */
	private String message() {
		// top, not shown: a message box opened over another holds the current text.
		TextView t = top(R.id.txt_msg);
		return t == null ? null : String.valueOf(t.getText());
	}

	/** Logs in; the customer module opens first and shows the first customer's cards. */
	private void openModule() throws Exception {
		loginAsAdmin();
		// The customer module opens first; the card-number view appears once the first customer's
		// cards have loaded.
		waitFor(() -> shown(R.id.txt_vip_num) != null);
	}

	/** Opens the publish view and verifies the mobile. */
	private void openPublish(String mobile) throws Exception {
		openModule();
		tap(R.id.btn_publish);
		tap(R.id.input_mobile);
		keypad(mobile);
		tap(R.id.btn_sure);
		// Verification is done when the typed mobile shows in the form and the verify box, with
		// txt_phone_num, has closed.
		waitFor(() -> mobile.equals(text(R.id.input_mobile)) && top(R.id.txt_phone_num) == null);
	}

	private ObjectNode lastSms() {
		List<ObjectNode> outbox = server.getState().smsOutbox;
		return outbox.get(outbox.size() - 1);
	}

	private View chargeRow(int i) {
		// Charge rows in drawing order: index 0 is the row drawn first, which these tests treat as
		// the newest.
		return shownAll(R.id.btn_chargerecord).get(i);
	}

	private String rowText(int i, int id) {
		return String.valueOf(((TextView) chargeRow(i).findViewById(id)).getText());
	}

	private void tap(int id) {
		// top, unlike click's shown, reaches the front box when several screens share an id such
		// as btn_confirm.
		View v = top(id);
		assertNotNull("no shown view " + activity.getResources().getResourceEntryName(id), v);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The shown list row (btn_item with a txt_name) that shows this name, or null. */
	private View row(String name) {
		View found = null;
		for (View v : all(activity.getWindow().getDecorView(), new ArrayList<View>())) {
			if (v.getId() == R.id.btn_item && v.isShown()) {
				// The name is looked up beside btn_item in its parent. The last match wins, so a
				// row of the front chooser beats the same name behind it.
				TextView t = ((View) v.getParent()).findViewById(R.id.txt_name);
				if (t != null && name.equals(String.valueOf(t.getText()))) {
					found = v;
				}
			}
		}
		return found;
	}

	/** Opens the customer found by this mobile and the money flow of its card with this code. */
	private void openRecords(String mobile, String cardCode) throws Exception {
		openModule();
		type(R.id.input_keyword, mobile);
		click(R.id.btn_search);
		// The search is done when both the mobile and the expected card code show, so a card still
		// shown from the first customer is not mistaken for it.
		waitFor(() -> mobile.equals(text(R.id.vipphone)) && cardCode.equals(text(R.id.txt_vip_num)));
		click(R.id.btn_vip_chargeinfo);
		waitFor(() -> shown(R.id.txt_chargeMoney) != null);
	}

	private ObjectNode newestFlow(String cardId) {
		ObjectNode newest = null;
		for (ObjectNode f : server.getState().moneyFlows) {
			if (cardId.equals(f.get("cardId").asText())) {
				// No break is used: the last flow of the card in list order is returned, or null
				// when the card has none.
				newest = f;
			}
		}
		return newest;
	}
}
