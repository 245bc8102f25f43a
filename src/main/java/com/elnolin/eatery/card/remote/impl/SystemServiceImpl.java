/*
 * Each call formats a root, an endpoint name and a method into a URL, posts parameters through
 * IRemoteCall and parses the reply with the injected ObjectMapper. assignService alone skips
 * Platform.serverUrl, so it can run before a server is known; its reply is checked here and turned
 * into a BizException on failure. The Login calls send no entityId, while getConfig and saveConfig
 * need entityId already set on Platform.
 */
package com.elnolin.eatery.card.remote.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.card.remote.ISystemService;
import com.elnolin.eatery.card.remote.utils.IRemoteCall;
import com.elnolin.eatery.card.remote.utils.Param;
import com.elnolin.eatery.card.vo.AssignResult;
import com.elnolin.eatery.card.vo.RemoteResult;
import com.elnolin.rerp.exception.BizException;

/**
 * Client for login and shop set-up. login, cardLogin and queryShop go to the "Login" endpoint,
 * which needs no entity yet; the config calls go to "Customer". assignService asks the dispatch
 * server, whose root is the system property carddesk.dispatchUrl.
 */
public class SystemServiceImpl implements ISystemService {
	/**
	 * Setting this JVM system property before assignService runs points it at another dispatch
	 * server; the value has to end with "/" because "Login" is appended directly.
	 */
	public static final String DISPATCH_URL_PROPERTY = "carddesk.dispatchUrl";
	public static final String DEFAULT_DISPATCH_URL = "http://127.0.0.1:8090/";

	private Platform platform;
	private IRemoteCall remoteCall;
	private ObjectMapper objectMapper;

	public SystemServiceImpl(Platform platform, IRemoteCall remoteCall,
			ObjectMapper objectMapper) {
		super();
		this.platform = platform;
		this.remoteCall = remoteCall;
		this.objectMapper = objectMapper;
	}

	// 系统登录. Callers pass (shop code, user name, password as typed, shop type).
	@Override
	public RemoteResult login(String accNo, String account, String pword, short type) throws Exception {
		String method = "login";
		String url = String.format("%s%s?method=%s", platform.getServerUrl(), "Login", method);
		String json = remoteCall.callParamsByPost(url, new Param("accNo", accNo), new Param("account", account),
				new Param("pword", pword), new Param("type", type));
		return objectMapper.readValue(json, RemoteResult.class);
	}

	// 会员卡登录. Callers pass (shop code, scanned card code, shop type).
	@Override
	public RemoteResult loginByCard(String accNo, String cardCode, short type) throws Exception {
		String method = "cardLogin";
		String url = String.format("%s%s?method=%s", platform.getServerUrl(), "Login", method);
		String json = remoteCall.callParamsByPost(url, new Param("accNo", accNo), new Param("cardCode", cardCode),
				new Param("type", type));
		return objectMapper.readValue(json, RemoteResult.class);
	}

	// 分配后台服务器. The reply is an AssignResult, not a RemoteResult.
	@Override
	public String assignService(String accNo, short type) throws Exception {
		String method = "query_shop";
		// Read on every call, so a changed property takes effect at the next assignment.
		String dispatchUrl = System.getProperty(DISPATCH_URL_PROPERTY, DEFAULT_DISPATCH_URL);
		String url = String.format("%s%s?method=%s", dispatchUrl, "Login", method);
		String json = remoteCall.callParamsByPost(url, new Param("accNo", accNo), new Param("type", type));
		AssignResult assignResult = objectMapper.readValue(json, AssignResult.class);
		// Any code other than CODE_SUCCESS throws a BizException carrying the server's message,
		// which ExceptionHandler shows as a warning, or with its default text if the message is
		// blank.
		if (assignResult.getCode() != AssignResult.CODE_SUCCESS) {
			throw new BizException(assignResult.getMessage());
		}
		// The root is returned without being stored on Platform; the caller decides what to do
		// with it.
		return assignResult.getServerRoot();
	}

	// 激活查询
	@Override
	public RemoteResult queryShop(String accNo, short type) throws Exception {
		String method = "queryShop";
		String url = String.format("%s%s?method=%s", platform.getServerUrl(), "Login", method);
		String json = remoteCall.callParamsByPost(url, new Param("accNo", accNo), new Param("type", type));
		return objectMapper.readValue(json, RemoteResult.class);
	}

	// 获取配置. Callers pass the shop code as sort.
	@Override
	public RemoteResult getConfig(String sort) throws Exception {
		String method = "getConfig";
		String url = String.format("%s%s?method=%s", platform.getServerUrl(), "Customer", method);
		String json = remoteCall.callParamsByPost(url, new Param("sort", sort), new Param("entityId", platform.getEntityId()));
		return objectMapper.readValue(json, RemoteResult.class);
	}

	// 保存配置
	@Override
	public RemoteResult saveConfig(String config) throws Exception {
		String method = "saveConfig";
		String url = String.format("%s%s?method=%s", platform.getServerUrl(), "Customer", method);
		// config is posted as a single string parameter, so the caller has to serialize it
		// beforehand.
		String json = remoteCall.callParamsByPost(url, new Param("config", config), new Param("entityId", platform.getEntityId()));
		return objectMapper.readValue(json, RemoteResult.class);
	}
}
