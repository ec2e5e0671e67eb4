package net.cp.stubs;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the AppLink server stand-in: the parameters of a request (query string or url-encoded form). A name given
 * several times (cpabEmail, commandName of core/ExecuteBatch, ...) reads as its last value, and {@link #all} gives every value.
 */
public class FormParams extends HashMap<String, String> {
	private final Map<String, List<String>> all = new HashMap<String, List<String>>();

	@Override
	public String put(String name, String value) {
		List<String> values = all.get(name);
		if (values == null) {
			values = new ArrayList<String>();
			all.put(name, values);
		}
		values.add(value);
		return super.put(name, value);
	}

	@Override
	public void putAll(Map<? extends String, ? extends String> params) {
		if (params instanceof FormParams) {
			for (Map.Entry<String, List<String>> entry : ((FormParams) params).all.entrySet()) {
				for (String value : entry.getValue()) {
					put(entry.getKey(), value);
				}
			}
		} else {
			for (Map.Entry<? extends String, ? extends String> entry : params.entrySet()) {
				put(entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * @return every value given for the name, in order
	 */
	public List<String> all(String name) {
		List<String> values = all.get(name);
		return values == null ? Collections.<String>emptyList() : values;
	}

	public static FormParams decode(String form) throws UnsupportedEncodingException {
		FormParams params = new FormParams();
		if (form != null && !form.isEmpty()) {
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			}
		}
		return params;
	}
}
