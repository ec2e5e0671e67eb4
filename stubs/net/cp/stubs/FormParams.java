package net.cp.stubs;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the AppLink server stand-in: the parameters of a request (query string, url-encoded or multipart form). A name
 * given several times (cpabEmail, commandName of core/ExecuteBatch, ...) reads as its last value, and {@link #all} gives
 * every value; the files of a multipart form are in {@link #files}.
 */
public class FormParams extends HashMap<String, String> {
	private final Map<String, List<String>> all = new HashMap<String, List<String>>();
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();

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
			files.putAll(((FormParams) params).files);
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

	/**
	 * The parameters of a request body: a multipart form (by its content type) or a url-encoded one.
	 */
	public static FormParams decodeBody(String contentType, byte[] body) throws UnsupportedEncodingException {
		if (contentType == null || !contentType.startsWith("multipart/form-data")) {
			return decode(new String(body, "UTF-8"));
		}
		FormParams params = new FormParams();
		// ISO-8859-1 keeps one char per byte, so that files come back unchanged
		String form = new String(body, "ISO-8859-1");
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
		for (String part : form.split(Pattern.quote(boundary))) {
			int headersEnd = part.indexOf("\r\n\r\n");
			if (headersEnd < 0) {
				continue;
			}
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part.substring(0, headersEnd));
			if (!name.find()) {
				continue;
			}
			// the part's content ends with the line break before the next boundary
			String content = part.substring(headersEnd + 4, part.length() - 2);
			if (part.substring(0, headersEnd).contains("filename=")) {
				params.files.put(name.group(1), content.getBytes("ISO-8859-1"));
			} else {
				params.put(name.group(1), new String(content.getBytes("ISO-8859-1"), "UTF-8"));
			}
		}
		return params;
	}
}
