/*
 * Drives the notification module through the UI against the test server. It covers the paged list
 * with its detail pane, the publish form with a card-kind group and an optional picture, delete,
 * and the checks that block a publish. Tests add notifications or gifts to the server state while
 * synchronized on it, open the module with openNotifications, and read back the stored
 * notifications, attachments, files and call log. Picture picking is simulated through Robolectric
 * shadows: the started picker intent is captured and a content Uri's bytes are fed back as the
 * activity result.
 */
package com.elnolin.eatery.carddesk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;

import carddesk.stub.server.StubState;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

public class NotificationJobTest extends AppTestBase {

	/** The list pages by 8, the first record fills the detail pane, a row shows its detail. */
	@Test
	public void browseNotificationsPagedWithDetail() throws Exception {
		// Nine notifications are added to the one already stored, making ten, which at eight per
		// page gives two pages. Each added _time is later than the one before, so the ninth added
		// is the newest. It comes first in the list and fills the detail pane.
		synchronized (server.getState()) {
			for (int i = 1; i <= 9; i++) {
				server.getState().notifications.add(new ObjectMapper().createObjectNode().put("id", "NX" + i)
						.put("entityId", "E1001").put("name", "通知" + i).put("memo", "内容" + i).put("kindCardId", "K2")
						.put("kindCardName", "银卡").put("sendDate", "Feb " + i + ", 2026 09:00:00 AM")
						.put("_time", 1770000000000L + i * 1000));
			}
		}
		openNotifications();
		waitFor(() -> "1/2".equals(text(R.id.txt_page_info)));
		assertEquals(8, rowTitles().size());
		assertEquals("通知9", rowTitles().get(0));
		assertEquals("通知9", text(R.id.txt_title_notification));
		assertNull("the publish form stays closed", shown(R.id.input_title_notification));

		// Page 2 holds the remaining two rows, and one of them is the notification stored first.
		click(R.id.btn_next);
		waitFor(() -> "2/2".equals(text(R.id.txt_page_info)));
		assertEquals(2, rowTitles().size());
		clickRow("新春优惠");
		assertEquals("新春优惠", text(R.id.txt_title_notification));
		// The group and the publish time are read inside the operations pane.
		assertEquals("金卡", textIn(R.id.notification_oper_container, R.id.txt_group_notification));
		assertEquals("2026-01-20", textIn(R.id.notification_oper_container, R.id.txt_publish_time));
		synchronized (server.getState()) {
			assertEquals(notification("新春优惠").get("memo").asText(), text(R.id.txt_content_notification));
		}
	}

	/** A page that fails to come leaves the page number; the next tap goes to the page after the shown one. */
	@Test
	public void failedPageKeepsThePageNumber() throws Exception {
		synchronized (server.getState()) {
			// Seventeen copies plus the stored notification make eighteen, which at eight per page
			// gives three pages.
			for (int i = 1; i <= 17; i++) {
				server.getState().notifications.add(notification("新春优惠").deepCopy().put("id", "NX" + i).put("name", "通知" + i));
			}
		}
		openNotifications();
		waitFor(() -> "1/3".equals(text(R.id.txt_page_info)));
		failedNextPageKeepsThePage();
	}

	/** The form opens over the detail pane on new; group = card kind with its count; publish. */
	@Test
	public void writeAndPublishToACardKind() throws Exception {
		openNotifications();
		// The new form covers the detail pane.
		click(R.id.btn_new);
		assertNotNull(shown(R.id.input_title_notification));
		assertNull("the detail pane is covered", shown(R.id.txt_title_notification));

		chooseGroup("银卡");
		// After a group is chosen, the count field shows how many cards that kind has, 2 here.
		waitFor(() -> "2".equals(text(R.id.txt_num)));
		fill("周末特惠", "银卡会员周末九折");
		click(R.id.btn_publish);
		// Publishing first asks for confirmation, and nothing is sent before the confirm.
		assertEquals(activity.getString(R.string.sure_to_publish), text(R.id.txt_msg));
		click(R.id.btn_confirm);
		waitFor(() -> "周末特惠".equals(text(R.id.txt_title_notification)));
		assertNull(shown(R.id.input_title_notification));

		synchronized (server.getState()) {
			// The saved notification carries the chosen kind's id and name. It has a null
			// attachment because no picture was picked.
			ObjectNode n = notification("周末特惠");
			assertEquals("K2", n.get("kindCardId").asText());
			assertEquals("银卡", n.get("kindCardName").asText());
			assertEquals("银卡会员周末九折", n.get("memo").asText());
			assertTrue(n.get("attachmentId").isNull());
		}
	}

	/** A picked picture is decoded as the start decodes it, uploaded, sent with the notification and shown from the server. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void attachPictureThenSeeIt() throws Exception {
		openNotifications();
		click(R.id.btn_new);
		// The picture is a 6 by 4 PNG made on the JVM.
		byte[] png = png();
		pickPicture(png);
		// The remove button appears once the picked picture is shown in the form.
		waitFor(() -> shown(R.id.remove_image) != null);
		chooseGroup("金卡");
		fill("新品上市", "欢迎品尝");
		publishAndConfirm();

		// After publishing, the detail pane loads the picture from the server. Its bitmap is 6
		// pixels wide, the same as the source.
		waitFor(() -> "新品上市".equals(text(R.id.txt_title_notification)) && shown(R.id.image_show_container) != null);
		View image = shown(R.id.image_show);
		assertEquals(6, ((BitmapDrawable) image.getBackground()).getBitmap().getWidth());
		synchronized (server.getState()) {
			StubState s = server.getState();
			String attachmentId = notification("新品上市").get("attachmentId").asText();
			String path = null;
			// The attachment is found by the notification's attachmentId. Its path must lie under
			// the entity's notification folder, and the stored file must hold exactly the picked
			// bytes.
			for (ObjectNode a : s.attachments) {
				if (a.get("id").asText().equals(attachmentId)) {
					path = a.get("path").asText();
				}
			}
			assertTrue(path, path.startsWith("E1001/notification/") && path.endsWith(".png"));
			assertArrayEquals(png, s.files.get(path));
		}
	}

	/** A picture still on its way when another notification is chosen stays off that one. */
	@Test
	public void latePictureStaysOffTheNextNotification() throws Exception {
		synchronized (server.getState()) {
			ObjectMapper m = new ObjectMapper();
			long now = System.currentTimeMillis();
			// NP1 has a picture and is older, and NP2 has none and is newer.
			server.getState().notifications.add(m.createObjectNode().put("id", "NP1").put("entityId", "E1001")
					.put("name", "有图").put("memo", "图").put("attachmentId", "CV1").put("_time", now));
			server.getState().notifications.add(m.createObjectNode().put("id", "NP2").put("entityId", "E1001")
					.put("name", "无图").put("memo", "字").put("_time", now + 1));
		}
		openNotifications();
		// The state's monitor is held across both clicks. Anything else that synchronizes on it
		// waits until both rows have been chosen.
		synchronized (server.getState()) {
			clickRow("有图");
			clickRow("无图");
		}
		// The test settles twice so that late replies, including any started by another reply, are
		// handled before the checks.
		settle();
		settle();
		assertEquals("无图", text(R.id.txt_title_notification));
		assertNull(shown(R.id.image_show_container));
	}

	/** A removed picture leaves the form and is not sent. */
	@Test
	public void removePickedPicture() throws Exception {
		openNotifications();
		click(R.id.btn_new);
		pickPicture(png());
		waitFor(() -> shown(R.id.remove_image) != null);
		// Removing the picture hides the image area, and the notification is then saved with a
		// null attachment.
		click(R.id.remove_image);
		assertNull(shown(R.id.image_show_container));

		chooseGroup("金卡");
		fill("无图通知", "只有文字");
		publishAndConfirm();
		waitFor(() -> "无图通知".equals(text(R.id.txt_title_notification)));
		synchronized (server.getState()) {
			assertTrue(notification("无图通知").get("attachmentId").isNull());
		}
	}

	/** Delete asks first; the list reloads without the notification. */
	@Test
	public void deleteNotificationAfterConfirm() throws Exception {
		openNotifications();
		click(R.id.btn_delete);
		// Cancel keeps the only notification.
		click(R.id.btn_cancel);
		assertEquals(1, rowTitles().size());

		click(R.id.btn_delete);
		assertEquals(activity.getString(R.string.sure_to_delete), text(R.id.txt_msg));
		click(R.id.btn_confirm);
		// After the confirm, the list reloads empty and the server holds no notifications.
		waitFor(() -> rowTitles().isEmpty());
		synchronized (server.getState()) {
			assertTrue(server.getState().notifications.isEmpty());
		}

		// The last one gone, the detail pane is empty and a further delete sends nothing.
		assertEquals("", text(R.id.txt_title_notification));
		assertEquals("", textIn(R.id.notification_oper_container, R.id.txt_group_notification));
		click(R.id.btn_delete);
		click(R.id.btn_confirm);
		settle();
		synchronized (server.getState()) {
			// Exactly one removeNotification call was made, so the delete with nothing shown sent
			// nothing.
			assertEquals(1, Collections.frequency(server.getState().calls, "removeNotification"));
		}
	}

	/** The checks after the confirm: blank title, then no group; neither sends anything. */
	@Test
	public void blankTitleOrNoGroupSendsNothing() throws Exception {
		openNotifications();
		click(R.id.btn_new);
		// The title is checked first. With a blank title, the group is not yet checked.
		fill("", "内容");
		publishAndConfirm();
		waitFor(() -> activity.getString(R.string.please_input_title).equals(infoMessage()));

		fill("标题", "内容");
		publishAndConfirm();
		// With a title but no group, the second tip shows.
		waitFor(() -> activity.getString(R.string.please_select_kindcard).equals(infoMessage()));
		assertNotNull("the form keeps the input", shown(R.id.input_title_notification));
		synchronized (server.getState()) {
			// Only the notification stored first remains, and no saveNotification call was made.
			assertEquals(1, server.getState().notifications.size());
		}
		assertFalse(called("saveNotification"));
	}

	// ---- helpers ----

	private void openNotifications() throws Exception {
		loginAsAdmin();
		click(R.id.btn_preferenceinfo);
		// The test waits until the list shows a row, so the detail pane has been filled.
		waitFor(() -> !rowTitles().isEmpty());
	}

	private List<String> rowTitles() {
		return textsIn(R.id.notification_data_container, R.id.txt_title);
	}

	private void chooseGroup(String kindCardName) throws Exception {
		// The card kinds load after the tap, so the test waits for the name before clicking it.
		// The chosen name then becomes the button's label.
		click(R.id.btn_group_notification);
		waitFor(() -> textsIn(R.id.item_list, R.id.txt_name).contains(kindCardName));
		clickRow(kindCardName);
		assertEquals(kindCardName, text(R.id.btn_group_notification));
	}

	private void fill(String title, String content) {
		type(R.id.input_title_notification, title);
		type(R.id.input_content_notification, content);
	}

	private void publishAndConfirm() throws Exception {
		click(R.id.btn_publish);
		click(R.id.btn_confirm);
	}

	/** add_image opens the picker; the picker's answer comes back to the activity. */
	private void pickPicture(byte[] png) throws Exception {
		// External storage is reported as mounted before add_image is clicked.
		ShadowEnvironment.setExternalStorageState("mounted");
		click(R.id.add_image);
		// The picker intent started for a result is captured. Its content Uri is registered with
		// the PNG bytes, and a RESULT_OK with that Uri is delivered, so the app reads the bytes
		// through its ContentResolver.
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		Uri uri = Uri.parse("content://media/external/images/media/7");
		shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png));
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
	}

	private static byte[] png() throws Exception {
		BufferedImage img = new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB);
		// One pixel of the black image is set to red.
		img.setRGB(1, 1, 0xFF0000);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private ObjectNode notification(String name) {
		// The search returns the first stored notification with this name, or fails with
		// AssertionError. Callers hold the state's monitor while it runs.
		for (ObjectNode n : server.getState().notifications) {
			if (name.equals(n.path("name").asText())) {
				return n;
			}
		}
		throw new AssertionError("no notification " + name);
	}
}
