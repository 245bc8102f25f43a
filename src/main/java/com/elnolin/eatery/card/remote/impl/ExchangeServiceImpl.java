/*
 * Handles gift exchange through the remote customer endpoint: it fetches a page of gifts, finds a
 * card by keyword, and exchanges degree flows for a gift. Each method formats the URL from the
 * platform's server URL and a method constant, posts named parameters plus the entityId through
 * IRemoteCall, and parses the JSON reply into RemoteResult with the shared mapper.
 */
package com.elnolin.eatery.card.remote.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elnolin.card.bo.DegreeFlow;
import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.card.remote.constants.IRemoteConstants;
import com.elnolin.eatery.card.remote.IExchangeService;
import com.elnolin.eatery.card.remote.utils.IRemoteCall;
import com.elnolin.eatery.card.remote.utils.Param;
import com.elnolin.eatery.card.vo.RemoteResult;

public class ExchangeServiceImpl implements IExchangeService {
	private Platform platform;
	private IRemoteCall remoteCall;
	private ObjectMapper objectMapper;
	public ExchangeServiceImpl(Platform platform, IRemoteCall remoteCall,
			ObjectMapper objectMapper) {
		super();
		this.platform = platform;
		this.remoteCall = remoteCall;
		this.objectMapper = objectMapper;
	}

	@Override
	public RemoteResult getGiftPage(int page, int pageSize) throws Exception { 
		String method = IRemoteConstants.METHOD_GETGIFTPAGE;
		String url = String.format("%s%s?method=%s", platform.getServerUrl(), IRemoteConstants.CUSTOMER, method);
		// page and pageSize are forwarded unchecked, so zero or negative values reach the request
		// as given.
		String json = remoteCall.callParamsByPost(url, new Param("entityId", platform.getEntityId()), new Param("page", page),  new Param("pageSize", pageSize));
		return  objectMapper.readValue(json,RemoteResult. class);
	}

	@Override
	public RemoteResult queryCard(String keyword) throws Exception { 
		String method = IRemoteConstants.METHOD_QUERY_CARD;
		String url = String.format("%s%s?method=%s", platform.getServerUrl(), IRemoteConstants.CUSTOMER, method);
		// Identical request to CardServiceImpl.queryCard.
		String json = remoteCall.callParamsByPost(url, new Param("keyword", keyword),  new Param("entityId", platform.getEntityId()));
		return  objectMapper.readValue(json,RemoteResult. class);
	}

	@Override
	public RemoteResult changeGift(DegreeFlow[] degreeFlows,String operatorId) throws Exception {
		String method = IRemoteConstants.METHOD_DEGREEGIFT;
		String url = String.format("%s%s?method=%s", platform.getServerUrl(), IRemoteConstants.CUSTOMER, method);
		// The whole DegreeFlow array goes under one name in a single request, and an empty array
		// is not rejected here.
		String json = remoteCall.callParamsByPost(url, new Param("degreeFlows", degreeFlows),  new Param("operatorId",operatorId), new Param("entityId", platform.getEntityId()));
		return  objectMapper.readValue(json,RemoteResult. class);
	}



}
