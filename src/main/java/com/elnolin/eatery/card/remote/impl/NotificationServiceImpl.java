/*
 * Handles notifications through the remote customer endpoint: it lists, saves and removes them,
 * counts them for a card kind, and fetches card kinds and attachments. Each method builds the URL
 * from the platform's server URL, the customer path and a method constant. It then posts named
 * parameters plus the entityId through IRemoteCall and maps the JSON reply to RemoteResult. The
 * three collaborators are fixed by the constructor and shared, and the methods need no call order.
 */
package com.elnolin.eatery.card.remote.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.card.remote.constants.IRemoteConstants;
import com.elnolin.eatery.card.remote.INotificationService;
import com.elnolin.eatery.card.remote.utils.IRemoteCall;
import com.elnolin.eatery.card.remote.utils.Param;
import com.elnolin.eatery.card.vo.RemoteResult;
import com.elnolin.eatery.reserve.bo.Notification;

public class NotificationServiceImpl implements INotificationService{
	private Platform platform;
	private IRemoteCall remoteCall;
	private ObjectMapper objectMapper;
	public NotificationServiceImpl(Platform platform, IRemoteCall remoteCall,
			ObjectMapper objectMapper) {
		super();
		this.platform = platform;
		this.remoteCall = remoteCall;
		this.objectMapper = objectMapper;
	}

	@Override
	public RemoteResult getNotifications(int pageSize, int pageNo)
			throws Exception {
		String method = IRemoteConstants.METHOD_GET_NOTIFICATION;
		String url = String.format("%s%s?method=%s", platform.getServerUrl(), IRemoteConstants.CUSTOMER, method);
		// pageNo goes out under the name "page", and both values are forwarded unchecked.
		String json = remoteCall.callParamsByPost(url, new Param("entityId", platform.getEntityId()), new Param("pageSize", pageSize),  new Param("page", pageNo));
		// readValue throws on a body that is not valid JSON for RemoteResult, and the exception
		// propagates to the caller.
		return  objectMapper.readValue(json, RemoteResult. class); 
	}

	@Override
	public RemoteResult saveNotifications(Notification notification,
			String filePath) throws Exception {
		String method = IRemoteConstants.METHOD_SAVE_NOTIFICATION;
		String url = String.format("%s%s?method=%s", platform.getServerUrl(), IRemoteConstants.CUSTOMER, method);
		// Only the file path string is sent next to the notification object; this method itself
		// reads no file.
		String json = remoteCall.callParamsByPost(url, new Param("notification", notification), new Param("filePath", filePath),new Param("entityId", platform.getEntityId()));
		return  objectMapper.readValue(json, RemoteResult. class);
	}

	@Override
	public RemoteResult removeNotifications(String notificationId)
			throws Exception {
		String method = IRemoteConstants.METHOD_REMOVE_NOTIFICATION;
		String url = String.format("%s%s?method=%s", platform.getServerUrl(), IRemoteConstants.CUSTOMER, method);
		// The removal result is reported only through the returned RemoteResult, and nothing is
		// kept locally.
		String json = remoteCall.callParamsByPost(url, new Param("notificationId", notificationId) ,new Param("entityId", platform.getEntityId()));
		return  objectMapper.readValue(json, RemoteResult. class);
	}

	@Override
	public RemoteResult getKindCard(boolean isNeedAll) throws Exception {
		String method = IRemoteConstants.METHOD_GET_KIND_CARD;
		String url = String.format("%s%s?method=%s", platform.getServerUrl(), IRemoteConstants.CUSTOMER, method);
		// Same request as CardServiceImpl.getKindCard.
		String json = remoteCall.callParamsByPost(url, new Param("isNeedAll", isNeedAll), new Param("entityId", platform.getEntityId()));
		return  objectMapper.readValue(json, RemoteResult. class);
	}

	@Override
	public RemoteResult getNotificationCount(String kindCardId)
			throws Exception {
		String method = IRemoteConstants.METHOD_GET_NOTIFICATION_COUNT;
		String url = String.format("%s%s?method=%s", platform.getServerUrl(), IRemoteConstants.CUSTOMER, method);
		// The count is scoped by both entityId and kindCardId, and a null kind id is not checked
		// here.
		String json = remoteCall.callParamsByPost(url, new Param("entityId", platform.getEntityId()),new Param("kindCardId", kindCardId));
		return  objectMapper.readValue(json, RemoteResult. class);
	}

	@Override
	public RemoteResult getAttachment(String attachmentId)
			throws Exception {
		String method = IRemoteConstants.METHOD_GET_ATTACHMENT;
		String url = String.format("%s%s?method=%s", platform.getServerUrl(), IRemoteConstants.CUSTOMER, method);
		// Same request as CardServiceImpl.getAttachment, with entityId placed before attachmentId.
		String json = remoteCall.callParamsByPost(url, new Param("entityId", platform.getEntityId()),new Param("attachmentId", attachmentId));
		return  objectMapper.readValue(json, RemoteResult. class);
	}

}
