/*
 * Shows a contact list and builds the long-press menu for one contact row, including group
 * membership editing. onCreateContextMenu takes the row's tagged details. setupContextMenuItems
 * reads the full contact and turns its data entries into typed view items. addDetailsToContextMenu
 * groups those items into per-type action submenus. For groups, launchGroupsSelector runs
 * ReadGroupsTask, which fills displayableGroups and selectedGroups off the UI thread and then
 * opens GroupSelectorDialog. The dialog reports back through onGroupSelectionUpdated, which
 * compares the old selectedGroups with the new choice and writes membership changes. Both group
 * lists and the address book handle are fields shared by the task, the dialog and the callback.
 */
package com.soldaria.android.ui.contacts;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.soldaria.android.R;
import com.soldaria.android.configuration.Implementations;
import com.soldaria.android.ui.base.BaseActivity;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Utils;
import com.soldaria.midp.util.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;

import net.cp.contacts.AccountInfo;
import net.cp.contacts.GroupDetails;
import net.cp.contacts.MinimalContactDetails;
import net.cp.contacts.abstraction.AddressbookException;
import net.cp.contacts.abstraction.IAddressbook;
import net.cp.contacts.abstraction.IContact;
import net.cp.contacts.abstraction.IContactId;
import net.cp.contacts.abstraction.IGroup;
import net.cp.contacts.abstraction.IGroupId;
import net.cp.contacts.abstraction.IRawContact;
import net.cp.contacts.abstraction.datatype.IDataEntry;
import net.cp.contacts.abstraction.datatype.IEmail;
import net.cp.contacts.abstraction.datatype.IIM;
import net.cp.contacts.abstraction.datatype.IPTTNumber;
import net.cp.contacts.abstraction.datatype.IPhone;
import net.cp.contacts.abstraction.datatype.IStructuredPostal;
import net.cp.contacts.abstraction.datatype.IWebsite;
import net.cp.ui.contacts.displayview.actions.Action;
import net.cp.ui.contacts.displayview.contactviewitem.AddressContactViewItem;
import net.cp.ui.contacts.displayview.contactviewitem.BaseContactViewItem;
import net.cp.ui.contacts.displayview.contactviewitem.EmailContactViewItem;
import net.cp.ui.contacts.displayview.contactviewitem.IContactViewItem;
import net.cp.ui.contacts.displayview.contactviewitem.IMContactViewItem;
import net.cp.ui.contacts.displayview.contactviewitem.PTTContactViewItem;
import net.cp.ui.contacts.displayview.contactviewitem.PhoneContactViewItem;
import net.cp.ui.contacts.displayview.contactviewitem.WebsiteContactViewItem;
import net.cp.ui.contacts.editview.ContactEditActivity;
import net.cp.ui.selectors.groups.GroupSelectionListener;
import net.cp.ui.selectors.groups.GroupSelectorDialog;

/**
 * Base activity for contact list screens. It owns the list widgets, the contact context menu and
 * the group-association flow; it acts as the GroupSelectionListener for the dialog it opens
 * itself.
 */
@SuppressWarnings("unused")
public class ContactsBaseActivity extends BaseActivity implements
		GroupSelectionListener {
	/**
	 * Wrapper widget from the inflated layout; createContentView sets it, and mListView is taken
	 * from it.
	 */
	protected PullToRefreshListView mRefreshListView;

	/**
	 * Inner ListView of mRefreshListView, styled in createContentView.
	 */
	protected ListView mListView;

	/**
	 * Header container from the same layout; null until createContentView has run.
	 */
	protected FrameLayout mListHeaderView;

	/**
	 * Always false, so createContentView always switches the pull gesture off.
	 */
	private final boolean mPullToRefreshEnabled = false;

	/**
	 * Row index of the last long-pressed item, taken from the adapter menu info in
	 * onCreateContextMenu; starts at 0.
	 */
	protected int currentSelectionPosition;

	public View mHintView;

	/**
	 * Address book handle, fetched again in onResume and in getSelectedGroupsForDialog so later
	 * reads use whatever Implementations currently returns.
	 */
	IAddressbook iAddressbookV2;
	/**
	 * All groups read by ReadGroupsTask; it is handed to the selector dialog as the choices.
	 */
	ArrayList<GroupDetails> displayableGroups;
	/**
	 * Groups the current contact belongs to. onGroupSelectionUpdated first treats it as the
	 * previous selection, then replaces its contents with the new one.
	 */
	ArrayList<GroupDetails> selectedGroups;

	/**
	 * Both group lists start empty rather than null, because ReadGroupsTask and
	 * onGroupSelectionUpdated call clear, iterate or contains on them without checking.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.setAdminConfig(this, getResources());
		iAddressbookV2 = Implementations.getAddressBookV2();
		displayableGroups = new ArrayList<GroupDetails>();
		selectedGroups = new ArrayList<GroupDetails>();
		currentSelectionPosition = 0;
	}

	/**
	 * Inflates the list layout with no parent and returns it as the content view, keeping
	 * references to the list and header for subclasses.
	 */
	@Override
	protected View createContentView() {

		FrameLayout root = (FrameLayout) LayoutInflater.from(this).inflate(
				R.layout.contacts_list_fragment, null);

		mRefreshListView = (PullToRefreshListView) root
				.findViewById(R.id.contacts_list);

		// mPullToRefreshEnabled is false, so this branch always runs and the list behaves as a
		// plain list.
		if (!mPullToRefreshEnabled) {
			mRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		}

		mListView = mRefreshListView.getRefreshableView();
		// A transparent background together with a transparent cache colour hint lets the window
		// background show through while the list scrolls, instead of an opaque fill.
		mListView.setBackgroundColor(Color.TRANSPARENT);
		mListView.setCacheColorHint(Color.TRANSPARENT);
		mListView.setFastScrollEnabled(true);
		mListView.setDivider(getResources().getDrawable(
				android.R.drawable.divider_horizontal_textfield));
		mListView.setTextFilterEnabled(false);
		mListView.setItemsCanFocus(true);
		mListHeaderView = (FrameLayout) root.findViewById(R.id.list_header);

		return root;
	}

	/**
	 * Re-reads the address book implementation on every resume, so menus built afterwards use the
	 * current instance.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		iAddressbookV2 = Implementations.getAddressBookV2();
	}

	/**
	 * Starts the edit screen for the given contact. The id goes under the
	 * "intent_extra_contact_id" key, and FLAG_ACTIVITY_CLEAR_TOP removes any activities above an
	 * existing instance of that screen in the task.
	 */
	protected void launchEditContactActivity(Context context,
			MinimalContactDetails minimalContactDetails) {
		Intent intent = new Intent(context, ContactEditActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(
				"intent_extra_contact_id",
				minimalContactDetails.getContactId());
		context.startActivity(intent);
	}

	/**
	 * Same as launchEditContactActivity, but opens ContactDetailActivity, using the same extra key
	 * and flag.
	 */
	protected void launchViewContactActivity(Context context,
			MinimalContactDetails minimalContactDetails) {
		Intent intent = new Intent(context, ContactDetailActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(
				"intent_extra_contact_id",
				minimalContactDetails.getContactId());
		context.startActivity(intent);
	}

	/**
	 * Builds the menu in a fixed order: View, then detail submenus, then Associate to groups (only
	 * for contacts with a phone-account raw contact), then Edit, then Delete (only if
	 * isDeletable). menuInfo must be an AdapterContextMenuInfo, so this works only for adapter
	 * views.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		currentSelectionPosition = info.position;
		// The row view must carry its MinimalContactDetails under the R.id.contactDetailsItem tag;
		// the whole menu is built from that object.
		MinimalContactDetails contactDetails = (MinimalContactDetails) info.targetView
				.getTag(R.id.contactDetailsItem);

		menu.add(R.string.contacts_view_contact).setOnMenuItemClickListener(
				new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						launchViewContactActivity(ContactsBaseActivity.this,
								contactDetails);
						// Returning false leaves the click unconsumed, so normal menu item
						// handling still runs after the listener.
						return false;
					}
				});

		// Reads the contact from the address book at the moment the menu is built, so the detail
		// submenus reflect current data rather than the list row.
		Collection<IContactViewItem> ctxitemCollection = setupContextMenuItems(contactDetails);
		addDetailsToContextMenu(ctxitemCollection, menu);
		if (contactDetails != null && displayAddToGroup(contactDetails)) {
			menu.add(R.string.associate_to_groups).setOnMenuItemClickListener(
					new MenuItem.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							launchGroupsSelector(contactDetails.getContactId());
							// Returns true, which consumes the click; the group flow then
							// continues asynchronously in ReadGroupsTask.
							return true;
						}
					});
		}
		menu.add(R.string.contacts_ctx_menu_item_edit_contact)
				.setOnMenuItemClickListener(
						new MenuItem.OnMenuItemClickListener() {
							@Override
							public boolean onMenuItemClick(MenuItem item) {
								launchEditContactActivity(
										ContactsBaseActivity.this,
										contactDetails);
								return false;
							}
						});

		if (contactDetails.isDeletable()) {
			menu.add(R.string.contacts_ctx_menu_item_delete_contact)
					.setOnMenuItemClickListener(
							new MenuItem.OnMenuItemClickListener() {
								@Override
								public boolean onMenuItemClick(MenuItem item) {
									// The delete runs as a ContactDeleteTask built with this
									// activity, and receives the contact id as its single
									// parameter.
									new ContactDeleteTask(
											ContactsBaseActivity.this)
											.execute(contactDetails
													.getContactId());
									return false;
								}
							});
		}
	}

	/**
	 * Collects every data entry from all raw contacts of the contact, then converts them with
	 * getContextMenuViewItems. If the contact is null, the result is empty. If any exception is
	 * thrown, the stack trace is printed and an empty collection is returned, so the menu simply
	 * has no detail submenus.
	 */
	private Collection<IContactViewItem> setupContextMenuItems(
			MinimalContactDetails contactDetails) {

		IContactId contactId = contactDetails.getContactId();
		Collection<IContactViewItem> ctxitemCollection = new ArrayList<IContactViewItem>();

		try {
			IContact contact = iAddressbookV2.read(contactId);
			Collection<IDataEntry> dataEntryCollection = new ArrayList<IDataEntry>();
			if (contact != null) {
				for (IRawContact rawContact : contact.getRawContacts()) {
					dataEntryCollection.addAll(rawContact.getDataEntries());
				}
			}
			ctxitemCollection = getContextMenuViewItems(dataEntryCollection);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ctxitemCollection;
	}

	private Collection<IContactViewItem> getContextMenuViewItems(
			Collection<IDataEntry> dataEntryCollection) {

		ArrayList<IPhone> phoneDetails = new ArrayList<IPhone>();
		ArrayList<IPTTNumber> pttNumbers = new ArrayList<IPTTNumber>();
		ArrayList<IEmail> emailDetails = new ArrayList<IEmail>();
		ArrayList<IStructuredPostal> structuredPostals = new ArrayList<IStructuredPostal>();
		ArrayList<IWebsite> websites = new ArrayList<IWebsite>();
		ArrayList<IIM> ims = new ArrayList<IIM>();
		for (IDataEntry detail : dataEntryCollection) {
			// The instanceof tests run in order, so an entry matching several interfaces lands
			// only in the first matching list.
			if (detail instanceof IPhone) {
				IPhone phone = (IPhone) detail;
				if (phone.getNumber() != null && phone.getNumber().length() > 0)
					phoneDetails.add((IPhone) detail);
			} else if (detail instanceof IPTTNumber) {
				IPTTNumber ptt = (IPTTNumber) detail;
				if (ptt.getNumber() != null && ptt.getNumber().length() > 0)
					pttNumbers.add((IPTTNumber) detail);
			} else if (detail instanceof IEmail) {
				IEmail email = (IEmail) detail;
				if (email.getAddress() != null
						&& email.getAddress().length() > 0)
					emailDetails.add((IEmail) detail);
			} else if (detail instanceof IStructuredPostal) {
				IStructuredPostal structuredPostal = (IStructuredPostal) detail;
				// An address is kept if at least one of street, neighbourhood, city, region,
				// country or postcode is non-null and non-empty. An address with all six empty is
				// dropped.
				if ((structuredPostal.getStreet() != null &&  structuredPostal.getStreet().length() > 0)
						|| (structuredPostal.getNeighbourhood() != null &&  structuredPostal.getNeighbourhood().length() > 0)
						|| (structuredPostal.getCity() != null &&  structuredPostal.getCity().length() > 0)
						|| (structuredPostal.getRegion() != null &&  structuredPostal.getRegion().length() > 0)
						|| (structuredPostal.getCountry() != null &&  structuredPostal.getCountry().length() > 0)
						|| (structuredPostal.getPostcode() != null &&  structuredPostal.getPostcode().length() > 0))
					structuredPostals.add(structuredPostal);
			} else if (detail instanceof IWebsite) {
				IWebsite website = (IWebsite) detail;
				if (website.getUrl() != null && website.getUrl().length() > 0)
					websites.add(website);
			} else if (detail instanceof IIM) {
				IIM im = (IIM) detail;
				if (im.getData() != null && im.getData().length() > 0)
					ims.add(im);
			}
		}
		// Collections.sort needs each entry type to be Comparable; the sorted order becomes the
		// order of items within each submenu.
		Collections.sort(phoneDetails);
		Collections.sort(pttNumbers);
		Collections.sort(emailDetails);
		Collections.sort(structuredPostals);
		Collections.sort(websites);
		Collections.sort(ims);

		Collection<IContactViewItem> ctxitemCollection = new ArrayList<IContactViewItem>();

		for (IPhone detail : phoneDetails) {
			IContactViewItem contactViewItem = new PhoneContactViewItem(
					ContactsBaseActivity.this, (IPhone) detail);
			ctxitemCollection.add(contactViewItem);
		}
		for (IPTTNumber detail : pttNumbers) {
			IContactViewItem contactViewItem = new PTTContactViewItem(
					ContactsBaseActivity.this, detail);
			ctxitemCollection.add(contactViewItem);
		}
		for (IEmail detail : emailDetails) {
			IContactViewItem contactViewItem = new EmailContactViewItem(
					ContactsBaseActivity.this, detail);
			ctxitemCollection.add(contactViewItem);
		}
		for (IStructuredPostal detail : structuredPostals) {
			IContactViewItem contactViewItem = new AddressContactViewItem(
					ContactsBaseActivity.this, (IStructuredPostal) detail);
			ctxitemCollection.add(contactViewItem);
		}
		for (IWebsite detail : websites) {
			IContactViewItem contactViewItem = new WebsiteContactViewItem(
					ContactsBaseActivity.this, detail);
			ctxitemCollection.add(contactViewItem);
		}
		for (IIM detail : ims) {
			IContactViewItem contactViewItem = new IMContactViewItem(
					ContactsBaseActivity.this, (IIM) detail);
			ctxitemCollection.add(contactViewItem);
		}

		return ctxitemCollection;

	}

	/**
	 * Splits the view items back by class into insertion-ordered sets, keeping the sorted order
	 * and dropping items that are equal under their own equals. It then adds submenus in the order
	 * phone, PTT, email, postal, website, IM. Menu strings come from Utils.getContext(), not from
	 * this activity.
	 */
	private void addDetailsToContextMenu( Collection<IContactViewItem> viewItems,
			Menu menu) {
		Context context = Utils.getContext();

		LinkedHashSet<PhoneContactViewItem> phoneContactViewItems = new LinkedHashSet<PhoneContactViewItem>();
		LinkedHashSet<PTTContactViewItem> pttContactViewItems = new LinkedHashSet<PTTContactViewItem>();
		LinkedHashSet<EmailContactViewItem> emailContactViewItems = new LinkedHashSet<EmailContactViewItem>();
		LinkedHashSet<AddressContactViewItem> structuredPostalViewItems = new LinkedHashSet<AddressContactViewItem>();
		LinkedHashSet<WebsiteContactViewItem> websiteViewItems = new LinkedHashSet<WebsiteContactViewItem>();
		LinkedHashSet<IMContactViewItem> imViewItems = new LinkedHashSet<IMContactViewItem>();

		// A null collection is treated like an empty one: no submenu gets items, and every
		// add*ActionsMenuItem call below finds an empty set and adds nothing.
		if (viewItems != null) {
			for (IContactViewItem ctxViewItem : viewItems) {
				if (ctxViewItem instanceof PhoneContactViewItem)
					phoneContactViewItems.add((PhoneContactViewItem) ctxViewItem);
				else if (ctxViewItem instanceof PTTContactViewItem)
					pttContactViewItems.add((PTTContactViewItem) ctxViewItem);
				else if (ctxViewItem instanceof EmailContactViewItem)
					emailContactViewItems.add((EmailContactViewItem) ctxViewItem);
				else if (ctxViewItem instanceof AddressContactViewItem)
					structuredPostalViewItems
							.add((AddressContactViewItem) ctxViewItem);
				else if (ctxViewItem instanceof WebsiteContactViewItem)
					websiteViewItems.add((WebsiteContactViewItem) ctxViewItem);
				else if (ctxViewItem instanceof IMContactViewItem)
					imViewItems.add((IMContactViewItem) ctxViewItem);
			}
		}

		addPhoneActionsMenuItem(phoneContactViewItems, menu, context);
		addPttActionsMenuItem(pttContactViewItems, menu, context);
		addEmailActionsMenuItem(emailContactViewItems, menu, context);
		addMapActionsMenuItem(structuredPostalViewItems, menu, context);
		addWebActionsMenuItem(websiteViewItems, menu, context);
		addIMActionsMenuItem(imViewItems, menu, context);

	}

	/**
	 * Adds a Call and a Message submenu once if there is any phone item. Each item with actions
	 * then gets an entry in both: action 0 under Call and action 1 under Message. A non-empty
	 * action list is therefore expected to hold at least two actions. Both submenus are created
	 * before any item's actions are checked.
	 */
	private void addPhoneActionsMenuItem(
			LinkedHashSet<PhoneContactViewItem> phoneContactViewItems,
			Menu menu, Context context) {
		// Add generic action menu item
		if (phoneContactViewItems.size() > 0) {
			SubMenu callContactMenuItem = menu
					.addSubMenu(context.getString(R.string.common_action_menu_title_call));
			SubMenu msgContactMenuItem = menu
					.addSubMenu(context.getString(R.string.common_action_menu_title_message));
			for (PhoneContactViewItem contactViewItem : phoneContactViewItems) {
				ArrayList<Action> actions = contactViewItem.getActions();
				if (actions == null || actions.size() <= 0) {
					continue;
				}
				String title = generateMenuDisplayString(contactViewItem);
				// Both entries use the same "title\nvalue" label, so the same number shows in the
				// Call and Message submenus.
				addCtxMenuSubMenu(callContactMenuItem, title, actions.get(0));
				addCtxMenuSubMenu(msgContactMenuItem, title, actions.get(1));
			}
		}
	}

	/**
	 * Same layout as addPhoneActionsMenuItem for PTT numbers: action 0 goes to the PTT submenu and
	 * action 1 to the PTT message submenu.
	 */
	private void addPttActionsMenuItem(
			LinkedHashSet<PTTContactViewItem> phoneContactViewItems, Menu menu,
			Context context) {
		// Add generic action menu item
		if (phoneContactViewItems.size() > 0) {
			SubMenu pttContactMenuItem = menu
					.addSubMenu(context.getString(R.string.common_action_menu_title_ptt));
			SubMenu pttMessageMenuItem = menu
					.addSubMenu(context
							.getString(R.string.common_action_menu_title_pttmessage));
			for (PTTContactViewItem contactViewItem : phoneContactViewItems) {
				ArrayList<Action> actions = contactViewItem.getActions();
				if (actions == null || actions.size() <= 0) {
					continue;
				}
				String title = generateMenuDisplayString(contactViewItem);
				addCtxMenuSubMenu(pttContactMenuItem, title, actions.get(0));
				addCtxMenuSubMenu(pttMessageMenuItem, title, actions.get(1));
			}
		}
	}

	/**
	 * Adds one Email submenu when any email item exists. Only each item's first action is used,
	 * and items with null or empty actions are skipped.
	 */
	private void addEmailActionsMenuItem(
			LinkedHashSet<EmailContactViewItem> emailContactViewItems,
			Menu menu, Context context) {
		// Add generic action menu item
		if (emailContactViewItems.size() > 0) {
			SubMenu emailContactMenuItem = menu
					.addSubMenu(context.getString(R.string.common_action_menu_title_email));
			for (EmailContactViewItem contactViewItem : emailContactViewItems) {
				ArrayList<Action> actions = contactViewItem.getActions();
				if (actions == null)
					continue;
				if (actions.size() > 0)
					addCtxMenuSubMenu(emailContactMenuItem,
							generateMenuDisplayString(contactViewItem),
							actions.get(0));
			}
		}
	}

	/**
	 * Adds one Website submenu when any website item exists, with one entry per item holding that
	 * item's first action.
	 */
	private void addWebActionsMenuItem(
			LinkedHashSet<WebsiteContactViewItem> websiteContactViewItems,
			Menu menu, Context context) {
		if (websiteContactViewItems.size() > 0) {
			SubMenu websiteContactMenuItem = menu
					.addSubMenu(context.getString(R.string.common_action_menu_title_website));

			for (WebsiteContactViewItem contactViewItem : websiteContactViewItems) {
				ArrayList<Action> actions = contactViewItem.getActions();
				if (actions == null)
					continue;
				if (actions.size() > 0) {
					addCtxMenuSubMenu(websiteContactMenuItem,
							generateMenuDisplayString(contactViewItem),
							actions.get(0));
				}
			}
		}
	}

	/**
	 * Unlike the other helpers, this one scans the items first and returns early when none has an
	 * action. That way no empty IM submenu is added. It then adds one entry per item, using the
	 * first action.
	 */
	private void addIMActionsMenuItem(
			LinkedHashSet<IMContactViewItem> imContactViewItems, Menu menu,
			Context context) {
		// Add generic action menu item
		if (imContactViewItems.size() > 0) {
			// Verify if the list has at least one action to be added other ignore
			// this enrty
			boolean skip = true;
			for (IMContactViewItem contactViewItem : imContactViewItems) {
				ArrayList<Action> actions = contactViewItem.getActions();
				if (actions != null && actions.size() > 0) {
					skip = false;
					break;
				}
			}

			if (skip == true)
				return;

			SubMenu imContactMenuItem = menu
					.addSubMenu(context.getString(R.string.common_action_menu_title_im));

			for (IMContactViewItem contactViewItem : imContactViewItems) {
				ArrayList<Action> actions = contactViewItem.getActions();
				if (actions == null)
					continue;
				if (actions.size() > 0) {
					addCtxMenuSubMenu(imContactMenuItem,
							generateMenuDisplayString(contactViewItem),
							actions.get(0));
				}
			}
		}
	}

	/**
	 * Adds one postal submenu when any address item exists, with each item's first action attached
	 * to an entry labelled from generateMenuDisplayString.
	 */
	private void addMapActionsMenuItem(
			LinkedHashSet<AddressContactViewItem> mapContactViewItems,
			Menu menu, Context context) {
		// Add generic action menu item
		if (mapContactViewItems.size() > 0) {
			SubMenu mapContactMenuItem = menu
					.addSubMenu(context.getString(R.string.common_action_menu_title_postal));
			for (AddressContactViewItem contactViewItem : mapContactViewItems) {
				ArrayList<Action> actions = contactViewItem.getActions();
				if (actions == null)
					continue;
				if (actions.size() > 0)
					addCtxMenuSubMenu(mapContactMenuItem,
							generateMenuDisplayString(contactViewItem),
							actions.get(0));
			}
		}
	}

	private String generateMenuDisplayString(
			BaseContactViewItem baseContactViewItem) {
		String title = baseContactViewItem.getValue();
		return baseContactViewItem.getTitle() + "\n" + title;
	}

	/**
	 * Adds one plain entry to the given submenu that runs the action's invokeContactAction when
	 * clicked. A null action gives an entry that does nothing, and the click is never consumed.
	 */
	private void addCtxMenuSubMenu(SubMenu contextMenu, String title,
			final Action action) {
		contextMenu.add(title).setOnMenuItemClickListener(
				new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						if (action != null)
							action.invokeContactAction();
						return false;
					}
				});
	}

	/**
	 * Returns true as soon as any raw contact's account passes isPhoneAccount, so the Associate
	 * option appears only for contacts stored at least partly in a phone account. A missing
	 * contact, no match or any exception gives false.
	 */
	private boolean displayAddToGroup(MinimalContactDetails minimalContactDetails) {
		IContactId thisContactId = minimalContactDetails.getContactId();
		try {
			IContact thisExistingContact = iAddressbookV2.read(thisContactId);
			if (thisExistingContact != null) {
				Collection<IRawContact> thisRawContacts = thisExistingContact
						.getRawContacts();
				for (IRawContact rawContact : thisRawContacts) {
					AccountInfo accountInfo = iAddressbookV2
							.readAccountInfo(rawContact.getId());
					if (iAddressbookV2.isPhoneAccount(accountInfo)) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void onGroupSelectionUpdated(ArrayList<GroupDetails> lGroups,
			IContactId nContactId) {
		// A fresh local handle shadows the field, so this callback always works on the current
		// implementation.
		IAddressbook iAddressbookV2 = Implementations.getAddressBookV2();
		ArrayList<IGroupId> nonSelectedIds = new ArrayList<IGroupId>();
		ArrayList<IGroupId> selectedIds = new ArrayList<IGroupId>();
		Collection<IRawContact> rawList = new ArrayList<IRawContact>();
		Collection<IRawContact> contactstobeDeleted = new ArrayList<IRawContact>();
		// The previous selection has to be copied out before selectedGroups is overwritten just
		// below; it is the only record of which groups may need this contact removed.
		for (GroupDetails group : selectedGroups) {
			nonSelectedIds.add(group.getGroupId());
		}
		selectedGroups.clear();
		selectedGroups.addAll(lGroups);
		// selectedIds relies on IGroupId equality for the contains check in the removal loop.
		for (GroupDetails grp : selectedGroups) {
			selectedIds.add(grp.getGroupId());
		}
		try {
			IContact thisExistingContact = iAddressbookV2.read(nContactId);
			Collection<IRawContact> thisRawContacts = thisExistingContact
					.getRawContacts();
			// for this contact, get all rawcontacts, if they are not a member of
			// group, add them now
			for (IRawContact rawContact : thisRawContacts) {
				rawList.clear();
				for (GroupDetails displayableGroup : selectedGroups) {
					if (!iAddressbookV2.isRawContactMemberOfGroup(
							rawContact.getId(), displayableGroup.getGroupId())) {
						rawList.add(rawContact);

						IGroup doGroup = iAddressbookV2.read(displayableGroup
								.getGroupId());
						doGroup.getMembers().addAll(rawList);
						iAddressbookV2.update(doGroup);
					}
				}
				// Removal of group associated with contact
				for (IGroupId grpId : nonSelectedIds) {
					contactstobeDeleted.clear();
					if (!selectedIds.contains(grpId)) {
						IGroup tmpGroup = iAddressbookV2.read(grpId);
						// Members are matched by raw contact id, and removeAll then drops those
						// matched objects from the group's member collection before update.
						for (IRawContact contacts : tmpGroup.getMembers())
							if (contacts.getId().equals(rawContact.getId()))
								contactstobeDeleted.add(contacts);
						tmpGroup.getMembers().removeAll(contactstobeDeleted);
						iAddressbookV2.update(tmpGroup);
					}
				}
			}
		} catch (AddressbookException e) {
			Ln.e(e);
		}
	}

	/**
	 * Loads group data off the UI thread with a blocking progress dialog. onPreExecute shows the
	 * dialog, doInBackground fills both group lists, and onPostExecute dismisses it and opens the
	 * selector. The dialog must only open after both lists are filled, because it receives them
	 * directly.
	 */
	class ReadGroupsTask extends AsyncTask<Void, Void, Void> {

		IContactId contactId;

		public ReadGroupsTask(IContactId contactId) {
			this.contactId = contactId;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(ContactsBaseActivity.this, "",
					Utils.getContext().getString(R.string.contacts_fetching),
					true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			displayableGroups.clear();
			// Fills displayableGroups, which getSelectedGroupsForDialog reads next, so this call
			// must come first.
			iAddressbookV2.readListOfGroupDetails(displayableGroups, true);
			selectedGroups.clear();
			// getSelectedGroupsForDialog adds into selectedGroups and returns that same list, so
			// this assignment keeps the field pointing at the list that was just cleared and
			// filled.
			selectedGroups = getSelectedGroupsForDialog(contactId);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			launchGroupSelectorDialog(contactId);
		}
	}

	/**
	 * The three null parameters are ignored, since doInBackground only uses the contactId captured
	 * in the constructor.
	 */
	final void launchGroupsSelector(IContactId contactId) {
		new ReadGroupsTask(contactId).execute((Void) null, (Void) null,
				(Void) null);
	}

	/**
	 * Shared by ReadGroupsTask's onPreExecute and onPostExecute; it holds the most recently shown
	 * progress dialog.
	 */
	Dialog progressDialog;

	/**
	 * Hands the shared lists to the dialog and registers this activity as its listener, so the
	 * user's choice comes back through onGroupSelectionUpdated.
	 */
	protected void launchGroupSelectorDialog(IContactId contactId) {
		GroupSelectorDialog dialog = new GroupSelectorDialog(this, contactId);
		dialog.setSelectedGroups(selectedGroups);
		dialog.setDisplayableGroups(displayableGroups);
		dialog.addListener(this);
		dialog.show();
	}

	/**
	 * Adds every displayable group that at least one raw contact of the contact belongs to,
	 * skipping groups already in the list by GroupDetails equality. It expects displayableGroups
	 * to be filled and selectedGroups cleared beforehand, as ReadGroupsTask does. For example,
	 * with r1 in A and r2 in A and C, the result is [A, C].
	 */
	final ArrayList<GroupDetails> getSelectedGroupsForDialog(
			IContactId nContactId) {
		iAddressbookV2 = Implementations.getAddressBookV2();
		try {
			IContact thisExistingContact = iAddressbookV2.read(nContactId);
			Collection<IRawContact> thisRawContacts = thisExistingContact
					.getRawContacts();
			for (IRawContact rawContact : thisRawContacts) {
				for (GroupDetails grpId : displayableGroups) {
					if (!iAddressbookV2.isRawContactMemberOfGroup(
							rawContact.getId(), grpId.getGroupId())) {
						// do nothing
					} else {
						if (!selectedGroups.contains(grpId)) {
							selectedGroups.add(grpId);
						}
					}
				}
			}
		} catch (AddressbookException e) {
			Ln.e(e);
		}
		return selectedGroups;
	}
}
