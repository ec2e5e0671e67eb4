/*
 * Receives AQuery's result for an AppLinkTask and passes it to that task. A 200 status with a
 * non-null object that is not an Exception goes to the task's success path; every other outcome
 * goes to its error path as an exception. Non-200 statuses also feed the task's 403 counter, which
 * can trigger an automatic logout instead of error handling.
 */
package net.cp.applink;

import java.net.HttpURLConnection;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.soldaria.android.ui.base.LogoutHelper;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Utils;

/**
 * Class to extend from AjaxCallback in order to handle the response from the
 * server
 * 
 */
public class AppLinkTask$AppLinkAjaxCallback extends AjaxCallback<Object> {
	/**
	 * Owner task
	 */
	final AppLinkTask owner;
	private final Class<?> clazz;

	public AppLinkTask$AppLinkAjaxCallback(AppLinkTask owner, Class<?> clazz) {
		super();
		this.owner = owner;
		this.clazz = clazz;
		// Asks AQuery for a plain Object, so callback has to sort the result by its runtime type.
		type(Object.class);

	}



	/**
	 * Internal AJAX callback
	 */
	@Override
	public void callback(String url, Object response, AjaxStatus status) {
		// Stored before dispatch so the task's handlers and getAjaxStatus see this call's status.
		owner.status = status;
		if (status.getCode() == HttpURLConnection.HTTP_OK) {
			Ln.i("AppLink response received (code: %s): [source=%d]", status.getCode(), status.getSource());
			Ln.d("AppLink response: %s", response != null ? response : "<empty>");
			if (response != null) {
				if (response instanceof Exception) {
					owner.handleErrorResponseInternal((Exception) response, status);
				} else {
					owner.handleSuccessResponseInternal(response, status);
				}
			} else {
				owner.handleErrorResponseInternal(new AppLinkException("AppLink response data mapped to null object"), status);
			}
		} else {
			Ln.e("AppLink request error: code=%s", status.getCode());
			String message = status.getError();
			if (message != null) {
				Ln.e("AppLink request error: message= %s", message);
			}
			if (status.getCode() == 403) {
				owner.numErrorAuth++;
			}
			// Checked for every non-200 code, not only 403. With a limit of 3, the third 403 on
			// this task leads to the logout.
			if (owner.numErrorAuth >= AppLinkTask.MAX_NUMBER_ERROR_AUTH) {
				Ln.e("AppLink request error: 403 Not Authorized - Doing an automatic logout");
				if (Utils.isSignedIn()) {
					LogoutHelper logoutHelper = new LogoutHelper();
					logoutHelper.logout();
					// Returning here skips handleErrorResponseInternal, so no retry or error
					// handler runs for this call.
					return;
				}

			}
			owner.handleErrorResponseInternal(new AppLinkException(status.getCode(), status.getMessage(), status.getError()), status);
		}
	}
}
