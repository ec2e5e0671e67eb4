/*
 * Decides whether and how to retry a failed AppLink request. retryRequest first picks the tuple
 * for the current run from a retry profile. Exception lists and HTTP status codes can then
 * override that tuple with RetryProfile.NO_RETRY. The profile and lists are static, so every
 * instance shares them and each setter replaces them for all instances; only the endless flag
 * belongs to a single instance.
 */
package net.cp.applink;

import com.soldaria.android.utils.Ln;
import com.soldaria.midp.util.RetryProfile;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Default app link retry handler implementation, it holds a list of Exceptions and HTTP Codes
 * error for retries. The number of retries is the size of the retry profile, unless retries are
 * endless.
 */
public class DefaultAppLinkRetryHandler implements AppLinkRetryHandler {
    /**
     * Indexed by run count. It must be set before retryRequest is called, and it must be non-empty
     * when endless retries can go past its end.
     */
    private static ArrayList<RetryProfile.RetryTuple> retryProfile;
    private static HashSet<Class<?>> exceptionWhiteList = new HashSet<Class<?>>();
    private static HashSet<Class<?>> exceptionBlackList = new HashSet<Class<?>>();
    private static HashSet<Integer> httpErrorWhiteList = new HashSet<Integer>();
    
    //Defaults to "finite" retries
    public boolean endless = false;

    @Override
    public RetryProfile.RetryTuple retryRequest(Throwable e, int runCount) {
        
        if (e == null) {
            throw new IllegalArgumentException("Exception parameter may not be null");
        }

        RetryProfile.RetryTuple result = null;
        
        //If using an endless retry profile we simply run the last element
        if ((runCount >= retryProfile.size()) && endless) {
            result = retryProfile.get(retryProfile.size() - 1);
        } else if ((runCount >= retryProfile.size()) && !endless) {
            result = RetryProfile.NO_RETRY;
        } else {
            result = retryProfile.get(runCount);
        }

        // Lookups use the exact runtime class, so subclasses of a listed exception do not match.
        // The whitelist is checked first, so a class in both lists keeps the profile tuple.
        if (exceptionWhiteList.contains(e.getClass())) {
            //Retry the request if the exception whitelisted
            Ln.v("Exception " + e.getClass() + " is whitelisted");
        } else if (exceptionBlackList.contains(e.getClass())) {
            //Don't retry the request the exception blacklisted
            Ln.v("Exception " + e.getClass() + " is blacklisted");
            result = RetryProfile.NO_RETRY;
        } else if (e instanceof AppLinkException) {
            int statusCode = ((AppLinkException) e).getStatusCode();
            
            // A status code of -1 marks an error with no HTTP status, which is never retried. A
            // code found in httpErrorWhiteList keeps the profile tuple.
            if (statusCode != -1) {
                boolean retryHTTP = httpErrorWhiteList.contains(statusCode);
                Ln.v("AppLinkException with statusCode=%d - retrying: %b", statusCode,
                         retryHTTP);
                if (!retryHTTP) {
                    result = RetryProfile.NO_RETRY;
                }
            } else {
                Ln.v("AppLinkException without status line - no retrying");
                result = RetryProfile.NO_RETRY;
            }
        }
        
        // An exception that is in neither list and is not an AppLinkException keeps the profile
        // tuple unchanged.
        return result;
    }

    public ArrayList<RetryProfile.RetryTuple> getRetryProfile() {
        return retryProfile;
    }

    public void setRetryProfile(ArrayList<RetryProfile.RetryTuple> retryHandlerQueue) {
        DefaultAppLinkRetryHandler.retryProfile = retryHandlerQueue;
    }

    public HashSet<Class<?>> getExceptionWhiteList() {
        return exceptionWhiteList;
    }

    public void setExceptionWhiteList(HashSet<Class<?>> exceptionWhiteList) {
        DefaultAppLinkRetryHandler.exceptionWhiteList = exceptionWhiteList;
    }

    public HashSet<Class<?>> getExceptionBlackList() {
        return exceptionBlackList;
    }

    public void setExceptionBlackList(HashSet<Class<?>> exceptionBlackList) {
        DefaultAppLinkRetryHandler.exceptionBlackList = exceptionBlackList;
    }

    public HashSet<Integer> getHttpErrorWhiteList() {
        return httpErrorWhiteList;
    }

    public void setHttpErrorWhiteList(HashSet<Integer> httpErrorWhiteList) {
        DefaultAppLinkRetryHandler.httpErrorWhiteList = httpErrorWhiteList;
    }

    public boolean isEndless() {
        return endless;
    }

    public void setEndlessRetries(boolean endless) {
        this.endless = endless;
    }

}
