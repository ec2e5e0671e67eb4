package com.soldaria.android.ui.contacts;

import static com.soldaria.android.ui.contacts.ContactsScreens.tap;
import static com.soldaria.android.ui.contacts.ContactsScreens.textViews;
import static com.soldaria.android.ui.contacts.ContactsScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaria.android.R;
import com.soldaria.android.configuration.Implementations;
import com.soldaria.android.ui.DCGroupAddNumberActivity;
import com.soldaria.android.ui.components.PTTPromptActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A DC group is created from the home's DC groups tab, its numbers are added and removed, and it is viewed and
 * deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class DCGroupsTest {

	/**
	 * The tab's list is kept from here to the end, so each later wait checks that it refreshes
	 * after a save, an edit or a delete.
	 */
	@Test
	public void dcGroupIsCreatedEditedViewedAndDeleted() throws Exception {
		ContactsScreens.signedIn();
		ContactsHomeActivity home = Robolectric.buildActivity(ContactsHomeActivity.class).setup().get();
		((ViewPager) home.findViewById(R.id.contacts_home_pager)).setCurrentItem(0);
		// The pager builds the groups fragment's view after the tab is selected, and the taps
		// below need that view.
		waitFor(() -> home.mPagerAdapter.getDCGroupsFragment().getView() != null);
		ContactsDCGroupsFragment tab = home.mPagerAdapter.getDCGroupsFragment();

		tap(tab.getView(), home.getString(R.string.dc_group_new));
		DCGroupActionActivity create = next(home, DCGroupActionActivity.class);
		((EditText) create.findViewById(R.id.dc_group_name)).setText("Team");
		addNumber(create, "111");
		addNumber(create, "222");
		tap(create.getWindow().getDecorView(), create.getString(R.string.dc_group_save));
		assertTrue(create.isFinishing());

		ListView groups = tab.mListView;
		// Adapter positions include the header views, so the first group row is at index
		// getHeaderViewsCount().
		int first = groups.getHeaderViewsCount();
		// The footers are subtracted from the count, so this holds once exactly one group row
		// follows the headers.
		waitFor(() -> groups.getAdapter().getCount() - groups.getFooterViewsCount() == first + 1);
		// A row shows the name followed by the member count: "Team" with 2 numbers gives "Team
		// (2)".
		assertEquals("Team (2)", groups.getAdapter().getItem(first));
		groups.performItemClick(null, first, 0);
		// The click only records the intent. The view screen is built from it, and its controller
		// is kept so it can be paused and resumed later.
		ActivityController<DCGroupViewActivity> viewing = Robolectric.buildActivity(DCGroupViewActivity.class,
				started(home, DCGroupViewActivity.class)).setup();
		DCGroupViewActivity view = viewing.get();
		assertEquals(Arrays.asList("111", "222"), shown(view));

		tap(view.getWindow().getDecorView(), view.getString(R.string.dc_group_edit));
		DCGroupActionActivity edit = next(view, DCGroupActionActivity.class);
		assertEquals("Team", ((EditText) edit.findViewById(R.id.dc_group_name)).getText().toString());
		waitFor(() -> edit.mMembersAdapter.getCount() == 2);
		ListView members = (ListView) edit.findViewById(R.id.dc_group_members);
		// The row is built fresh with no convertView, so clicking its remove button acts on the
		// adapter's first member, "111".
		edit.mMembersAdapter.getView(0, null, members).findViewById(R.id.edit_dc_group_remove_member).performClick();
		addNumber(edit, "333");
		tap(edit.getWindow().getDecorView(), edit.getString(R.string.dc_group_save));

		// Pausing and resuming makes the view screen read the group again, as when the edit screen
		// closes. Without it, shown() still lists the old numbers.
		viewing.pause().resume();
		assertEquals(Arrays.asList("222", "333"), shown(view));
		tap(view.getWindow().getDecorView(), view.getString(R.string.dc_group_call));
		// The call hands the remaining members, in order, as the "aNumbers" string array.
		assertEquals(Arrays.asList("222", "333"),
				Arrays.asList(started(view, PTTPromptActivity.class).getStringArrayExtra("aNumbers")));
		// One number was removed and one was added, so the count in the label is still 2.
		waitFor(() -> "Team (2)".equals(groups.getAdapter().getItem(first)));

		tap(view.getWindow().getDecorView(), view.getString(R.string.dc_group_delete));
		// The group is deleted only after the confirmation dialog's positive button is pressed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> view.isFinishing());
		assertEquals(0, Implementations.getPTTGroups().getNumGroups());
		// With the group gone, the list holds nothing but its headers and footers.
		waitFor(() -> groups.getAdapter().getCount() - groups.getFooterViewsCount() == first);
	}

	/** Types the number in the screen the add button opens and hands its result back. */
	private static void addNumber(DCGroupActionActivity action, String number) {
		tap(action.getWindow().getDecorView(), action.getString(R.string.dc_group_add_number));
		// The add screen is started for a result but never run, so it is built here from the
		// recorded intent.
		ShadowActivity.IntentForResult request = shadowOf(action).getNextStartedActivityForResult();
		DCGroupAddNumberActivity add = Robolectric.buildActivity(DCGroupAddNumberActivity.class, request.intent).setup().get();
		EditText field = null;
		// The last EditText found is used, so the screen is expected to have exactly one input
		// field.
		for (TextView text : textViews(add.getWindow().getDecorView())) {
			if (text instanceof EditText) {
				field = (EditText) text;
			}
		}
		field.setText(number);
		// The DONE editor action submits the number and finishes the screen.
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(add.isFinishing());
		// The result is handed back as Android would deliver it. The started intent is how the
		// shadow finds the request code.
		shadowOf(action).receiveResult(request.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
	}

	/**
	 * Takes the next recorded start, so each call uses up one start and the calls must follow the
	 * order of the taps.
	 */
	private static Intent started(Activity from, Class<? extends Activity> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static <T extends Activity> T next(Activity from, Class<T> screen) {
		return Robolectric.buildActivity(screen, started(from, screen)).setup().get();
	}

	/**
	 * Reads the adapter's items rather than its views, so the rows need not be laid out.
	 */
	private static List<String> shown(DCGroupViewActivity view) {
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < view.mAdapter.getCount(); i++) {
			shown.add(view.mAdapter.getItem(i));
		}
		return shown;
	}
}
