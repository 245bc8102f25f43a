/*
 * Drives the card-kind module from list to form and checks both the screen and the kinds stored by
 * the server. Each test logs in, opens the module and waits for the three seeded kinds of entity
 * E1001. Form fields are read only inside oper_container, since the list behind it may show the
 * same ids. Saves are checked through storedKind and storedKindCount, which read copies of the
 * server's kind cards under its lock. An edit must keep its id and the count; an add raises the
 * count by one, and a refused save leaves it unchanged.
 */
package com.elnolin.eatery.carddesk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Card kinds: the list, opening one, a new kind with every chooser, save, delete and cancel. */
public class CardSettingJobTest extends AppTestBase {

	/** Logs in and opens the card-kind module; waits for the list. */
	private void openCardKinds() throws Exception {
		loginAsAdmin();
		click(R.id.btn_card_seting);
		// Three rows is the seeded list; waiting for the count rather than any row avoids reading
		// a half-filled list.
		waitFor(() -> kindRows().size() == 3);
	}

	/** The names in the card-kind list. */
	private List<String> kindRows() {
		return textsIn(R.id.data_container, R.id.txt_name);
	}

	private String field(int id) {
		return textIn(R.id.oper_container, id);
	}

	private boolean showsText(String text) {
		// Matches on whole text only; a view whose text merely contains it does not count.
		return showsText(text, 1);
	}

	/** True when at least count shown text views show this text. */
	private boolean showsText(String text, int count) {
		int n = 0;
		for (View v : all(activity.getWindow().getDecorView(), new ArrayList<View>())) {
			if (v instanceof TextView && v.isShown() && text.equals(String.valueOf(((TextView) v).getText()))) {
				n++;
			}
		}
		return n >= count;
	}

	/** The E1001 kind card with this name in the stand-in, or null. */
	private ObjectNode storedKind(String name) {
		synchronized (server.getState()) {
			for (ObjectNode k : server.getState().kindCards) {
				// Kinds of other entities share the list, so both the name and entity E1001 must
				// match. path yields a missing node rather than null for absent fields.
				if (name.equals(k.path("name").asText()) && "E1001".equals(k.path("entityId").asText())) {
					return k.deepCopy();
				}
			}
		}
		return null;
	}

	private int storedKindCount() {
		synchronized (server.getState()) {
			int n = 0;
			for (ObjectNode k : server.getState().kindCards) {
				// Only E1001 kinds are counted, so kinds of other entities do not change the
				// expected 3 or 4.
				n += "E1001".equals(k.path("entityId").asText()) ? 1 : 0;
			}
			return n;
		}
	}

	/** An edit: list, open 银卡 with its cover, rename and save the same kind. */
	@Test
	public void listOpenWithCoverThenSaveEdit() throws Exception {
		openCardKinds();
		assertEquals(Arrays.asList("金卡", "银卡", "贵宾卡"), kindRows());
		// The value column depends on the kind's mode: a price label, a rate such as 90%, or the
		// plan name.
		assertEquals(Arrays.asList("会员价", "90%", "会员折扣方案"), textsIn(R.id.data_container, R.id.txt_value));

		clickRow("银卡");
		assertEquals("编辑会员卡类型", field(R.id.txt_title));
		assertEquals("银卡", field(R.id.input_name));
		assertEquals("按固定折扣", field(R.id.txt_select_notification));
		assertEquals("90.0", field(R.id.input_default_rate));
		assertEquals("金卡", field(R.id.txt_next_card));
		assertEquals("500.0", field(R.id.input_need_point));
		assertEquals("黑色", field(R.id.txt_select_color));
		assertNotNull(shownIn(R.id.oper_container, R.id.btn_remove));
		// The cover comes through getAttachment and Volley from the stand-in's files.
		waitFor(() -> shownIn(R.id.oper_container, R.id.show_img_container) != null);
		assertNotNull(shownIn(R.id.oper_container, R.id.show_img).getBackground());
		assertEquals("银卡", field(R.id.txt_kindcard_name));

		type(R.id.input_name, "银卡二代");
		type(R.id.input_deposit, "15");
		click(R.id.btn_finish);
		waitFor(() -> kindRows().contains("银卡二代"));
		assertNull(shown(R.id.btn_finish));
		ObjectNode k = storedKind("银卡二代");
		// The saved kind keeps id K2 and the count stays 3, which shows the edit updated the kind
		// and did not add a new one.
		assertEquals("K2", k.get("id").asText());
		assertEquals(15.0, k.get("pledge").asDouble(), 0);
		assertEquals("K1", k.get("upKindCardId").asText());
		assertEquals(3, storedKindCount());
	}

	/** A new kind with a discount plan, text colour, cover, upgrade rule and switches. */
	@Test
	public void newKindWithPlanColourCoverAndUpgradeIsSaved() throws Exception {
		openCardKinds();
		click(R.id.btn_add);
		assertEquals("新增会员卡类型", field(R.id.txt_title));
		assertNull(shownIn(R.id.oper_container, R.id.btn_remove));
		type(R.id.input_name, "钻石卡");

		click(R.id.select_notification_container);
		clickRow("按打折方案");
		assertEquals("按打折方案", field(R.id.txt_select_notification));
		// Choosing the plan mode hides the fixed-rate field, so a plan kind is not saved with a
		// rate.
		assertNull(shownIn(R.id.oper_container, R.id.input_default_rate));
		click(R.id.select_discount_program);
		waitFor(() -> showsText("周末特惠方案"));
		clickRow("周末特惠方案");
		assertEquals("周末特惠方案", field(R.id.txt_select_discount_program));

		click(R.id.select_color_container);
		waitFor(() -> showsText("红色"));
		clickRow("红色");
		assertEquals("红色", field(R.id.txt_select_color));

		click(R.id.select_background_container);
		waitFor(() -> shown(R.id.btn_close) != null);
		List<View> covers = new ArrayList<View>();
		for (View v : all(shown(R.id.card_item_list), new ArrayList<View>())) {
			if (v.getId() == R.id.img_view && v.isShown()) {
				covers.add(v);
			}
		}
		// Three covers are offered; index 1 below is the second, saved as attachment CV2.
		assertEquals(3, covers.size());
		// Each thumbnail comes through Volley from the stand-in.
		waitFor(() -> covers.stream().allMatch(v -> v.getBackground() instanceof BitmapDrawable));
		covers.get(1).performClick();
		waitFor(() -> shownIn(R.id.oper_container, R.id.show_img_container) != null);
		assertNull(shown(R.id.btn_close));
		// The card preview's number takes the chosen colour, 红色, shown as opaque ARGB 255, 200,
		// 30, 30.
		assertEquals(Color.argb(255, 200, 30, 30),
				((TextView) shownIn(R.id.oper_container, R.id.txt_card_no)).getCurrentTextColor());

		click(R.id.btn_upgraded);
		click(R.id.select_next_container);
		// 贵宾卡 shown twice means the next-kind chooser has filled over the list, so the click below
		// reaches the chooser's row.
		waitFor(() -> showsText("贵宾卡", 2));
		clickRow("金卡");
		assertEquals("金卡", field(R.id.txt_next_card));
		type(R.id.input_need_point, "1000");
		click(R.id.btn_allow);
		click(R.id.btn_point_form_card);
		type(R.id.input_consume, "2");
		type(R.id.input_deposit, "30");
		type(R.id.input_memo, "钻石会员");

		click(R.id.btn_finish);
		waitFor(() -> kindRows().contains("钻石卡"));
		assertTrue(textsIn(R.id.data_container, R.id.txt_value).contains("周末特惠方案"));
		ObjectNode k = storedKind("钻石卡");
		assertEquals(2, k.get("mode").asInt());
		assertEquals("P2", k.get("planId").asText());
		assertEquals("周末特惠方案", k.get("planName").asText());
		// The style joins the colour's ARGB parts with commas, then a bar and the colour name, so
		// one field keeps both the value and the label.
		assertEquals("255,200,30,30|红色", k.get("style").asText());
		assertEquals("CV2", k.get("attachmentId").asText());
		assertEquals("K1", k.get("upKindCardId").asText());
		assertEquals(1000.0, k.get("upDegree").asDouble(), 0);
		assertEquals(1, k.get("isApply").asInt());
		// btn_allow and btn_point_form_card each flipped one switch from off, giving isApply 1 and
		// isPreFeeDegree 1.
		assertEquals(1, k.get("isPreFeeDegree").asInt());
		assertEquals(2.0, k.get("exchangeDegree").asDouble(), 0);
		assertEquals(30.0, k.get("pledge").asDouble(), 0);
		assertEquals("钻石会员", k.get("memo").asText());
	}

	/** A new kind at a fixed rate: the rate picked in the number picker, forced, saved. */
	@Test
	public void fixedRatePickedFromNumberPickerIsSaved() throws Exception {
		openCardKinds();
		click(R.id.btn_add);
		type(R.id.input_name, "铜卡");
		assertEquals("按固定折扣", field(R.id.txt_select_notification));
		assertEquals("100", field(R.id.input_default_rate));

		click(R.id.select_number);
		assertTrue(showsText("请选择折扣率"));
		NumberPicker picker = (NumberPicker) ((android.view.ViewGroup) shown(R.id.number_picker_container)).getChildAt(0);
		// setValue changes the picker without a scroll; the rate is taken only when btn_confirm is
		// clicked.
		picker.setValue(85);
		click(R.id.btn_confirm);
		assertNull(shown(R.id.number_picker_container));
		assertEquals("85", field(R.id.input_default_rate));
		click(R.id.btn_did_discounted);

		click(R.id.btn_finish);
		waitFor(() -> kindRows().contains("铜卡"));
		assertTrue(textsIn(R.id.data_container, R.id.txt_value).contains("85%"));
		ObjectNode k = storedKind("铜卡");
		// Mode 3 is the fixed-rate mode. The picked 85 is saved as ratio 85.0, and the list shows
		// 85%.
		assertEquals(3, k.get("mode").asInt());
		assertEquals(85.0, k.get("ratio").asDouble(), 0);
		assertEquals(1, k.get("isForceRatio").asInt());
	}

	/** A forced-rate kind saved without touching the switch stays forced. */
	@Test
	public void editedForcedRateKindStaysForced() throws Exception {
		synchronized (server.getState()) {
			// The flag is set in the server before the list loads, so the form opens with it
			// already on.
			server.getState().kindCard("K2").put("isForceRatio", 1);
		}
		openCardKinds();
		clickRow("银卡");
		type(R.id.input_name, "银卡二代");
		click(R.id.btn_finish);
		waitFor(() -> kindRows().contains("银卡二代"));
		assertEquals(1, storedKind("银卡二代").get("isForceRatio").asInt());
	}

	/** Delete 贵宾卡 after the confirmation; the list reloads without it. */
	@Test
	public void deleteKindAfterConfirm() throws Exception {
		openCardKinds();
		clickRow("贵宾卡");
		click(R.id.btn_remove);
		assertEquals("确定删除该卡类型？", text(R.id.txt_msg));
		click(R.id.btn_confirm);
		waitFor(() -> kindRows().size() == 2);
		assertEquals(Arrays.asList("金卡", "银卡"), kindRows());
		assertNull(shown(R.id.btn_finish));
		assertNull(storedKind("贵宾卡"));
	}

	/** Cancel, then add: cancel drops the edit; the add form that follows is blank and creates a new kind. */
	@Test
	public void cancelDropsEditAndAddStartsBlank() throws Exception {
		openCardKinds();
		clickRow("金卡");
		type(R.id.input_name, "金卡改");
		click(R.id.btn_cancel);
		assertNull(shown(R.id.btn_finish));
		// Cancel sends nothing: the list still shows the old name and the kind keeps id K1.
		assertEquals(Arrays.asList("金卡", "银卡", "贵宾卡"), kindRows());

		click(R.id.btn_add);
		assertEquals("新增会员卡类型", field(R.id.txt_title));
		assertEquals("", field(R.id.input_name));
		assertEquals("按固定折扣", field(R.id.txt_select_notification));
		// The upgrade section is hidden on a blank form; the edit of 金卡 opened before does not
		// leave it shown.
		assertNull(shownIn(R.id.oper_container, R.id.update_card_container));
		type(R.id.input_name, "新卡");
		click(R.id.btn_finish);
		waitFor(() -> kindRows().size() == 4);
		assertNull(storedKind("金卡改"));
		assertEquals("K1", storedKind("金卡").get("id").asText());
		assertEquals(4, storedKindCount());
	}

	/** Cancel, then add: the plan of the kind opened before is not kept for the new kind. */
	@Test
	public void addAfterPlanKindNeedsItsOwnPlan() throws Exception {
		openCardKinds();
		clickRow("贵宾卡");
		click(R.id.btn_cancel);
		click(R.id.btn_add);
		type(R.id.input_name, "新卡");
		click(R.id.select_notification_container);
		clickRow("按打折方案");
		// The plan field is blank for the new kind; the plan of 贵宾卡 opened before is not carried
		// over, so save is refused.
		assertEquals("", field(R.id.txt_select_discount_program));
		click(R.id.btn_finish);
		waitFor(() -> "请选择打折方案".equals(infoMessage()));
		assertEquals(3, storedKindCount());
	}

	/** Save refusals: blank name, a rate over 100, upgrade without a next kind; nothing is saved. */
	@Test
	public void saveRefusesBlankNameHighRateAndMissingUpgradeKind() throws Exception {
		openCardKinds();
		click(R.id.btn_add);
		click(R.id.btn_finish);
		waitFor(() -> "请输入卡类型名称".equals(infoMessage()));

		type(R.id.input_name, "白金卡");
		type(R.id.input_default_rate, "120");
		// The rate tip appears while typing, before any save is tried.
		waitFor(() -> "折扣率不能大于100".equals(infoMessage()));
		type(R.id.input_default_rate, "95");
		click(R.id.btn_upgraded);
		click(R.id.btn_finish);
		waitFor(() -> "请选择升级卡类型".equals(infoMessage()));

		type(R.id.input_default_rate, "120");
		click(R.id.btn_upgraded);
		click(R.id.btn_finish);
		// settle lets any save request and its reply finish, so the checks below would catch a
		// save sent after the tip.
		settle();
		assertEquals("折扣率不能大于100", infoMessage());
		assertNotNull(shown(R.id.btn_finish));
		assertEquals(3, storedKindCount());
		assertNull(storedKind("白金卡"));
	}
}
