/*
 * Turns server error replies for lifestream and own-status requests into per-destination status
 * strings and a re-authentication prompt. Codes come either from an AppLinkException's failed JSON
 * or from own-status content. Auth and token-expired codes set the lastError attribute of matching
 * cached destinations to "2" or "99", and resetDestinationStatus sets it back to "0".
 * getErrorDestinations collects every cached destination whose lastError is not "0", and
 * showReauthDialogIfNeeded builds its dialog from that list, so it shows a dialog only after such
 * a status has been stored.
 */
package com.soldaria.android.ui.lifestream;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.soldaria.android.R;
import com.soldaria.android.ui.components.SABDialogBuilder;
import com.soldaria.android.ui.settings.AvailableDestinations;
import com.soldaria.android.ui.settings.UserDestinationHelper;
import com.soldaria.android.ui.settings.UserDestinationsActivity;
import com.soldaria.android.ui.settings.UserDestinationsData.UserDestination;
import com.soldaria.android.user.OwnStatusContentData;
import com.soldaria.android.user.OwnStatusContentData.DestinationAttributes;
import com.soldaria.android.user.OwnStatusContentData.OwnContent;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import net.cp.applink.AppLinkException;
import net.cp.connect.nii.Application;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LifestreamRequestHelper {

	/**
	 * Compared against the code field of the first destination entry in an error reply.
	 */
	private static final int ERROR_CODE_REQUEST_TOO_FREQUENTLY = 100070;
	private static final int ERROR_CODE_REQUEST_AUTH_ERROR = 100076;
	private static final int ERROR_CODE_REQUEST_TOKEN_EXPIRED = 100077;

	// destination status codes: 0 = ok, 2 = auth error, 99 = token expired

	public static class ErrorDestinationRecord {
		public final UserDestination destination;
		public final String errorCode;

		public ErrorDestinationRecord(UserDestination destination, String errorCode) {
			this.destination = destination;
			this.errorCode = errorCode;
		}
	}

	public static boolean handleLifestreamError(String destId, Throwable cause) {

		// Checks run in order, and each one parses the exception again. A Twitter rate-limit reply
		// only shows a toast, token expiry stores status 99, and an auth failure stores 2. The
		// method returns false if none of them matched.
		boolean handled = true;

		if (AvailableDestinations.Type.getType(destId) == AvailableDestinations.Type.TWITTER
				&& isRequestTooFrequent(cause)) {
			Toast toast = Toast.makeText(Utils.getContext(),
					R.string.twitter_requests_too_frequently_error,
					Toast.LENGTH_LONG);
			toast.show();

		} else if (isTokenExpired(cause)) {
			setDestinationErrorStatus(destId, 99L);

		} else if (isAuthError(cause)) {
			setDestinationErrorStatus(destId, 2L);

		} else {
			handled = false;
		}

		return handled;
	}

	public static boolean handleOwnStatusError(OwnStatusContentData data) {
		boolean handled = false;

		try {
			// Any exception, such as a non-numeric code or an empty destination list, ends the
			// whole loop in the catch below. Destinations already marked stay marked, and handled
			// keeps its value.
			for (OwnContent ownContent : data.getOwnContent()) {
				DestinationAttributes attrs = ownContent.getDestination()
						.get(0).getAttributes();
				String errorCode = attrs.getCode();
				String destinationSet = attrs.getDestinationSet();
				// Any other code is ignored; for example, 100070 leaves handled unchanged.
				switch (Integer.valueOf(errorCode)) {
				case ERROR_CODE_REQUEST_AUTH_ERROR:
					setDestinationErrorStatus(destinationSet, 2L);
					handled = true;
					break;

				case ERROR_CODE_REQUEST_TOKEN_EXPIRED:
					setDestinationErrorStatus(destinationSet, 99L);
					handled = true;
					break;

				default:
					break;
				}

			}
		} catch (Exception e) {
			Ln.w(e, "Error get destinaiton response code.");
		}

		return handled;
	}

	private static void setDestinationErrorStatus(String destId, long errCode) {

		Ln.d("Set destination error status. destId[%s] error[%d]", destId,
				errCode);

		// find the destinations and update error code
		for (UserDestination destinatin : new UserDestinationHelper(
				Application.getInstance().getApplicationContext())
				.getCachedUserDestinations()) {
			String id = destinatin.getId();
			if (id != null && id.equals(destId)) { // destiation found
				destinatin.getAttributes().lastError = String.valueOf(errCode);
			}
		}
	}

	public static void resetDestinationStatus(String destId) {

		Ln.d("reset destination error status. destId[%s]", destId);

		// find the destination and update error code
		for (UserDestination destinatin : new UserDestinationHelper(
				Application.getInstance().getApplicationContext())
				.getCachedUserDestinations()) {
			// Stops at the first cached destination whose id matches.
			String id = destinatin.getId();
			if (id != null && id.equals(destId)) { // destiation found
				destinatin.getAttributes().lastError = String
						.valueOf(0L);
				break;
			}
		}
	}

	public static void showReauthDialogIfNeeded(final Activity activity) {

		// look for auth error and token expired sites
		boolean findAuth = false;
		boolean findTokenExpired = false;
		List<ErrorDestinationRecord> list = getErrorDestinations();
		String errorAuthStr = String
				.valueOf(2L);
		String errorTokenExpiredStr = String
				.valueOf(99L);

		for (ErrorDestinationRecord record : list) {
			// A list holding both kinds sets both flags, and the token-expired message then takes
			// precedence below.
			if (errorAuthStr.equals(record.errorCode)) {
				findAuth = true;
			} else if (errorTokenExpiredStr.equals(record.errorCode)) {
				findTokenExpired = true;
			}
		}

		final String message;
		if (findTokenExpired) {
			message = activity
					.getString(R.string.user_destination_re_auth_token_expired);
		} else if (findAuth) {
			message = activity
					.getString(R.string.user_destination_re_auth_message);
		} else {
			// no auth or token expired errors
			// do nothing and return;
			return;
		}

		SABDialogBuilder builder = new SABDialogBuilder(activity);
		builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(R.string.dialog_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {

								// The positive button opens UserDestinationsActivity with the
								// reload-on-start extra set to false.
								Intent intent = new Intent();
								intent.putExtra(
										"reload-dest--on-start",
										false);
								intent.setClass(activity,
										UserDestinationsActivity.class);
								activity.startActivity(intent);
							}
						})
				.setNegativeButton(R.string.dialog_cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {

								dialog.cancel();

							}
						});

		builder.setTitle(R.string.user_destination_re_auth_title);
		builder.setCancelable(true);

		builder.create().show();
	}

	/**
	 * Each of these three predicates calls getResponseErrorCode, which parses the exception
	 * afresh.
	 */
	private static boolean isRequestTooFrequent(Throwable e) {
		return getResponseErrorCode(e) == ERROR_CODE_REQUEST_TOO_FREQUENTLY;
	}

	private static boolean isTokenExpired(Throwable e) {
		return getResponseErrorCode(e) == ERROR_CODE_REQUEST_TOKEN_EXPIRED;
	}

	private static boolean isAuthError(Throwable e) {
		return getResponseErrorCode(e) == ERROR_CODE_REQUEST_AUTH_ERROR;
	}

	private static int getResponseErrorCode(Throwable e) {
		// -1 means no code. It is returned when the throwable is not an AppLinkException, or when
		// reading the code fails, for example because the destinations array is missing or the
		// code is non-numeric.
		int errorCode = -1;
		// check error response
		if (e instanceof AppLinkException) {
			AppLinkException ale = (AppLinkException) e;

			try {
				JSONArray destinations = ale.getFailedJSONObject()
						.getJSONArray("destinations");
				JSONObject destination = destinations.getJSONObject(0);
				errorCode = Integer.valueOf(destination.optString("code"));

			} catch (JSONException ex) {
				Ln.w("error parse error response, message: %s",
						ex.getMessage());

			} catch (NumberFormatException ex) {
				Ln.w("error parse error response, invalid error code(non integer)! %s",
						ex.getMessage());
			} catch (Exception ex) {
				Ln.e(ex, "error parsing error response (generic): "
						+ ex);
			}
		}

		return errorCode;
	}

	public static List<ErrorDestinationRecord> getErrorDestinations() {
		List<ErrorDestinationRecord> result = new ArrayList<ErrorDestinationRecord>();

		for (UserDestination destinatin : new UserDestinationHelper(
				Application.getInstance().getApplicationContext())
				.getCachedUserDestinations()) {

			// isError treats any value other than "0" as an error, null included.
			String errorCode = destinatin.getAttributes().lastError;
			if (isError(errorCode)) {
				result.add(new ErrorDestinationRecord(destinatin, errorCode));
			}
		}

		return result;
	}

	public static boolean hasErrorDestinations() {
		return getErrorDestinations().size() != 0;
	}

	private static boolean isError(String lastError) {
		return !String
				.valueOf(0L)
				.equals(lastError);
	}

}
