/*
 * Runs RemoteCall.callParamsByPost against a local JDK HttpServer and checks both the request it
 * sends and how it reads the reply. The server stores the method, query, content type and body of
 * the last request in volatile fields, because its handler runs on a server thread. It answers
 * with the status, bytes and content type that each test sets.
 */
package com.elnolin.eatery.card.remote.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.elnolin.card.bo.Customer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class RemoteCallTest {
	private HttpServer server;
	private String url;
	private ObjectMapper objectMapper = new ObjectMapper();
	private volatile String method;
	private volatile String query;
	private volatile String contentType;
	private volatile String body;
	private volatile int status = 200;
	private volatile byte[] reply;
	private volatile String replyType;

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system pick a free port, which getAddress reads back to build the url.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/card/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				method = exchange.getRequestMethod();
				query = exchange.getRequestURI().getQuery();
				contentType = exchange.getRequestHeaders().getFirst("Content-Type");
				// The whole request body is drained before the reply is sent.
				body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
				exchange.getResponseHeaders().set("Content-Type", replyType);
				// The reply length is given up front, so the bytes go out with a fixed length.
				exchange.sendResponseHeaders(status, reply.length);
				OutputStream out = exchange.getResponseBody();
				out.write(reply);
				out.close();
			}
		});
		server.start();
		// The url carries its own query, which the POST must keep while the params go in the body.
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/card/Customer?method=updateCustomer";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void postsParamsAsUtf8FormAndReturnsReplyText() throws Exception {
		reply = "{\"success\":true,\"message\":\"成功\",\"data\":\"5\"}".getBytes("UTF-8");
		replyType = "application/json; charset=UTF-8";
		Customer customer = new Customer();
		customer.setName("张三");

		String json = new RemoteCall(null, objectMapper).callParamsByPost(url,
				new Param("keyword", "a&b=c 李"), new Param("isNeedAll", true), new Param("type", (short) 2),
				new Param("pay", 100.5), new Param("sellerId", null), new Param("customer", customer));

		assertEquals("POST", method);
		assertEquals("method=updateCustomer", query);
		assertEquals("application/x-www-form-urlencoded; charset=UTF-8", contentType);
		Map<String, String> form = parse(body);
		// Params keep their order, and the null sellerId is left out of the form.
		assertEquals("[keyword, isNeedAll, type, pay, customer]", form.keySet().toString());
		// &, =, a space and a Chinese character all survive URL encoding as one value.
		assertEquals("a&b=c 李", form.get("keyword"));
		// Booleans, shorts and doubles are sent as their text.
		assertEquals("true", form.get("isNeedAll"));
		assertEquals("2", form.get("type"));
		assertEquals("100.5", form.get("pay"));
		// An object param is sent as JSON that reads back into a Customer.
		assertEquals("张三", objectMapper.readValue(form.get("customer"), Customer.class).getName());
		// The reply body comes back unchanged as a String.
		assertEquals("{\"success\":true,\"message\":\"成功\",\"data\":\"5\"}", json);
	}

	@Test
	public void decodesReplyInTheCharsetItNames() throws Exception {
		// GBK bytes decode to the right text only when the charset named in Content-Type is used.
		reply = "会员".getBytes("GBK");
		replyType = "text/plain; charset=GBK";
		assertEquals("会员", new RemoteCall(null, objectMapper).callParamsByPost(url));
	}

	@Test
	public void failedStatusThrows() throws Exception {
		status = 500;
		reply = "oops".getBytes("UTF-8");
		replyType = "text/plain";
		try {
			new RemoteCall(null, objectMapper).callParamsByPost(url, new Param("entityId", "e1"));
			fail("HTTP 500 must throw");
		} catch (IOException expected) {
			// The form was still posted in full before the status was checked.
			assertEquals("entityId=e1", body);
		}
	}

	private static Map<String, String> parse(String form) throws Exception {
		Map<String, String> map = new LinkedHashMap<String, String>();
		// Every pair is expected to contain '='. Both sides are URL-decoded as UTF-8.
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return map;
	}
}
