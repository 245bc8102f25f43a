/*
 * Sends a local file as a raw POST body and reads back a JSON answer. uploadFile streams the file
 * through copy and decides success only from the reply's success field.
 */
package com.elnolin.eatery.carddesk.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Upload to the file server (blocking, so call it off the UI thread) and the stream copy it uses.
 */
public class FileUtil {

	/**
	 * Milliseconds, used for both the connect timeout and the read timeout.
	 */
	private static final int TIMEOUT = 30000;

	/**
	 * Posts the file's bytes to fileUrl?path=remotePath. The server stores them under that path
	 * and answers with the usual {success, message, data} envelope.
	 *
	 * @param file the local file to send
	 * @param fileUrl the upload address, "http://" + host + "/zmfile"
	 * @param path the relative path to store the file under, e.g. "E1/notification/ab12.png"
	 * @return true when the server reports success
	 */
	public static boolean uploadFile(File file, String fileUrl, String path) throws IOException {
		// The whole path is encoded as one query value, so its slashes travel as %2F:
		// "E1/notification/ab12.png" becomes "E1%2Fnotification%2Fab12.png".
		URL url = new URL(fileUrl + "?path=" + URLEncoder.encode(path, "UTF-8"));
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			// Declares the exact file length up front, so the body is streamed instead of buffered
			// in memory.
			conn.setFixedLengthStreamingMode(file.length());

			InputStream in = new FileInputStream(file);
			OutputStream out = conn.getOutputStream();
			try {
				copy(in, out);
			} finally {
				in.close();
				out.close();
			}

			// Any status other than 200 gives false without reading the reply.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream replyIn = conn.getInputStream();
			try {
				JsonNode reply = new ObjectMapper().readTree(replyIn);
				// A reply without a success field gives false.
				return reply.path("success").asBoolean(false);
			} finally {
				replyIn.close();
			}
		} finally {
			// Runs on every path, including the early false return and any thrown IOException.
			conn.disconnect();
		}
	}

	/**
	 * Copies the rest of in to out; closes neither.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int len;
		// read returns -1 only at the end of the stream. Each chunk of up to 8192 bytes is written
		// as soon as it is read.
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}
}
