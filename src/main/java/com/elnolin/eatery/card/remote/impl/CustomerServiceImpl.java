/*
 * Runs customer and card operations against the remote customer endpoint. They cover paged
 * customer lists and counts, card issue, top-up, stop and password reset, money and degree flows,
 * seller user info, and lookups by mobile number. Each method picks a method constant, formats the
 * URL from the platform's server URL, posts named parameters plus the platform's entityId through
 * IRemoteCall, and maps the JSON reply to RemoteResult. The platform, caller and mapper come from
 * the constructor and are shared by every method; calls are independent and need no particular
 * order.
 */
package com.elnolin.eatery.card.remote.impl;

import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elnolin.card.bo.Customer;
import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.card.remote.constants.IRemoteConstants;
import com.elnolin.eatery.card.remote.ICustomerService;
import com.elnolin.eatery.card.remote.utils.IRemoteCall;
import com.elnolin.eatery.card.remote.utils.Param;
import com.elnolin.eatery.card.vo.CardPublishVo;
import com.elnolin.eatery.card.vo.RemoteResult;
import com.elnolin.eatery.security.bo.User;

import java.util.List;

public class CustomerServiceImpl implements  ICustomerService{
	/**
	 * Supplies the server URL, the entityId and, for publishCard, the operator id; each is fetched
	 * at the time of the call.
	 */
	private Platform platform;
	/**
	 * Returns the response body as text, and any failure it throws is not caught in this class.
	 */
	private IRemoteCall remoteCall;
	/**
	 * Shared Jackson mapper used only to read replies into RemoteResult.
	 */
	private ObjectMapper objectMapper;
	/**
	 * Stores the three collaborators as given, without null checks.
	 */
	public CustomerServiceImpl(Platform platform, IRemoteCall remoteCall,
			ObjectMapper objectMapper) {
		super();
		this.platform = platform;
		this.remoteCall = remoteCall;
		this.objectMapper = objectMapper;
	}

	// 查询会员列表
	@Override
	public RemoteResult getCustomers(String keyword, short type, int pageSize, int pageNo) throws Exception {
		String method = IRemoteConstants.METHOD_GET_CUSTOMER;
		// Concatenates without a separator, so server URL S, path C and method M yield
		// "SC?method=M", with nothing URL-encoded.
		String url = String.format("%s%s?method=%s", platform.getServerUrl(), IRemoteConstants.CUSTOMER, method);
		// Writes the full request URL to the Android log at info level on every call, before the
		// POST.
		Log.i("调试URL", url);
		// pageNo is sent under the name "page", not "pageNo". keyword and type are forwarded
		// unchanged, so a null keyword reaches Param as null.
		String json = remoteCall.callParamsByPost(url, new Param("keyword", keyword),new Param("type", type), new Param("entityId", platform.getEntityId()),new Param("pageSize", pageSize),new Param("page", pageNo));
		// A body that is not valid JSON for RemoteResult makes readValue throw, and the exception
		// propagates to the caller.
		return objectMapper.readValue(json, RemoteResult.class);
	}
	
	// 根据customerid查询会员卡集合
	@Override
	public RemoteResult getCards(String customerId) throws Exception {
		String method = IRemoteConstants.METHOD_GET_CUSTOMER_DETAIL;
		String url = String.format("%s%s?method=%s", platform.getServerUrl(), IRemoteConstants.CUSTOMER, method);
		// The request is keyed only by customerId besides entityId, and no paging is sent, so the
		// whole reply arrives in one RemoteResult.
		String json = remoteCall.callParamsByPost(url, new Param("customerId", customerId), new Param("entityId", platform.getEntityId()));
		return objectMapper.readValue(json, RemoteResult.class);
	}
	
	// 获取会员人数
	@Override
	public RemoteResult getTotalCount() throws Exception { 
		// Takes no input, so the count is scoped only by the platform's entityId.
		String method = IRemoteConstants.METHOD_GET_TOTALCOUNT;
		String url = String.format("%s%s?method=%s", platform.getServerUrl(), IRemoteConstants.CUSTOMER, method);
		String json = remoteCall.callParamsByPost(url, new Param("entityId", platform.getEntityId()));
		return objectMapper.readValue(json, RemoteResult.class);
	}
	
	// 用户管理删除会员
	@Override
	public RemoteResult delCustomer(String customerId) throws Exception {
		String method = IRemoteConstants.METHOD_DEL_CUSTOMER;
		String url = String.format("%s%s?method=%s", platform.getServerUrl(), IRemoteConstants.CUSTOMER, method);
		// The delete is a single request. Success or failure is reported only through the returned
		// RemoteResult, and nothing is kept locally to undo it.
		String json = remoteCall.callParamsByPost(url, new Param("customerId", customerId), new Param("entityId", platform.getEntityId()));
		return objectMapper.readValue(json, RemoteResult.class);
	}

	// 用户管理编辑单个会员信息
	@Override
	public RemoteResult updateCustomer(Customer customer) throws Exception {
		String method = IRemoteConstants.METHOD_UPDATE_CUSTOMER;
		String url = String.format("%s%s?method=%s", platform.getServerUrl(), IRemoteConstants.CUSTOMER, method);
		// The Customer object is passed whole under the name "customer"; how it is turned into
		// request text is up to IRemoteCall and Param.
		String json = remoteCall.callParamsByPost(url, new Param("customer", customer), new Param("entityId", platform.getEntityId()));
		return objectMapper.readValue(json, RemoteResult.class);
	}

	// 获取 卡种
	@Override
	public RemoteResult getKindCard(String excludeKindCardId, boolean isNeedAll)
			throws Exception {
		String method = IRemoteConstants.METHOD_GET_KIND_CARD;
		String url = String.format("%s%s?method=%s", platform.getServerUrl(), IRemoteConstants.CUSTOMER, method);
		// Uses the same method constant as CardServiceImpl.getKindCard, plus an extra
		// excludeKindCardId; a null id is still passed to Param.
		String json = remoteCall.callParamsByPost(url, new Param("excludeKindCardId", excludeKindCardId), new Param("isNeedAll", isNeedAll) ,new Param("entityId", platform.getEntityId()));
		return objectMapper.readValue(json, RemoteResult.class);

}
	// 获取售卡员编号和姓名
	@Override
	public RemoteResult getUserInfoOfCardSeller() throws Exception {
		// This and getUserCardSeller both read seller data but use different method constants,
		// METHOD_GET_USERINFOOFCARDSELLER here and METHOD_GET_CARDSELLER there, so they are
		// separate server calls.
		String method = IRemoteConstants.METHOD_GET_USERINFOOFCARDSELLER;
		String url = String.format("%s%s?method=%s", platform.getServerUrl(), IRemoteConstants.CUSTOMER, method);
		String json = remoteCall.callParamsByPost(url, new Param("entityId", platform.getEntityId()));
		return objectMapper.readValue(json, RemoteResult.class);
	}
	
	@Override
	public RemoteResult getUserInfo() throws Exception {
		// Takes only the entityId; no user id is passed.
		String method = IRemoteConstants.METHOD_GET_USERINFO;
		String url = String.format("%s%s?method=%s", platform.getServerUrl(), IRemoteConstants.CUSTOMER, method);
		String json = remoteCall.callParamsByPost(url, new Param("entityId", platform.getEntityId()));
		return objectMapper.readValue(json, RemoteResult.class);
	}

	// 获取售卡员编号和姓名
	@Override
	public RemoteResult getUserCardSeller() throws Exception {
		String method = IRemoteConstants.METHOD_GET_CARDSELLER;
		String url = String.format("%s%s?method=%s", platform.getServerUrl(), IRemoteConstants.CUSTOMER, method);
		String json = remoteCall.callParamsByPost(url, new Param("entityId", platform.getEntityId()));
		return objectMapper.readValue(json, RemoteResult.class);
	}

	// 发放会员卡
	@Override
	public RemoteResult publishCard(CardPublishVo cardPublishData)
			throws Exception {
		String method = IRemoteConstants.METHOD_PUBLISH_CARD;
		String url = String.format("%s%s?method=%s", platform.getServerUrl(), IRemoteConstants.CUSTOMER, method);
		// The operator comes from platform.getOpUserId() rather than from a parameter, unlike
		// cardChange and chargeCard, which take operatorId from the caller. The card data goes
		// under "cardAndMoneyFlow".
		String json = remoteCall.callParamsByPost(url, new Param("cardAndMoneyFlow", cardPublishData),new Param("operatorId", platform.getOpUserId()), new Param("entityId", platform.getEntityId()));
		return objectMapper.readValue(json, RemoteResult.class);
	}
	
	// 手机号查询会员状态
	@Override
	public RemoteResult queryCardStatus(String mobile) throws Exception {
		String method = IRemoteConstants.METHOD_QUERY_CARD_STATUS;
		String url = String.format("%s%s?method=%s", platform.getServerUrl(), IRemoteConstants.CUSTOMER, method);
		// Looks the customer up by mobile number. getCardCustomerInfo and forgetPassword use the
		// same two-parameter shape and differ only in method constant.
		String json = remoteCall.callParamsByPost(url, new Param("mobile", mobile), new Param("entityId", platform.getEntityId()));
		return objectMapper.readValue(json, RemoteResult.class);
	}

	@Override
	public RemoteResult getGiftMoney(String kindCardId,Double totalmoney) throws Exception { 
		String method = IRemoteConstants.METHOD_GET_GIFT_MONEY;
		String url = String.format("%s%s?method=%s", platform.getServerUrl(), IRemoteConstants.CUSTOMER, method);
		// The Double total is sent under the name "condition". Because it is boxed, a null total
		// is not caught here.
		String json = remoteCall.callParamsByPost(url, new Param("kindCardId", kindCardId),new Param("condition", totalmoney), new Param("entityId", platform.getEntityId()));
		return objectMapper.readValue(json, RemoteResult.class);
	}

	@Override
	public RemoteResult getMoneyFlow(String cardId, int page, int pageSize)
			throws Exception {
		String method = IRemoteConstants.METHOD_GET_MONEYFLOWBYCARDID;
		String url = String.format("%s%s?method=%s", platform.getServerUrl(), IRemoteConstants.CUSTOMER, method);
		// Paged like getDegreeFlow: page and pageSize go out as given, with no check for zero or
		// negative values.
		String json = remoteCall.callParamsByPost(url, new Param("cardId", cardId),  new Param("page", page), new Param("pageSize", pageSize), new Param("entityId", platform.getEntityId()));
		return objectMapper.readValue(json, RemoteResult.class);
	}

	@Override
	public RemoteResult cardChange(String moneyFlowId, String operatorId) throws Exception {
		String method = IRemoteConstants.METHOD_CARDCHANGE;
		String url = String.format("%s%s?method=%s", platform.getServerUrl(), IRemoteConstants.CUSTOMER, method);
		// The change is identified by a money-flow id, and the operator comes from the caller, not
		// from the platform.
		String json = remoteCall.callParamsByPost(url, new Param("moneyFlowId", moneyFlowId),  new Param("operatorId", operatorId), new Param("entityId", platform.getEntityId()));
		return objectMapper.readValue(json, RemoteResult.class);
	}
	
	// 充值卡充值
	@Override
	public RemoteResult chargeCard(String cardId, double pay, double fee,
 String operatorId, short payMode, double num, String sellerId) throws Exception {
		String method = IRemoteConstants.METHOD_CHARGECARD;
		String url = String.format("%s%s?method=%s", platform.getServerUrl(), IRemoteConstants.CUSTOMER, method);
		// Builds the same request as CardServiceImpl.cardCharge, with the same method constant and
		// the same parameter names and values.
		String json = remoteCall.callParamsByPost(url, new Param("cardId", cardId), new Param("pay", pay), new Param("fee", fee), new Param("operatorId", operatorId),
				new Param("payMode", payMode),new Param("num", num), new Param("sellerId", sellerId), new Param("entityId", platform.getEntityId()));
		return objectMapper.readValue(json, RemoteResult.class);
	}

	@Override
	public RemoteResult getDegreeFlow(String cardId, int page, int pageSize) throws Exception { 
		String method = IRemoteConstants.METHOD_GET_DEGREEFLOW;
		String url = String.format("%s%s?method=%s", platform.getServerUrl(), IRemoteConstants.CUSTOMER, method);
		// Same request shape as getMoneyFlow, but with the degree-flow method constant.
		String json = remoteCall.callParamsByPost(url, new Param("cardId", cardId), new Param("page", page),  new Param("pageSize", pageSize), new Param("entityId", platform.getEntityId()));
		return  objectMapper.readValue(json, RemoteResult. class);
	}

		@Override
		public RemoteResult degreeSend(String cardId, Double num,
   String operatorId) throws Exception {
			String method = IRemoteConstants.METHOD_DEGREE_SEND;
			String url = String.format("%s%s?method=%s", platform.getServerUrl(), IRemoteConstants.CUSTOMER, method);
			// num is a boxed Double passed without a null check, and the operator id comes from
			// the caller.
			String json = remoteCall.callParamsByPost(url, new Param("cardId", cardId), new Param("num",num), new Param("operatorId", operatorId) ,new Param("entityId", platform.getEntityId()));
			return objectMapper.readValue(json, RemoteResult.class);
		}
		
		@Override
		public RemoteResult degreeCharge(String degreeFlowId, String operatorId)
		 		throws Exception {
			String method = IRemoteConstants.METHOD_DEGREE_CHARGE;
			String url = String.format("%s%s?method=%s", platform.getServerUrl(), IRemoteConstants.CUSTOMER, method);
			// Keyed by a degree-flow id, mirroring cardChange's use of a money-flow id.
			String json = remoteCall.callParamsByPost(url, new Param("degreeFlowId", degreeFlowId), new Param("operatorId", operatorId) ,new Param("entityId", platform.getEntityId()));
			return  objectMapper.readValue(json, RemoteResult. class);			
		}

	@Override
	public RemoteResult saveUserInfo(List<User> users) throws Exception {
		String method = IRemoteConstants.METHOD_UPDATE_CARD_SELLER;
		String url = String.format("%s%s?method=%s", platform.getServerUrl(), IRemoteConstants.CUSTOMER, method);
		// The whole user list goes under "userInfos" in one request, and an empty list is still
		// sent rather than skipped.
		String json = remoteCall.callParamsByPost(url, new Param("userInfos", users), new Param("entityId", platform.getEntityId()));
		return objectMapper.readValue(json, RemoteResult.class);
	}
	
	@Override
	public RemoteResult stopCard(String cardId) throws Exception {
		String method = IRemoteConstants.METHOD_STOPCARD;
		String url = String.format("%s%s?method=%s", platform.getServerUrl(), IRemoteConstants.CUSTOMER, method);
		// Only the card id and entityId are sent; the outcome is known only from the returned
		// RemoteResult.
		String json = remoteCall.callParamsByPost(url, new Param("cardId", cardId), new Param("entityId", platform.getEntityId()));
		return objectMapper.readValue(json, RemoteResult.class);
	}

	// 开卡发放会员卡接口
	@Override
	public RemoteResult saveCard2(String mobile, String cardId)
	throws Exception {
		String method = IRemoteConstants.METHOD_SAVE_CARD2;
		String url = String.format("%s%s?method=%s", platform.getServerUrl(), IRemoteConstants.CUSTOMER, method);
		// Both mobile and card id are forwarded unchecked, so an empty or null value is passed on
		// as is.
		String json = remoteCall.callParamsByPost(url, new Param("mobile", mobile), new Param("cardId", cardId) ,new Param("entityId", platform.getEntityId()));
		return  objectMapper.readValue(json, RemoteResult. class);			
	}

	// 打印充值
	@Override
	public RemoteResult printCharge(String moneyFlowId) throws Exception {
		String method = IRemoteConstants.METHOD_PRINT_CHARGE;
		String url = String.format("%s%s?method=%s", platform.getServerUrl(), IRemoteConstants.CUSTOMER, method);
		// Nothing is printed here; the method only fetches the reply for the given money-flow id.
		String json = remoteCall.callParamsByPost(url, new Param("moneyFlowId", moneyFlowId), new Param("entityId", platform.getEntityId()));
		return  objectMapper.readValue(json, RemoteResult. class);			
	}

	@Override
	public RemoteResult getCardCustomerInfo(String mobile) throws Exception {
		String method = IRemoteConstants.METHOD_GET_CARD_CUSTOMERINFO;
		String url = String.format("%s%s?method=%s", platform.getServerUrl(), IRemoteConstants.CUSTOMER, method);
		String json = remoteCall.callParamsByPost(url, new Param("mobile", mobile), new Param("entityId", platform.getEntityId()));
		return  objectMapper.readValue(json, RemoteResult. class);
	}

	@Override
	public RemoteResult forgetPassword(String mobile) throws Exception {
		// Changes no local state; only the mobile number and entityId are posted.
		String method = IRemoteConstants.METHOD_FORGET_PASSWORD;
		String url = String.format("%s%s?method=%s", platform.getServerUrl(), IRemoteConstants.CUSTOMER, method);
		String json = remoteCall.callParamsByPost(url, new Param("mobile", mobile), new Param("entityId", platform.getEntityId()));
		return  objectMapper.readValue(json, RemoteResult. class);
	}

	@Override
	public RemoteResult updatePword(String cardId, String password)
			throws Exception {
		String method = IRemoteConstants.METHOD_RESET_CARDPASSWORD;
		String url = String.format("%s%s?method=%s", platform.getServerUrl(), IRemoteConstants.CUSTOMER, method);
		// The password is posted as given, with no hashing or checks on this side.
		String json = remoteCall.callParamsByPost(url, new Param("cardId", cardId), new Param("password", password) ,new Param("entityId", platform.getEntityId()));
		return  objectMapper.readValue(json, RemoteResult. class);
	}
}
