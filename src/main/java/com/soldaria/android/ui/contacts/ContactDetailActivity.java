package com.soldaria.android.ui.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.soldaria.android.R;
import com.soldaria.android.configuration.Implementations;
import com.soldaria.android.ui.base.BaseActivity;
import com.soldaria.android.user.RecommendedProfilesData.RecommendedProfile;
import com.soldaria.android.user.UserAccount;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

import net.cp.contacts.abstraction.IAddressbook;
import net.cp.contacts.abstraction.IContact;
import net.cp.contacts.abstraction.IContactId;
import net.cp.contacts.abstraction.IRawContact;
import net.cp.contacts.abstraction.datatype.IDataEntry;
import net.cp.contacts.abstraction.datatype.IEmail;
import net.cp.contacts.abstraction.datatype.IEvent;
import net.cp.contacts.abstraction.datatype.IGroupMembership;
import net.cp.contacts.abstraction.datatype.IIM;
import net.cp.contacts.abstraction.datatype.INote;
import net.cp.contacts.abstraction.datatype.IOrganization;
import net.cp.contacts.abstraction.datatype.IPTTNumber;
import net.cp.contacts.abstraction.datatype.IPhone;
import net.cp.contacts.abstraction.datatype.ISocial;
import net.cp.contacts.abstraction.datatype.IStructuredPostal;
import net.cp.contacts.abstraction.datatype.IWebsite;
import net.cp.ui.contacts.displayview.ContactViewItemFactory;
import net.cp.ui.contacts.displayview.contactviewitem.GroupMembershipContactViewItem;
import net.cp.ui.contacts.displayview.contactviewitem.IContactViewItem;
import net.cp.ui.contacts.displayview.contactviewitem.SocialContactViewItem;

/**
 * Shows a contact: its photo and name, a button to ask a recommended contact for a connection, and pages of its data
 * by category (each entry with its actions: call, message, email, map, web, IM, PTT), of its social updates when it
 * has some, and of the friends and mutual friends of a connected contact.
 */
public class ContactDetailActivity extends BaseActivity {

	private static final int REQUEST_CODE_LINK = 4;

	IAddressbook mAddressbook;
	IContactId mContactId;
	IContact mContact;
	ContactDetailPagerAdapter mPagerAdapter;
	ViewPager mPagerIndicator;
	boolean mReloadFriends;
	ArrayList<SocialContactViewItem> socialItemsList = new ArrayList<SocialContactViewItem>();

	private final HashMap<ContactDetailCategory, LinkedHashSet<IContactViewItem>> mContactDataItems =
			new HashMap<ContactDetailCategory, LinkedHashSet<IContactViewItem>>();
	private final List<String> mPageTitles = new ArrayList<String>();

	@Override
	protected View createContentView() {
		return LayoutInflater.from(this).inflate(R.layout.contact_detail, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// no saved pages are restored: a page keeps its items only in fields, and they are made again
		super.onCreate(null);
		mAddressbook = Implementations.getAddressBookV2();
		mContactId = getIntent().getParcelableExtra("intent_extra_contact_id");
		mPagerIndicator = (ViewPager) findViewById(R.id.contact_detail_pager);
		mPagerIndicator.setOnPageChangeListener(new ContactDetailActivity$PageChangeListener(this));
		new ContactDetailActivity$ReadContactTask(this).execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_LINK && resultCode == RESULT_OK) {
			mReloadFriends = true;
		}
	}

	/**
	 * Sorts the data of the contact read into view items by category, and the social updates, then paints them.
	 */
	final void fillContactDetails() {
		List<IDataEntry> entries = new ArrayList<IDataEntry>();
		for (IRawContact rawContact : mContact.getRawContacts()) {
			entries.addAll(rawContact.getDataEntries());
		}
		Collections.sort(entries);

		for (ContactDetailCategory category : EnumSet.allOf(ContactDetailCategory.class)) {
			mContactDataItems.put(category, new LinkedHashSet<IContactViewItem>());
		}
		List<IGroupMembership> groups = new ArrayList<IGroupMembership>();
		for (IDataEntry entry : entries) {
			ContactDetailCategory category = categoryOf(entry);
			if (category != null) {
				mContactDataItems.get(category).add(ContactViewItemFactory.getContactViewItem(this, entry));
			} else if (entry instanceof IGroupMembership) {
				groups.add((IGroupMembership) entry);
			} else if (entry instanceof ISocial) {
				socialItemsList.add(new SocialContactViewItem(this, (ISocial) entry));
			}
		}
		if (!groups.isEmpty()) {
			mContactDataItems.get(ContactDetailCategory.GROUP_MEMBERSHIP).add(new GroupMembershipContactViewItem(this, groups));
		}

		mPageTitles.add(getString(R.string.contact_detail_about));
		if (!socialItemsList.isEmpty()) {
			mPageTitles.add(getString(R.string.contact_detail_updates));
		}
		if (mContact.getSABID() != null) {
			mPageTitles.add(getString(R.string.contact_detail_friends));
			mPageTitles.add(getString(R.string.contact_detail_mutual_friends));
		}
		mPagerIndicator.post(new ContactDetailActivity$PaintDetailsRunnable(this));
	}

	private static ContactDetailCategory categoryOf(IDataEntry entry) {
		if (entry instanceof IPhone) {
			return ContactDetailCategory.PHONE;
		} else if (entry instanceof IPTTNumber) {
			return ContactDetailCategory.PTT_NUMBER;
		} else if (entry instanceof IEmail) {
			return ContactDetailCategory.EMAIL;
		} else if (entry instanceof IStructuredPostal) {
			return ContactDetailCategory.ADDRESS;
		} else if (entry instanceof IEvent) {
			return ContactDetailCategory.EVENT;
		} else if (entry instanceof IWebsite) {
			return ContactDetailCategory.WEBSITE;
		} else if (entry instanceof IOrganization) {
			return ContactDetailCategory.ORGANIZATION;
		} else if (entry instanceof INote) {
			return ContactDetailCategory.NOTE;
		} else if (entry instanceof IIM) {
			return ContactDetailCategory.IM;
		}
		return null;
	}

	/**
	 * Shows the contact's name, photo and connect button, and the pages of its details.
	 */
	final void paintContactDetails() {
		((TextView) findViewById(R.id.contact_detail_name)).setText(mContact.getDisplayName());
		((SmartImageView) findViewById(R.id.contact_detail_photo)).setImageContact(mContactId.getId(), false,
				R.drawable.default_user_picture);

		Button connect = (Button) findViewById(R.id.contact_detail_connect);
		List<RecommendedProfile> recommended = UserAccount.get().getRecommendedProfiles(mContactId.getId());
		connect.setVisibility(recommended.isEmpty() ? View.GONE : View.VISIBLE);
		if (UserAccount.get().containsRequestedConnection(recommended)) {
			connect.setText(R.string.contact_detail_request_sent);
			connect.setOnClickListener(new ContactDetailActivity$RequestSentClickListener(this));
		} else {
			connect.setText(R.string.contact_detail_connect);
			connect.setOnClickListener(new ContactDetailActivity$ConnectClickListener(this, recommended));
		}

		Pair<String, String> sabId = mContact.getSABID();
		mPagerAdapter = new ContactDetailPagerAdapter(getSupportFragmentManager(), this, mPageTitles, mContactDataItems,
				socialItemsList, sabId == null ? null : sabId.first, sabId == null ? null : sabId.second);
		mPagerIndicator.setAdapter(mPagerAdapter);
		mPagerIndicator.post(new ContactDetailActivity$ShowFirstPageRunnable(this));
	}
}
