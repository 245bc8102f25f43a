package com.elnolin.eatery.card.remote.utils;

/**
 * Blocking HTTP call to the backend. Run it off the UI thread.
 */
public interface IRemoteCall {

	/**
	 * Posts the params as a form to url and returns the reply body as text.
	 */
	String callParamsByPost(String url, Param... params) throws Exception;
}
