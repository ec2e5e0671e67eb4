package net.cp.ui.contacts.editview;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.soldaria.android.R;
import com.soldaria.android.configuration.Implementations;
import com.soldaria.android.ui.RawContactSlider;
import com.soldaria.android.ui.SiteSliderObserver;
import com.soldaria.android.ui.base.BaseActivity;
import com.soldaria.android.ui.components.SABDialogBuilder;
import com.soldaria.android.user.PrivacyTemplateData.PrivacyTemplate;
import com.soldaria.android.user.UserAccount;
import com.soldaria.android.utils.Ln;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

import net.cp.applink.AppLinkTask$Verb;
import net.cp.contacts.abstraction.AddressbookException;
import net.cp.contacts.abstraction.IAddressbook;
import net.cp.contacts.abstraction.IContact;
import net.cp.contacts.abstraction.IContactId;
import net.cp.contacts.abstraction.IRawContact;
import net.cp.contacts.abstraction.ITransactionFactory;
import net.cp.contacts.abstraction.TransactionFactoryException;
import net.cp.contacts.abstraction.datatype.IConnect;
import net.cp.contacts.abstraction.datatype.IDataEntry;
import net.cp.contacts.abstraction.datatype.IEmail;
import net.cp.contacts.abstraction.datatype.IEvent;
import net.cp.contacts.abstraction.datatype.IIM;
import net.cp.contacts.abstraction.datatype.INote;
import net.cp.contacts.abstraction.datatype.IOrganization;
import net.cp.contacts.abstraction.datatype.IPTTNumber;
import net.cp.contacts.abstraction.datatype.IPhone;
import net.cp.contacts.abstraction.datatype.IStructuredName;
import net.cp.contacts.abstraction.datatype.IStructuredPostal;
import net.cp.contacts.abstraction.datatype.IWebsite;
import net.cp.ui.contacts.editview.categoryviews.AddressCategoryView;
import net.cp.ui.contacts.editview.categoryviews.CategoryView;
import net.cp.ui.contacts.editview.categoryviews.EmailCategoryView;
import net.cp.ui.contacts.editview.categoryviews.EventCategoryView;
import net.cp.ui.contacts.editview.categoryviews.IMCategoryView;
import net.cp.ui.contacts.editview.categoryviews.NoteCategoryView;
import net.cp.ui.contacts.editview.categoryviews.OrganizationCategoryView;
import net.cp.ui.contacts.editview.categoryviews.PTTCategoryView;
import net.cp.ui.contacts.editview.categoryviews.PhoneCategoryView;
import net.cp.ui.contacts.editview.categoryviews.WebsiteCategoryView;
import net.cp.ui.contacts.editview.categoryviews.editviews.EditView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Edits a contact, one raw contact at a time: a slider shows the contact's accounts (its add button adds a raw contact
 * of the phone account) and picks the raw contact whose categories (name, phones, emails, ...) are shown; the primary
 * categories and those holding entries are shown, the others can be added. Saving drops the empty entries and the raw
 * contacts left empty (a contact left with none is deleted) and writes the contact; a new link template of a connected
 * contact first goes to the server. Back saves a changed contact. The classes in specialcases create or prefill it.
 */
public class ContactEditActivity extends BaseActivity implements SiteSliderObserver<IRawContact> {

	/**
	 * Parcelable IContactId of the contact to edit. If it is missing or the contact cannot be
	 * read, the activity finishes at once.
	 */
	public static final String INTENT_EXTRA_CONTACT_ID = "intent_extra_contact_id";

	/**
	 * Item ids of the secondary menu.
	 */
	private static final int ID_SAVE = 1;
	private static final int ID_CANCEL = 2;

	/** The data entry type each category edits, by the category's ordinal. */
	private static final List<Class<? extends IDataEntry>> CATEGORY_ENTRIES = Arrays.<Class<? extends IDataEntry>> asList(
			IStructuredName.class, IPhone.class, IPTTNumber.class, IEmail.class, IStructuredPostal.class, IEvent.class,
			IWebsite.class, IOrganization.class, INote.class, IIM.class);

	/** The editor created last: the category names are read from it. */
	private static Context sActiveContext;

	protected Context _context = this;
	protected IAddressbook _addressbook;
	protected IContactId _contactId;
	IContact _contact;
	IRawContact _rawContact;
	RawContactSlider _rawContactSlider;
	/**
	 * Position of the shown raw contact in the contact's collection. ScrollToNewRawContactTask
	 * scrolls to it.
	 */
	int _lastRawContactIndex;
	/**
	 * Together these split all categories for the shown raw contact. showRawContact rebuilds both.
	 */
	EnumSet<ContactEditActivity$Category> shownCategories;
	EnumSet<ContactEditActivity$Category> hiddenCategories;
	protected boolean saved;
	protected boolean deleted;
	protected boolean deleteOnCancel;

	/**
	 * Edits set this flag; Back saves only while it is set. showRawContact keeps its value.
	 */
	private boolean mChanged;
	/**
	 * Non-null only when a different template was picked for a connect entry whose profile id is
	 * user@domain.
	 */
	private ContactEditActivity$ParamsHolder mTemplateChange;
	private LinearLayout mCategoriesView;
	private ITransactionFactory mTransactionFactory;

	public static Context getActiveContext() {
		return sActiveContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set first, so category names read during creation come from this editor.
		sActiveContext = this;
		_addressbook = Implementations.getAddressBookV2();
		mTransactionFactory = Implementations.getTransactionFactory();
		shownCategories = EnumSet.noneOf(ContactEditActivity$Category.class);
		hiddenCategories = EnumSet.noneOf(ContactEditActivity$Category.class);
		super.onCreate(savedInstanceState);

		// Read before the contact check. After an early finish, onDestroy sees the null _contact
		// and deletes nothing.
		deleteOnCancel = deleteOnCancel();
		_contactId = getIntent().getParcelableExtra(INTENT_EXTRA_CONTACT_ID);
		_contact = getContact();
		if (_contact == null) {
			Ln.w("No contact to edit for %s", _contactId);
			finish();
			return;
		}
		// Replaced by the contact's own id, since an overridden getContact may return a different
		// contact.
		_contactId = _contact.getId();

		mCategoriesView = (LinearLayout) findViewById(R.id.contact_edit_categories);
		findViewById(R.id.contact_edit_add_category).setOnClickListener(new ContactEditActivity$AddCategoryClickListener(this));
		_rawContactSlider = new RawContactSlider(this, this, _contact.getRawContacts());
		_rawContactSlider.reloadItems();
		((FrameLayout) findViewById(R.id.contact_edit_slider)).addView(_rawContactSlider.loadHorizontal());
		_rawContactSlider.enableAddButton(true, new ContactEditActivity$AddRawContactClickListener(this));

		// -1 shows the first raw contact without focus; Math.max turns it into position 0.
		int initialFocus = setInitialFocusOn();
		showRawContact(Math.max(initialFocus, 0));
		if (initialFocus >= 0) {
			mCategoriesView.requestFocus();
		}
	}

	@Override
	protected View createContentView() {
		return LayoutInflater.from(this).inflate(R.layout.contact_edit, null);
	}

	@Override
	protected void onCreateSecondaryMenu(Menu menu) {
		menu.add(0, ID_SAVE, 0, R.string.contact_edit_save);
		menu.add(0, ID_CANCEL, 0, android.R.string.cancel);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case ID_SAVE:
			save();
			return true;
		case ID_CANCEL:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Back with changes saves instead of leaving here.
		if (mChanged) {
			save();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onDestroy() {
		// Deletes a contact created for this editor when it is left unsaved. Subclasses with
		// onlyDeleteRaw clean up themselves.
		if (deleteOnCancel && !saved && !deleted && !onlyDeleteRaw() && _contact != null) {
			Ln.d("Deleting contact %s, left without saving", _contact.getId());
			_addressbook.delete(_contact.getId());
		}
		super.onDestroy();
	}

	/**
	 * @return the contact to edit: by default the one the intent names
	 */
	protected IContact getContact() {
		return getContact(_contactId);
	}

	protected IContact getContact(IContactId contactId) {
		try {
			// A null id and a failed read both give null, which makes onCreate finish.
			return contactId == null ? null : _addressbook.read(contactId);
		} catch (AddressbookException e) {
			Ln.e(e, "Could not read contact %s", contactId);
			return null;
		}
	}

	/**
	 * @return the categories shown even when the raw contact has no entry of theirs (an empty entry is offered)
	 */
	protected EnumSet<ContactEditActivity$Category> getPrimaryCategories() {
		// Primary categories are always shown and get an empty entry when the raw contact is
		// editable.
		return EnumSet.of(ContactEditActivity$Category.CATEGORY_NAME_AND_PHOTO, ContactEditActivity$Category.CATEGORY_PHONE,
				ContactEditActivity$Category.CATEGORY_EMAIL);
	}

	/**
	 * @return whether the contact is deleted when the editor is left without saving
	 */
	protected boolean deleteOnCancel() {
		return false;
	}

	/**
	 * @return whether the subclass deletes what it added itself, instead of the whole contact, on cancel
	 */
	protected boolean onlyDeleteRaw() {
		return false;
	}

	/**
	 * @return the position of the raw contact shown first, whose editor gets the focus; -1: the first, without focus
	 */
	protected int setInitialFocusOn() {
		return 0;
	}

	protected String getAccountType() {
		// _rawContact is set only by showRawContact.
		return _rawContact.getAccountType();
	}

	protected String getAccountName() {
		return _rawContact.getAccountName();
	}

	protected boolean isNewContact() {
		return false;
	}

	public void setChanged(boolean changed) {
		mChanged = changed;
	}

	@Override
	public void itemSelected(int position, IRawContact rawContact) {
		if (rawContact != null) {
			showRawContact(position);
		}
	}

	/**
	 * Shows the categories of the raw contact at the position.
	 */
	private void showRawContact(int position) {
		// Showing a raw contact is not an edit, so mChanged is restored once the views are
		// rebuilt.
		boolean changed = mChanged;
		Iterator<IRawContact> rawContacts = _contact.getRawContacts().iterator();
		// Positions follow the collection's iteration order. A position past the end throws
		// NoSuchElementException.
		for (int i = 0; i < position; i++) {
			rawContacts.next();
		}
		_rawContact = rawContacts.next();
		_lastRawContactIndex = position;
		_rawContactSlider.setIconSelected(position, false);

		mCategoriesView.removeAllViews();
		shownCategories.clear();
		hiddenCategories.clear();
		EnumSet<ContactEditActivity$Category> primary = getPrimaryCategories();
		boolean editable = !_rawContact.isReadOnly();
		for (ContactEditActivity$Category category : ContactEditActivity$Category.values()) {
			boolean isPrimary = primary.contains(category);
			// CATEGORY_ENTRIES is indexed by ordinal, so its order must match the order in which
			// Category is declared.
			if (isPrimary || !_rawContact.getDataEntriesOfType(CATEGORY_ENTRIES.get(category.ordinal()), null).isEmpty()) {
				shownCategories.add(category);
				// An empty entry is offered only for primary categories of an editable raw
				// contact.
				setupCategory(category, _rawContact, isPrimary && editable, false);
			} else {
				hiddenCategories.add(category);
			}
		}
		// Read-only raw contacts cannot get categories added.
		findViewById(R.id.contact_edit_add_category).setVisibility(editable ? View.VISIBLE : View.GONE);

		Collection<IConnect> connects = _rawContact.getDataEntriesOfType(IConnect.class, null);
		// Only the first connect entry gets a template chooser.
		if (!connects.isEmpty()) {
			setupLinkTemplate(connects.iterator().next());
		}
		mChanged = changed;
	}

	/**
	 * Adds the view of the category for the raw contact; createNew offers an empty entry when it has none.
	 */
	final void setupCategory(ContactEditActivity$Category category, IRawContact rawContact, boolean createNew, boolean focus) {
		boolean editable = !rawContact.isReadOnly();
		Collection<IDataEntry> entries = rawContact.getDataEntries();
		String title = category.getName();
		// Any failure is only logged. The category then has no view although it stays in
		// shownCategories.
		try {
			switch (category) {
			case CATEGORY_NAME_AND_PHOTO:
				setupName(rawContact, editable, createNew);
				break;
			case CATEGORY_PHONE:
				IPhone phone = mTransactionFactory.createPhone();
				// A new entry gets the first type the view offers. The other categories follow the
				// same rule.
				phone.setType(PhoneCategoryView.types.get(0));
				addCategoryView(new PhoneCategoryView(this, title, editable, entries, typed(rawContact, IPhone.class)),
						createNew ? phone : null, focus);
				break;
			case CATEGORY_PTT:
				IPTTNumber ptt = mTransactionFactory.createPTTNumber();
				ptt.setType(ptt.getSupportedPTTTypes()[0]);
				addCategoryView(new PTTCategoryView(this, title, editable, entries, typed(rawContact, IPTTNumber.class)),
						createNew ? ptt : null, focus);
				break;
			case CATEGORY_EMAIL:
				IEmail email = mTransactionFactory.createEmail();
				email.setType(EmailCategoryView.types.get(0));
				addCategoryView(new EmailCategoryView(this, title, editable, entries, typed(rawContact, IEmail.class)),
						createNew ? email : null, focus);
				break;
			case CATEGORY_ADDRESS:
				IStructuredPostal postal = mTransactionFactory.createPostal();
				postal.setType(AddressCategoryView.types.get(0));
				addCategoryView(new AddressCategoryView(this, title, editable, entries,
						typed(rawContact, IStructuredPostal.class)), createNew ? postal : null, focus);
				break;
			case CATEGORY_EVENT:
				IEvent event = mTransactionFactory.createEvent();
				event.setType(EventCategoryView.types.get(0));
				addCategoryView(new EventCategoryView(this, title, editable, entries, typed(rawContact, IEvent.class)),
						createNew ? event : null, focus);
				break;
			case CATEGORY_WEBSITE:
				IWebsite website = mTransactionFactory.createWebsite();
				website.setType(WebsiteCategoryView.types.get(0));
				addCategoryView(new WebsiteCategoryView(this, title, editable, entries, typed(rawContact, IWebsite.class)),
						createNew ? website : null, focus);
				break;
			case CATEGORY_ORGANIZATION:
				IOrganization organization = mTransactionFactory.createOrganization();
				organization.setType(OrganizationCategoryView.types.get(0));
				addCategoryView(new OrganizationCategoryView(this, title, editable, entries,
						typed(rawContact, IOrganization.class)), createNew ? organization : null, focus);
				break;
			case CATEGORY_NOTE:
				addCategoryView(new NoteCategoryView(this, title, editable, entries, typed(rawContact, INote.class)),
						createNew ? mTransactionFactory.createNote() : null, focus);
				break;
			case CATEGORY_IM:
				IIM im = mTransactionFactory.createIM();
				// A new IM entry gets the first protocol, as a decimal string.
				im.setProtocol(Integer.toString(IMCategoryView.protocols.get(0)));
				addCategoryView(new IMCategoryView(this, title, editable, entries, typed(rawContact, IIM.class)),
						createNew ? im : null, focus);
				break;
			}
		} catch (Exception e) {
			Ln.e(e, "Error showing category %s", category);
		}
	}

	private static <T extends IDataEntry> Collection<T> typed(IRawContact rawContact, Class<T> type) {
		// A fresh list of the raw contact's entries of that type.
		return rawContact.getDataEntriesOfType(type, new ArrayList<T>());
	}

	private <T extends IDataEntry> void addCategoryView(CategoryView<T> view, T newEntry, boolean focus) {
		// The empty entry is added only when the raw contact has no entry of the view's type.
		if (newEntry != null && view.getTypeEntries().isEmpty()) {
			view.addEntry(newEntry);
		}
		mCategoriesView.addView(view);
		if (focus) {
			view.requestFocus();
		}
	}

	/**
	 * Adds the given and family name editors of the raw contact's name (a new one when createNew and it has none).
	 */
	private void setupName(IRawContact rawContact, boolean editable, boolean createNew) throws TransactionFactoryException {
		Collection<IStructuredName> names = rawContact.getDataEntriesOfType(IStructuredName.class, null);
		IStructuredName name;
		if (!names.isEmpty()) {
			name = names.iterator().next();
		} else if (createNew) {
			name = mTransactionFactory.createName();
			// The new name joins the raw contact at once. If it is still blank on save,
			// clearEmptyEntries drops it.
			rawContact.getDataEntries().add(name);
		} else {
			return;
		}
		addNameEditor(name, true, editable);
		addNameEditor(name, false, editable);
	}

	private void addNameEditor(final IStructuredName name, final boolean given, boolean editable) {
		EditText editor = EditView.makeEditText(this, editable, given ? name.getGivenName() : name.getFamilyName());
		editor.setHint(given ? R.string.hint_firstname : R.string.hint_lastname);
		editor.addTextChangedListener(new android.text.TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every keystroke writes into the name entry and marks the contact changed.
				setChanged(true);
				if (given) {
					name.setGivenName(s.toString());
				} else {
					name.setFamilyName(s.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(android.text.Editable s) {
			}
		});
		mCategoriesView.addView(editor);
	}

	/**
	 * Adds the chooser of the link template of a connected raw contact; a new choice is sent on save.
	 */
	private void setupLinkTemplate(final IConnect connect) {
		// "a@b" splits into ["a", "b"]. A null SID becomes "null", and anything without exactly
		// one '@' disables the chooser.
		final String[] userAtDomain = String.valueOf(connect.getProfileSID()).split("@");
		final List<PrivacyTemplate> templates = new ArrayList<PrivacyTemplate>(UserAccount.get().getPrivacyTemplates());
		List<String> names = new ArrayList<String>();
		// Stays on the first template when none matches the current link template.
		int selected = 0;
		for (PrivacyTemplate template : templates) {
			if (template.getName().equals(connect.getLinkTemplate())) {
				selected = names.size();
			}
			names.add(template.getName());
		}
		Spinner spinner = new Spinner(this);
		spinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names));
		spinner.setSelection(selected);
		spinner.setEnabled(userAtDomain.length == 2);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				PrivacyTemplate template = templates.get(position);
				// Picking the current template again drops the pending change, though mChanged
				// stays set.
				mTemplateChange = null;
				if (userAtDomain.length == 2 && !template.getName().equals(connect.getLinkTemplate())) {
					mTemplateChange = new ContactEditActivity$ParamsHolder(ContactEditActivity.this);
					mTemplateChange.userAtDomain = new Pair<String, String>(userAtDomain[0], userAtDomain[1]);
					mTemplateChange.selectedTemplate = template;
					setChanged(true);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// The chooser goes on top, above the categories.
		mCategoriesView.addView(spinner, 0);
	}

	/**
	 * Adds a raw contact of the phone account to the contact and shows it.
	 */
	final void addRawContact() {
		try {
			// If creation fails, the contact is left unchanged and nothing is shown.
			_contact.getRawContacts().add(mTransactionFactory.createRawContact(
					mTransactionFactory.getDefaultPhoneAccountName(), mTransactionFactory.getDefaultPhoneAccountType()));
		} catch (TransactionFactoryException e) {
			Ln.e(e, "Error creating a raw contact");
			return;
		}
		setChanged(true);
		_rawContactSlider.reloadItems();
		_rawContactSlider.loadHorizontal();
		// The new raw contact is the last one, at position size - 1.
		showRawContact(_contact.getRawContacts().size() - 1);
		// The slider is scrolled after a short delay.
		new ContactEditActivity$ScrollToNewRawContactTask(this).execute();
	}

	/**
	 * Offers the hidden categories: the one picked is shown.
	 */
	final void onAddCategoryPressed() {
		List<String> names = new ArrayList<String>();
		// Names follow EnumSet order, which is the order HiddenCategoryPickListener indexes by.
		for (ContactEditActivity$Category category : hiddenCategories) {
			names.add(category.getName());
		}
		SABDialogBuilder builder = new SABDialogBuilder(this);
		builder.setTitle(R.string.contact_edit_add_category);
		builder.setCancelable(true);
		builder.setItems(names.toArray(new String[names.size()]), new ContactEditActivity$HiddenCategoryPickListener(this));
		builder.show();
	}

	/**
	 * Removes the raw contact's empty entries.
	 *
	 * @return whether the raw contact is left without entries
	 */
	final boolean clearEmptyEntries(IRawContact rawContact) {
		// Entries are removed in place through the iterator.
		Iterator<IDataEntry> entries = rawContact.getDataEntries().iterator();
		while (entries.hasNext()) {
			if (isEmpty(entries.next())) {
				entries.remove();
			}
		}
		return rawContact.getDataEntries().isEmpty();
	}

	/**
	 * An entry is empty when every field it is judged by is null or blank.
	 */
	private static boolean isEmpty(IDataEntry entry) {
		if (entry instanceof IStructuredName) {
			IStructuredName name = (IStructuredName) entry;
			return allEmpty(name.getDisplayName(), name.getPrefix(), name.getGivenName(), name.getMiddleName(),
					name.getFamilyName(), name.getSuffix());
		} else if (entry instanceof IPhone) {
			return allEmpty(((IPhone) entry).getNumber());
		} else if (entry instanceof IPTTNumber) {
			return allEmpty(((IPTTNumber) entry).getNumber());
		} else if (entry instanceof IEmail) {
			return allEmpty(((IEmail) entry).getAddress());
		} else if (entry instanceof IStructuredPostal) {
			IStructuredPostal postal = (IStructuredPostal) entry;
			return allEmpty(postal.getStreet(), postal.getPOBox(), postal.getNeighbourhood(), postal.getCity(),
					postal.getRegion(), postal.getPostcode(), postal.getCountry());
		} else if (entry instanceof IEvent) {
			return allEmpty(((IEvent) entry).getDate());
		} else if (entry instanceof IWebsite) {
			return allEmpty(((IWebsite) entry).getUrl());
		} else if (entry instanceof IOrganization) {
			return !((IOrganization) entry).hasDataToShow();
		} else if (entry instanceof INote) {
			return allEmpty(((INote) entry).getNote());
		} else if (entry instanceof IIM) {
			return allEmpty(((IIM) entry).getData());
		}
		// Entries of any other type are never treated as empty.
		return false;
	}

	private static boolean allEmpty(String... values) {
		for (String value : values) {
			// Whitespace-only counts as empty, and so does an empty list of values.
			if (value != null && value.trim().length() > 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Saves the contact; a new link template goes to the server first.
	 */
	final void save() {
		// With no template change the contact is saved at once. Otherwise ModifyLinkTemplateTask
		// saves it after the server accepts the change.
		if (mTemplateChange == null) {
			new ContactEditActivity$UpdateContactTask(this).execute();
			return;
		}
		showProgressDialog(R.string.saving_contact);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Posted to sab/ModifyLinkRelationship, with user and domain taken from the split profile
		// SID.
		params.add(new BasicNameValuePair("templateName", mTemplateChange.selectedTemplate.getName()));
		params.add(new BasicNameValuePair("domainName", mTemplateChange.userAtDomain.second));
		params.add(new BasicNameValuePair("userName", mTemplateChange.userAtDomain.first));
		new ContactEditActivity$ModifyLinkTemplateTask(this, null, AppLinkTask$Verb.POST, "sab/ModifyLinkRelationship", params,
				mTemplateChange.userAtDomain, mTemplateChange.selectedTemplate).executeAsync();
	}
}
