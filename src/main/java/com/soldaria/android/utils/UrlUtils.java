package com.soldaria.android.utils;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Patterns;

import com.soldaria.midp.ServiceProperties;

import java.util.Arrays;
import java.util.regex.Matcher;

/**
 * Links in the texts of feeds: long URLs are shown shortened (the short form leads back to the long one through
 * {@link MemoryUtils#SHORT_URL_CACHE}), and links open through {@link InterceptableUrlSpan}.
 */
public class UrlUtils {

	/**
	 * @return The text made clickable: its web links open through an {@link InterceptableUrlSpan}
	 */
	public static Spannable getDefaultLinkSpannable(Context context, String text) {
		// URLs are shortened before Linkify runs, so the links cover the short forms shown and
		// point at the short URLs.
		Spannable spannable = new SpannableString(shortenUrlsInString(text));
		Linkify.addLinks(spannable, Linkify.WEB_URLS);
		for (URLSpan span : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
			int start = spannable.getSpanStart(span);
			int end = spannable.getSpanEnd(span);
			// Each span Linkify added is swapped for an InterceptableUrlSpan over the same range,
			// so clicks go through it.
			spannable.removeSpan(span);
			spannable.setSpan(new InterceptableUrlSpan(context, span.getURL()), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}

	/**
	 * @return The text with each URL at least as long as the minimum, and not on an excepted domain, replaced by a
	 *         short one: the prefix and a code of the configured length
	 */
	public static String shortenUrlsInString(String text) {
		ServiceProperties properties = ServiceProperties.getInstance();
		int minLength = properties.getResInteger(ServiceProperties.URL_SHORTEN_MIN_LENGTH);
		int codeLength = properties.getResInteger(ServiceProperties.URL_SHORTEN_LENGTH);
		String prefix = properties.getResString(ServiceProperties.URL_SHORTEN_PREFIX);
		String[] exceptions = properties.getStringArray(ServiceProperties.URL_SHORTEN_EXCEPTION_DOMAIN);

		// StringBuffer is used because the Matcher append methods take one.
		StringBuffer result = new StringBuffer();
		Matcher matcher = Patterns.WEB_URL.matcher(text);
		while (matcher.find()) {
			String url = matcher.group();
			// A scheme is added only for parsing, so a URL written without one still yields a
			// host. The text keeps the URL as it was written.
			String host = Uri.parse(url.contains("://") ? url : "http://" + url).getHost();
			String shortUrl = url;
			// The host must equal an excepted domain exactly, so the subdomains of an excepted
			// domain are still shortened.
			if (url.length() >= minLength && !Arrays.asList(exceptions).contains(host)) {
				// An existing short form is reused, so the same URL gets the same short URL while
				// it is cached.
				shortUrl = MemoryUtils.SHORT_URL_CACHE_INVERSE.get(url);
				if (shortUrl == null) {
					// Masking makes the hash an unsigned value, which gives up to 7 base-36
					// characters. For example, a hash of -1 becomes 4294967295, which is
					// "1z141z3".
					String code = Long.toString(url.hashCode() & 0xffffffffL, 36);
					// Math.min keeps substring within the code when the code is shorter than the
					// configured length.
					shortUrl = prefix + code.substring(0, Math.min(codeLength, code.length()));
					MemoryUtils.SHORT_URL_CACHE.put(shortUrl, url);
					MemoryUtils.SHORT_URL_CACHE_INVERSE.put(url, shortUrl);
				}
			}
			// quoteReplacement keeps any '$' or '\' in the URL literal.
			matcher.appendReplacement(result, Matcher.quoteReplacement(shortUrl));
		}
		// Adds the text after the last URL.
		matcher.appendTail(result);
		return result.toString();
	}
}
