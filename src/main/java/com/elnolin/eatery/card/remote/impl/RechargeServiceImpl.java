/*
 * Each remote method formats serverUrl, "Customer" and a method name into a URL, posts form
 * parameters through IRemoteCall, and parses the reply into a RemoteResult with the injected
 * ObjectMapper. Exceptions from the call or from parsing pass to the caller unchanged. Platform is
 * read on every call, so a serverUrl or entityId changed after login applies to the next request.
 */
package com.elnolin.eatery.card.remote.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.card.remote.IRechargeService;
import com.elnolin.eatery.card.remote.utils.IRemoteCall;
import com.elnolin.eatery.card.remote.utils.Param;
import com.elnolin.eatery.card.vo.PayBill;
import com.elnolin.eatery.card.vo.RemoteResult;

/**
 * Client for the day's takings and the SMS credit purchase. Every method posts to the shared
 * "Customer" endpoint with the current entityId, except getOrderInfo, which is built here.
 */
public class RechargeServiceImpl implements IRechargeService {
	private Platform platform;
	private IRemoteCall remoteCall;
	private ObjectMapper objectMapper;

	public RechargeServiceImpl(Platform platform, IRemoteCall remoteCall,
			ObjectMapper objectMapper) {
		super();
		this.platform = platform;
		this.remoteCall = remoteCall;
		this.objectMapper = objectMapper;
	}

	// 当日充值流水. Callers pass (pageSize, page), like NotificationServiceImpl.getNotifications.
	@Override
	public RemoteResult getMoneyFlowOfToday(int pageSize, int page) throws Exception {
		String method = "getMoneyFlowOfToday";
		// With serverUrl ending in "/", this gives .../Customer?method=getMoneyFlowOfToday;
		// without the slash, "Customer" runs into the last path segment.
		String url = String.format("%s%s?method=%s", platform.getServerUrl(), "Customer", method);
		String json = remoteCall.callParamsByPost(url, new Param("entityId", platform.getEntityId()),
				new Param("pageSize", pageSize), new Param("page", page));
		// readValue throws if the body is not JSON that maps onto RemoteResult, and that exception
		// reaches the caller.
		return objectMapper.readValue(json, RemoteResult.class);
	}

	// 当日充值统计
	@Override
	public RemoteResult getMoneyFlowStaOfToday() throws Exception {
		String method = "getMoneyFlowStaOfToday";
		String url = String.format("%s%s?method=%s", platform.getServerUrl(), "Customer", method);
		String json = remoteCall.callParamsByPost(url, new Param("entityId", platform.getEntityId()));
		return objectMapper.readValue(json, RemoteResult.class);
	}

	// 短信充值套餐
	@Override
	public RemoteResult getListMerchant() throws Exception {
		String method = "listMerchant";
		String url = String.format("%s%s?method=%s", platform.getServerUrl(), "Customer", method);
		String json = remoteCall.callParamsByPost(url, new Param("entityId", platform.getEntityId()));
		return objectMapper.readValue(json, RemoteResult.class);
	}

	// 剩余短信条数
	@Override
	public RemoteResult getMessageNum() throws Exception {
		// The remote method name is querySmsCapability, not the Java method name.
		String method = "querySmsCapability";
		String url = String.format("%s%s?method=%s", platform.getServerUrl(), "Customer", method);
		String json = remoteCall.callParamsByPost(url, new Param("entityId", platform.getEntityId()));
		return objectMapper.readValue(json, RemoteResult.class);
	}

	// 支付信息
	@Override
	public RemoteResult getPay(String orderId) throws Exception {
		String method = "pay";
		String url = String.format("%s%s?method=%s", platform.getServerUrl(), "Customer", method);
		String json = remoteCall.callParamsByPost(url, new Param("orderId", orderId), new Param("entityId", platform.getEntityId()));
		return objectMapper.readValue(json, RemoteResult.class);
	}

	// 支付失败. The argument is the order id.
	@Override
	public RemoteResult payFail(String orderId) throws Exception {
		String method = "payFail";
		String url = String.format("%s%s?method=%s", platform.getServerUrl(), "Customer", method);
		String json = remoteCall.callParamsByPost(url, new Param("orderId", orderId), new Param("entityId", platform.getEntityId()));
		return objectMapper.readValue(json, RemoteResult.class);
	}

	/**
	 * Order text handed to the payment client, e.g.
	 * out_trade_no="A1"&subject="shop"&body="100条短信"&total_fee="10.0". Nothing is sent.
	 */
	@Override
	public String getOrderInfo(String orderId, PayBill payBill) {
		// Values are appended as given, each wrapped in double quotes with no escaping or
		// encoding, in the fixed order out_trade_no, subject, body, total_fee.
		StringBuilder sb = new StringBuilder();
		sb.append("out_trade_no=\"").append(orderId).append("\"");
		sb.append("&subject=\"").append(payBill.getShopName()).append("\"");
		sb.append("&body=\"").append(payBill.getMemo()).append("\"");
		// The fee appears in its default text form, as with the 10.0 in the example above.
		sb.append("&total_fee=\"").append(payBill.getFee()).append("\"");
		return sb.toString();
	}
}
