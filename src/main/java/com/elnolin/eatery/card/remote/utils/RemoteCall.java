/*
 * Sends a blocking form POST over HttpURLConnection and returns the reply as text. The params are
 * first encoded into one UTF-8 body, which is written with a fixed length; the status is then
 * checked, and the body is read and decoded with the charset the reply declares. The ObjectMapper
 * is the only state, used to turn complex values into JSON text.
 */
package com.elnolin.eatery.card.remote.utils;

import com.elnolin.eatery.card.Platform;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts a form (application/x-www-form-urlencoded, UTF-8) and returns the reply body.
 * Each param is sent as name=value: a String as it is, a Number, Boolean or Character through
 * String.valueOf, any other object as JSON text written by the app's ObjectMapper. Params with a
 * null value are left out. A reply status other than 200 throws an IOException.
 */
public class RemoteCall implements IRemoteCall {
	private static final String CHARSET = "UTF-8";
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	private ObjectMapper objectMapper;

	// platform is taken for the factory's signature; the transport needs nothing from it.
	public RemoteCall(Platform platform, ObjectMapper objectMapper) {
		this.objectMapper = objectMapper;
	}

	@Override
	public String callParamsByPost(String url, Param... params) throws Exception {
		// The body is built in full before connecting, so an encoding failure opens no connection,
		// and its byte length is known for the fixed-length mode.
		byte[] body = encode(params).getBytes(CHARSET);
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
			// Must be set before getOutputStream; the length counts UTF-8 bytes, not characters,
			// so multi-byte text still matches.
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			// getResponseCode completes the request; any status other than 200, including other
			// 2xx codes, ends in the IOException below.
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("服务器错误(HTTP " + status + ")");
			}
			InputStream in = connection.getInputStream();
			try {
				// e.g. Content-Type "text/json; charset=GBK" decodes the bytes as GBK; with no
				// charset part UTF-8 is used.
				return new String(readAll(in), charsetOf(connection.getContentType()));
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	private String encode(Param... params) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (params == null) {
			return "";
		}
		for (Param param : params) {
			// A null param and a param with a null value are both skipped; e.g. params a=1,
			// b=null, c="x y" give a=1&c=x+y.
			if (param == null || param.getValue() == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(param.getName(), CHARSET));
			sb.append('=');
			sb.append(URLEncoder.encode(toText(param.getValue()), CHARSET));
		}
		return sb.toString();
	}

	private String toText(Object value) throws Exception {
		if (value instanceof String) {
			return (String) value;
		}
		if (value instanceof Number || value instanceof Boolean || value instanceof Character) {
			return String.valueOf(value);
		}
		return objectMapper.writeValueAsString(value);
	}

	/**
	 * The charset named in the reply's Content-Type, else UTF-8.
	 */
	private static String charsetOf(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					return part.substring("charset=".length()).replace("\"", "").trim();
				}
			}
		}
		return CHARSET;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
