/*
 * Part of the stand-in for the app's backend (see StubServer): the wire methods the app calls,
 * each reading or changing StubState.
 */
package carddesk.stub.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import static carddesk.stub.server.StubState.MAPPER;
import static carddesk.stub.server.StubState.byId;
import static carddesk.stub.server.StubState.obj;
import static carddesk.stub.server.StubState.ofEntity;
import static carddesk.stub.server.StubState.out;
import static carddesk.stub.server.StubState.outAll;
import static carddesk.stub.server.StubState.where;

/**
 * The wire methods of the stand-in backend (part of StubServer, the stand-in for the app's backend).
 * Each method reads the form parameters and answers an envelope {success, message, data} whose data
 * is a string (JSON text, or plain text for raw values); query_shop answers an AssignResult.
 */
class StubHandler {
	private final StubState s;
	private final String rootUrl;
	private final Random random = new Random();
	private Map<String, String> p;

	StubHandler(StubState state, String rootUrl) {
		this.s = state;
		this.rootUrl = rootUrl;
	}

	/** Answers one call; the reply is the response body. */
	String call(String method, Map<String, String> params) throws Exception {
		this.p = params;
		s.calls.add(String.valueOf(method));
		String e = str("entityId");
		switch (String.valueOf(method)) {
		// ---- system / login ----
		case "query_shop": {
			ObjectNode shop = shop();
			ObjectNode r = MAPPER.createObjectNode();
			if (shop == null) {
				r.put("code", 2).putNull("serverRoot").put("message", "商户编码不存在");
			} else {
				r.put("code", 1).put("serverRoot", rootUrl).putNull("message");
			}
			return MAPPER.writeValueAsString(r);
		}
		case "queryShop": {
			ObjectNode shop = shop();
			return shop == null ? fail("商户编码不存在")
					: ok(obj("code", shop.get("code").asText(), "name", shop.get("name").asText()));
		}
		case "login": {
			ObjectNode shop = shop();
			if (shop == null) {
				return fail("商户编码不存在");
			}
			for (ObjectNode u : where(ofEntity(s.users, shop.get("entityId").asText()), "username", str("account"))) {
				if (u.get("_password").asText().equals(str("pword"))) {
					return ok(loginResult(shop, u));
				}
			}
			return fail("用户名或密码错误");
		}
		case "cardLogin": {
			ObjectNode shop = shop();
			if (shop == null) {
				return fail("商户编码不存在");
			}
			List<ObjectNode> found = where(ofEntity(s.users, shop.get("entityId").asText()), "_cardCode", str("cardCode"));
			return found.isEmpty() ? fail("卡号无效，无法登录") : ok(loginResult(shop, found.get(0)));
		}
		case "getConfig": {
			String config = s.configs.get(e);
			return ok(config == null ? "" : config);
		}
		case "saveConfig":
			s.configs.put(e, str("config"));
			return ok("");

		// ---- customers ----
		case "getCustomer": {
			String keyword = str("keyword");
			int type = integer("type");
			List<ObjectNode> list = new ArrayList<ObjectNode>();
			for (ObjectNode c : ofEntity(s.customers, e)) {
				if (keyword == null || type == 1 && c.path("mobile").asText().contains(keyword)
						|| type == 3 && c.path("name").asText().contains(keyword) || type == 2 && hasCard(c, keyword)) {
					list.add(c);
				}
			}
			Collections.reverse(list);
			return ok(page(list));
		}
		case "getTotalCount": {
			int n = 0;
			for (ObjectNode c : ofEntity(s.customers, e)) {
				n += c.path("_createTime").asLong() >= StubState.todayStart() ? 1 : 0;
			}
			return ok(String.valueOf(n));
		}
		case "getCustomerDetail":
			return ok(cardsOut(activeCards(s.customer(str("customerId")))));
		case "delCustomer": {
			ObjectNode c = s.customer(str("customerId"));
			if (c == null) {
				return fail("会员不存在");
			}
			s.customers.remove(c);
			for (ObjectNode card : where(s.cards, "customerId", c.get("id").asText())) {
				card.put("status", 3);
			}
			return ok("");
		}
		case "updateCustomer": {
			ObjectNode posted = json("customer");
			ObjectNode c = s.customer(posted.path("id").asText(null));
			if (c == null) {
				return fail("会员不存在");
			}
			merge(c, posted);
			return ok(out(c));
		}
		case "delCard": {
			ObjectNode card = s.card(str("cardId"));
			if (card == null) {
				return fail("卡不存在");
			}
			card.put("status", 3);
			return ok("");
		}
		case "getCustomerregister": {
			ObjectNode c = s.customerByMobile(e, str("mobile"));
			if (c == null || !c.path("_cardApp").asBoolean()) {
				return fail("该会员未注册电子会员卡");
			}
			ObjectNode r = MAPPER.createObjectNode();
			for (String k : new String[] { "name", "mobile", "sex", "birthday", "address" }) {
				r.set(k, c.get(k));
			}
			return ok(r);
		}
		case "isCardApp": {
			ObjectNode c = s.customerByMobile(e, str("mobile"));
			ObjectNode r = MAPPER.createObjectNode().put("isUseCardApp", c != null && c.path("_cardApp").asBoolean());
			r.set("customer", c == null ? null : out(c));
			r.set("cards", cardsOut(activeCards(c)));
			return ok(r);
		}
		case "saveCard":
			return saveCard(json("cardAndMoneyFlow"), e);
		case "searchCard": {
			ObjectNode card = s.findCard(e, str("cardCode"));
			return card == null ? fail("卡不存在") : ok(cardOut(card));
		}
		case "saveCard2": {
			ObjectNode card = s.card(str("cardId"));
			if (card == null) {
				return fail("卡不存在");
			}
			if (card.hasNonNull("customerId")) {
				return fail("该卡已绑定会员");
			}
			ObjectNode c = s.customerByMobile(e, str("mobile"));
			if (c == null) {
				c = newCustomer(e, obj("mobile", str("mobile")));
			}
			card.put("customerId", c.get("id").asText()).put("status", 1).put("activeDate", System.currentTimeMillis());
			String password = card.path("pwd").asText("").isEmpty() ? newPassword(Collections.singletonList(card)) : null;
			return ok(saveResult(card, c, password));
		}
		case "queryCard":
			return ok(cardsOut(queryCards(e, str("keyword"))));
		case "resetCardPassword": {
			ObjectNode card = s.card(str("cardId"));
			String pwd = str("password");
			if (card == null || pwd == null) {
				return fail("修改密码失败");
			}
			card.put("pwd", pwd.toUpperCase());
			return ok("");
		}
		case "forgetPassword": {
			List<ObjectNode> cards = activeCards(s.customerByMobile(e, str("mobile")));
			if (cards.isEmpty()) {
				return fail("该手机号没有会员卡");
			}
			return ok(newPassword(cards));
		}
		case "sendSms": {
			int credits = s.smsCredits.getOrDefault(e, 0);
			if (credits <= 0) {
				return fail("短信余额不足");
			}
			if (str("mobile") == null) {
				return fail("手机号为空");
			}
			s.smsCredits.put(e, credits - 1);
			s.smsOutbox.add(obj("entityId", e, "mobile", str("mobile"), "text", str("messageText"), "customerId",
					str("customerId")));
			return ok("");
		}
		case "getUserInfo":
			return ok(outAll(ofEntity(s.users, e)));
		case "getUserInfoOfCardSeller":
			return ok(outAll(where(ofEntity(s.users, e), "isCardSeller", "1")));
		case "updateUserInfo":
			for (JsonNode posted : jsonArray("userInfos")) {
				ObjectNode u = s.user(posted.path("id").asText(null));
				if (u != null && posted.hasNonNull("isCardSeller")) {
					u.put("isCardSeller", posted.get("isCardSeller").asInt());
				}
			}
			return ok("");

		// ---- money ----
		case "getGift":
			return ok(String.valueOf(s.gift(str("kindCardId"), dbl("condition"))));
		case "cardCharge": {
			ObjectNode card = s.card(str("cardId"));
			if (card == null || card.get("status").asInt() != 1) {
				return fail("卡不存在或不可用");
			}
			if (dbl("pay") <= 0) {
				return fail("请输入充值金额");
			}
			return ok(charge(card, dbl("pay"), shortOf("payMode"), str("sellerId"), str("operatorId"), (int) dbl("num")));
		}
		case "cardChange": {
			ObjectNode f = byId(s.moneyFlows, str("moneyFlowId"));
			if (f == null || f.get("action").asInt() != 1 || f.get("status").asInt() != 1 || f.get("isChanged").asInt() == 1) {
				return fail("该记录不能冲红");
			}
			ObjectNode card = s.card(f.get("cardId").asText());
			card.put("balance", card.get("balance").asDouble() - f.get("fee").asDouble());
			f.put("isChanged", 1).put("status", 0);
			s.moneyFlow(card, (short) 3, f.get("pay").asDouble(), f.get("fee").asDouble(), (short) f.get("payMode").asInt(),
					f.path("sellerId").asText(null), str("operatorId"));
			return ok("");
		}
		case "printCharge": {
			ObjectNode f = byId(s.moneyFlows, str("moneyFlowId"));
			if (f == null) {
				return fail("记录不存在");
			}
			ObjectNode card = s.card(f.get("cardId").asText());
			ObjectNode r = chargeResult(card, f.get("pay").asDouble(), f.get("fee").asDouble() - f.get("pay").asDouble(),
					f.path("operatorId").asText(null));
			r.put("balance", f.get("balance").asDouble());
			return ok(r);
		}
		case "getMoneyFlow":
			return ok(page(flowsOut(newestFirst(where(s.moneyFlows, "cardId", str("cardId"))))));
		case "getMoneyFlowOfChargeOfHistory":
			return ok(page(flowsOut(newestFirst(where(where(s.moneyFlows, "cardId", str("cardId")), "action", "1")))));
		case "getMoneyFlowOfToday":
			return ok(page(flowsOut(newestFirst(todayCharges(e)))));
		case "getMoneyFlowStaOfToday": {
			Map<Integer, ObjectNode> rows = new LinkedHashMap<Integer, ObjectNode>();
			for (ObjectNode f : todayCharges(e)) {
				if (f.get("isChanged").asInt() == 1) {
					continue;
				}
				int mode = f.get("payMode").asInt();
				ObjectNode row = rows.get(mode);
				if (row == null) {
					row = MAPPER.createObjectNode().put("payMode", mode).put("pay", 0.0).put("fee", 0.0);
					rows.put(mode, row);
				}
				row.put("pay", row.get("pay").asDouble() + f.get("pay").asDouble());
				row.put("fee", row.get("fee").asDouble() + f.get("fee").asDouble());
			}
			return ok(MAPPER.createArrayNode().addAll(rows.values()));
		}

		// ---- points ----
		case "getDegreeFlow":
			return ok(page(newestFirst(where(s.degreeFlows, "cardId", str("cardId")))));
		case "degreeSend": {
			ObjectNode card = s.card(str("cardId"));
			int num = (int) dbl("num");
			if (card == null || num <= 0) {
				return fail("赠送积分失败");
			}
			givePoints(card, num, str("operatorId"));
			return ok("");
		}
		case "degreeChange": {
			ObjectNode f = byId(s.degreeFlows, str("degreeFlowId"));
			if (f == null || f.get("action").asInt() != 3 || f.get("status").asInt() != 1) {
				return fail("该记录不能冲红");
			}
			ObjectNode card = s.card(f.get("cardId").asText());
			card.put("degree", card.get("degree").asDouble() - f.get("num").asInt());
			f.put("isChanged", 1).put("status", 0);
			s.degreeFlow(card, (short) 2, f.get("num").asInt(), str("operatorId"));
			return ok("");
		}
		case "getDegreeGift":
			return ok(page(ofEntity(s.gifts, e)));
		case "degreeGift":
			return degreeGift(jsonArray("degreeFlows"));

		// ---- kind cards and settings ----
		case "getKindCard": {
			boolean all = Boolean.parseBoolean(str("isNeedAll"));
			List<ObjectNode> list = new ArrayList<ObjectNode>();
			for (ObjectNode k : ofEntity(s.kindCards, e)) {
				if (!k.get("id").asText().equals(str("excludeKindCardId")) && (all || k.path("isApply").asInt() == 1)) {
					list.add(k);
				}
			}
			return ok(outAll(list));
		}
		case "saveKindCard":
			return saveKindCard(json("kindCard"), e);
		case "removeKindCard": {
			ObjectNode k = s.kindCard(str("kindCardId"));
			if (k == null) {
				return fail("卡种不存在");
			}
			s.kindCards.remove(k);
			return ok("");
		}
		case "getCardCover": {
			ArrayNode a = MAPPER.createArrayNode();
			for (ObjectNode c : s.covers) {
				a.add(obj("attachmentId", c.get("id").asText(), "filePath", s.coverUrl(c.get("id").asText())));
			}
			return ok(a);
		}
		case "getCardStyle":
			return ok(outAll(s.styles));
		case "getDiscountPlan":
			return ok(outAll(ofEntity(s.plans, e)));
		case "getAttachment": {
			ObjectNode a = byId(s.attachments, str("attachmentId"));
			return a == null ? fail("附件不存在") : ok(out(a));
		}

		// ---- notifications ----
		case "getNotification":
			return ok(page(newestFirst(ofEntity(s.notifications, e))));
		case "saveNotification": {
			ObjectNode n = obj("id", s.newId("N"), "entityId", e);
			merge(n, json("notification"));
			n.put("sendDate", StubState.formatDate(System.currentTimeMillis())).put("_time", System.currentTimeMillis());
			if (str("filePath") != null) {
				ObjectNode a = obj("id", s.newId("A"), "server", s.host, "path", str("filePath"));
				s.attachments.add(a);
				n.put("attachmentId", a.get("id").asText());
			}
			s.notifications.add(n);
			return ok(out(n));
		}
		case "removeNotification": {
			ObjectNode n = byId(s.notifications, str("notificationId"));
			if (n == null) {
				return fail("通知不存在");
			}
			s.notifications.remove(n);
			return ok("");
		}
		case "getNotificationCount": {
			int n = 0;
			for (ObjectNode card : ofEntity(s.cards, e)) {
				if (card.hasNonNull("customerId") && card.get("status").asInt() == 1
						&& (str("kindCardId") == null || str("kindCardId").equals(card.get("kindCardId").asText()))) {
					n++;
				}
			}
			return ok(String.valueOf(n));
		}

		// ---- SMS and payment ----
		case "querySmsCapability":
			return ok(String.valueOf(s.smsCredits.getOrDefault(e, 0)));
		case "listMerchant":
			return ok(outAll(s.merchants));
		case "pay": {
			// The order id is the chosen package's id; one order per package and entity.
			ObjectNode m = byId(s.merchants, str("orderId"));
			if (m == null) {
				return fail("套餐不存在");
			}
			if (byId(ofEntity(s.orders, e), m.get("id").asText()) == null) {
				s.orders.add(obj("id", m.get("id").asText(), "entityId", e, "merchantId", m.get("id").asText()).put("status", 0));
			}
			ObjectNode vo = MAPPER.createObjectNode();
			vo.putObject("payBill").put("shopName", ofEntity(s.shops, e).get(0).get("name").asText())
					.put("memo", m.get("name").asText()).put("fee", m.get("fee").asDouble());
			return ok(vo);
		}
		case "payFail": {
			ObjectNode order = byId(ofEntity(s.orders, e), str("orderId"));
			if (order == null) {
				return fail("订单不存在");
			}
			order.put("status", 2);
			return ok("");
		}
		default:
			return fail("unknown method " + method);
		}
	}

	// ---- larger methods ----

	private String saveCard(ObjectNode vo, String e) throws Exception {
		ObjectNode postedCard = part(vo, "card");
		ObjectNode postedFlow = part(vo, "moneyFlow");
		ObjectNode postedCustomer = part(vo, "customer");
		String operatorId = str("operatorId");
		ObjectNode kind = s.kindCard(postedCard.path("kindCardId").asText(null));
		if (kind == null) {
			return fail("请选择卡种");
		}
		// The customer: by id, else by mobile, else a new one.
		ObjectNode c = s.customer(postedCustomer.path("id").asText(null));
		if (c == null) {
			c = s.customerByMobile(e, postedCustomer.path("mobile").asText(null));
		}
		if (c == null) {
			c = newCustomer(e, postedCustomer);
		} else {
			merge(c, postedCustomer);
		}
		ObjectNode card = s.card(postedCard.path("id").asText(null));
		boolean isNew = card == null;
		String password = null;
		if (!isNew) {
			// An existing card changes its kind.
			card.put("kindCardId", kind.get("id").asText());
		} else {
			String code = postedCard.path("code").asText(null);
			String inner = postedCard.path("innerCode").asText(null);
			card = s.findCard(e, inner != null ? inner : code);
			if (card != null && card.hasNonNull("customerId")) {
				return fail("该卡已被使用");
			}
			if (card == null) {
				card = obj("id", s.newId("CA"), "entityId", e, "code", code == null || code.isEmpty() ? s.newCardCode() : code,
						"innerCode", inner);
				card.put("balance", 0.0).put("degree", 0.0);
				s.cards.add(card);
			}
			double pledge = postedCard.hasNonNull("pledge") ? postedCard.get("pledge").asDouble() : kind.path("pledge").asDouble();
			card.put("kindCardId", kind.get("id").asText()).put("customerId", c.get("id").asText()).put("pledge", pledge)
					.put("status", 1).put("activeDate", postedCard.hasNonNull("activeDate") ? postedCard.get("activeDate").asLong()
							: System.currentTimeMillis());
			String pwd = postedCard.path("pwd").asText("");
			if (pwd.isEmpty()) {
				password = newPassword(Collections.singletonList(card));
			} else {
				card.put("pwd", pwd.toUpperCase());
			}
		}
		double pay = postedFlow.path("pay").asDouble(0);
		if (pay > 0 || isNew) {
			// The opening flow (a charge of the given pay, possibly 0) or a charge after a change of kind.
			Short payMode = postedFlow.hasNonNull("payMode") ? (short) postedFlow.get("payMode").asInt() : null;
			charge(card, pay, payMode, postedFlow.path("sellerId").asText(null), operatorId, 0);
		}
		givePoints(card, vo.path("num").asInt(0), operatorId);
		return ok(saveResult(card, c, password));
	}

	private String degreeGift(ArrayNode flows) {
		// Check every card first: all or nothing.
		Map<String, Integer> need = new LinkedHashMap<String, Integer>();
		for (JsonNode f : flows) {
			String cardId = f.path("cardId").asText(null);
			need.put(cardId, need.getOrDefault(cardId, 0) + f.path("num").asInt());
		}
		for (Map.Entry<String, Integer> n : need.entrySet()) {
			ObjectNode card = s.card(n.getKey());
			if (card == null) {
				return fail("卡不存在");
			}
			if (card.get("degree").asDouble() < n.getValue()) {
				return fail("积分不足，不能兑换");
			}
		}
		for (JsonNode f : flows) {
			ObjectNode card = s.card(f.get("cardId").asText());
			int num = f.path("num").asInt();
			card.put("degree", card.get("degree").asDouble() - num);
			ObjectNode flow = s.degreeFlow(card, (short) 1, num, str("operatorId"));
			flow.put("giftId", f.path("giftId").asText(null)).put("giftName", f.path("giftName").asText(null))
					.put("quantity", f.path("quantity").asDouble());
			ObjectNode gift = byId(s.gifts, f.path("giftId").asText(null));
			if (gift != null && gift.path("cardFee").asDouble() > 0) {
				// A card-fee gift puts money on the card as a free (pay mode 4) credit.
				double fee = gift.get("cardFee").asDouble() * f.path("quantity").asDouble();
				card.put("balance", card.get("balance").asDouble() + fee);
				s.moneyFlow(card, (short) 1, 0, fee, (short) 4, null, str("operatorId"));
			}
		}
		return ok("");
	}

	private String saveKindCard(ObjectNode posted, String e) throws Exception {
		if (posted.path("name").asText("").trim().isEmpty()) {
			return fail("请输入卡种名称");
		}
		ObjectNode k = s.kindCard(posted.path("id").asText(null));
		if (k == null) {
			k = obj("id", s.newId("K"), "entityId", e);
			k.put("isApply", 1);
			k.set("_moneyRules", MAPPER.createArrayNode());
			s.kindCards.add(k);
		}
		for (String key : new String[] { "itemId", "itemName", "orginName", "itemValue", "ischeck" }) {
			posted.remove(key);
		}
		merge(k, posted);
		if (str("selPlanId") != null) {
			k.put("planId", str("selPlanId"));
			ObjectNode plan = byId(s.plans, str("selPlanId"));
			if (plan != null) {
				k.put("planName", plan.get("name").asText());
			}
		}
		ObjectNode up = s.kindCard(k.path("upKindCardId").asText(null));
		if (up != null) {
			k.put("upKindCardName", up.get("name").asText());
		}
		String cover = s.coverUrl(k.path("attachmentId").asText(null));
		if (cover != null) {
			k.put("filePath", cover);
		}
		if (!k.hasNonNull("mode")) {
			k.put("mode", 1);
		}
		if (!k.path("style").asText("").contains("|")) {
			k.put("style", "255,0,0,0|黑色");
		}
		return ok(out(k));
	}

	/** Charges a card: balance += pay + gift, a money flow, optional points; returns the ChargeResult. */
	private ObjectNode charge(ObjectNode card, double pay, Short payMode, String sellerId, String operatorId, int num) {
		double gift = s.gift(card.get("kindCardId").asText(), pay);
		card.put("balance", card.get("balance").asDouble() + pay + gift);
		s.moneyFlow(card, (short) 1, pay, pay + gift, payMode, sellerId, operatorId);
		givePoints(card, num, operatorId);
		return chargeResult(card, pay, gift, operatorId);
	}

	private ObjectNode chargeResult(ObjectNode card, double pay, double gift, String operatorId) {
		ObjectNode kind = s.kindCard(card.get("kindCardId").asText());
		ObjectNode r = obj("cardCode", card.get("code").asText(), "kindCardName", kind == null ? null : kind.get("name").asText(),
				"operator", userName(operatorId));
		r.put("chargeFee", pay).put("giftFee", gift).put("balance", card.get("balance").asDouble())
				.put("degree", card.get("degree").asDouble());
		return r;
	}

	/** The CardSaveResult: customerId, password (plain, when the server made it), cardCode, kindCardName, operator. */
	private ObjectNode saveResult(ObjectNode card, ObjectNode c, String password) {
		return obj("customerId", c.get("id").asText(), "password", password, "cardCode", card.get("code").asText(),
				"kindCardName", s.kindCard(card.get("kindCardId").asText()).get("name").asText(), "operator",
				userName(str("operatorId")));
	}

	private ObjectNode loginResult(ObjectNode shop, ObjectNode u) {
		ObjectNode r = MAPPER.createObjectNode();
		r.set("user", out(u));
		ArrayNode actions = r.putArray("actions");
		for (JsonNode code : u.path("_actions")) {
			actions.add(obj("code", code.asText()));
		}
		r.put("type", shop.get("loginType").asInt()).put("fileUrl", s.host).put("language", "zh_CN");
		return r;
	}

	private ObjectNode newCustomer(String e, ObjectNode posted) {
		ObjectNode c = obj("id", s.newId("C"), "entityId", e);
		merge(c, posted);
		if (!c.hasNonNull("sex")) {
			c.put("sex", 1);
		}
		c.put("_createTime", System.currentTimeMillis());
		s.customers.add(c);
		return c;
	}

	/** Sets one new 6-digit password on the cards (stored as MD5 of the text) and returns the text. */
	private String newPassword(List<ObjectNode> cards) {
		String plain = String.format("%06d", random.nextInt(1000000));
		for (ObjectNode card : cards) {
			card.put("pwd", StubState.md5(plain));
		}
		return plain;
	}

	/** Adds num points to the card with a gift (action 3) degree flow; nothing when num is not positive. */
	private void givePoints(ObjectNode card, int num, String operatorId) {
		if (num > 0) {
			card.put("degree", card.get("degree").asDouble() + num);
			s.degreeFlow(card, (short) 3, num, operatorId);
		}
	}

	private List<ObjectNode> queryCards(String e, String keyword) {
		List<ObjectNode> exact = new ArrayList<ObjectNode>();
		List<ObjectNode> like = new ArrayList<ObjectNode>();
		if (keyword == null) {
			return exact;
		}
		for (ObjectNode card : ofEntity(s.cards, e)) {
			ObjectNode c = s.customer(card.path("customerId").asText(null));
			if (c == null || card.get("status").asInt() != 1) {
				continue;
			}
			String code = card.path("code").asText(""), inner = card.path("innerCode").asText(""),
					mobile = c.path("mobile").asText(""), name = c.path("name").asText("");
			if (keyword.equals(code) || keyword.equals(inner) || keyword.equals(mobile)) {
				exact.add(card);
			} else if (code.contains(keyword) || mobile.contains(keyword) || name.contains(keyword)) {
				like.add(card);
			}
		}
		return exact.isEmpty() ? like : exact;
	}

	/** The customer's cards in use (status 1); none for a null customer. */
	private List<ObjectNode> activeCards(ObjectNode c) {
		return c == null ? new ArrayList<ObjectNode>() : where(where(s.cards, "customerId", c.get("id").asText()), "status", "1");
	}

	private boolean hasCard(ObjectNode c, String keyword) {
		for (ObjectNode card : where(s.cards, "customerId", c.get("id").asText())) {
			if (card.path("code").asText("").contains(keyword) || card.path("innerCode").asText("").contains(keyword)) {
				return true;
			}
		}
		return false;
	}

	private List<ObjectNode> todayCharges(String e) {
		List<ObjectNode> list = new ArrayList<ObjectNode>();
		for (ObjectNode f : ofEntity(s.moneyFlows, e)) {
			if (f.get("action").asInt() == 1 && f.get("opTime").asLong() >= StubState.todayStart()) {
				list.add(f);
			}
		}
		return list;
	}

	// ---- output shapes ----

	/** A card with the Card fields joined from its kind and customer. */
	private ObjectNode cardOut(ObjectNode card) {
		ObjectNode o = out(card);
		ObjectNode kind = s.kindCard(card.path("kindCardId").asText(null));
		if (kind != null) {
			o.put("kindCardName", kind.get("name").asText()).put("kindCardPledge", kind.path("pledge").asDouble())
					.put("mode", kind.get("mode").asInt()).put("planName", kind.path("planName").asText(null));
		}
		ObjectNode c = s.customer(card.path("customerId").asText(null));
		if (c != null) {
			o.put("customerName", c.path("name").asText(null)).put("mobile", c.path("mobile").asText(null));
			o.set("sex", c.get("sex"));
		}
		return o;
	}

	private ArrayNode cardsOut(List<ObjectNode> cards) {
		ArrayNode a = MAPPER.createArrayNode();
		for (ObjectNode card : cards) {
			a.add(cardOut(card));
		}
		return a;
	}

	/** Money flows as MoneyFlowVo: with operatorName, sellerName, customerName, code and mobile. */
	private List<ObjectNode> flowsOut(List<ObjectNode> flows) {
		List<ObjectNode> list = new ArrayList<ObjectNode>();
		for (ObjectNode f : flows) {
			ObjectNode o = out(f);
			ObjectNode card = s.card(f.get("cardId").asText());
			ObjectNode c = s.customer(f.path("customerId").asText(null));
			o.put("operatorName", userName(f.path("operatorId").asText(null)))
					.put("sellerName", userName(f.path("sellerId").asText(null))).put("code", card.get("code").asText())
					.put("customerName", c == null ? null : c.path("name").asText(null))
					.put("mobile", c == null ? null : c.path("mobile").asText(null));
			list.add(o);
		}
		return list;
	}

	private String userName(String id) {
		ObjectNode u = s.user(id);
		return u == null ? null : u.path("name").asText(null);
	}

	/** One page of the list: records, pageCount, showPage (1-based), recordCount. */
	private ObjectNode page(List<ObjectNode> list) {
		int size = integer("pageSize");
		int count = (list.size() + size - 1) / size;
		int page = Math.max(1, Math.min(integer("page"), Math.max(count, 1)));
		ArrayNode records = MAPPER.createArrayNode();
		for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) {
			records.add(out(list.get(i)));
		}
		ObjectNode r = MAPPER.createObjectNode();
		r.set("records", records);
		r.put("pageCount", count).put("showPage", page).put("recordCount", list.size());
		return r;
	}

	private static List<ObjectNode> newestFirst(List<ObjectNode> list) {
		List<ObjectNode> sorted = new ArrayList<ObjectNode>(list);
		Collections.sort(sorted, new Comparator<ObjectNode>() {
			public int compare(ObjectNode a, ObjectNode b) {
				return Long.compare(time(b), time(a));
			}
		});
		return sorted;
	}

	private static long time(ObjectNode n) {
		return n.hasNonNull("opTime") ? n.get("opTime").asLong() : n.path("_time").asLong();
	}

	/** Copies the posted fields into the record, except server-only keys; a null sex keeps the old one. */
	private static void merge(ObjectNode target, ObjectNode posted) {
		for (Map.Entry<String, JsonNode> f : posted.properties()) {
			String k = f.getKey();
			if (k.startsWith("_") || k.equals("id") && target.has("id") || k.equals("entityId") && target.has("entityId")
					|| k.equals("sex") && f.getValue().isNull()) {
				continue;
			}
			target.set(k, f.getValue());
		}
	}

	// ---- envelope and parameters ----

	static String ok(Object data) {
		String text = data instanceof String ? (String) data : data.toString();
		return MAPPER.createObjectNode().put("success", true).put("message", "").put("data", text).toString();
	}

	static String fail(String message) {
		return MAPPER.createObjectNode().put("success", false).put("message", message).putNull("data").toString();
	}

	/** The shop or brand of a call before login: shop code accNo and type. */
	private ObjectNode shop() {
		return s.findShop(str("accNo"), integer("type"));
	}

	/** The parameter; absent, "" and "null" are null. */
	private String str(String name) {
		String v = p.get(name);
		return v == null || v.isEmpty() || v.equals("null") ? null : v;
	}

	private Integer integer(String name) {
		String v = str(name);
		return v == null ? null : (int) Double.parseDouble(v);
	}

	private Short shortOf(String name) {
		Integer v = integer(name);
		return v == null ? null : v.shortValue();
	}

	private double dbl(String name) {
		String v = str(name);
		return v == null ? 0 : Double.parseDouble(v);
	}

	private ObjectNode json(String name) throws Exception {
		String v = str(name);
		return v == null ? MAPPER.createObjectNode() : (ObjectNode) MAPPER.readTree(v);
	}

	private ArrayNode jsonArray(String name) throws Exception {
		String v = str(name);
		return v == null ? MAPPER.createArrayNode() : (ArrayNode) MAPPER.readTree(v);
	}

	private static ObjectNode part(ObjectNode vo, String key) {
		return vo.get(key) instanceof ObjectNode ? (ObjectNode) vo.get(key) : MAPPER.createObjectNode();
	}
}
