package com.soldaria.android.ui.profile;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.soldaria.android.R;
import com.soldaria.android.configuration.Implementations;
import com.soldaria.android.user.PrivacyTemplateData;
import com.soldaria.android.user.UserAccount;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Utils;
import com.rollbar.android.Rollbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.cp.contacts.abstraction.AddressbookException;
import net.cp.contacts.abstraction.IAddressbook;
import net.cp.contacts.abstraction.IContact;
import net.cp.contacts.abstraction.IContactId;

/**
 * Provides a view for each connection in the connections list in the profile screen.
 */
public class ConnectionsAdapter extends ArrayAdapter<IContact> {
	private final IAddressbook mAddressbook;
	/**
	 * Always appended as the last spinner entry, so its position equals mTemplates.size().
	 */
	final PrivacyTemplateData.DisconnectPrivacyTemplate mDisconnectOption;
	/**
	 * The iteration order of this set gives the spinner order. getPrivacyTemplatePosition copies
	 * it in the same order, so the set must not change between the two.
	 */
	private final Set<PrivacyTemplateData.PrivacyTemplate> mTemplates;

	/**
	 * Saves the activity reference.
	 */
	final Activity mActivity;

	private ProfileMode mMode = ProfileMode.View;

	/**
	 * The connection template modifications to apply when saving the user's connections.
	 */
	private Map<IContactId, ConnectionTemplateModification> mTemplateModifications = new HashMap<IContactId, ConnectionTemplateModification>();

	/**
	 * The listener for template changes for each connection.
	 */
	ConnectionsAdapter$OnConnectionTemplateChangedListener mTemplatesListener;

	/**
	 * Constructor.
	 * 
	 * @param activity The {@link Activity} that creates the instance.
	 * @param items The connected contacts to display.
	 */
	public ConnectionsAdapter(Activity activity, List<IContact> items) {
		// getView is overridden, so ArrayAdapter never inflates rows from this id.
		super(activity, R.id.uiConnectionItem_name, items);
		this.mActivity = activity;

		this.mAddressbook = Implementations.getAddressBookV2();
		this.mDisconnectOption = new PrivacyTemplateData.DisconnectPrivacyTemplate();
		this.mTemplates = UserAccount.get().getPrivacyTemplates();
	}

	/**
	 * Returns true when there is no view to reuse, or when the recycled view was inflated for the
	 * other mode. A TextView template view belongs to View mode, a spinner to Modify mode, and the
	 * two layouts differ.
	 */
	private boolean shouldCreateNewView(View convertView) {
		boolean savedViewForOtherMode = true;

		if (convertView != null) {
			ConnectionsAdapter$ConnectionViewHolder viewHolder = (ConnectionsAdapter$ConnectionViewHolder) convertView.getTag();

			// Recycled convert view is being migrated to 'View' mode. It comes from
			// 'Modify' mode
			if (mMode == ProfileMode.View && viewHolder.privacyTemplateView instanceof IcsSpinner)
				savedViewForOtherMode = true;

			// Recycled convert view is being migrated to 'Modify' mode. It comes from 'View'
			// mode.
			else if (mMode == ProfileMode.Modify && viewHolder.privacyTemplateView instanceof TextView)
				savedViewForOtherMode = true;

			else
				savedViewForOtherMode = false;
		}

		return savedViewForOtherMode;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ConnectionsAdapter$ConnectionViewHolder viewHolder;

		if (shouldCreateNewView(convertView)) {
			convertView = createItemView(mMode);
			// Stores the holder as the view's tag; shouldCreateNewView and later recycling read it
			// back.
			viewHolder = bindView(convertView);

		} else {
			viewHolder = (ConnectionsAdapter$ConnectionViewHolder) convertView.getTag();

			// Recycled convert view
			// Set the correct reference to the privacy template view as in the previous
			// call
			// it might have been a TextView. But it's now a Spinner
			viewHolder.privacyTemplateView = convertView
					.findViewById(R.id.uiConnectionItem_privacyTemplate);

		}

		// Must be set before initTemplateView, which copies it into the spinner's tag.
		viewHolder.position = position;

		final IContact item = getItem(position);

		/*
		 * Bind data to the inflated view
		 */
		viewHolder.username.setText(item.getDisplayName());

		// Load privacy template
		final PrivacyTemplateData.PrivacyTemplate privacyTemplate = getPrivacyTemplate(item);
		// The template is null when the contact has no SABID.
		if (privacyTemplate != null) {
			initTemplateView(mActivity, mMode, viewHolder, privacyTemplate);
		} else
			// Hide the privacy template if there is no template associated with the contact (it
			// can't be set).
			viewHolder.privacyTemplateView.setVisibility(View.INVISIBLE);

		final Pair<String, String> sabid = item.getSABID();
		final String domain = sabid != null ? sabid.second : null;
		if (domain != null) {
			viewHolder.flag.setVisibility(ImageView.VISIBLE);
			viewHolder.flag.setImageResource(Utils.getFlagResourceFromDomain(domain));
		} else
			viewHolder.flag.setVisibility(ImageView.INVISIBLE);

		/* Paint the avatar */
		try {
			// OutOfMemoryError is also caught, so a photo too large to decode shows the default
			// avatar instead of ending the list.
			viewHolder.avatar.setImageBitmap(mAddressbook.loadContactPhoto(item.getId()));
		} catch (AddressbookException ex) {
			viewHolder.avatar.setImageResource(R.drawable.ic_avatar);
			Ln.w(ex, "Exception trying to load avatar from contact %s", item.getId()
					.asString());
		} catch (OutOfMemoryError ex) {
			viewHolder.avatar.setImageResource(R.drawable.ic_avatar);
			Ln.w(ex, "Exception trying to load avatar from contact %s", item.getId()
					.asString());
		}

		return convertView;
	}

	private void initTemplateView(Context context, ProfileMode mode, ConnectionsAdapter$ConnectionViewHolder viewHolder,
			PrivacyTemplateData.PrivacyTemplate privacyTemplate) {

		// The View-mode layout holds a TextView here, the edit layout an IcsSpinner.
		if (viewHolder.privacyTemplateView instanceof TextView)
			((TextView) viewHolder.privacyTemplateView).setText(privacyTemplate.toString());

		else if (viewHolder.privacyTemplateView instanceof IcsSpinner) {
			// Find the correct template to select in the spinner
			int templatePosition = getPrivacyTemplatePosition(privacyTemplate);

			initTemplateSpinner(context, (IcsSpinner) viewHolder.privacyTemplateView,
					templatePosition);
			// The selection listener reads this position to look up the contact.
			viewHolder.privacyTemplateView.setTag(viewHolder.position);
		}
	}

	/**
	 * Gets the current mode. Whether the adapter is showing the contacts in edit mode or non-edit
	 * mode what establishes different user interfaces.
	 * 
	 * @return The profile mode of the adapter.
	 */
	public ProfileMode getMode() {
		return mMode;
	}

	/**
	 * Sets the mode of the adapter.
	 * 
	 * @param mode The new mode to use.
	 */
	public void setMode(ProfileMode mode) {
		// notifyDataSetChanged reruns getView, and shouldCreateNewView then re-inflates rows for
		// the new mode.
		this.mMode = mode;

		// Redraw with new mode
		notifyDataSetChanged();
	}

	private View createItemView(ProfileMode mode) {
		LayoutInflater inflater = mActivity.getLayoutInflater();

		Ln.d("Inflating view for connection item in '%s' mode...", mode);

		// Inflated with no parent, so layout params on the XML root are not applied.
		return mode == ProfileMode.View ? inflater.inflate(R.layout.includable_connection_item,
				null) : inflater.inflate(R.layout.includable_connection_item_edit, null);
	}

	/**
	 * Initializes the spinner for a connection item in "Adjust privacy" mode.
	 * 
	 * @param privacyTemplateSpinner The spinner that displays the available privacy templates for
	 *            the connection
	 * @param selectedPos The current user's selected privacy template for that connection.
	 */
	private void initTemplateSpinner(Context context, IcsSpinner privacyTemplateSpinner,
			int selectedPos) {

		// A new adapter and listener are built on every bind of a row. Order: the templates in set
		// order, then the disconnect entry; with 3 templates, disconnect sits at 3.
		ArrayAdapter<PrivacyTemplateData.PrivacyTemplate> arrayAdapter = new ArrayAdapter<PrivacyTemplateData.PrivacyTemplate>(mActivity,
				R.layout.toplevel_spinner_custom_item);

		for (PrivacyTemplateData.PrivacyTemplate pt : mTemplates)
			arrayAdapter.add(pt);

		arrayAdapter.add(mDisconnectOption);

		privacyTemplateSpinner.setAdapter(arrayAdapter);

		// A position of -1 (template not offered) leaves the spinner's default selection.
		if (selectedPos >= 0 && selectedPos < arrayAdapter.getCount())
			privacyTemplateSpinner.setSelection(selectedPos);

		privacyTemplateSpinner.setOnItemSelectedListener(new ConnectionsAdapter$OnPrivacyTemplateSelectedListener(
				this));
	}

	private ConnectionsAdapter$ConnectionViewHolder bindView(View convertView) {
		ConnectionsAdapter$ConnectionViewHolder viewHolder = new ConnectionsAdapter$ConnectionViewHolder();

		viewHolder.username = (TextView) convertView.findViewById(R.id.uiConnectionItem_name);
		viewHolder.privacyTemplateView = convertView
				.findViewById(R.id.uiConnectionItem_privacyTemplate);
		viewHolder.flag = (ImageView) convertView.findViewById(R.id.uiConnectionItem_userFlag);
		viewHolder.avatar = (ImageView) convertView.findViewById(R.id.uiConnectionItem_userAvatar);
		convertView.setTag(viewHolder);

		return viewHolder;
	}

	/**
	 * Mirrors the order built in initTemplateSpinner. Returns -1 when the template is neither
	 * listed nor the disconnect option. Example: with 3 templates, the second gives 1 and
	 * disconnect gives 3.
	 */
	private int getPrivacyTemplatePosition(PrivacyTemplateData.PrivacyTemplate privacyTemplate) {

		int selectedTemplatePos = -1;

		if (privacyTemplate.equals(mDisconnectOption))
			selectedTemplatePos = mTemplates.size();

		else {
			// Convert back to a list for a simple search by position
			ArrayList<PrivacyTemplateData.PrivacyTemplate> templates = new ArrayList<PrivacyTemplateData.PrivacyTemplate>(mTemplates);

			for (int i = 0, size = templates.size(); i < size && selectedTemplatePos < 0; i++)
				if (templates.get(i).equals(privacyTemplate))
					selectedTemplatePos = i;
		}

		return selectedTemplatePos;
	}

	/**
	 * @return The template modifications to apply when saving connections.
	 */
	public Map<IContactId, ConnectionTemplateModification> getTemplateModifications() {
		// Returns the live map, so changes made by callers show on the next bind.
		return mTemplateModifications;
	}

	/**
	 * @param templateModifications The template modifications to apply when saving connections.
	 */
	public void setTemplateModifications(
			Map<IContactId, ConnectionTemplateModification> templateModifications) {
		// Kept by reference; later changes to the passed map affect getView.
		this.mTemplateModifications = templateModifications;
	}

	public ConnectionsAdapter$OnConnectionTemplateChangedListener getTemplatesListener() {
		return mTemplatesListener;
	}

	public void setTemplatesListener(ConnectionsAdapter$OnConnectionTemplateChangedListener templatesListener) {
		this.mTemplatesListener = templatesListener;
	}

	/**
	 * Gets the existing or the saved privacy template for the given contact.
	 * 
	 * @param contact The contact.
	 * @return The privacy template, or null if the contact has no SABID.
	 */
	private PrivacyTemplateData.PrivacyTemplate getPrivacyTemplate(IContact contact) {
		PrivacyTemplateData.PrivacyTemplate template = null;
		ConnectionTemplateModification oModification = new ConnectionTemplateModification();
		Pair<String, String> sabid = contact.getSABID();

		if (sabid == null) {
			String message = "Cannot get privacy template for a connected user as SABID (user@domain) is null for contact "
					+ contact;

			Ln.w(message);
			// Runs on every bind of such a row, so one contact can be reported many times while
			// scrolling.
			Rollbar.reportMessage(message);

		} else {
			oModification.user = sabid.first;
			oModification.domain = sabid.second;

			// A pending modification wins over the stored template, so an unsaved choice survives
			// scrolling and redraws.
			template = mTemplateModifications.containsKey(contact.getId()) ? mTemplateModifications
					.get(contact.getId()).newTemplate : PrivacyTemplateData.PrivacyTemplate.fromName(contact
					.getConnectionPrivacyTemplate());
		}

		return template;
	}
}
