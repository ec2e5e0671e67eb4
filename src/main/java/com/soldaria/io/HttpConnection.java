package com.soldaria.io;

import com.soldaria.midp.CogDateData;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import lombok.SneakyThrows;

/**
 * A J2ME-like HTTP connection over HttpURLConnection. The request method and properties are set first; the request
 * is sent when its body is written or the response is first asked for.
 */
public class HttpConnection implements Connection {
	private final HttpURLConnection connection;

	/**
	 * SneakyThrows lets checked exceptions, such as a malformed URL, pass out undeclared.
	 */
	@SneakyThrows
	public HttpConnection(String url) {
		connection = (HttpURLConnection) new URL(url).openConnection();
		// Caching is off so that every request reaches the server.
		connection.setUseCaches(false);
	}

	/**
	 * @return the time now by this device's clock, in Cog time (seconds), to set against the times the server sends
	 */
	public static long getProjectedServerTime() {
		return CogDateData.getCogTime(System.currentTimeMillis());
	}

	@SneakyThrows
	public void setRequestMethod(String method) {
		connection.setRequestMethod(method);
	}

	public void setRequestProperty(String key, String value) {
		connection.setRequestProperty(key, value);
	}

	@SneakyThrows
	public int getResponseCode() {
		return connection.getResponseCode();
	}

	@SneakyThrows
	public String getResponseMessage() {
		return connection.getResponseMessage();
	}

	public String getHeaderField(String name) {
		return connection.getHeaderField(name);
	}

	public String getHeaderFieldKey(int index) {
		return connection.getHeaderFieldKey(index);
	}

	public long getLength() {
		// Content length is -1 when the server sends none.
		return connection.getContentLength();
	}

	public String getType() {
		return connection.getContentType();
	}

	@SneakyThrows
	public InputStream openInputStream() {
		return connection.getInputStream();
	}

	@SneakyThrows
	public OutputStream openOutputStream() {
		// Must come before getOutputStream, which fails without it. Set the method and properties
		// first, because the request goes out once the body stream is opened.
		connection.setDoOutput(true);
		return connection.getOutputStream();
	}

	@Override
	public void close() {
		connection.disconnect();
	}
}
