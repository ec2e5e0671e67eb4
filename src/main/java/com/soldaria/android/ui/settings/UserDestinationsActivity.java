/*
 * Shows the user's added destinations in a pull-to-refresh list, fills it from the cache kept by
 * UserDestinationHelper, and lets the user open one for editing or delete it. Reloads start from
 * onResume (chosen by the launching intent's extras), from a pull gesture, from the reload menu
 * item, or after an edit returns RESULT_OK. Their results arrive as UserDestinationsReloaded
 * events, which rebuild the list and hide the loader. A delete runs as a DeleteDestinationClicked
 * event, then a confirmation dialog, then a POST, then a reload. Events are received only between
 * onResume and onPause, and initialLoad chooses which loader is shown.
 */
package com.soldaria.android.ui.settings;

import de.greenrobot.event.EventBus;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.soldaria.android.R;
import com.soldaria.android.ui.base.BaseActivity;
import com.soldaria.android.ui.components.SABDialogBuilder;
import com.soldaria.android.ui.settings.UserDestinationsData.UserDestination;
import com.soldaria.android.utils.Event;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.SuccessResponse;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import net.cp.applink.AppLinkTask;
import net.cp.applink.AppLinkTask$Verb;
import net.cp.connect.nii.Application;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserDestinationsActivity extends BaseActivity {

    /**
     * Null until createContentView assigns it from a string resource; being static, it is readable
     * from other classes after that.
     */
    public static String DESTAUTH_KEY = null;
    private final static int ID_ACTION_RELOAD_DESTINATIONS = 100;
    private final static int ID_ACTION_ADD_DESTINATION = 101;
    /**
     * Intent extra keys read by onResume to decide how the list is loaded on start.
     */
    public static final String RELOAD_DEST_PARCEL = "reload-dest--on-start";
    public static final String FORCE_RELOAD_PARCEL = "force-reload-on-start";
    /**
     * Set true in onCreate and onResume and false in onStop and onDestroy, so it is true while
     * this screen is started.
     */
    public static boolean REMOVING_CONTACT_ACCOUNT = false;

    protected ListView userDestinationsList;
    protected UserAddedDestinationAdapter userDestinationAdapter;
    protected View selectedView = null;
    protected int selectedPosition = -1;
    protected ActionMode currentActionMode = null;
    private PullToRefreshListView pullToRefreshView;
    /**
     * While true, the loader is the full-screen showLoading view; the first hide clears it, and
     * the pull-to-refresh indicator is used after that.
     */
    private boolean initialLoad = true;

    public UserDestinationsActivity() {

    }

    @Override
    protected View createContentView() {
        DESTAUTH_KEY = getString(R.string.userdata_destauth_key);

        View view = LayoutInflater.from(this)
                .inflate(R.layout.activity_user_destinations, null);
        return view;
    }

    @SuppressWarnings({"unchecked"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Ln.d("Creating UserDestinationsActivity...");

        // The layout holds a PullToRefreshListView that wraps the actual ListView;
        // getRefreshableView returns that inner list.
        pullToRefreshView = (PullToRefreshListView) this
                .findViewById(R.id.list_view_avail_destinations);
        userDestinationsList = pullToRefreshView.getRefreshableView();
        pullToRefreshView
                .setOnRefreshListener(new OnRefreshListener<ListView>() {
                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        reloadDestinations(true);
                    }
                });
        // Created once and refilled by addUserDestinationsToList instead of being replaced.
        userDestinationAdapter = new UserAddedDestinationAdapter(this);

        REMOVING_CONTACT_ACCOUNT = true;
    }

    /**
     * Rebuilds the list from cached destinations only, with no network request; each call also
     * reattaches the adapter, the empty view and the click listener.
     */
    private void addUserDestinationsToList() {
        UserDestinationHelper dhelper = new UserDestinationHelper(
                Application.getInstance().getApplicationContext());
        List<UserDestination> uds = dhelper.getCachedUserDestinations();
        Ln.d("Adding user dests to list %s", uds);
        // Clearing first keeps repeated calls from duplicating rows.
        userDestinationAdapter.clear();
        TextView emptyView = (TextView) this
                .findViewById(R.id.textview_empty_destinations);
        for (UserDestination destination : uds) {
            Ln.d(
                    "Adding one user dest to list ConfigID: %s // Id: %s",
                    destination.getConfigID(), destination.getId());
            userDestinationAdapter.add(destination);
        }
        userDestinationsList.setAdapter(userDestinationAdapter);
        // The empty text view is shown in place of the list when the adapter has no items.
        userDestinationsList.setEmptyView(emptyView);
        userDestinationsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // List positions are one ahead of adapter indices here, so position 1 maps to
                // adapter item 0.
                UserDestination ud = userDestinationAdapter.getItem(position - 1);
                Ln.d("User clicked added dest to edit %s", ud);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("edit-dest-site-id",
                        ud.getId());
                intent.putExtras(bundle);
                intent.setClass(UserDestinationsActivity.this,
                        EditUserDestinationActivity.class);
                // The result comes back to onActivityResult, which does not check the request
                // code.
                startActivityForResult(intent, REQ_CODE_EDIT_DEST);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Ln.d("Activity Result from Add Destination %d", resultCode);
        // Android calls this before onResume, so the extras logic in onResume also runs
        // afterwards.
        if (resultCode == RESULT_OK) {
            reloadDestinations(true);
        } else {
            // Without a reload, the loader is hidden; if initialLoad is still true this also
            // clears it.
            showDestinationLoader(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        REMOVING_CONTACT_ACCOUNT = true;
        // Paired with the unregister in onPause, so reload and delete events only reach this
        // screen while it is in the foreground.
        EventBus.getDefault().register(this, Event.UserDestinationsReloaded.class,
                Event.DeleteDestinationClicked.class);

        // These are the extras of the launching intent, so every resume applies the same choice
        // again.
        Bundle bundle = this.getIntent().getExtras();

        // Determine if we must reload the destinations on start...
        if (bundle != null) {
            if (bundle.getBoolean(FORCE_RELOAD_PARCEL)) {
                Ln.d("User destinations - forceReload: true");
                // Cleared before the reload so the pull-to-refresh indicator is used instead of
                // the full-screen loader.
                initialLoad = false;
                reloadDestinations(true);
            } else {
                boolean reloadDest = bundle
                        .getBoolean(RELOAD_DEST_PARCEL);
                // With RELOAD_DEST_PARCEL true and no force, the list is left as it is.
                if (reloadDest) {
                    // don't do anything
                } else {
                    // reload from cache
                    addUserDestinationsToList();
                }
            }
        } else {
            // no data passed
            reloadDestinations(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this, new Class[]{
                Event.UserDestinationsReloaded.class,
                Event.DeleteDestinationClicked.class});
    }

    @SuppressWarnings("unused")
    public void onEvent(final Event.DeleteDestinationClicked event) {
        Ln.d("Performing Destination Delete onEvent for %s",
                event.dest.getId());
        deleteUserDestination(event.dest);
    }


    /**
     * Sends a POST to hub/RemoveUserDestination with the destination id as the destSet parameter;
     * the list changes only after a successful response.
     */
    final void performDestinationRemoval(final UserDestination destination) {
        List<NameValuePair> params =
                new ArrayList<NameValuePair>();
        BasicNameValuePair rcrd =
                new BasicNameValuePair("destSet", destination.getId());
        params.add(rcrd);
        AppLinkTask<SuccessResponse> rdTask =
                new AppLinkTask<SuccessResponse>(SuccessResponse.class,
                        AppLinkTask$Verb.POST,
                        "hub/RemoveUserDestination",
                        params) {

                    @Override
                    public void handleSuccessResponse(SuccessResponse response,
                                                      AjaxStatus client) {
                        // Update display.
                        showDestinationLoader(true);
                        Ln.d("RemoveUserDestination %s -> success: %s",
                                destination.getId(), response);

                        // Delete CIF address book
                        UserDestinationHelper.deleteCIFAddressBook(destination);

                        UserDestinationHelper destHelper =
                                new UserDestinationHelper(UserDestinationsActivity.this);
                        // Reload destinations
                        destHelper.reloadUserDestinations(true, true);
                    }

                    @Override
                    public void handleErrorResponse(Throwable error, AjaxStatus client) {
                        // On failure the list and the loader are left untouched; only a warning is
                        // logged and a toast shown.
                        Ln.w(error,
                                "Error sending RemoveUserDestination for %s -> %s ",
                                destination.getId(), error);
                        Toast.makeText(UserDestinationsActivity.this,
                                R.string.cannot_delete_dest_msg,
                                Toast.LENGTH_LONG).show();
                    }
        };

        rdTask.setProgressMessage(R.string.deleting_dest_loader, this);
        rdTask.executeAsync();
    }

    private void deleteUserDestination(final UserDestination destination) {

        // Non-cancelable, so only the two buttons close it, and only the positive one starts the
        // removal.
        SABDialogBuilder builder = new SABDialogBuilder(this);
        builder.setMessage(getString(
                R.string.delete_dest_confirm_dialog_text,
                destination.getAttributes().getServiceName()))
                .setCancelable(false)
                .setPositiveButton(R.string.delete_dest_confirm_yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                performDestinationRemoval(destination);
                            }
                        })
                .setNegativeButton(R.string.authorize_app_reject,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        builder.setTitle(R.string.delete_dest_title);
        builder.create().show();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(Event.UserDestinationsReloaded event) {
        // On success the list is rebuilt from the refreshed cache; on failure the current rows
        // stay and a toast is shown.
        if (event.success) {
            addUserDestinationsToList();
            showDestinationLoader(false);
        } else {
            showDestinationLoader(false);
            Toast.makeText(this, R.string.cant_refresh_destinations,
                    android.widget.Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Example: the first resume with no extras shows showLoading(true); the reloaded event then
     * calls showLoading(false) and clears initialLoad, so a later pull or menu reload uses
     * setRefreshing and onRefreshComplete.
     */
    final void showDestinationLoader(boolean show) {
        Ln.d("Show loader: %b  (initial: %b)", show, initialLoad);
        if (show) {
            if (initialLoad) {
                showLoading(true);
            } else {
                pullToRefreshView.setRefreshing();
            }
        } else {
            if (initialLoad) {
                showLoading(false);
                initialLoad = false;
            } else {
                pullToRefreshView.onRefreshComplete();
            }
        }
    }

    /**
     * Shows the loader, then asks the helper to reload, passing force through; the second argument
     * is always true here.
     */
    final void reloadDestinations(boolean force) {
        showDestinationLoader(true);
        new UserDestinationHelper(this).reloadUserDestinations(force, true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem reloadDestinationsMenu = menu
                .add(0, ID_ACTION_RELOAD_DESTINATIONS, 0,
                        R.string.menu_check_for_updates).setIcon(R.drawable.ic_action_refresh);
        // Both items are always shown in the action bar with their text.
        reloadDestinationsMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        MenuItem addDestinationMenu = menu
                .add(0, ID_ACTION_ADD_DESTINATION, 0,
                        R.string.launch_add_dest_activity);
        addDestinationMenu.setIcon(R.drawable.ic_action_new);
        addDestinationMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Ln.d(" onOptionsItemSelected Selected Option %s", item);
        Intent intent;
        switch (item.getItemId()) {
            case ID_ACTION_RELOAD_DESTINATIONS:
                Ln.d("Reload destinations...");
                // force reload
                reloadDestinations(true);
                break;
            case ID_ACTION_ADD_DESTINATION:
                Ln.d("Go to add destinations activity...");
                intent = new Intent();
                // Started without a result request; on return, onResume's extras logic decides
                // whether to refresh.
                intent.setClass(this, AvailDestinationsActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
        // The superclass result is returned even for the two items handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        REMOVING_CONTACT_ACCOUNT = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        REMOVING_CONTACT_ACCOUNT = false;
        super.onDestroy();
    }

    /**
     * Request code for the edit screen; onActivityResult reacts to resultCode regardless of it.
     */
    protected static final int REQ_CODE_EDIT_DEST = 100;
}
