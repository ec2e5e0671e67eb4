package com.soldaria.midp;

import com.soldaria.io.Connection;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * An HTTP connection to a Cog server, as the protocol uses it.
 */
public interface CogHttpConnection extends Connection {

	int getPort();

	void setPort(int port);

	String getRequestMethod();

	void setRequestMethod(String method);

	String getRequestProperty(String key);

	void setRequestProperty(String key, String value);

	int getResponseCode();

	String getResponseMessage();

	String getHeaderField(String name);

	String getHeaderFieldKey(int index);

	long getLength();

	String getType();

	InputStream openInputStream();

	OutputStream openOutputStream();
}
