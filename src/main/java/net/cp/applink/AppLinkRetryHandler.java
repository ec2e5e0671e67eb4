package net.cp.applink;

import com.soldaria.midp.util.RetryProfile;

/**
 * Decides whether, and after which interval, a failed AppLink request is retried.
 */
public interface AppLinkRetryHandler {

	/**
	 * @param e the error of the last attempt
	 * @param runCount the number of retries already done
	 * @return the retry to schedule, or RetryProfile.NO_RETRY
	 */
	RetryProfile.RetryTuple retryRequest(Throwable e, int runCount);
}
