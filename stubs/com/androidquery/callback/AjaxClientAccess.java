package com.androidquery.callback;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Stand-in for the public getClient()/setClient() that the app's fork of android-query had: the served android-query
 * 0.25.9 keeps its shared HTTP client in a private static field, made by a private static getClient(). This reaches
 * both by reflection so that the app can configure the client that every AQuery request uses.
 */
public final class AjaxClientAccess {

	private AjaxClientAccess() {
	}

	/**
	 * @return the client android-query sends its requests with (made now if it has none yet)
	 */
	public static DefaultHttpClient getClient() {
		try {
			Method getClient = AbstractAjaxCallback.class.getDeclaredMethod("getClient");
			getClient.setAccessible(true);
			return (DefaultHttpClient) getClient.invoke(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Makes android-query send its requests with the given client.
	 */
	public static void setClient(DefaultHttpClient client) {
		try {
			Field field = AbstractAjaxCallback.class.getDeclaredField("client");
			field.setAccessible(true);
			field.set(null, client);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
