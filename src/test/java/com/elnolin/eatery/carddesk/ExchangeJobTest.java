/*
 * Drives the points-exchange screen through the UI against the test server and checks both the
 * screen and the server's stored state. Each test first logs in as the admin and opens the module
 * with openExchange. It then finds a card by typing or by reader input, edits a basket from the
 * catalogue and either exchanges or is refused. The helpers find rows by their visible text, so a
 * gift name shown twice in one container would hit the first match. Server state is read only
 * while synchronized on it.
 */
package com.elnolin.eatery.carddesk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import carddesk.stub.server.StubState;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class ExchangeJobTest extends AppTestBase {

	/** The gift catalogue pages by 10, each gift with its points. */
	@Test
	public void browseGiftCataloguePaged() throws Exception {
		openExchange();
		// Page 1 holds ten names and page 2 holds one, so the catalogue has eleven gifts at ten
		// per page. The first gift costs 50 points.
		assertEquals("1/2", text(R.id.txt_page_info));
		List<String> names = textsIn(R.id.exchangegift_List, R.id.txt_name);
		assertEquals(10, names.size());
		assertEquals("可乐", names.get(0));
		assertEquals("卡余额(+10元)", names.get(7));
		assertEquals("50.00积分", textsIn(R.id.exchangegift_List, R.id.txt_degree).get(0));

		click(R.id.btn_next);
		waitFor(() -> "2/2".equals(text(R.id.txt_page_info)));
		// The single row on page 2 must be the last gift in the server's list, so the shown order
		// follows the server's order.
		synchronized (server.getState()) {
			List<ObjectNode> gifts = server.getState().gifts;
			assertEquals(Collections.singletonList(gifts.get(gifts.size() - 1).get("name").asText()),
					textsIn(R.id.exchangegift_List, R.id.txt_name));
		}
	}

	/** A page that fails to come leaves the page number; the next tap goes to the page after the shown one. */
	@Test
	public void failedPageKeepsThePageNumber() throws Exception {
		// Ten more gifts: the catalogue has three pages.
		synchronized (server.getState()) {
			// Copies of the first gift get new ids and names. The catalogue goes from eleven gifts
			// to 21, which at ten per page makes three pages.
			List<ObjectNode> gifts = server.getState().gifts;
			for (int i = 1; i <= 10; i++) {
				gifts.add(gifts.get(0).deepCopy().put("id", "GX" + i).put("name", "礼品" + i));
			}
		}
		openExchange();
		assertEquals("1/3", text(R.id.txt_page_info));
		failedNextPageKeepsThePage();
	}

	/** The card found by typing (one match, then several to choose from) and by the card reader. */
	@Test
	public void findCardByTypingAndByCardReader() throws Exception {
		openExchange();
		// A mobile number that matches one card fills the card fields straight away, with no
		// choice list.
		searchCard("13800000001");
		waitFor(() -> "张三".equals(text(R.id.txt_customer)));
		assertEquals("金卡", text(R.id.txt_cardtype));
		assertEquals("10000001", text(R.id.txt_cardnum));
		assertEquals("500.00", text(R.id.txt_residual_money));
		assertEquals("800.00", text(R.id.txt_residual_points));

		// A name that matches two cards opens the choice list. The list is awaited before a row is
		// picked by its kind name.
		searchCard("王五");
		waitFor(() -> textsIn(R.id.card_item_list, R.id.txt_kind_name).size() == 2);
		clickRow("银卡");
		waitFor(() -> "10000004".equals(text(R.id.txt_cardnum)));
		assertEquals("100.00", text(R.id.txt_residual_points));

		// The button's label changes to the swipe prompt. The reader input is then looked up as a
		// card code, and the shown points must equal the server's stored points for CA2.
		click(R.id.btn_swiping);
		assertEquals(activity.getString(R.string.please_swip), text(R.id.btn_swiping));
		swipe("0012345679");
		waitFor(() -> "李四".equals(text(R.id.txt_customer)));
		assertEquals(30.0, card("CA2").get("degree").asDouble(), 0);
		assertEquals("30.00", text(R.id.txt_residual_points));
	}

	/** A gift added twice counts 2 in one row; a removed gift leaves the totals. */
	@Test
	public void buildBasketAddAgainAndRemove() throws Exception {
		openExchange();
		searchCard("10000001");
		waitFor(() -> "张三".equals(text(R.id.txt_customer)));
		// Adding the same gift twice raises the count in its existing row instead of adding a row.
		// The item total sums the quantities, 2 + 1 = 3. The points total 300 is 2 × 50 for the
		// first gift plus 200 for the second.
		addGift("可乐");
		addGift("可乐");
		addGift("果盘");
		assertEquals(Arrays.asList("可乐", "果盘"), basket());
		assertEquals(Arrays.asList("2", "1"), textsIn(R.id.exchangegift_container, R.id.txt_gift_num));
		assertEquals("3", text(R.id.txt_item_num));
		assertEquals("300", text(R.id.txt_alldegree));

		// After removing the second gift, the totals fall to 2 items and 2 × 50 = 100 points.
		removeGift("果盘");
		assertEquals(Arrays.asList("可乐"), basket());
		assertEquals("2", text(R.id.txt_item_num));
		assertEquals("100", text(R.id.txt_alldegree));
		// Basket edits stay on the device: no degreeGift request is made.
		assertFalse(called("degreeGift"));
	}

	/** The exchange deducts the basket's points from the card and clears the pane. */
	@Test
	public void exchangeDeductsPoints() throws Exception {
		openExchange();
		searchCard("10000001");
		waitFor(() -> "张三".equals(text(R.id.txt_customer)));
		addGift("可乐");
		addGift("可乐");
		addGift("啤酒");
		// The basket is 2 × 50 + 80 = 180 points, so the card's 800 points become 620.
		click(R.id.btn_exchange);
		waitFor(() -> activity.getString(R.string.exchange_succ).equals(infoMessage()));
		assertEquals("", text(R.id.txt_customer));
		assertTrue(basket().isEmpty());

		synchronized (server.getState()) {
			StubState s = server.getState();
			assertEquals(620.0, card("CA1").get("degree").asDouble(), 0);
			List<String> flows = new ArrayList<String>();
			// Only CA1's flows with action 1 are kept, each written as giftId x quantity = points.
			// They are sorted so the check does not depend on the order in which the server stored
			// them.
			for (ObjectNode f : s.degreeFlows) {
				if ("CA1".equals(f.path("cardId").asText()) && f.get("action").asInt() == 1) {
					flows.add(f.get("giftId").asText() + "x" + f.get("quantity").asInt() + "=" + f.get("num").asInt());
				}
			}
			Collections.sort(flows);
			assertEquals(Arrays.asList("G1x2=100", "G6x1=80"), flows);
		}
	}

	/** Blank search and blank card show their tip; too few points are refused; none of these is sent. */
	@Test
	public void blankSearchAndShortPointsSendNothing() throws Exception {
		openExchange();
		// A blank keyword shows the input tip. The same tip then blocks the exchange, because no
		// card has been chosen.
		searchCard("");
		waitFor(() -> activity.getString(R.string.please_input_sth).equals(infoMessage()));
		addGift("可乐");
		click(R.id.btn_exchange);
		assertEquals(activity.getString(R.string.please_input_sth), infoMessage());
		assertFalse(called("queryCard"));

		searchCard("10000002");
		waitFor(() -> "李四".equals(text(R.id.txt_customer)));
		// This card holds 30 points, fewer than the 50 the first gift costs, so the exchange is
		// refused.
		click(R.id.btn_exchange);
		waitFor(() -> activity.getString(R.string.compare_degree).equals(infoMessage()));
		// The test settles before checking, so a request that had been sent would already show in
		// the points and in the call log.
		settle();
		assertEquals(30.0, card("CA2").get("degree").asDouble(), 0);
		assertFalse(called("degreeGift"));
	}

	// ---- helpers ----

	private void openExchange() throws Exception {
		loginAsAdmin();
		click(R.id.btn_creditsexchange);
		// The test waits until the first catalogue page has at least one name, so callers can look
		// up gifts right away.
		waitFor(() -> !textsIn(R.id.exchangegift_List, R.id.txt_name).isEmpty());
	}

	private void searchCard(String keyword) throws Exception {
		type(R.id.input_card, keyword);
		click(R.id.btn_search);
	}

	/**
	 * These are the gift names of the basket rows, in row order.
	 */
	private List<String> basket() {
		return textsIn(R.id.exchangegift_container, R.id.txt_gift_name);
	}

	/** Clicks the catalogue row of the gift. */
	private void addGift(String name) throws Exception {
		((View) textView(R.id.exchangegift_List, name).getParent()).performClick();
	}

	/** Clicks the delete button of the gift's basket row. */
	private void removeGift(String name) throws Exception {
		((View) textView(R.id.exchangegift_container, name).getParent()).findViewById(R.id.btn_del).performClick();
	}

	private TextView textView(int containerId, String text) {
		// The search walks every view under the shown container and returns the first visible
		// TextView whose whole text equals the given text. If none matches, the test fails with
		// AssertionError.
		for (View v : all(shown(containerId), new ArrayList<View>())) {
			if (v instanceof TextView && v.isShown() && text.equals(String.valueOf(((TextView) v).getText()))) {
				return (TextView) v;
			}
		}
		throw new AssertionError("no " + text);
	}
}
