/*
 * Sends card requests to a remote server and turns each reply into a RemoteResult. The requests
 * cover card lookup, top-up, charge history, card kinds, covers, styles, discount plans,
 * attachments and messages. Every public method follows one path: choose a method constant, build
 * the customer endpoint URL from the platform's server URL, post named parameters plus the
 * platform's entityId through the injected IRemoteCall, then parse the returned JSON with the
 * shared ObjectMapper. The three collaborators are set once in the constructor and shared by all
 * calls, and no method needs another to have run first.
 */
package com.elnolin.eatery.card.remote.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elnolin.card.bo.KindCard;
import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.card.remote.constants.IRemoteConstants;
import com.elnolin.eatery.card.remote.ICardService;
import com.elnolin.eatery.card.remote.utils.IRemoteCall;
import com.elnolin.eatery.card.remote.utils.Param;
import com.elnolin.eatery.card.vo.RemoteResult;

public class CardServiceImpl implements ICardService {
	/**
	 * Read on every call for the server URL and entityId, so each request uses whatever the
	 * platform returns at that moment rather than a value stored here.
	 */
	private Platform platform;
	/**
	 * Performs the POST and returns the response body as a String, which each method hands
	 * straight to the mapper.
	 */
	private IRemoteCall remoteCall;
	private ObjectMapper objectMapper;
	/**
	 * No null checks are made here, so a null collaborator only fails later, with a
	 * NullPointerException at the first service call that uses it.
	 */
	public CardServiceImpl(Platform platform, IRemoteCall remoteCall,
			ObjectMapper objectMapper) {
		super();
		this.platform = platform;
		this.remoteCall = remoteCall;
		this.objectMapper = objectMapper;
	}

	// 按关键字查询会员卡
	@Override
	public RemoteResult queryCard(String keyword) throws Exception {
		String method = IRemoteConstants.METHOD_QUERY_CARD;
		// The parts are joined with no separator, so server URL S, path C and method M give
		// "SC?method=M". Any slash must already be in S or C, and the method value is not
		// URL-encoded.
		String url = String.format("%s%s?method=%s", platform.getServerUrl(), IRemoteConstants.CUSTOMER, method);
		String json = remoteCall.callParamsByPost(url, new Param("keyword", keyword),  new Param("entityId", platform.getEntityId()));
		// readValue throws if the body is not valid JSON for RemoteResult. That exception, like
		// any from the remote call, reaches the caller through the throws clause.
		return  objectMapper.readValue(json,RemoteResult. class);
	}
	
	// 充值卡充值
	@Override
	public RemoteResult cardCharge(String cardId, double pay, double fee,
 String operatorId, short payMode, double num, String sellerId) throws Exception { 
		// Builds the same request as CustomerServiceImpl.chargeCard, with the same method constant
		// and the same eight parameter names in the same order.
		String method = IRemoteConstants.METHOD_CHARGECARD;
		String url = String.format("%s%s?method=%s", platform.getServerUrl(), IRemoteConstants.CUSTOMER, method);
		String json = remoteCall.callParamsByPost(url, new Param("cardId", cardId), new Param("pay", pay), new Param("fee", fee), new Param("operatorId", operatorId),
				new Param("payMode", payMode),new Param("num", num), new Param("sellerId", sellerId), new Param("entityId", platform.getEntityId()));
		return  objectMapper.readValue(json,RemoteResult. class);
	}	
	@Override
	public RemoteResult getMoneyFlowOfChargeOfHistory(String cardId, int page,
			int pageSize) throws Exception { 
		// page and pageSize are forwarded unchecked, so zero or negative values reach the request
		// as given.
		String method = IRemoteConstants.METHOD_GET_CHARGE_HISTORY;
		String url = String.format("%s%s?method=%s", platform.getServerUrl(), IRemoteConstants.CUSTOMER, method);
		String json = remoteCall.callParamsByPost(url, new Param("cardId", cardId), new Param("page", page),  new Param("pageSize", pageSize), new Param("entityId", platform.getEntityId()));
		return  objectMapper.readValue(json,RemoteResult. class);
	}

	@Override
	public RemoteResult searchCard(String cardCode) throws Exception { 
		String method = IRemoteConstants.METHOD_SEARCH_CARD;
		String url = String.format("%s%s?method=%s", platform.getServerUrl(), IRemoteConstants.CUSTOMER, method);
		String json = remoteCall.callParamsByPost(url, new Param("cardCode", cardCode), new Param("entityId", platform.getEntityId()));
		return  objectMapper.readValue(json, RemoteResult. class);
	}
	
	@Override
	public RemoteResult sendMessage(String mobile, String messageText,String customerId)
			throws Exception {
		String method = IRemoteConstants.METHOD_SEND_SMS;
		String url = String.format("%s%s?method=%s", platform.getServerUrl(), IRemoteConstants.CUSTOMER, method);
		String json = remoteCall.callParamsByPost(url, new Param("mobile", mobile),new Param("messageText", messageText),new Param("customerId", customerId), new Param("entityId", platform.getEntityId()));
		return  objectMapper.readValue(json, RemoteResult. class);
	}

	@Override
	public RemoteResult getKindCard(boolean isNeedAll) throws Exception {
		// No filtering happens here; the isNeedAll flag is only forwarded as a parameter.
		String method = IRemoteConstants.METHOD_GET_KIND_CARD;
		String url = String.format("%s%s?method=%s", platform.getServerUrl(), IRemoteConstants.CUSTOMER, method);
		String json = remoteCall.callParamsByPost(url, new Param("isNeedAll", isNeedAll), new Param("entityId", platform.getEntityId()));
		return  objectMapper.readValue(json, RemoteResult. class);
	}

	@Override
	public RemoteResult getAttachment(String attachmentId) throws Exception {
		String method = IRemoteConstants.METHOD_GET_ATTACHMENT;
		String url = String.format("%s%s?method=%s", platform.getServerUrl(), IRemoteConstants.CUSTOMER, method);
		// Sends the same request as NotificationServiceImpl.getAttachment.
		String json = remoteCall.callParamsByPost(url, new Param("entityId", platform.getEntityId()),new Param("attachmentId", attachmentId));
		return  objectMapper.readValue(json, RemoteResult. class);
	}

	@Override
	public RemoteResult removeKindCard(String kindCardId) throws Exception {
		String method = IRemoteConstants.METHOD_REMOVE_KIND_CARD;
		String url = String.format("%s%s?method=%s", platform.getServerUrl(), IRemoteConstants.CUSTOMER, method);
		// Only the id and entityId are sent, and the outcome of the removal is known only through
		// the returned RemoteResult.
		String json = remoteCall.callParamsByPost(url, new Param("entityId", platform.getEntityId()),new Param("kindCardId", kindCardId));
		return  objectMapper.readValue(json, RemoteResult. class);
	}

	@Override
	public RemoteResult getCardCover() throws Exception {
		String method = IRemoteConstants.METHOD_GET_CARD_COVER;
		String url = String.format("%s%s?method=%s", platform.getServerUrl(), IRemoteConstants.CUSTOMER, method);
		// Needs no caller input: the request carries just the platform's entityId, as
		// getDiscountPlan and getCardStyle do.
		String json = remoteCall.callParamsByPost(url, new Param("entityId", platform.getEntityId()));
		return  objectMapper.readValue(json, RemoteResult. class);
	}

	@Override
	public RemoteResult getDiscountPlan() throws Exception { 
		String method = IRemoteConstants.METHOD_GET_DISCOUNT_PLAN;
		String url = String.format("%s%s?method=%s", platform.getServerUrl(), IRemoteConstants.CUSTOMER, method);
		String json = remoteCall.callParamsByPost(url, new Param("entityId", platform.getEntityId()));
		return  objectMapper.readValue(json, RemoteResult. class);
	}

	@Override
	public RemoteResult saveKindCard(KindCard kindCard, String selPlanId)
 throws Exception {
		String method = IRemoteConstants.METHOD_SAVE_KIND_CARD;
		String url = String.format("%s%s?method=%s", platform.getServerUrl(), IRemoteConstants.CUSTOMER, method);
		// The whole KindCard object is handed to Param under one name, beside the chosen plan id;
		// how it becomes request text is left to IRemoteCall and Param.
		String json = remoteCall.callParamsByPost(url, new Param("entityId", platform.getEntityId()),new Param("kindCard", kindCard),new Param("selPlanId", selPlanId));
		return  objectMapper.readValue(json, RemoteResult. class);
	}

	@Override
	public RemoteResult getCardStyle() throws Exception { 
		String method = IRemoteConstants.METHOD_GET_CARD_STYLE;
		String url = String.format("%s%s?method=%s", platform.getServerUrl(), IRemoteConstants.CUSTOMER, method);
		String json = remoteCall.callParamsByPost(url, new Param("entityId", platform.getEntityId()));
		return  objectMapper.readValue(json, RemoteResult. class);
	}
}
