/*
 * Sends a like request through AppLinkTask and passes the result to the detail activity that
 * created it. On failure it logs the status code and message, shows a long error toast and hides
 * the activity's progress dialog. On success it disables the secondary button, asks the activity
 * to refresh its feed and sets the activity's mIsChanged flag.
 */
package com.soldaria.android.ui.lifestream;

import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.soldaria.android.R;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Utils;

import java.util.List;

import net.cp.applink.AppLinkTask;
import net.cp.applink.AppLinkTask$Verb;

import org.json.JSONObject;

class LifestreamDetailActivity$LikePostTask extends AppLinkTask {

    LifestreamDetailActivity$LikePostTask(LifestreamDetailActivity lifestreamdetailactivity, AppLinkTask$Verb verb, String path, List params) {
        super(verb, path, params);
        activity = lifestreamdetailactivity;
    }

    @Override
    public void handleErrorResponse(Throwable throwable, AjaxStatus appLinkResponse) {
        // The log text always names hub/AddFeedLike, whatever path was given to the constructor.
        Ln.w(throwable, "Error send request: hub/AddFeedLike, status code: %s, error message: %s",
                new Object[] { Integer.valueOf(appLinkResponse.getCode()), appLinkResponse.getMessage() });
        Toast.makeText(Utils.getContext(), R.string.error_loading_list, Toast.LENGTH_LONG).show();
        activity.showProgressDialog(false);
    }

    final LifestreamDetailActivity activity;

    @Override
    public void handleSuccessResponse(JSONObject jsonobject, AjaxStatus
appLinkResponse) {
        activity.setSecondaryButtonEnabled(
false
, false);
        activity.refreshFeed(
true
,
true
);
        activity.mIsChanged = 
true
;
    }
}
