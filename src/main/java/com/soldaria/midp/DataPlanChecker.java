/*
 * Decides whether the device has a data plan by sending HEAD requests to two URLs read from string
 * resources, and stores the verdict in the shared preference "DATA_PLAN". calculateDataPlanState
 * must load the URLs and the timeout into fields before probing, because the probe methods read
 * those fields. The second URL is tried only after the first one answers. initDataPlanState
 * recomputes the verdict on a new thread. check answers at once from a stored HAS_DATAPLAN or
 * NO_DATAPLAN; for any other stored value it probes in an AsyncTask and reports through Callback.
 */
package com.soldaria.midp;

import com.soldaria.android.R;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Strings;
import com.soldaria.android.utils.Utils;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class DataPlanChecker {
	public static String NOT_AVAILABLE = "NOT_AVAILABLE";
	public static String NO_DATAPLAN = "NO_DATAPLAN";
	public static String HAS_DATAPLAN = "HAS_DATAPLAN";

	private String WHITE_LIST_URL = null;
	private String NON_WHITE_LIST_URL = null;
	private int dataPlanTimeout;
	
	/**
	 * If the first URL is unreachable the result is NOT_AVAILABLE; if both answer it is
	 * HAS_DATAPLAN; if only the first answers it is NO_DATAPLAN. Any exception, such as a missing
	 * resource or property, leaves the initial NOT_AVAILABLE.
	 */
	final String calculateDataPlanState() {
		String result = NOT_AVAILABLE;

		try {
			Ln.d("Checking data plan...");
			WHITE_LIST_URL = Utils.getContext().getString(R.string.white_list_url);
			NON_WHITE_LIST_URL = Utils.getContext().getString(R.string.non_white_list_url);
			dataPlanTimeout = ServiceProperties.getInstance().getResInteger("dataPlanTimeout");

			boolean isInWhiteList = canAccessWhiteListUrl();
			if (isInWhiteList) {
				boolean isInNonWhiteList = canAccessNonWhiteListUrl();

				if (isInNonWhiteList) {
					result = HAS_DATAPLAN;

				} else {
					result = NO_DATAPLAN;
				}

			} else {
				Ln.i("Could not access white list url, expect no network connection");
				result = NOT_AVAILABLE;

			}

			Ln.i("Checked DataPlan with result=%s",result);
		} catch (Exception e) {
			Ln.e(e, "Error checking DataPlan!");
		}

		return result;
	}

	private boolean canAccessWhiteListUrl() {
		Ln.d("Checking data plan white list url...");
		return canAccessUrl(WHITE_LIST_URL);
	}

	private boolean canAccessNonWhiteListUrl() {
		Ln.d("Checking data plan non-white list url...");
		return canAccessUrl(NON_WHITE_LIST_URL);
	}

	private boolean canAccessUrl(String url) {
		Ln.d("Checking data plan url: %s", url);
		boolean result = false;
		try {
			URL requestUrl = new URL(url);
			int status = getHttpResponseCode(requestUrl);
			Ln.d("response code: %d", status);

			// Any HTTP status counts as reachable, 404 and 500 included. getResponseCode returns
			// -1 when the reply is not valid HTTP, and exceptions such as timeouts leave false.
			result = status > 0;
			Ln.d("result: %b", result);

		} catch (Exception e) {
			Ln.w(e, "Data Plan Checker - coult not access url: %s", url);
		}

		return result;
	}

	private int getHttpResponseCode(URL url) throws IOException {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) url.openConnection();
			// Both timeouts are in milliseconds, and a value of 0 makes the connection wait
			// without limit.
			connection.setConnectTimeout(dataPlanTimeout);
			connection.setReadTimeout(dataPlanTimeout);
			connection.setRequestMethod("HEAD");
			// Redirects are not followed, so a 3xx answer from the first hop already counts as
			// access.
			connection.setInstanceFollowRedirects(false);
			connection.connect();
			return connection.getResponseCode();
		} finally {
			// Runs on success and on exception, so the connection is released even when reading
			// the status throws.
			if (connection!=null) {
				connection.disconnect();
			}
			
		}
	}
	
	
	public static void initDataPlanState() {
		new Thread() {
			@Override
			public void run() {
				String dataPlanState = new DataPlanChecker().calculateDataPlanState();
				if (!Strings.isEmpty(dataPlanState)) {
					Utils.setSharedPreference("DATA_PLAN", dataPlanState);
				}
			}
		}.start();		
	}
	
	public static void clearDataPlanState() {
		Utils.removedSharedPreference("DATA_PLAN");
	}

	
	public interface Callback {
		
		void onPreCheck();
		
		void onPostCheck();
		
		void handleResult(boolean hasDataPlan);
	}
	
	
	public void check(Callback callback) {
		check(callback, true);		
	}
	
	
	/**
	 * A stored NO_DATAPLAN or HAS_DATAPLAN is answered at once on the calling thread, without
	 * onPreCheck or onPostCheck. Any other stored value starts a background probe whose Callback
	 * methods run on the UI thread.
	 */
	public void check(final Callback callback, final boolean recheckIfFailed) {
		if (callback == null) {
			return;
		}
		final String sharedPreVal = Utils.getSharedPreference("DATA_PLAN");
		if (NO_DATAPLAN.equals(sharedPreVal)) {
			callback.handleResult(false);
		} else if (HAS_DATAPLAN.equals(sharedPreVal)) {
			callback.handleResult(true);
		} else {
			new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected void onPreExecute() {
					callback.onPreCheck();
				}
				@Override
				protected void onPostExecute(Boolean result) {
					callback.onPostCheck();
					callback.handleResult(result);
				}
				@Override
				protected Boolean doInBackground(Void...params ) {
					String dataPlanState = null;
					// dataPlanState stays null, and the result is false, when the stored value is
					// NOT_AVAILABLE and recheckIfFailed is false, or when it holds any other
					// string.
					if (Strings.isEmpty(sharedPreVal)) {
						// data plan value not persisted
						dataPlanState = calculateDataPlanState();

					} else if (recheckIfFailed && NOT_AVAILABLE.equalsIgnoreCase(sharedPreVal)) {
						// data plan check failed on last attempt
						dataPlanState = calculateDataPlanState();
					}

					// persist a recalculated state that differs from the stored one
					if (!Strings.isEmpty(sharedPreVal) && dataPlanState != null && !dataPlanState.equalsIgnoreCase(sharedPreVal)) {
						// Nothing is written when the stored value was empty, so a first result
						// computed here is returned but not saved.
						Utils.setSharedPreference("DATA_PLAN", dataPlanState);
					}

					// Only HAS_DATAPLAN gives true; NO_DATAPLAN, NOT_AVAILABLE and null all give
					// false.
					boolean hasDataPlan = HAS_DATAPLAN.equals(dataPlanState);
					return hasDataPlan;
				}
			}.execute();
		}
		
		
	}

	


}
