/*
 * Builds the long-press menu for a contact list and handles the actions picked from it, including
 * adding the contact to groups. When the menu opens, the contact is read from the address book,
 * its non-empty phone, PTT, email, postal, website and IM entries are sorted per kind, and each
 * entry becomes a submenu item that runs one of its own actions when clicked. The fixed entries
 * (view, add to group, edit, delete) carry group id 1 and are handled in onContextItemSelected.
 * For groups, ReadGroupsTask fills displayableGroups and selectedGroups in the background and then
 * opens GroupSelectorDialog. The dialog reports back through onGroupSelectionUpdated, which
 * compares the old and new selections, adds or removes each raw contact, and posts a GroupChanged
 * event.
 */
package com.soldaria.android.ui.contacts;

import com.soldaria.android.R;
import de.greenrobot.event.EventBus;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;

import com.soldaria.android.configuration.Implementations;
import com.soldaria.android.utils.Event;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Utils;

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

public class ContactsListBaseFragment extends ContactsHomeBaseFragment implements GroupSelectionListener {

    /**
     * Address book handle, fetched again in onCreate, onResume and getSelectedGroupsForDialog;
     * ReadGroupsTask also uses it from its background thread.
     */
    IAddressbook iAddressbookV2;
    /**
     * All groups offered in the group selector, refilled by ReadGroupsTask each time the selector
     * is launched.
     */
    ArrayList<GroupDetails> displayableGroups;
    /**
     * Groups the selected contact belongs to; the dialog receives this list, and
     * onGroupSelectionUpdated treats its contents as the old selection before replacing them with
     * the new one.
     */
    ArrayList<GroupDetails> selectedGroups;
    /* Current selection position */
    protected int currentSelectionPosition;
    /**
     * Marks the fixed menu entries so onContextItemSelected can tell them apart from the submenu
     * items, which are added without a group and handle clicks through their own listeners.
     */
    private final static int CONTEXT_MENU_GROUP_ID = 1;
    /**
     * Item ids are only compared inside group CONTEXT_MENU_GROUP_ID, so they need to be distinct
     * from each other but not from other menus.
     */
    private final static int ID_CONTEXT_MENU_ITEM_VIEW_CONTACT = 0;
    private final static int ID_CONTEXT_MENU_ITEM_ADD_TO_GROUP = 1;
    private final static int ID_CONTEXT_MENU_ITEM_EDIT_CONTACT = 2;
    private final static int ID_CONTEXT_MENU_ITEM_DELET_CONTACT = 3;
    /**
     * Contact captured when the menu is built and read again when an entry is picked, because the
     * menu callbacks don't carry it.
     */
    MinimalContactDetails mSelectedContactDetails;
    /**
     * Shown by ReadGroupsTask before groups are read and dismissed before the selector dialog
     * opens.
     */
    Dialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lists are created here because ReadGroupsTask and onGroupSelectionUpdated clear and
        // fill them in place and never allocate them.
        iAddressbookV2 = Implementations.getAddressBookV2();
        displayableGroups = new ArrayList<GroupDetails>();
        selectedGroups = new ArrayList<GroupDetails>();
        currentSelectionPosition = 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetched again on each resume, so later reads go through whatever instance
        // Implementations returns at that time.
        iAddressbookV2 = Implementations.getAddressBookV2();
    }

    /**
     * Launch the activity to edit contact
     * 
     * @param contactDetails
     */
    static void launchEditContactActivity(Context context, MinimalContactDetails contactDetails) {
        Intent editContactIntent = new Intent(context, ContactEditActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of the target activity and finishes
        // any activities above it, so repeated edits don't stack screens; the contact id travels
        // under the same extra key that the view launcher uses.
        editContactIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        editContactIntent.putExtra("intent_extra_contact_id", contactDetails.getContactId());
        context.startActivity(editContactIntent);
    }

    /**
     * Launch the activity to view contact
     * 
     * @param contactDetails
     */
    public static void launchViewContactActivity(Context context, MinimalContactDetails contactDetails) {
        Intent viewContactIntent = new Intent(context, ContactDetailActivity.class);
        viewContactIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Same flag and extra key as the edit launcher, so both target activities read the contact
        // id the same way.
        viewContactIntent.putExtra("intent_extra_contact_id", contactDetails.getContactId());
        context.startActivity(viewContactIntent);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The cast assumes the menu was registered for an AdapterView, whose rows carry the
        // MinimalContactDetails under the R.id.minimalcontact tag.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        // A deleted contact gets no menu at all; returning here leaves mSelectedContactDetails
        // pointing at the previously chosen contact.
        if (Utils.isContactDeleted((MinimalContactDetails) info.targetView.getTag(R.id.minimalcontact))) {
            return;
        }
        // Position kept in a protected field for subclasses; nothing in this class reads it.
        currentSelectionPosition = info.position;
        mSelectedContactDetails = (MinimalContactDetails) info.targetView.getTag(R.id.minimalcontact);

        /* Add "View contact" entry */
        menu.add(CONTEXT_MENU_GROUP_ID, ID_CONTEXT_MENU_ITEM_VIEW_CONTACT, 0, R.string.label_view_contact);

        // Add the quick actions
        Collection<IContactViewItem> viewItems = setupContextMenuItems(mSelectedContactDetails);
        // Entries appear in the order they are added: View, then the quick-action submenus, then
        // Add to group, Edit and Delete.
        addDetailsToContextMenu(viewItems, menu);

        /* Check if "Add to group" entry should be displayed */
        if (displayAddToGroup(mSelectedContactDetails)) {
            // Shown only when displayAddToGroup finds a raw contact in the phone account; this
            // needs a second read of the contact.
            menu.add(CONTEXT_MENU_GROUP_ID, ID_CONTEXT_MENU_ITEM_ADD_TO_GROUP, 0, R.string.label_addtogroup);
        }

        /* Add "Edit contact" entry */
        menu.add(CONTEXT_MENU_GROUP_ID, ID_CONTEXT_MENU_ITEM_EDIT_CONTACT, 0, R.string.label_edit_contact);

        /* Add "Remove contact" entry */
        if (mSelectedContactDetails.isDeletable()) {
            // The delete entry depends only on the contact's own isDeletable flag.
            menu.add(CONTEXT_MENU_GROUP_ID, ID_CONTEXT_MENU_ITEM_DELET_CONTACT, 0, R.string.delete_contact_label);
        }

        // The superclass is called after the entries are added, so anything it adds comes after
        // them.
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Items outside group 1 (the quick-action submenu items) return false here, because their
        // own click listeners have already run.
        boolean result = false;
        if (item.getGroupId() == CONTEXT_MENU_GROUP_ID) {
            switch (item.getItemId()) {
                case ID_CONTEXT_MENU_ITEM_VIEW_CONTACT:
                    launchViewContactActivity(getActivity(), mSelectedContactDetails);
                    break;
                case ID_CONTEXT_MENU_ITEM_ADD_TO_GROUP:
                    // This starts the async group read; the selector dialog opens only after
                    // ReadGroupsTask finishes.
                    launchGroupsSelector(mSelectedContactDetails.getContactId());
                    break;
                case ID_CONTEXT_MENU_ITEM_EDIT_CONTACT:
                    // Edit the contact info
                    launchEditContactActivity(getActivity(), mSelectedContactDetails);
                    break;
                case ID_CONTEXT_MENU_ITEM_DELET_CONTACT:
                    // Delete the contact
                    new ContactDeleteTask(getActivity()).execute(mSelectedContactDetails.getContactId());
                    break;
            }
            // For the fixed entries, the result comes from the superclass even after the switch
            // has handled the item.
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    /**
     * Sets up the the context menu item views for the context menu
     * 
     * @param minimalContactDetails
     */
    private Collection<IContactViewItem> setupContextMenuItems(MinimalContactDetails minimalContactDetails) {
        // Merges the data entries of every raw contact in the aggregated contact, so a contact
        // stored in several accounts shows all its numbers and addresses. If the contact is null,
        // the merged list is empty and no quick actions are added. Any exception is logged and an
        // empty collection is returned.
        IContactId contactId = minimalContactDetails.getContactId();
        Collection<IContactViewItem> viewItems = new ArrayList<IContactViewItem>();

        // Read contact details
        IContact contact;
        Collection<IDataEntry> dataEntries = null;
        try {
            contact = iAddressbookV2.read(contactId);
            dataEntries = new ArrayList<IDataEntry>();
            if (contact != null) {
                Collection<IRawContact> rawContacts = contact.getRawContacts();
                for (IRawContact rawContact : rawContacts) {
                    dataEntries.addAll(rawContact.getDataEntries());
                }
            }
            viewItems = getContextMenuViewItems(dataEntries);
        } catch (Exception e) {
            // This catch also covers failures while the view items are built, so the menu is still
            // shown, only without quick actions.
            Ln.e(e);
        }
        return viewItems;
    }

    /**
     * Adds data entries for the context menu and sorts them
     * 
     * @param dataEntries
     */
    private Collection<IContactViewItem> getContextMenuViewItems(Collection<IDataEntry> dataEntries) {
        // Sorts the entries into one list per kind, keeping only those whose key text is
        // non-empty. For example, a phone with number "" or null is dropped. Each list is sorted,
        // and the lists are then concatenated in the order phones, PTT, emails, addresses,
        // websites, IMs.
        ArrayList<IPhone> phoneEntries = new ArrayList<IPhone>();
        ArrayList<IPTTNumber> pttEntries = new ArrayList<IPTTNumber>();
        ArrayList<IEmail> emailEntries = new ArrayList<IEmail>();
        ArrayList<IStructuredPostal> mailEntries = new ArrayList<IStructuredPostal>();
        ArrayList<IWebsite> webSiteEntries = new ArrayList<IWebsite>();
        ArrayList<IIM> imEntries = new ArrayList<IIM>();

        for (IDataEntry dataEntry : dataEntries) {
            // The else-if chain puts an entry that implements several of these interfaces only in
            // the first matching bucket, in this order.
            if (dataEntry instanceof IPhone) {
                IPhone iPhone = (IPhone) dataEntry;
                if (iPhone.getNumber() != null && iPhone.getNumber().length() > 0)
                    phoneEntries.add((IPhone) dataEntry);
            } else if (dataEntry instanceof IPTTNumber) {
                IPTTNumber iPttPhone = (IPTTNumber) dataEntry;
                if (iPttPhone.getNumber() != null && iPttPhone.getNumber().length() > 0)
                    pttEntries.add((IPTTNumber) dataEntry);
            } else if (dataEntry instanceof IEmail) {
                IEmail iEmail = (IEmail) dataEntry;
                if (iEmail.getAddress() != null && iEmail.getAddress().length() > 0)
                    emailEntries.add((IEmail) dataEntry);
            } else if (dataEntry instanceof IStructuredPostal) {
                IStructuredPostal iStructuredPostal = (IStructuredPostal) dataEntry;
                // A postal entry is kept if at least one of its six fields is non-empty; an
                // address with only a city, for example, still gets a map action.
                if ((iStructuredPostal.getStreet() != null && iStructuredPostal.getStreet().length() > 0)
                        || (iStructuredPostal.getNeighbourhood() != null && iStructuredPostal.getNeighbourhood().length() > 0)
                        || (iStructuredPostal.getCity() != null && iStructuredPostal.getCity().length() > 0)
                        || (iStructuredPostal.getRegion() != null && iStructuredPostal.getRegion().length() > 0)
                        || (iStructuredPostal.getCountry() != null && iStructuredPostal.getCountry().length() > 0)
                        || (iStructuredPostal.getPostcode() != null && iStructuredPostal.getPostcode().length() > 0))
                    mailEntries.add(iStructuredPostal);
            } else if (dataEntry instanceof IWebsite) {
                IWebsite iWebSite = (IWebsite) dataEntry;
                if (iWebSite.getUrl() != null && iWebSite.getUrl().length() > 0)
                    webSiteEntries.add(iWebSite);
            } else if (dataEntry instanceof IIM) {
                IIM iim = (IIM) dataEntry;
                if (iim.getData() != null && iim.getData().length() > 0)
                    imEntries.add((IIM) dataEntry);
            }
        }

        // Collections.sort needs each entry type to be Comparable; the order within a kind comes
        // from its compareTo and decides the order of the submenu items.
        Collections.sort(phoneEntries);
        Collections.sort(pttEntries);
        Collections.sort(emailEntries);
        Collections.sort(mailEntries);
        Collections.sort(webSiteEntries);
        Collections.sort(imEntries);

        Collection<IContactViewItem> viewItems = new ArrayList<IContactViewItem>();

        // Phones
        for (IPhone iPhone : phoneEntries) {
            viewItems.add(new PhoneContactViewItem(getActivity(), iPhone));
        }
        // PTT numbers
        for (IPTTNumber iPttNum : pttEntries) {
            viewItems.add(new PTTContactViewItem(getActivity(), iPttNum));
        }
        // Emails
        for (IEmail iEmail : emailEntries) {
            viewItems.add(new EmailContactViewItem(getActivity(), iEmail));
        }
        // Address
        for (IStructuredPostal iMail : mailEntries) {
            viewItems.add(new AddressContactViewItem(getActivity(), iMail));
        }
        // Websites
        for (IWebsite iWebSite : webSiteEntries) {
            viewItems.add(new WebsiteContactViewItem(getActivity(), iWebSite));
        }
        // IMS
        for (IIM iim : imEntries) {
            viewItems.add(new IMContactViewItem(getActivity(), iim));
        }

        return viewItems;
    }

    /**
     * Add details to the context menu
     * 
     * @param viewItems
     * @param menu
     */
    private void addDetailsToContextMenu(Collection<IContactViewItem> viewItems, Menu menu) {
        // Strings come from the application context in Utils, not the fragment's activity.
        final Context context = Utils.getContext();

        // LinkedHashSet keeps the sorted order from getContextMenuViewItems and drops view items
        // that are equal under their equals/hashCode, so duplicate numbers can collapse into one
        // menu item.
        final LinkedHashSet<PhoneContactViewItem> phoneItems = new LinkedHashSet<PhoneContactViewItem>();
        final LinkedHashSet<PTTContactViewItem> pttItems = new LinkedHashSet<PTTContactViewItem>();
        final LinkedHashSet<EmailContactViewItem> emailItems = new LinkedHashSet<EmailContactViewItem>();
        final LinkedHashSet<AddressContactViewItem> mapItems = new LinkedHashSet<AddressContactViewItem>();
        final LinkedHashSet<WebsiteContactViewItem> webSiteItems = new LinkedHashSet<WebsiteContactViewItem>();
        final LinkedHashSet<IMContactViewItem> imItems = new LinkedHashSet<IMContactViewItem>();

        // A null collection is treated as empty; empty sets make every add*ActionsMenuItem method
        // skip its submenu.
        if (viewItems != null) {
            for (IContactViewItem item : viewItems) {
                if (item instanceof PhoneContactViewItem) {
                    phoneItems.add((PhoneContactViewItem) item);
                } else if (item instanceof PTTContactViewItem) {
                    pttItems.add((PTTContactViewItem) item);
                } else if (item instanceof EmailContactViewItem) {
                    emailItems.add((EmailContactViewItem) item);
                } else if (item instanceof AddressContactViewItem) {
                    mapItems.add((AddressContactViewItem) item);
                } else if (item instanceof WebsiteContactViewItem) {
                    webSiteItems.add((WebsiteContactViewItem) item);
                } else if (item instanceof IMContactViewItem) {
                    imItems.add((IMContactViewItem) item);
                }
            }
        }

        // Submenus are created in this order, so the menu lists Call, SMS, PTT, PTT SMS, Email,
        // Map, Web, then IM.
        addPhoneActionsMenuItem(phoneItems, menu, context);
        addPttActionsMenuItem(pttItems, menu, context);
        addEmailActionsMenuItem(emailItems, menu, context);
        addMapActionsMenuItem(mapItems, menu, context);
        addWebActionsMenuItem(webSiteItems, menu, context);
        addIMActionsMenuItem(imItems, menu, context);

    }

    /**
     * Adds the phone actions to the context menu
     * 
     * @param phoneItems
     * @param menu
     * @param context
     */
    private void addPhoneActionsMenuItem(LinkedHashSet<PhoneContactViewItem> phoneItems, Menu menu, final Context context) {
        // A non-empty set always creates both the Call and SMS submenus. Each phone with actions
        // adds one line to each submenu: its first action goes under Call and its second under
        // SMS.
        if (phoneItems.size() > 0) {
            final SubMenu callSubMenu = menu.addSubMenu(context.getString(R.string.open_ctx_call));
            final SubMenu smsSubMenu = menu.addSubMenu(context.getString(R.string.open_ctx_sms));
            for (PhoneContactViewItem phoneItem : phoneItems) {
                ArrayList<Action> actions = phoneItem.getActions();
                if (actions != null && actions.size() > 0) {
                    String menuDisplayStr = generateMenuDisplayString(phoneItem);
                    // call menuitem
                    addCtxMenuSubMenu(callSubMenu, menuDisplayStr, actions.get(0));
                    // sms menuitem
                    addCtxMenuSubMenu(smsSubMenu, menuDisplayStr, actions.get(1));
                }
            }
        }
    }

    /**
     * Adds the PTT phone actions to the context menu
     * 
     * @param pttItems
     * @param menu
     * @param context
     */
    private void addPttActionsMenuItem(LinkedHashSet<PTTContactViewItem> pttItems, Menu menu, final Context context) {
        // Mirrors the phone handling: the first action goes to the PTT call submenu and the second
        // to the PTT SMS submenu, for each PTT number with actions.
        if (pttItems.size() > 0) {
            final SubMenu ptmCallSubMenu = menu.addSubMenu(context.getString(R.string.open_ctx_ptt));
            final SubMenu ptmSmsSubMenu = menu.addSubMenu(context.getString(R.string.open_ctx_smsptt));
            for (PTTContactViewItem pttItem : pttItems) {
                ArrayList<Action> actions = pttItem.getActions();
                if (actions != null && actions.size() > 0) {
                    String menuDisplayStr = generateMenuDisplayString(pttItem);
                    // call menuitem
                    addCtxMenuSubMenu(ptmCallSubMenu, menuDisplayStr, actions.get(0));
                    // sms menuitem
                    addCtxMenuSubMenu(ptmSmsSubMenu, menuDisplayStr, actions.get(1));
                }
            }
        }
    }

    /**
     * Adds the e-mail actions to the context menu
     * 
     * @param emailItems
     * @param menu
     * @param context
     */
    private void addEmailActionsMenuItem(LinkedHashSet<EmailContactViewItem> emailItems, Menu menu, final Context context) {
        // Each email with actions adds one item that runs its first action.
        if (emailItems.size() > 0) {
            final SubMenu emailMenu = menu.addSubMenu(context.getString(R.string.open_ctx_email));
            for (EmailContactViewItem emailItem : emailItems) {
                ArrayList<Action> actions = emailItem.getActions();
                if (actions != null && actions.size() > 0) {
                    String menuDisplayStr = generateMenuDisplayString(emailItem);
                    addCtxMenuSubMenu(emailMenu, menuDisplayStr, actions.get(0));
                }
            }
        }
    }

    /**
     * Adds the web actions to the context menu
     * 
     * @param webSiteItems
     * @param menu
     * @param context
     */
    private void addWebActionsMenuItem(LinkedHashSet<WebsiteContactViewItem> webSiteItems, Menu menu, final Context context) {
        // Each website with actions adds one item that runs its first action.
        if (webSiteItems.size() > 0) {
            final SubMenu webMenu = menu.addSubMenu(context.getString(R.string.open_ctx_web));
            for (WebsiteContactViewItem webSiteItem : webSiteItems) {
                ArrayList<Action> actions = webSiteItem.getActions();
                if (actions != null && actions.size() > 0) {
                    String menuDisplayStr = generateMenuDisplayString(webSiteItem);
                    addCtxMenuSubMenu(webMenu, menuDisplayStr, actions.get(0));
                }
            }
        }
    }

    /**
     * Adds the IM actions to the context menu
     * 
     * @param imItems
     * @param menu
     * @param context
     */
    private void addIMActionsMenuItem(LinkedHashSet<IMContactViewItem> imItems, Menu menu, final Context context) {
        // Unlike the other kinds, IM items are first scanned for at least one non-empty action
        // list, so the IM submenu is never created empty.
        if (imItems.size() > 0) {
            // Check if atleast one action has atleast one actionitem or not,
            // If not then don't show
            boolean nonEmptyActions = false;
            for (IMContactViewItem imItem : imItems) {
                ArrayList<Action> actions = imItem.getActions();
                if (actions != null && actions.size() > 0) {
                    nonEmptyActions = true;
                    break;
                }
            }
            if (!nonEmptyActions) {
                return;
            }
            final SubMenu imSubMenu = menu.addSubMenu(context.getString(R.string.open_ctx_im));
            for (IMContactViewItem imItem : imItems) {
                ArrayList<Action> actions = imItem.getActions();
                if (actions != null && actions.size() > 0) {
                    String menuDisplayStr = generateMenuDisplayString(imItem);
                    addCtxMenuSubMenu(imSubMenu, menuDisplayStr, actions.get(0));
                }
            }
        }
    }

    /**
     * Adds the map actions to the context menu
     * 
     * @param mapItems
     * @param menu
     * @param context
     */
    private void addMapActionsMenuItem(LinkedHashSet<AddressContactViewItem> mapItems, Menu menu, final Context context) {
        // Each address with actions adds one item under the map submenu that runs its first
        // action.
        if (mapItems.size() > 0) {
            final SubMenu mapSubMenu = menu.addSubMenu(context.getString(R.string.open_ctx_map));
            for (AddressContactViewItem mapItem : mapItems) {
                ArrayList<Action> actions = mapItem.getActions();
                if (actions != null && actions.size() > 0) {
                    String menuDisplayStr = generateMenuDisplayString(mapItem);
                    addCtxMenuSubMenu(mapSubMenu, menuDisplayStr, actions.get(0));
                }
            }
        }
    }

    /**
     * Generates the displaystring for menuitem
     * 
     * @param baseContactViewItem
     */
    private String generateMenuDisplayString(BaseContactViewItem baseContactViewItem) {
        // The title and value go on two lines; for example, title "Mobile" and value "555 1234"
        // give "Mobile\n555 1234".
        String number = baseContactViewItem.getValue();
        return baseContactViewItem.getTitle() + "\n" + number;
    }

    /**
     * Adding the Sub menu to the context menu
     * 
     * @param phoneMenu
     * @param menuDisplayStr
     * @param action
     */
    private void addCtxMenuSubMenu(SubMenu phoneMenu, final String menuDisplayStr, final Action action) {
        // Added without a group or item id, so onContextItemSelected ignores it and the listener
        // below does the work. Returning false leaves the click unconsumed, so it still reaches
        // the normal menu handling.
        MenuItem phoneMenuItem = phoneMenu.add(menuDisplayStr);
        phoneMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (action != null) {
                    action.invokeContactAction();
                }
                return false;
            }
        });

    }

    /**
     * Reads the contact and asks the account of each raw contact in turn whether it is the phone
     * account, returning true on the first match. Returns false when none match, when the contact
     * is null, or when a read fails; a failed read has its stack trace printed.
     */
    private boolean displayAddToGroup(MinimalContactDetails mSelectedContactDetails) {
        IContactId contactId = mSelectedContactDetails.getContactId();
        IContact contact;
        try {
            contact = iAddressbookV2.read(contactId);
            // "Add to group" is offered only if one of the raw contacts belongs to the phone account
            if (null != contact) {
                Collection<IRawContact> rawContacts = contact.getRawContacts();
                for (IRawContact rc : rawContacts) {
                    AccountInfo info = iAddressbookV2.readAccountInfo(rc.getId());
                    if (iAddressbookV2.isPhoneAccount(info)) {
                        return true;
                    }
                }
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // Inherit from groupselectionListner
    @Override
    public void onGroupSelectionUpdated(ArrayList<GroupDetails> groups, IContactId iContactId) {

        // Works out the change between the old selection and the new one. For example, if the old
        // groups are {A, B} and the new ones are {B, C}, each raw contact is added to C (and to B
        // only if it isn't already a member) and removed from A. Afterwards a GroupChanged event
        // is posted, even if an update failed and was logged.
        IAddressbook iAddressbook = Implementations.getAddressBookV2();
        ArrayList<IGroupId> selectedGroupIds = new ArrayList<IGroupId>();
        ArrayList<IGroupId> remGroupIds = new ArrayList<IGroupId>();
        Collection<IRawContact> rawCollection = new ArrayList<IRawContact>();
        Collection<IRawContact> removeContactsCollection = new ArrayList<IRawContact>();
        // Take a list of Old groups as selected Groups
        for (GroupDetails groupDetails : selectedGroups) {
            selectedGroupIds.add(groupDetails.getGroupId());
        }
        // The list is replaced in place, so any holder of this same list object sees the new
        // selection.
        selectedGroups.clear();
        selectedGroups.addAll(groups);
        // take a list of new groups to updated
        for (GroupDetails groupDetails : selectedGroups) {
            remGroupIds.add(groupDetails.getGroupId());
        }
        try {
            // read contact and rawcontact from the selected contact ID
            IContact con = iAddressbook.read(iContactId);
            Collection<IRawContact> rawcols = con.getRawContacts();
            for (IRawContact rawcontact : rawcols) {
                // Cleared for each raw contact, so a group update adds only the current raw
                // contact.
                rawCollection.clear();
                // Adding rawcontact to the group list
                for (GroupDetails groupDetails : selectedGroups) {
                    // The membership check stops a raw contact from being added twice to a group
                    // it already belongs to.
                    if (!iAddressbook.isRawContactMemberOfGroup(rawcontact.getId(), groupDetails.getGroupId())) {
                        rawCollection.add(rawcontact);
                        IGroup group = iAddressbook.read(groupDetails.getGroupId());
                        // Members are changed on the group object that was read, and then written
                        // back as a whole with update.
                        group.getMembers().addAll(rawCollection);
                        iAddressbook.update(group);
                    }
                }

                // removing rawcontact to the groups which are unchecked from the group dialog
                for (IGroupId groupid : selectedGroupIds) {
                    // Cleared for each group, so only this raw contact's matches are removed from
                    // this group.
                    removeContactsCollection.clear();
                    // Check if group is present in the new list
                    if (!remGroupIds.contains(groupid)) {
                        IGroup group = iAddressbook.read(groupid);
                        for (IRawContact rawcontact1 : group.getMembers()) {
                            // Members are matched by raw contact id rather than by object
                            // identity, because the group's member objects come from a separate
                            // read.
                            if (rawcontact1.getId().equals(rawcontact.getId()))
                                removeContactsCollection.add(rawcontact1);
                        }
                        group.getMembers().removeAll(removeContactsCollection);
                        iAddressbook.update(group);
                    }

                }
            }
        } catch (AddressbookException e) {
            Ln.e(e);
        }
        // publish an event to update the groups view
        EventBus.getDefault().post(new Event.GroupChanged());
    }

    private void launchGroupsSelector(IContactId iContactId) {
        // ReadGroupsTask loads the group lists off the UI thread and then calls
        // launchGroupSelectorDialog from onPostExecute.
        new ReadGroupsTask(this, iContactId).execute(null, null, null);
    }

    protected void launchGroupSelectorDialog(IContactId iContactId) {
        // The dialog gets the fragment's own lists, not copies made here, and reports the final
        // choice back to onGroupSelectionUpdated.
        GroupSelectorDialog groupSelectorDialog = new GroupSelectorDialog(getActivity(), iContactId);
        groupSelectorDialog.setSelectedGroups(this.selectedGroups);
        groupSelectorDialog.setDisplayableGroups(this.displayableGroups);
        groupSelectorDialog.addListener(this);
        groupSelectorDialog.show();

    }

    final ArrayList<GroupDetails> getSelectedGroupsForDialog(IContactId iContactId) {
        // Called from ReadGroupsTask's background thread. Adds to selectedGroups every displayable
        // group that any raw contact belongs to; the contains check stops a group from being added
        // twice when several raw contacts share it. The list field itself is returned, and a read
        // failure is logged, leaving whatever was collected so far.
        iAddressbookV2 = Implementations.getAddressBookV2();
        IContact con;

        try {
            con = iAddressbookV2.read(iContactId);
            Collection<IRawContact> rawcols = con.getRawContacts();
            for (IRawContact rawcontact : rawcols) {
                for (GroupDetails groupDetails : displayableGroups) {
                    if (iAddressbookV2.isRawContactMemberOfGroup(rawcontact.getId(), groupDetails.getGroupId())) {
                        if (!selectedGroups.contains(groupDetails))
                            selectedGroups.add(groupDetails);
                    }
                }
            }
        } catch (AddressbookException e) {
            Ln.e(e);
        }
        return selectedGroups;
    }

    /**
     * For each raw contact, if the contact is not yet a member of the group, the raw contact is
     * added through addToGroup; the membership check is repeated before each raw contact. Read
     * failures are logged.
     */
    public void updateGroupWithContact(IGroupId iGroupId, IContactId iContactId) {

        IAddressbook iAddressbook = Implementations.getAddressBookV2();
        IContact con;
        Collection<IRawContact> rawCollection = new ArrayList<IRawContact>();

        try {
            con = iAddressbook.read(iContactId);
            Collection<IRawContact> rawcols = con.getRawContacts();
            for (IRawContact rawcontact : rawcols) {

                if (!iAddressbook.isContactMemberOfGroup(iContactId, iGroupId)) {
                    iAddressbook.addToGroup(rawcontact.getId(), iGroupId);
                    MinimalContactDetails minimalContactDetails = new MinimalContactDetails();
                    IContactId contactId = rawcontact.getAggregatedContactId();
                    minimalContactDetails.setContactId(contactId);

                    // This inner catch logs a failed display-name read without stopping the loop
                    // over the remaining raw contacts.
                    try {
                        IContact con1 = iAddressbook.read(contactId);
                        String displayName = con1.getDisplayName();
                        minimalContactDetails.setDisplayName(displayName);
                    } catch (AddressbookException e) {
                        Ln.e(e);
                    }
                }
            }
        } catch (AddressbookException e) {
            Ln.e(e);
        }
    }
}
