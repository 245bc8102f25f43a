/*
 * App-wide state shared by the remote clients, the print service and the UI: server and file URLs,
 * entity and operator ids, shop type, the logged-in user and allowed actions, the printer charset,
 * plus the bean factory, JSON mapper, exception handler and a main-thread Handler. Apart from the
 * lazily made Handler, the fields are plain and unsynchronized, so start-up and login should fill
 * them before other threads read them. getCurrentIp uses none of this state and reads the device's
 * network interfaces afresh on every call.
 */
package com.elnolin.eatery.card;

import android.os.Handler;
import android.os.Looper;

import com.elnolin.eatery.card.exception.IExceptionHandler;
import com.elnolin.eatery.security.bo.Action;
import com.elnolin.eatery.security.bo.User;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * Shared state of the running app: server address, the logged-in user and entity, and the common
 * collaborators (bean factory, object mapper, exception handler). Login fills the user part.
 */
public class Platform {
	/**
	 * Read by every remote call as its URL prefix; a null value becomes the text "null" inside
	 * String.format.
	 */
	private String serverUrl;
	/**
	 * Sent as the entityId parameter on Customer endpoint calls, so it has to be set before any of
	 * them runs.
	 */
	private String entityId;
	private String opUserId;
	private int type;
	private User user;
	private List<Action> actions;
	private String fileUrl;
	private String language;
	private String charset;
	private BeanFactory beanFactory;
	private ObjectMapper objectMapper;
	private IExceptionHandler exceptionHandler;
	private Handler systemHandler;

	public String getServerUrl() {
		return serverUrl;
	}

	/**
	 * Every service appends "Customer?method=..." directly, so the URL must end with "/".
	 */
	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public String getOpUserId() {
		return opUserId;
	}

	public void setOpUserId(String opUserId) {
		this.opUserId = opUserId;
	}

	/**
	 * Shop type from the login result: 2 and 3 are eatery types, 7 is a market. 0 before login.
	 */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public List<Action> getActions() {
		return actions;
	}

	public void setActions(List<Action> actions) {
		this.actions = actions;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	/**
	 * Charset of the receipt printer text, set at login.
	 */
	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public BeanFactory getBeanFactory() {
		return beanFactory;
	}

	public void registBeanFactory(BeanFactory beanFactory) {
		this.beanFactory = beanFactory;
	}

	public ObjectMapper getObjectMapper() {
		return objectMapper;
	}

	public void setObjectMapper(ObjectMapper objectMapper) {
		this.objectMapper = objectMapper;
	}

	public IExceptionHandler getExceptionHandler() {
		return exceptionHandler;
	}

	public void setExceptionHandler(IExceptionHandler exceptionHandler) {
		this.exceptionHandler = exceptionHandler;
	}

	/**
	 * Handler bound to the main looper, made on first use.
	 */
	public synchronized Handler getSystemHandler() {
		// The method is synchronized, so two threads asking at once both get the same Handler
		// instead of each making its own.
		if (systemHandler == null) {
			systemHandler = new Handler(Looper.getMainLooper());
		}
		return systemHandler;
	}

	/**
	 * The first non-loopback IPv4 address of this device. Without one, the loopback address is
	 * returned, so a device that only reaches a server on itself can still log in. Blank when no
	 * interface has an IPv4 address at all.
	 */
	public String getCurrentIp() {
		// Starts blank and keeps only the first loopback IPv4 address seen, which is returned if
		// no other address turns up.
		String loopback = "";
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			if (interfaces == null) {
				return loopback;
			}
			for (NetworkInterface networkInterface : Collections.list(interfaces)) {
				// Interfaces that are down are skipped even if they still list addresses.
				if (!networkInterface.isUp()) {
					continue;
				}
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					if (!(address instanceof Inet4Address)) {
						continue;
					}
					// The first non-loopback IPv4 address ends the search at once; interface order
					// comes from the system, so with several networks the pick follows that order.
					if (!address.isLoopbackAddress()) {
						return address.getHostAddress();
					}
					if (loopback.length() == 0) {
						loopback = address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			// No readable interface: treated as no network.
		}
		// Also reached after a SocketException, returning whatever loopback address had been found
		// before it.
		return loopback;
	}
}
