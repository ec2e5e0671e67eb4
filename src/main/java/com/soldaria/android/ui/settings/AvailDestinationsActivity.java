/*
 * Lists every destination that can be added and starts AddDestinationActivity for the tapped one,
 * then acts on its result: success opens UserDestinationsActivity with a forced reload, an error
 * code listed as "already added" shows a dialog, and other failures show a toast. Static helpers
 * build the signed add and reauth URLs, which share one lazily cached auth key. A menu item also
 * opens the user's destinations.
 */
package com.soldaria.android.ui.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.soldaria.android.R;
import com.soldaria.android.ui.base.BaseActivity;
import com.soldaria.android.ui.components.SABDialogBuilder;
import com.soldaria.android.ui.settings.AvailableDestinations.AvailDestination;
import com.soldaria.android.ui.settings.UserDestinationsData.UserDestination;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Utils;
import com.soldaria.midp.CRE;
import com.soldaria.midp.CogHash;
import com.soldaria.midp.ServiceProperties;

import java.util.Arrays;
import java.util.List;

public class AvailDestinationsActivity extends BaseActivity {

    protected ListView availDestinationsList;

    /**
     * Holds the rows; the click listener reads the tapped item back from it by position.
     */
    protected AvailDestinationAdapter availDestinationAdapter;

    /**
     * Request code for the AddDestinationActivity launch; onActivityResult branches on resultCode
     * only.
     */
    public static final int REQUEST_CODE_ADD_DESTINATION = 100;

    /**
     * Menu item id matched in onOptionsItemSelected.
     */
    private static final int ID_ACTION_SHOW_USER_DESTINATIONS = 101;
    /**
     * Filled on the first getDestauthKey call and then shared by every caller in the process.
     */
    private static String DESTAUTH_KEY;

    @Override
    protected View createContentView() {
        return LayoutInflater.from(this).inflate(R.layout.available_destinations_settings, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Ln.d("Creating AvailDestinationsActivity...");

        availDestinationsList = (ListView) findViewById(R.id.avail_dest_list);

        // The adapter is filled from a HashSet, so row order follows set iteration rather than the
        // order of the XML file.
        availDestinationAdapter = new AvailDestinationAdapter(this);
        // Any exception here, including a runtime one from parsing the destinations file, is only
        // logged, and the remaining steps are skipped, so the list may end up with no adapter,
        // empty view or click listener.
        try {
            for (AvailDestination availDest : AvailableDestinations.getAvailDestinations()) {
                availDestinationAdapter.add(availDest);
            }

            TextView emptyView = (TextView) findViewById(R.id.avail_dest_list_empty);
            // The ListView shows this view whenever the adapter holds no rows.
            availDestinationsList.setEmptyView(emptyView);

            availDestinationsList.setAdapter(availDestinationAdapter);

            availDestinationsList
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            AvailDestination availDest = AvailDestinationsActivity.this.availDestinationAdapter
                                    .getItem(position);

                            Ln.d("User clicked avail dest to add %s", availDest);

                            Intent intent = new Intent();
                            Bundle data = new Bundle();

                            // Only the numeric id is passed, as a decimal string; for example, id
                            // 125 is sent as "125".
                            data.putString("destination-id-to-add", availDest.getIdAsString());

                            intent.putExtras(data);
                            intent.setClass(
                                    AvailDestinationsActivity.this,
                                    AddDestinationActivity.class);

                            // Launched for a result so that onActivityResult can react to the
                            // outcome of the add.
                            startActivityForResult(intent, REQUEST_CODE_ADD_DESTINATION);
                        }
                    });
        } catch (Exception e) {
            Ln.w(e, "Error reading available destinations %s", e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Ln.d("Activity Result from Add Destination %d",resultCode);

        // Only RESULT_OK and code 10 are handled; any other result code, such as a cancel, does
        // nothing.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                // A missing "dest-add-result" extra counts as success, because the default is
                // true.
                boolean addSuccess = data.getBooleanExtra("dest-add-result", true);
                Ln.d("Destination add success: %b ", addSuccess);
                if (addSuccess) {
                    Intent intent = new Intent();
                    // This flag is set only on this path; the menu route to the same screen does
                    // not set it.
                    intent.putExtra("force-reload-on-start", true);
                    intent.setClass(AvailDestinationsActivity.this,
                            UserDestinationsActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, R.string.fatal_problem_occured_try_later,
                            Toast.LENGTH_LONG).show();
                }
            }
        } else if (resultCode == 10) {
            if (data != null) {
                String errorCode = data.getStringExtra("dest-add-errorcode");
                Ln.d("Destination add error-code: %s)", errorCode);
                String[] addErrorCodes = getResources().getStringArray(
                        R.array.dest_add_alreadyadded_codes);

                List<String> addedCodesList = Arrays.asList(addErrorCodes);
                Ln.d("Destination add failed - already added codes: %s", addedCodesList);

                // The match is exact and case-sensitive; any code not in the array falls through
                // to the generic toast.
                if (addedCodesList.contains(errorCode)) {
                    Ln.d("Destination add failed - SN account already added");
                    SABDialogBuilder builder = new SABDialogBuilder(this);

                    builder.setTitle(R.string.dest_already_added_title);
                    builder.setMessage(R.string.dest_already_added_msg);
                    builder.setPositiveButton(R.string.dest_already_added_ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                } else {
                    Toast.makeText(this, R.string.fatal_problem_occured_try_later,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.fatal_problem_occured_try_later,
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Fills the DEST_ADD_SITE template by position with user id, destination id, hash, client
     * language, the https flag and the client version, so the template's format specifiers must
     * expect exactly that order.
     */
    static String getAddDestURL(Context ctx, AvailDestination destination, final boolean useHttps) {
        String addURLPrefix = ServiceProperties.getInstance().getDynamicUrl(ServiceProperties.ConfigURL.DEST_ADD_SITE);

        final long destId = destination.getId();
        final long userID = CRE.getInstance().getUserID();

        Ln.d("DestinationOperation getAddDestURL %d for user %d", destId, userID);

        // md5 of the user id and destination id concatenated as text, followed by the auth key
        String md5Hash = CogHash.getMd5Hash("" + userID + destId + getDestauthKey(ctx));

        String lang = Utils.getClientLanguage();

        return String.format(addURLPrefix, userID, destId, md5Hash, lang, useHttps, Utils.getClientVersion());
    }

    /**
     * Works like getAddDestURL but takes the user destination's avail-destination id and passes
     * its metadata object third with no https flag; the hash moves to fourth place, so the reauth
     * template needs its own specifier order.
     */
    public static String getReauthDestURL(Context ctx, UserDestination destination) {
        String reauthURLPrefix = ServiceProperties.getInstance().getDynamicUrl(ServiceProperties.ConfigURL.DEST_REAUTH_SITE);

        final long destId = destination.getAvailDestId();
        final long userID = CRE.getInstance().getUserID();

        Ln.d("DestinationOperation getReauthDestURL %s  for user %d", destId, userID);

        // The hash input is built the same way as for the add URL; for example, user 42 and
        // destination 125 give "42125" followed by the key.
        String md5Hash = CogHash.getMd5Hash("" + userID + destId + getDestauthKey(ctx));
        String lang = Utils.getClientLanguage();
        return String.format(
                reauthURLPrefix,
                userID,
                destId,
                destination.getAttributes().getMetadataObj(),
                md5Hash,
                lang,
                Utils.getClientVersion()
        );
    }

    /**
     * Reads the string resource only once; later calls return the cached value and ignore ctx.
     */
    public static String getDestauthKey(final Context ctx) {
        if (DESTAUTH_KEY == null) {
            DESTAUTH_KEY = ctx.getString(R.string.cpsrvc_dest_auth_key);
        }
        return DESTAUTH_KEY;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds a single item, kept in the overflow menu because it is never shown as an action.
        menu.add(Menu.NONE, ID_ACTION_SHOW_USER_DESTINATIONS, Menu.NONE,
                R.string.show_user_dest).setShowAsAction(
                MenuItem.SHOW_AS_ACTION_NEVER);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Ln.d(" onOptionsItemSelected Selected Option %s",item);
        final int itemId = item.getItemId();
        switch (itemId) {
            case ID_ACTION_SHOW_USER_DESTINATIONS:
                Ln.d("Go to user destinations activity...");

                Intent intent = new Intent();
                // Unlike the route taken after a successful add, this does not set the
                // force-reload-on-start extra.
                intent.setClass(AvailDestinationsActivity.this,
                        UserDestinationsActivity.class);

                startActivity(intent);
                break;
        }
        // super is called for every item, including the one handled above, and its return value is
        // passed on.
        return super.onOptionsItemSelected(item);
    }
}
