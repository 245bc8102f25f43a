/*
 * Base for Robolectric tests that drive the whole desk app against a StubServer on a loopback
 * port. startApp gives every test a fresh server, a fresh activity and an empty repeat guard.
 * stopServer drains worker threads and the main looper before the server stops. The helpers find
 * views in depth-first drawing order: shown takes the first match and top the last, which is the
 * front box. click, tap-like helpers and key presses then idle the looper, so what a click posted
 * has run before the next step. Server state is read under its monitor and copied, because its
 * handler threads write it.
 */
package com.elnolin.eatery.carddesk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import carddesk.stub.server.StubServer;
import com.elnolin.eatery.card.IPrintConstants;
import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.card.utils.RepeatUtils;
import com.elnolin.eatery.carddesk.activity.MainActivity;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the stand-in backend on a free loopback port, points the app's dispatch setting at it and
 * starts MainActivity as the host does. Helpers act as a desk user: keys of the on-screen keyboard,
 * clicks on the views that are shown, and card numbers typed by the card reader.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected StubServer server;
	protected MainActivity activity;
	/**
	 * Threads alive just after the server started. awaitWorkers joins only threads missing from
	 * this set, so the server's own threads are never waited on.
	 */
	private Set<Thread> threadsBefore;

	@Before
	public void startApp() {
		// The host keeps one sandbox for all test classes: forget receipts printed by earlier tests,
		// so that RepeatUtils' guard against a repeated tap doesn't drop this test's receipt.
		try {
			// LAST_TIMES is read reflectively and cleared as a Map. If the field is renamed or its
			// type changes, every test fails here with an IllegalStateException.
			java.lang.reflect.Field last = RepeatUtils.class.getDeclaredField("LAST_TIMES");
			last.setAccessible(true);
			((java.util.Map<?, ?>) last.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		// Port 0 lets the server take a free port; getPort then returns the real one for the
		// dispatch URL.
		server = new StubServer(0);
		server.start();
		threadsBefore = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		// The property is set before the activity is built, so MainActivity's startup sees this
		// server and not the previous test's.
		System.setProperty("carddesk.dispatchUrl", "http://127.0.0.1:" + server.getPort() + "/");
		// setup drives the activity through create, start and resume, as a launch by the host
		// would.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void stopServer() throws Exception {
		// Run what the app's calls post while its activity still stands, so that none reaches the next test.
		awaitWorkers();
		// Idling after the join runs the callbacks the finished workers posted, while the server
		// still answers any call they make.
		shadowOf(Looper.getMainLooper()).idle();
		server.stop();
	}

	/** Waits for the worker threads this test started (ThreadUtils.run and the like) to end. */
	private void awaitWorkers() throws InterruptedException {
		// One 10-second deadline is shared by all joins, so the whole wait stays near 10 seconds
		// however many threads there are.
		long end = System.currentTimeMillis() + 10000;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Volley's dispatchers are threads too, but live as long as its queue.
			if (!threadsBefore.contains(thread) && thread.getName().startsWith("Thread-")
					&& !thread.getClass().getName().startsWith("com.android.volley.")) {
				// join(0) would wait forever. Math.max keeps a passed deadline as a 1 ms wait, so
				// a hung worker costs at most a moment.
				thread.join(Math.max(1, end - System.currentTimeMillis()));
			}
		}
	}

	/** Runs the main looper until the condition holds; worker threads run meanwhile. */
	protected void waitFor(BooleanSupplier condition) throws Exception {
		// The looper is idled before each check, so a condition met by posted work is seen without
		// an extra sleep. After 15 seconds the test fails instead of hanging.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("condition not met in time");
	}

	/**
	 * Lets worker threads finish and the main looper run what they posted, so that a late reply
	 * (such as the first customer's cards) can't land after the test's next step.
	 */
	protected void settle() throws Exception {
		awaitWorkers();
		// 25 rounds of idle and a 20 ms sleep give about half a second for replies that arrive
		// after the workers ended, such as Volley's, to be posted and run.
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/**
	 * Pre-order walk: a parent comes before its children, and later siblings come after earlier
	 * ones. The last match is therefore the one drawn on top.
	 */
	protected static List<View> all(View v, List<View> out) {
		out.add(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				all(((ViewGroup) v).getChildAt(i), out);
			}
		}
		return out;
	}

	/** The shown views with this id under root (none when root is null), in drawing order. */
	private static List<View> shownAll(View root, int id) {
		List<View> out = new ArrayList<View>();
		// A null root gives an empty list, so shownIn and textsIn return null or empty when the
		// container itself is hidden.
		for (View v : root == null ? new ArrayList<View>() : all(root, new ArrayList<View>())) {
			if (v.getId() == id && v.isShown()) {
				out.add(v);
			}
		}
		return out;
	}

	/** The shown views with this id, e.g. the rows of a list. */
	protected List<View> shownAll(int id) {
		return shownAll(activity.getWindow().getDecorView(), id);
	}

	/** The shown view with this id, or null; the screens stack many views with the same ids. */
	@SuppressWarnings("unchecked")
	protected <T extends View> T shown(int id) {
		List<View> views = shownAll(id);
		// The first match in drawing order; boxes stacked above it with the same id are ignored.
		// Use top for the front one.
		return views.isEmpty() ? null : (T) views.get(0);
	}

	/** The last shown view with this id, or null: boxes are brought to the front, so this is the topmost. */
	@SuppressWarnings("unchecked")
	protected <T extends View> T top(int id) {
		List<View> views = shownAll(id);
		return views.isEmpty() ? null : (T) views.get(views.size() - 1);
	}

	/** Clicks the shown view with this id. */
	protected void click(int id) throws Exception {
		View v = shown(id);
		// Failing with the resource entry name tells which id was missing, rather than throwing a
		// bare NullPointerException on performClick.
		assertNotNull("no shown view " + activity.getResources().getResourceEntryName(id), v);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected String text(int id) {
		View v = shown(id);
		// The view is cast to TextView; an id of a non-text view throws ClassCastException instead
		// of returning null.
		return v == null ? null : String.valueOf(((TextView) v).getText());
	}

	/** The text of the shown view with this id inside the shown container, or null. */
	protected String textIn(int containerId, int id) {
		View v = shownIn(containerId, id);
		return v == null ? null : String.valueOf(((TextView) v).getText());
	}

	/** Types into the shown field with this id. */
	protected void type(int id, String text) {
		((TextView) shown(id)).setText(text);
	}

	/** Clicks the view with this id inside parent, e.g. a button of a list row. */
	protected void clickIn(View parent, int id) {
		parent.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The message of the info box (tips and errors), or null while it is hidden. */
	protected String infoMessage() {
		return text(R.id.txt_msg);
	}

	/** Types on the login screen's on-screen keyboard; keys carry their value as tag. */
	protected void typeKeys(String keys) {
		View keyboard = activity.findViewById(R.id.keyboard_container);
		for (char c : keys.toCharArray()) {
			// findViewWithTag returns null for a character that has no key, so an unsupported
			// character fails with a NullPointerException.
			keyboard.findViewWithTag(String.valueOf(c)).performClick();
		}
	}

	protected void pressKey(String tag) {
		activity.findViewById(R.id.keyboard_container).findViewWithTag(tag).performClick();
	}

	/** Types on the topmost small keypad of a box; keys carry their digit as tag. */
	protected void keypad(String keys) {
		View keyboard = top(R.id.small_keyboard_container);
		for (char c : keys.toCharArray()) {
			keyboard.findViewWithTag(String.valueOf(c)).performClick();
		}
	}

	/** The card reader, a keyboard wedge: digits then Enter into the focused view. */
	protected void swipe(String cardNo) {
		EditText scan = (EditText) activity.findViewById(R.id.scan_input);
		for (char c : cardNo.toCharArray()) {
			// Only digits map correctly: '7' gives KEYCODE_0 + 7 = KEYCODE_7. Any other character
			// yields an unrelated key code.
			int code = KeyEvent.KEYCODE_0 + (c - '0');
			scan.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			scan.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		}
		// Down and up are sent for Enter as for each digit, so a listener on either action sees
		// the end of the number.
		scan.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		scan.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	/** Merchant login with a shop code; the app comes back to user login. */
	protected void merchantLogin(String shopCode) throws Exception {
		typeKeys(shopCode);
		pressKey("confirm");
		// Merchant login is done when the user-login view shows its user-name button.
		waitFor(() -> shown(R.id.btn_username) != null);
	}

	/** Merchant login, then user login; waits for the main screen. */
	protected void loginAs(String shopCode, String user, String password) throws Exception {
		merchantLogin(shopCode);
		userLogin(user, password);
	}

	/** User login on the user-login view; waits for the main screen. */
	protected void userLogin(String user, String password) throws Exception {
		click(R.id.btn_username);
		// The keyboard types into the field selected last. Clear empties it first, so a value left
		// over from an earlier entry is not prefixed to the typed text.
		pressKey("clear");
		typeKeys(user);
		click(R.id.btn_password);
		pressKey("clear");
		typeKeys(password);
		pressKey("confirm");
		waitFor(() -> shown(R.id.btn_logout) != null);
		// settle comes after the main screen shows, because the first module starts loading data
		// on its own and that reply must not land in the test's next step.
		settle();
	}

	/** The seed user holding all six action codes. */
	protected void loginAsAdmin() throws Exception {
		// Shop code 1001 selects the merchant whose entity the tests check as E1001 in the server
		// state.
		loginAs("1001", "admin", "123456");
	}

	/** The shown view with this id inside the shown view with the container id, or null. */
	@SuppressWarnings("unchecked")
	protected <T extends View> T shownIn(int containerId, int id) {
		// The container is found with shown, that is the first one, and the id is then searched
		// only below it.
		List<View> views = shownAll(shown(containerId), id);
		return views.isEmpty() ? null : (T) views.get(0);
	}

	/** The texts of the shown views with this id inside the shown container, e.g. the rows of a list. */
	protected List<String> textsIn(int containerId, int id) {
		List<String> texts = new ArrayList<String>();
		for (View v : shownAll(shown(containerId), id)) {
			texts.add(String.valueOf(((TextView) v).getText()));
		}
		return texts;
	}

	/**
	 * Clicks the list row showing this text (the topmost one when popups repeat it): the row's own
	 * click target (btn_item) or the first clickable view around the text.
	 */
	protected void clickRow(String text) throws Exception {
		View found = null;
		for (View v : all(activity.getWindow().getDecorView(), new ArrayList<View>())) {
			// No break is used, so the last matching text in drawing order wins. That is the
			// topmost popup when a list behind it shows the same text.
			if (v instanceof TextView && v.isShown() && text.equals(String.valueOf(((TextView) v).getText()))) {
				found = v;
			}
		}
		assertNotNull("no shown row " + text, found);
		for (View v = found; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			// Climbing from the text, each ancestor is clicked itself if it has a listener;
			// otherwise its btn_item descendant is tried. The first clickable one found is the
			// nearest row target.
			View target = v.hasOnClickListeners() ? v : v.findViewById(R.id.btn_item);
			if (target != null && target.hasOnClickListeners()) {
				target.performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		fail("row " + text + " has no click target");
	}

	/** A preference of the app. */
	protected String pref(String key) {
		// A missing preference reads as "", never null.
		return activity.getSharedPreferences("CardDesk", Context.MODE_PRIVATE).getString(key, "");
	}

	/** A copy of the stand-in's card with this id. */
	protected ObjectNode card(String id) {
		synchronized (server.getState()) {
			// The copy is made under the lock, so later writes by the server's threads do not
			// change what the test checks.
			return server.getState().card(id).deepCopy();
		}
	}

	/** Whether the stand-in has received a call with this wire name. */
	protected boolean called(String method) {
		synchronized (server.getState()) {
			return server.getState().calls.contains(method);
		}
	}

	/** MD5 hex, upper case, as the stand-in stores card passwords. */
	protected static String md5(String text) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		// BigInteger(1, d) reads the digest as positive, and %032X pads it to 32 upper-case hex
		// digits. A digest whose first byte is 0x0A would otherwise lose its leading zero.
		return String.format("%032X", new BigInteger(1, d));
	}

	/** The last receipt sent to the USB printer, or null. */
	protected Intent lastPrint() {
		Intent print = null;
		// Every broadcast since the application started is scanned, and the last print action
		// wins, so a receipt from earlier in the same test is overwritten by a newer one.
		for (Intent i : shadowOf(activity.getApplication()).getBroadcastIntents()) {
			if (IPrintConstants.ACTION_USB_PRINT.equals(i.getAction())) {
				print = i;
			}
		}
		return print;
	}

	/** The text of the last receipt sent to the USB printer, or "". */
	protected String lastReceipt() {
		Intent print = lastPrint();
		// Receipt bytes are decoded as GBK, the charset the print data is written in; with no
		// print the result is "" so contains() checks simply fail.
		return print == null ? "" : new String(print.getByteArrayExtra(IPrintConstants.DATA_POS), Charset.forName("GBK"));
	}

	/**
	 * On page 1 of 3 of a paged list: a next page that fails to come, as on a network error (the
	 * server root points at a closed loopback port), leaves 1/3; the next tap then shows 2/3.
	 */
	protected void failedNextPageKeepsThePage() throws Exception {
		String rootUrl = server.getRootUrl();
		// The socket only reserves a free loopback port. Try-with-resources closes it before the
		// click, so the request meets a closed port and fails fast.
		try (java.net.ServerSocket closed = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
			platform().setServerUrl("http://127.0.0.1:" + closed.getLocalPort() + "/card/");
		}
		click(R.id.btn_next);
		waitFor(() -> infoMessage() != null);
		// The failed request must leave the page indicator unchanged. The first assert checks it
		// did not advance to 2/3.
		assertEquals("1/3", text(R.id.txt_page_info));

		// After the real root is restored, the next tap must load page 2, which shows the earlier
		// failure left the page state intact.
		platform().setServerUrl(rootUrl);
		click(R.id.btn_next);
		waitFor(() -> !"1/3".equals(text(R.id.txt_page_info)));
		assertEquals("2/3", text(R.id.txt_page_info));
	}

	/** The app's platform: server root, login, entity. */
	protected Platform platform() {
		return ((CardApplication) activity.getApplication()).getPlatform();
	}
}
