/*
 * Part of the stand-in for the app's backend (see StubServer): its in-memory data, seeded from
 * carddesk-seed.json, with the lookups the wire methods use.
 */
package carddesk.stub.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * In-memory state of the stand-in backend (part of StubServer, the stand-in for the app's backend).
 * Every record is an ObjectNode whose keys are the wire field names; keys starting with "_" are
 * server-only (passwords, action codes, money rules, creation times) and are never sent.
 * Lists hold records of every tenant; each record carries its entityId. Seeded from the class-path
 * resource carddesk-seed.json.
 */
public class StubState {
	static final ObjectMapper MAPPER = new ObjectMapper();
	/** The app's date format for java.util.Date fields (birthday, sendDate). */
	static final String DATE_PATTERN = "MMM d, yyyy h:mm:ss aaa";

	/** Shops and brands: code, name, type (1 single shop, 2 chain brand), entityId, loginType. */
	public final List<ObjectNode> shops = new ArrayList<ObjectNode>();
	/** Staff users: id, entityId, username, name, isCardSeller, _password, _actions, _cardCode. */
	public final List<ObjectNode> users = new ArrayList<ObjectNode>();
	/** Kind cards (KindCard fields) with _moneyRules [{condition, rule}]. */
	public final List<ObjectNode> kindCards = new ArrayList<ObjectNode>();
	/** Customers (Customer fields) with _createTime (ms) and _cardApp (uses the card app). */
	public final List<ObjectNode> customers = new ArrayList<ObjectNode>();
	/** Cards: id, entityId, code, innerCode, pwd, pledge, balance, degree, status, activeDate, kindCardId, customerId. */
	public final List<ObjectNode> cards = new ArrayList<ObjectNode>();
	/** Money flows (MoneyFlow fields plus cardId, customerId, operatorId, sellerId). */
	public final List<ObjectNode> moneyFlows = new ArrayList<ObjectNode>();
	/** Degree (points) flows (DegreeFlow fields plus cardId, operatorId). */
	public final List<ObjectNode> degreeFlows = new ArrayList<ObjectNode>();
	public final List<ObjectNode> gifts = new ArrayList<ObjectNode>();
	public final List<ObjectNode> notifications = new ArrayList<ObjectNode>();
	/** Attachments: id, server, path. Cover attachments have the cover id. */
	public final List<ObjectNode> attachments = new ArrayList<ObjectNode>();
	/** Covers: id, name, color; served as covers/name.png. */
	public final List<ObjectNode> covers = new ArrayList<ObjectNode>();
	/** Text colours (DicSysItem): name, val "a,r,g,b". */
	public final List<ObjectNode> styles = new ArrayList<ObjectNode>();
	/** Discount plans: id, name, entityId. */
	public final List<ObjectNode> plans = new ArrayList<ObjectNode>();
	/** SMS packages (Merchant): id, name, fee. */
	public final List<ObjectNode> merchants = new ArrayList<ObjectNode>();
	/** SMS-credit orders: id (= merchantId, the package), entityId, merchantId, status (0 unpaid, 2 failed). */
	public final List<ObjectNode> orders = new ArrayList<ObjectNode>();
	/** Sent SMS: entityId, mobile, text, customerId. */
	public final List<ObjectNode> smsOutbox = new ArrayList<ObjectNode>();
	/** Wire names of the calls received, in order (lets tests see that nothing was sent). */
	public final List<String> calls = new ArrayList<String>();
	/** Configuration text (expected inner-id length) per entityId. */
	public final Map<String, String> configs = new HashMap<String, String>();
	/** SMS credits per entityId. */
	public final Map<String, Integer> smsCredits = new HashMap<String, Integer>();
	/** Stored files by relative path (uploads and generated covers). */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();

	/** "127.0.0.1:port", used for Attachment.server, LoginResult.fileUrl and cover URLs. */
	public final String host;
	private final AtomicInteger seq = new AtomicInteger(1000);
	private final AtomicInteger codeSeq = new AtomicInteger(20000000);

	StubState(String host) {
		this.host = host;
		try (InputStream in = StubState.class.getClassLoader().getResourceAsStream("carddesk-seed.json")) {
			load((ObjectNode) MAPPER.readTree(in));
		} catch (Exception e) {
			throw new IllegalStateException("cannot load carddesk-seed.json", e);
		}
	}

	private void load(ObjectNode seed) throws Exception {
		for (JsonNode n : seed.get("shops")) {
			ObjectNode shop = (ObjectNode) n;
			shops.add(shop);
			if (shop.hasNonNull("_config")) {
				configs.put(shop.get("entityId").asText(), shop.get("_config").asText());
			}
			smsCredits.put(shop.get("entityId").asText(), shop.path("_smsCredits").asInt());
		}
		addAll(seed, "users", users);
		addAll(seed, "styles", styles);
		addAll(seed, "plans", plans);
		addAll(seed, "merchants", merchants);
		addAll(seed, "gifts", gifts);
		addAll(seed, "notifications", notifications);
		for (JsonNode n : seed.get("covers")) {
			ObjectNode cover = (ObjectNode) n;
			covers.add(cover);
			String path = "covers/" + cover.get("name").asText() + ".png";
			files.put(path, png(Color.decode(cover.get("color").asText())));
			attachments.add(obj("id", cover.get("id").asText(), "server", host, "path", path));
		}
		for (JsonNode n : seed.get("kindCards")) {
			ObjectNode kind = (ObjectNode) n;
			kind.put("filePath", coverUrl(kind.path("attachmentId").asText(null)));
			kindCards.add(kind);
		}
		for (JsonNode n : seed.get("customers")) {
			ObjectNode customer = (ObjectNode) n;
			customer.put("_createTime", day(customer.get("_createTime").asText()));
			customers.add(customer);
		}
		for (JsonNode n : seed.get("cards")) {
			ObjectNode card = (ObjectNode) n;
			long active = day(card.get("activeDate").asText());
			card.put("activeDate", active);
			cards.add(card);
			// Opening flows so that the seeded balances and points have a history.
			if (card.get("balance").asDouble() > 0) {
				ObjectNode flow = moneyFlow(card, (short) 1, card.get("balance").asDouble(), card.get("balance").asDouble(),
						(short) 1, null, null);
				flow.put("opTime", active).put("consumeDate", active);
			}
			if (card.get("degree").asDouble() > 0) {
				degreeFlow(card, (short) 3, (int) card.get("degree").asDouble(), null).put("opTime", active);
			}
		}
	}

	private static void addAll(ObjectNode seed, String key, List<ObjectNode> list) {
		for (JsonNode n : seed.get(key)) {
			list.add((ObjectNode) n);
		}
	}

	private static long day(String yyyyMMdd) {
		return LocalDate.parse(yyyyMMdd).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	static long todayStart() {
		return LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	static String formatDate(long ms) {
		return new SimpleDateFormat(DATE_PATTERN, Locale.ENGLISH).format(new Date(ms));
	}

	String newId(String prefix) {
		return prefix + seq.incrementAndGet();
	}

	String newCardCode() {
		String code;
		do {
			code = String.valueOf(codeSeq.incrementAndGet());
		} while (findCard(null, code) != null);
		return code;
	}

	String coverUrl(String attachmentId) {
		ObjectNode a = byId(attachments, attachmentId);
		return a == null ? null : "http://" + host + "/upload_files/" + a.get("path").asText();
	}

	// ---- lookups ----

	static ObjectNode byId(List<ObjectNode> list, String id) {
		if (id == null) {
			return null;
		}
		for (ObjectNode n : list) {
			if (id.equals(n.path("id").asText(null))) {
				return n;
			}
		}
		return null;
	}

	static List<ObjectNode> ofEntity(List<ObjectNode> list, String entityId) {
		List<ObjectNode> out = new ArrayList<ObjectNode>();
		for (ObjectNode n : list) {
			if (entityId == null || entityId.equals(n.path("entityId").asText(null))) {
				out.add(n);
			}
		}
		return out;
	}

	static List<ObjectNode> where(List<ObjectNode> list, String key, String value) {
		List<ObjectNode> out = new ArrayList<ObjectNode>();
		for (ObjectNode n : list) {
			if (value != null && value.equals(n.path(key).asText(null))) {
				out.add(n);
			}
		}
		return out;
	}

	/** Shop or brand by code; type 1 single shop, 2 chain brand, null either. */
	public ObjectNode findShop(String code, Integer type) {
		for (ObjectNode s : shops) {
			if (s.get("code").asText().equals(code) && (type == null || type == s.get("type").asInt())) {
				return s;
			}
		}
		return null;
	}

	/** Card by code or inner code, in one entity (null = any). */
	public ObjectNode findCard(String entityId, String code) {
		if (code == null) {
			return null;
		}
		for (ObjectNode c : ofEntity(cards, entityId)) {
			if (code.equals(c.path("code").asText(null)) || code.equals(c.path("innerCode").asText(null))) {
				return c;
			}
		}
		return null;
	}

	public ObjectNode customerByMobile(String entityId, String mobile) {
		List<ObjectNode> list = where(ofEntity(customers, entityId), "mobile", mobile);
		return list.isEmpty() ? null : list.get(0);
	}

	public ObjectNode user(String id) {
		return byId(users, id);
	}

	public ObjectNode kindCard(String id) {
		return byId(kindCards, id);
	}

	public ObjectNode customer(String id) {
		return byId(customers, id);
	}

	public ObjectNode card(String id) {
		return byId(cards, id);
	}

	// ---- changes shared by several methods ----

	/** Adds a money flow for the card (balance after = the card's current balance) and returns it. */
	ObjectNode moneyFlow(ObjectNode card, short action, double pay, double fee, Short payMode, String sellerId,
			String operatorId) {
		long now = System.currentTimeMillis();
		ObjectNode f = obj("id", newId("MF"), "entityId", card.get("entityId").asText(), "cardId", card.get("id").asText(),
				"customerId", card.path("customerId").asText(null), "sellerId", sellerId, "operatorId", operatorId);
		f.put("action", action).put("status", 1).put("pay", pay).put("fee", fee)
				.put("balance", card.get("balance").asDouble()).put("payMode", payMode == null ? 1 : payMode)
				.put("isChanged", 0).put("opTime", now).put("consumeDate", now);
		moneyFlows.add(f);
		return f;
	}

	/** Adds a degree flow for the card (degree after = the card's current degree) and returns it. */
	ObjectNode degreeFlow(ObjectNode card, short action, int num, String operatorId) {
		ObjectNode f = obj("id", newId("DF"), "entityId", card.get("entityId").asText(), "cardId", card.get("id").asText(),
				"operatorId", operatorId);
		f.put("action", action).put("status", 1).put("isChanged", 0).put("num", num)
				.put("degree", card.get("degree").asDouble()).put("opTime", System.currentTimeMillis());
		degreeFlows.add(f);
		return f;
	}

	/** Gift money for a charge: the best of the kind's rules "for every condition yuan, give rule yuan". */
	double gift(String kindCardId, double amount) {
		ObjectNode kind = kindCard(kindCardId);
		double best = 0;
		if (kind != null) {
			for (JsonNode r : kind.path("_moneyRules")) {
				double condition = r.get("condition").asDouble();
				if (condition > 0 && amount >= condition) {
					best = Math.max(best, Math.floor(amount / condition) * r.get("rule").asDouble());
				}
			}
		}
		return best;
	}

	// ---- helpers ----

	/** A copy without the server-only "_" keys. */
	static ObjectNode out(ObjectNode n) {
		ObjectNode o = n.deepCopy();
		for (Iterator<String> it = o.fieldNames(); it.hasNext();) {
			if (it.next().startsWith("_")) {
				it.remove();
			}
		}
		return o;
	}

	static ArrayNode outAll(List<ObjectNode> list) {
		ArrayNode a = MAPPER.createArrayNode();
		for (ObjectNode n : list) {
			a.add(out(n));
		}
		return a;
	}

	/** An object from key/value pairs (String values; null values are written as null). */
	static ObjectNode obj(String... kv) {
		ObjectNode o = MAPPER.createObjectNode();
		for (int i = 0; i < kv.length; i += 2) {
			o.put(kv[i], kv[i + 1]);
		}
		return o;
	}

	/** MD5 hex (upper case) of the UTF-8 text. */
	static String md5(String text) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032X", new BigInteger(1, d));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A 320x200 placeholder PNG in one colour. */
	static byte[] png(Color color) throws Exception {
		BufferedImage img = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = img.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 320, 200);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
