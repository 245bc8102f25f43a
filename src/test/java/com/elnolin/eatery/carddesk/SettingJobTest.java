/*
 * Checks the printer settings page end to end: the default receipt width, picking a new width from
 * the option list, the preference it stores, and the test receipt sent as a broadcast. The receipt
 * bytes are decoded and compared line by line. Any change to the test receipt's layout or to the
 * width in use therefore changes the expected lines.
 */
package com.elnolin.eatery.carddesk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.elnolin.eatery.card.IPrintConstants;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SettingJobTest extends AppTestBase {

	/** The printer page, a new receipt width, then a test receipt at that width. */
	@Test
	public void printerPageWidthAndTestReceipt() throws Exception {
		loginAsAdmin();
		click(R.id.btn_more);
		click(R.id.config_printer_btn);
		// 32 is the width shown before any choice.
		assertEquals("32", text(R.id.btn_width));
		assertNull(shown(R.id.item_list));

		click(R.id.btn_width);
		// While the option list is open the width button is hidden, and the list is gone again
		// once a row is picked.
		assertNull(shown(R.id.btn_width));
		clickRow("48");
		assertNull(shown(R.id.item_list));
		assertEquals("48", text(R.id.btn_width));
		// The choice is saved at once under printWidth.
		assertEquals("48", pref("printWidth"));

		click(R.id.btn_printer_test);
		// The print goes out as an app broadcast, so exactly one intent is expected.
		List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
		assertEquals(1, sent.size());
		Intent intent = sent.get(0);
		assertEquals(IPrintConstants.ACTION_USB_PRINT, intent.getAction());
		assertEquals(3, intent.getIntExtra(IPrintConstants.DATA_TYPE, 0));
		byte[] data = intent.getByteArrayExtra(IPrintConstants.DATA_POS);
		// The first two bytes are skipped as the printer init command that PrintBuilder.build
		// writes first; the rest is decoded as GBK text.
		List<String> lines = Arrays.asList(new String(data, 2, data.length - 2, Charset.forName("GBK")).split("\n"));
		// The title is centred with leading spaces, hence the trim.
		assertEquals("打印测试", lines.get(0).trim());
		assertEquals("-".repeat(48), lines.get(1));
		// Label and value sit at the two edges: five wide characters take 10 columns and "48"
		// takes 2, leaving 48 - 10 - 2 = 36 spaces.
		assertEquals("每行字符数" + " ".repeat(48 - 10 - 2) + "48", lines.get(2));
		// 48 digits fill one line exactly, which shows the new width took effect.
		assertEquals("123456789012345678901234567890123456789012345678", lines.get(3));
		assertTrue(lines.get(5).startsWith("打印时间"));
	}

	/** The option book's return button goes back to the printer page and keeps the width. */
	@Test
	public void cancelledWidthChoiceKeepsTheWidth() throws Exception {
		loginAsAdmin();
		click(R.id.btn_more);
		click(R.id.btn_width);
		assertTrue(textsIn(R.id.item_list, R.id.txt_name).contains("64"));
		// The cancel button is looked up two parents above the list, outside the list itself.
		clickIn((View) shown(R.id.item_list).getParent().getParent(), R.id.btn_cancel);
		assertEquals("32", text(R.id.btn_width));
		// No choice was made, so nothing was stored under printWidth.
		assertEquals("", pref("printWidth"));
	}
}
