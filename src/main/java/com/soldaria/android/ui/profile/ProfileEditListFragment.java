package com.soldaria.android.ui.profile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldaria.android.R;
import com.soldaria.android.ui.components.SABDialogBuilder;
import com.soldaria.android.ui.profile.ProfileData.OnDeleteProfileDataListener;
import com.soldaria.android.ui.profile.ProfileData.OnPrivacyTemplatesChangeListener;
import com.soldaria.android.user.PrivacyTemplateData;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Utils;
import com.soldaria.midp.ServiceProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class builds a specific interface for editing users own profile.
 */
public class ProfileEditListFragment extends Fragment implements View.OnClickListener {

	private static final int ENTRY_WORK = 0;
	private static final int ENTRY_BIRTHDAY = 1;
	private static final int ENTRY_EMAIL = 2;
	private static final int ENTRY_MOBILE = 3;
	private static final int ENTRY_PTT = 4;
	private static final int ENTRY_PHONE = 5;
	private static final int ENTRY_ADDRESS = 6;
	private static final int ENTRY_NOTES = 7;
	private static final int ENTRY_EDUCATION = 8;
	private static final int ENTRY_ABOUTME = 9;
	private static final int ENTRY_OTHER = 10;
	private static final int ENTRY_HOBBIES = 11;
	private static final int ENTRY_BUSINESS_AREA = 12;
	private static final int ENTRY_GENDER = 13;
	private static final int ENTRY_MARITAL_STATUS = 14;
	private static final int ENTRY_NUMBER_OF_CONTACTS = 15;

	private final boolean mShowProfileExtraFields = ServiceProperties.getInstance().getResBool("show_profile_extra_fields");

	RelativeLayout workLayout;
	RelativeLayout birthdayLayout;
	RelativeLayout emailLayout;
	RelativeLayout mobileLayout;
 	RelativeLayout pttLayout;
	RelativeLayout phoneLayout;
	RelativeLayout addressLayout;
	RelativeLayout notesLayout;
	RelativeLayout educationLayout;
	RelativeLayout aboutMeLayout;
	RelativeLayout otherLayout;
	RelativeLayout hobbiesLayout;
	RelativeLayout businessAreaLayout;
	RelativeLayout genderLayout;
	RelativeLayout maritalStatusLayout;
	RelativeLayout numberOfContactsLayout;

	private Button addField;

	ArrayAdapter<String> dialogAdapter;

	// Define the profile that is used to load / store the profile in.
	Profile profile;
	private Map<String, PrivacyTemplateData.PrivacyTemplate> privacyTemplates;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
	 * android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = createView(inflater);

		addField = (Button) view.findViewById(R.id.addField);
		updateCategoryButton();

		addField.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showOptionsDialog(v.getContext());
			}

		});

		return view;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();

		if (profile != null) {
			Ln.d("on start and to fill view..");
			fillView(getView());
		}
	}

	public void setProfile(Profile profile) {
		this.profile = profile;

		if (this.isResumed())
			fillView(getView());
	}

	public Map<String, PrivacyTemplateData.PrivacyTemplate> getPrivacyTemplates() {
		return privacyTemplates;
	}

	public void setPrivacyTemplates(
			Map<String, PrivacyTemplateData.PrivacyTemplate> privacyTemplates) {
		this.privacyTemplates = privacyTemplates;
	}

	/**
	 * Fills the profile definitions in the interface.
	 */
	private void fillView(View root) {
		if (profile.getWork(true) != null) {
			workLayout = initField(root, workLayout,
				R.id.workField, R.string.work, profile.getWork(true),
				getDeleteWorkListener(), getNewTemplatesListener(ENTRY_WORK),
				false);
		}

		if (profile.getBirthday(true) != null) {
			birthdayLayout = initField(root, birthdayLayout,
				R.id.birthdayField, R.string.birthday,
				profile.getBirthday(true), getDeleteBirthdayListener(),
				getNewTemplatesListener(ENTRY_BIRTHDAY), false);
		}

		if (profile.getEmailList(true).size() > 0) {
			emailLayout = initFieldArray(root, emailLayout,
				R.id.emailField, R.string.email, profile.getEmailList(true),
				getDeleteEmailListener(), getNewTemplatesListener(ENTRY_EMAIL),
				true);
		} else {
			addEmail(root);
		}

		if (profile.getMobileList(true).size() > 0) {
			mobileLayout = initFieldArray(root, mobileLayout,
				R.id.mobileField, R.string.mobile, profile.getMobileList(true),
				getDeleteMobilelListener(),
				getNewTemplatesListener(ENTRY_MOBILE), true);
		} else {
			addMobile(root);
		}

		if (profile.getPttList(true).size() > 0) {
			pttLayout = initFieldArray(root, pttLayout,
				R.id.pttField, R.string.push_to_talk,
				profile.getPttList(true), getDeletePttListener(),
				getNewTemplatesListener(ENTRY_PTT), true);
		} else {
			addPtt(root);
		}

		if (profile.getPhoneList(true).size() > 0) {
			phoneLayout = initFieldArray(root, phoneLayout,
				R.id.phoneField, R.string.phone, profile.getPhoneList(true),
				getDeletePhoneListener(),
				getNewTemplatesListener(ENTRY_PHONE), true);
		} else {
			addPhone(root);
		}

		if (profile.getAddressList(true).size() > 0) {
			addressLayout = initFieldArray(root, addressLayout,
				R.id.addressField, R.string.address,
				profile.getAddressList(true), getDeleteAddressListener(),
				getNewTemplatesListener(ENTRY_ADDRESS), true);
		}

		AddressData.resetAvailableAddress();
		AddressData.initAvailableAddressList(profile.getAddressList(true));

		if (profile.getNotes(true) != null) {
			notesLayout = initField(root, notesLayout,
				R.id.notesField, R.string.notes, profile.getNotes(true),
				getDeleteNotesListener(),
				getNewTemplatesListener(ENTRY_NOTES), false);
		}

		if (profile.getEducation(true) != null) {
			educationLayout = initField(root, educationLayout,
				R.id.educationField, R.string.education,
				profile.getEducation(true), getDeleteEducationListener(),
				getNewTemplatesListener(ENTRY_EDUCATION), false);
		}

		if (profile.getAboutMe(true) != null) {
			aboutMeLayout = initField(root, aboutMeLayout,
				R.id.aboutMeField, R.string.about_me,
				profile.getAboutMe(true), getDeleteAboutMeListener(),
				getNewTemplatesListener(ENTRY_ABOUTME), false);
		}

		if (profile.getOther(true) != null) {
			otherLayout = initField(root, otherLayout,
				R.id.otherField, R.string.other, profile.getOther(true),
				getDeleteOtherListener(), getNewTemplatesListener(ENTRY_OTHER),
				false);
		}
		
		if (mShowProfileExtraFields) {
		
			if (profile.getHobbies(true) != null) {
				hobbiesLayout = initField(root, hobbiesLayout,
						R.id.hobbiesField, R.string.hobbies,
						profile.getHobbies(true), getDeleteHobbiesListener(),
						getNewTemplatesListener(ENTRY_HOBBIES), false);
			} 
	
			if (profile.getBusinessArea(true) != null) {
				businessAreaLayout = initField(root, businessAreaLayout,
						R.id.businessAreaField, R.string.business_area,
						profile.getBusinessArea(true), getDeleteActivitiesListener(),
						getNewTemplatesListener(ENTRY_BUSINESS_AREA), false);
			} 
	
			if (profile.getGender(true) != null) {
				genderLayout = initField(root, genderLayout,
						R.id.genderField, R.string.gender,
						profile.getGender(true), getDeleteGenderListener(),
						getNewTemplatesListener(ENTRY_GENDER), false);
			} 
	
			if (profile.getMaritalStatus(true) != null) {
				maritalStatusLayout = initField(root, maritalStatusLayout,
						R.id.maritalStatusField, R.string.marital_status,
						profile.getMaritalStatus(true), getDeleteMaritalStatusListener(),
						getNewTemplatesListener(ENTRY_MARITAL_STATUS), false);
			} 
	
			if (profile.getNumberOfContacts(true) != null) {
				numberOfContactsLayout = initField(root, numberOfContactsLayout,
						R.id.numberOfContactsField, R.string.number_of_contacts,
						profile.getNumberOfContacts(true), getDeleteNumberOfContactsListener(),
						getNewTemplatesListener(ENTRY_NUMBER_OF_CONTACTS), false);
			} 
		}
	}

	/**
	 * initialize the automatic show values field containing a single value.
	 * 
	 * @param root
	 *            the root view
	 * @param layout
	 *            the layout container that will be displayed to use.
	 * @param viewId
	 *            the view id which contain the selected field.
	 * @param labelId
	 *            the label id to set with.
	 * @param data
	 *            the data we will represent.
	 * @param deleteListener
	 *            the delete callback listener
	 * @param privacyListener
	 *            the change privacy callback listener
	 * @param removeField
	 *            determine if the add button of the field is shown.
	 * @return the actual initialize container.
	 */
	private RelativeLayout initField(View root, RelativeLayout layout, int viewId, int labelId, ProfileData data, OnDeleteProfileDataListener deleteListener, OnPrivacyTemplatesChangeListener privacyListener, boolean removeField) {
		if (layout == null) {
			layout = inflateStub(root, viewId, labelId, removeField);
		} else {
			// the view is already shown so we need to clear existing views.
			removeAllChilds(layout);
		}

		data.setOnPrivacyTemplatesChangeListener(privacyListener);

		addChild(layout, data.getEditView(getActivity(), deleteListener));

		return layout;
	}

	/**
	 * initialize the automatic show values field containing a list of value.
	 * 
	 * @param root
	 *            the root view
	 * @param layout
	 *            the layout container that will be displayed to use.
	 * @param viewId
	 *            the view id which contain the selected field.
	 * @param labelId
	 *            the label id to set with.
	 * @param dataList
	 *            the data list we will represent.
	 * @param deleteListener
	 *            the delete callback listener
	 * @param privacyListener
	 *            the change privacy callback listener
	 * @param removeField
	 *            determine if the add button of the field is shown.
	 * @return the actual initialize container.
	 */
	private RelativeLayout initFieldArray(View root, RelativeLayout layout, int viewId, int labelId, ArrayList<ProfileData> dataList, OnDeleteProfileDataListener deleteListener, OnPrivacyTemplatesChangeListener privacyListener, boolean removeField) {
		if (layout == null) {
			layout = inflateStub(root, viewId, labelId, removeField);
		} else {
			// the view is already shown so we need to clear existing views.
			removeAllChilds(layout);
		}

		// re-add all views.
		for (ProfileData data : dataList) {
			data.setOnPrivacyTemplatesChangeListener(privacyListener);
			addChild(layout, data.getEditView(getActivity(), deleteListener));
		}

		return layout;
	}

	/**
	 * Initialize the stub id with the corresponding layout id.
	 * 
	 * @param root
	 *            the root view
	 * @param viewId
	 *            the view id which contain the selected field.
	 * @param labelId
	 *            the label id to set with.
	 * @param removeField
	 *            determine if the add button of the field is shown.
	 * @return returns the actual initialized stub.
	 */
	private RelativeLayout inflateStub(View root, int viewId, int labelId, boolean removeField) {
		RelativeLayout layout = (RelativeLayout) ((ViewStub) root.findViewById(viewId)).inflate();
		TextView fieldName = (TextView) layout.findViewById(R.id.stub_title);

		if (removeField) {
			ImageButton addButton = (ImageButton) layout.findViewById(R.id.stub_add_button);
			// make it visible and set it action.
			addButton.setOnClickListener(this);
			addButton.setVisibility(View.VISIBLE);
		}

		// update the stub textview.
		fieldName.setText(getString(labelId).toUpperCase(Utils.getClientLocale()));
		
		return layout;
	}

	/**
	 * Add a view to a specify layout.
	 * 
	 * @param layout
	 *            the container
	 * @param child
	 *            the view
	 */
	private void addChild(RelativeLayout layout, View child) {
		// make the layout visible.
		layout.setVisibility(View.VISIBLE);
		final LinearLayout contentLayout = (LinearLayout) layout.findViewById(R.id.stub_content);
		contentLayout.addView(child);
	}

	/**
	 * Remove all view childs from a specify layout.
	 * 
	 * @param layout
	 *            the container
	 */
	final void removeAllChilds(RelativeLayout layout) {
		LinearLayout contentLayout = (LinearLayout) layout.findViewById(R.id.stub_content);
		contentLayout.removeAllViews();
	}

	/**
	 * Remove only a specify view child from a specify layout.
	 * 
	 * @param layout the container
	 * @param index the child views to remove
	 */
	final void removeChild(RelativeLayout layout, int index) {
		final LinearLayout contentLayout = (LinearLayout) layout.findViewById(R.id.stub_content);
		contentLayout.removeViewAt(index);
	}

	/**
	 * Create the view that will be shown to user.
	 * 
	 * @param inflater
	 *            The layout inflater.
	 * @return The actual view.
	 */
	private View createView(LayoutInflater inflater) {
		// inflate the view
		View view = inflater.inflate(R.layout.profile_edition_fragment, null);

		// initialize default stubs. Stub are init only for field which can
		// receiving multiple values.
		emailLayout = (RelativeLayout) inflateStub(view, R.id.emailField, R.string.email, true);

		return view;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		if (v.getParent() == emailLayout) {
			addEmail(this.getView());
		}
		else if (v.getParent() == mobileLayout) {
			addMobile(this.getView());
		}
		else if (v.getParent() == pttLayout) {
			addPtt(this.getView());
		}
		else if (v.getParent() == phoneLayout) {
			addPhone(this.getView());
		}
		else if (v.getParent() == addressLayout) {
			addAddress(this.getView());
		}
	}

	/**
	 * create a work field.
	 * @param root 
	 */
    final void addWork(View root) {
    	if (workLayout == null) {
    		workLayout = (RelativeLayout) inflateStub(root, R.id.workField, R.string.work, false);
    	}

    	addChild(workLayout, profile.addWork(getActivity(), getDeleteWorkListener(), getNewTemplatesListener(ENTRY_WORK)));
    }

	/**
	 * create a birthday field.
	 * @param root 
	 */
    final void addBirthday(View root) {
    	if (birthdayLayout == null) {
    		birthdayLayout = (RelativeLayout) inflateStub(root, R.id.birthdayField, R.string.birthday, false);
    	}

    	addChild(birthdayLayout, profile.addBirthday(getActivity(), getDeleteBirthdayListener(), getNewTemplatesListener(ENTRY_BIRTHDAY)));
    }

	/**
	 * create a email field.
	 * @param root 
	 */
    private void addEmail(View root) {
    	if (emailLayout == null) {
    		emailLayout = (RelativeLayout) inflateStub(root, R.id.emailField, R.string.email, true);
    	}

    	addChild(emailLayout, profile.addEmail(getActivity(), getDeleteEmailListener(), getNewTemplatesListener(ENTRY_EMAIL)));
    }
    
	/**
	 * create a mobile field.
	 * @param root 
	 */
    final void addMobile(View root) {
    	if (mobileLayout == null) {
    		mobileLayout = (RelativeLayout) inflateStub(root, R.id.mobileField, R.string.mobile, true);
    	}

    	addChild(mobileLayout, profile.addMobile(getActivity(), getDeleteMobilelListener(), getNewTemplatesListener(ENTRY_MOBILE)));
    }

	/**
	 * create a ptt field.
	 * @param root 
	 */
    final void addPtt(View root) {
    	if (pttLayout == null) {
    		pttLayout = (RelativeLayout) inflateStub(root, R.id.pttField, R.string.push_to_talk, true);
    	}

    	addChild(pttLayout, profile.addPtt(getActivity(), getDeletePttListener(), getNewTemplatesListener(ENTRY_PTT)));
    }

	/**
	 * create a phone field.
	 * @param root 
	 */
    final void addPhone(View root) {
    	if (phoneLayout == null) {
    		phoneLayout = (RelativeLayout) inflateStub(root, R.id.phoneField, R.string.phone, true);
    	}

    	addChild(phoneLayout, profile.addPhone(getActivity(), getDeletePhoneListener(), getNewTemplatesListener(ENTRY_PHONE)));
    }

	/**
	 * create a address field.
	 * @param root 
	 */
    final void addAddress(View root) {
    	if (addressLayout == null) {
    		addressLayout = (RelativeLayout) inflateStub(root, R.id.addressField, R.string.address, true);
    	}

    	addChild(addressLayout, profile.addAddress(getActivity(), getDeleteAddressListener(), getNewTemplatesListener(ENTRY_ADDRESS)));
    	
    	// Do not display button if there are too much address
		if (profile.getAddressList(true).size() >= 3) {
			addressLayout.findViewById(R.id.stub_add_button).setVisibility(View.INVISIBLE);
		}
    }

	/**
	 * create a notes field.
	 * @param root 
	 */
    final void addNotes(View root) {
    	if (notesLayout == null) {
    		notesLayout = (RelativeLayout) inflateStub(root, R.id.notesField, R.string.notes, false);
    	}

    	addChild(notesLayout, profile.addNotes(getActivity(), getDeleteNotesListener(), getNewTemplatesListener(ENTRY_NOTES)));
    }

	/**
	 * create a education field.
	 * @param root 
	 */
    final void addEducation(View root) {
    	if (educationLayout == null) {
    		educationLayout = (RelativeLayout) inflateStub(root, R.id.educationField, R.string.education, false);
    	}

    	addChild(educationLayout, profile.addEducation(getActivity(), getDeleteEducationListener(), getNewTemplatesListener(ENTRY_EDUCATION)));
    }
    
	/**
	 * create a hobbies field.
	 * @param root 
	 */
    final void addHobbies(View root) {
    	if (hobbiesLayout == null) {
    		hobbiesLayout = (RelativeLayout) inflateStub(root, R.id.hobbiesField, R.string.hobbies, false);
    	}

    	addChild(hobbiesLayout, profile.addHobbies(getActivity(), getDeleteHobbiesListener(), getNewTemplatesListener(ENTRY_HOBBIES)));
    }

	/**
	 * create a business area field.
	 * @param root 
	 */
    final void addBusinessArea(View root) {
    	if (businessAreaLayout == null) {
    		businessAreaLayout = (RelativeLayout) inflateStub(root, R.id.businessAreaField, R.string.business_area, false);
    	}

    	addChild(businessAreaLayout, profile.addBusinessArea(getActivity(), getDeleteActivitiesListener(), getNewTemplatesListener(ENTRY_BUSINESS_AREA)));
    }

	/**
	 * create a gender field.
	 * @param root 
	 */
    final void addGender(View root) {
    	if (genderLayout == null) {
    		genderLayout = (RelativeLayout) inflateStub(root, R.id.genderField, R.string.gender, false);
    	}

    	addChild(genderLayout, profile.addGender(getActivity(), getDeleteGenderListener(), getNewTemplatesListener(ENTRY_GENDER)));
    }

	/**
	 * create a marital status field.
	 * @param root 
	 */
    final void addMaritalStatus(View root) {
    	if (maritalStatusLayout == null) {
    		maritalStatusLayout = (RelativeLayout) inflateStub(root, R.id.maritalStatusField, R.string.marital_status, false);
    	}

    	addChild(maritalStatusLayout, profile.addMaritalStatus(getActivity(), getDeleteMaritalStatusListener(), getNewTemplatesListener(ENTRY_MARITAL_STATUS)));
    }

	/**
	 * create a number of contacts field.
	 * @param root 
	 */
    final void addNumberOfContacts(View root) {
    	if (numberOfContactsLayout == null) {
    		numberOfContactsLayout = (RelativeLayout) inflateStub(root, R.id.numberOfContactsField, R.string.number_of_contacts, false);
    	}

    	addChild(numberOfContactsLayout, profile.addNumberOfContacts(getActivity(), getDeleteNumberOfContactsListener(), getNewTemplatesListener(ENTRY_NUMBER_OF_CONTACTS)));
    }
    
	/**
	 * create a about me field.
	 * @param root 
	 */
    final void addAboutMe(View root) {
    	if (aboutMeLayout == null) {
    		aboutMeLayout = (RelativeLayout) inflateStub(root, R.id.aboutMeField, R.string.about_me, false);
    	}

    	addChild(aboutMeLayout, profile.addAboutMe(getActivity(), getDeleteAboutMeListener(), getNewTemplatesListener(ENTRY_ABOUTME)));
    }

	/**
	 * create a other field.
	 * @param root 
	 */
    final void addOther(View root) {
    	if (otherLayout == null) {
    		otherLayout = (RelativeLayout) inflateStub(root, R.id.otherField, R.string.other, false);
    	}

    	addChild(otherLayout, profile.addOther(getActivity(), getDeleteOtherListener(), getNewTemplatesListener(ENTRY_OTHER)));
    }
    
	/**
	 * Delete work field listener.
	 * @return listener
	 */
	private OnDeleteProfileDataListener getDeleteWorkListener() {
		return new OnDeleteProfileDataListener() {

			@Override
			public void onDeleteProfileData(ProfileData data) {
				// Remove entry from profile
				profile.deleteWork();

				// Clear view
				removeAllChilds(workLayout);
				
				// Hide display
				workLayout.setVisibility(View.GONE);

				// Update add field
				updateCategoryButton();
			}
		};
	}

	/**
	 * Delete birthday field listener.
	 * @return listener
	 */
	private OnDeleteProfileDataListener getDeleteBirthdayListener() {
		return new OnDeleteProfileDataListener() {

			@Override
			public void onDeleteProfileData(ProfileData data) {
				// Remove entry from profile
				profile.deleteBirthday();

				// Clear view
				removeAllChilds(birthdayLayout);
				
				// Hide display
				birthdayLayout.setVisibility(View.GONE);

				// Update add field
				updateCategoryButton();
			}
		};
	}

	/**
	 * Delete email field listener.
	 * @return listener
	 */
	private OnDeleteProfileDataListener getDeleteEmailListener() {
		return new OnDeleteProfileDataListener() {

			@Override
			public void onDeleteProfileData(ProfileData data) {
				int index = profile.getEmailList(true).indexOf(data);
				// Remove entry from profile
				profile.deleteEmail(data);

				// Remove email from display
				removeChild(emailLayout, index);
				
				// Hide display if no more email
				if (profile.getEmailList(true).size() <= 0)
					emailLayout.setVisibility(View.GONE);

				// Update add field
				updateCategoryButton();
			}
		};
	}

	/**
	 * Delete mobile field listener.
	 * @return listener
	 */
	private OnDeleteProfileDataListener getDeleteMobilelListener() {
		return new OnDeleteProfileDataListener() {

			@Override
			public void onDeleteProfileData(ProfileData data) {
				int index = profile.getMobileList(true).indexOf(data);
				// Remove entry from profile
				profile.deleteMobile(data);

				// Remove mobile from display
				removeChild(mobileLayout, index);
				
				// Hide display if no more mobile
				if (profile.getMobileList(true).size() <= 0)
					mobileLayout.setVisibility(View.GONE);

				// Update add field
				updateCategoryButton();
			}
		};
	}

	/**
	 * Delete ptt field listener.
	 * @return listener
	 */
	private OnDeleteProfileDataListener getDeletePttListener() {
		return new OnDeleteProfileDataListener() {

			@Override
			public void onDeleteProfileData(ProfileData data) {
				int index = profile.getPttList(true).indexOf(data);
				// Remove entry from profile
				profile.deletePtt(data);

				// Remove ptt from display
				removeChild(pttLayout, index);
				
				// Hide display if no more ptt
				if (profile.getPttList(true).size() <= 0)
					pttLayout.setVisibility(View.GONE);

				// Update add field
				updateCategoryButton();
			}
		};
	}

	/**
	 * Delete phone field listener.
	 * @return listener
	 */
	private OnDeleteProfileDataListener getDeletePhoneListener() {
		return new OnDeleteProfileDataListener() {

			@Override
			public void onDeleteProfileData(ProfileData data) {
				int index = profile.getPhoneList(true).indexOf(data);
				// Remove entry from profile
				profile.deletePhone(data);

				// Remove phone from display
				removeChild(phoneLayout, index);
				
				// Hide display if no more phone
				if (profile.getPhoneList(true).size() <= 0)
					phoneLayout.setVisibility(View.GONE);

				// Update add field
				updateCategoryButton();
			}
		};
	}

	/**
	 * Delete address field listener.
	 * @return listener
	 */
	private OnDeleteProfileDataListener getDeleteAddressListener() {
		return new OnDeleteProfileDataListener() {

			@Override
			public void onDeleteProfileData(ProfileData data) {
				int index = profile.getAddressList(true).indexOf(data);
				// Remove entry from profile
				profile.deleteAddress(data);

				// Remove address from display
				removeChild(addressLayout, index);
				
				// Hide display if no more address
				if (profile.getAddressList(true).size() <= 0) {
					addressLayout.setVisibility(View.GONE);
				} else {
					addressLayout.findViewById(R.id.stub_add_button).setVisibility(View.VISIBLE);
				}
					
				
				// Update add field
				updateCategoryButton();
			}
		};
	}

	/**
	 * Delete notes field listener.
	 * @return listener
	 */
	private OnDeleteProfileDataListener getDeleteNotesListener() {
		return new OnDeleteProfileDataListener() {

			@Override
			public void onDeleteProfileData(ProfileData data) {
				// Remove entry from profile
				profile.deleteNotes();

				// Clear view
				removeAllChilds(notesLayout);
				
				// Hide display
				notesLayout.setVisibility(View.GONE);

				// Update add field
				updateCategoryButton();
			}
		};
	}
	
	/**
	 * Delete education field listener.
	 * @return listener
	 */
	private OnDeleteProfileDataListener getDeleteEducationListener() {
		return new OnDeleteProfileDataListener() {

			@Override
			public void onDeleteProfileData(ProfileData data) {
				// Remove entry from profile
				profile.deleteEducation();

				// Clear view
				removeAllChilds(educationLayout);
				
				// Hide display
				educationLayout.setVisibility(View.GONE);

				// Update add field
				updateCategoryButton();
			}
		};
	}

	/**
	 * Delete hobbies field listener.
	 * @return listener
	 */
	private OnDeleteProfileDataListener getDeleteHobbiesListener() {
		return new OnDeleteProfileDataListener() {

			@Override
			public void onDeleteProfileData(ProfileData data) {
				// Remove entry from profile
				profile.deleteHobbies();

				// Clear view
				removeAllChilds(hobbiesLayout);
				
				// Hide display
				hobbiesLayout.setVisibility(View.GONE);

				// Update add field
				updateCategoryButton();
			}
		};
	}

	/**
	 * Delete business area field listener.
	 * @return listener
	 */
	private OnDeleteProfileDataListener getDeleteActivitiesListener() {
		return new OnDeleteProfileDataListener() {

			@Override
			public void onDeleteProfileData(ProfileData data) {
				// Remove entry from profile
				profile.deleteBusinessArea();

				// Clear view
				removeAllChilds(businessAreaLayout);
				
				// Hide display
				businessAreaLayout.setVisibility(View.GONE);

				// Update add field
				updateCategoryButton();
			}
		};
	}

	/**
	 * Delete gender field listener.
	 * @return listener
	 */
	private OnDeleteProfileDataListener getDeleteGenderListener() {
		return new OnDeleteProfileDataListener() {

			@Override
			public void onDeleteProfileData(ProfileData data) {
				// Remove entry from profile
				profile.deleteGender();

				// Clear view
				removeAllChilds(genderLayout);
				
				// Hide display
				genderLayout.setVisibility(View.GONE);

				// Update add field
				updateCategoryButton();
			}
		};
	}

	/**
	 * Delete marital status field listener.
	 * @return listener
	 */
	private OnDeleteProfileDataListener getDeleteMaritalStatusListener() {
		return new OnDeleteProfileDataListener() {

			@Override
			public void onDeleteProfileData(ProfileData data) {
				// Remove entry from profile
				profile.deleteMaritalStatus();

				// Clear view
				removeAllChilds(maritalStatusLayout);
				
				// Hide display
				maritalStatusLayout.setVisibility(View.GONE);

				// Update add field
				updateCategoryButton();
			}
		};
	}
	
	/**
	 * Delete number of contacts field listener.
	 * @return listener
	 */
	private OnDeleteProfileDataListener getDeleteNumberOfContactsListener() {
		return new OnDeleteProfileDataListener() {

			@Override
			public void onDeleteProfileData(ProfileData data) {
				// Remove entry from profile
				profile.deleteNumberOfContacts();

				// Clear view
				removeAllChilds(numberOfContactsLayout);
				
				// Hide display
				numberOfContactsLayout.setVisibility(View.GONE);

				// Update add field
				updateCategoryButton();
			}
		};
	}

	/**
	 * Delete about me field listener.
	 * @return listener
	 */
	private OnDeleteProfileDataListener getDeleteAboutMeListener() {
		return new OnDeleteProfileDataListener() {

			@Override
			public void onDeleteProfileData(ProfileData data) {
				// Remove entry from profile
				profile.deleteAboutMe();

				// Clear view
				removeAllChilds(aboutMeLayout);
				
				// Hide display
				aboutMeLayout.setVisibility(View.GONE);

				// Update add field
				updateCategoryButton();
			}
		};
	}

	/**
	 * Delete other field listener.
	 * @return listener
	 */
	private OnDeleteProfileDataListener getDeleteOtherListener() {
		return new OnDeleteProfileDataListener() {

			@Override
			public void onDeleteProfileData(ProfileData data) {
				// Remove entry from profile
				profile.deleteOther();

				// Clear view
				removeAllChilds(otherLayout);
				
				// Hide display
				otherLayout.setVisibility(View.GONE);

				// Update add field
				updateCategoryButton();
			}
		};
	}
	
	/**
	 * Update the "add field" button according to the current displayed category.
	 */
	final void updateCategoryButton() {
		List<String> availableOptions = getDialogAbailableOptions();
		addField.setEnabled(availableOptions.size() != 0);
	}

	/**
	 * Show the options dialog where users can select the field they want to add
	 * @param context 
	 */
    final void showOptionsDialog(Context context) {
		SABDialogBuilder dialogBuilder = new SABDialogBuilder(context);
		dialogBuilder.setCancelable(true);

		dialogAdapter = new ArrayAdapter<String>(this.getActivity(), android.R.layout.simple_list_item_1, getDialogAbailableOptions());

		dialogBuilder.setAdapter(dialogAdapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Add the field matching the selected option label
				String option = dialogAdapter.getItem(which);
				View root = getView();
				if (getString(R.string.work).equals(option)) {
					addWork(root);
				} else if (getString(R.string.birthday).equals(option)) {
					addBirthday(root);
				} else if (getString(R.string.mobile).equals(option)) {
					addMobile(root);
				} else if (getString(R.string.push_to_talk).equals(option)) {
					addPtt(root);
				} else if (getString(R.string.phone).equals(option)) {
					addPhone(root);
				} else if (getString(R.string.address).equals(option)) {
					addAddress(root);
				} else if (getString(R.string.notes).equals(option)) {
					addNotes(root);
				} else if (getString(R.string.other).equals(option)) {
					addOther(root);
				} else if (getString(R.string.about_me).equals(option)) {
					addAboutMe(root);
				} else if (getString(R.string.education).equals(option)) {
					addEducation(root);
				} else if (getString(R.string.hobbies).equals(option)) {
					addHobbies(root);
				} else if (getString(R.string.business_area).equals(option)) {
					addBusinessArea(root);
				} else if (getString(R.string.gender).equals(option)) {
					addGender(root);
				} else if (getString(R.string.marital_status).equals(option)) {
					addMaritalStatus(root);
				} else if (getString(R.string.number_of_contacts).equals(option)) {
					addNumberOfContacts(root);
				}

				// Update add field
				updateCategoryButton();
			}

		});
		AlertDialog dialog = dialogBuilder.create();
		dialog.show();
	}
    
	private List<String> getDialogAbailableOptions() {
		ArrayList<String> options = new ArrayList<String>();

		// Work
		if (profile.getWork(true) == null) options.add(getResources().getString(R.string.work));

		// Birthday
		if (profile.getBirthday(true) == null) options.add(getResources().getString(R.string.birthday));

		// Mobile
		if (profile.getMobileList(true).size() == 0) options.add(getResources().getString(R.string.mobile));
		
		// PTT
		if (profile.getPttList(true).size() == 0) options.add(getResources().getString(R.string.push_to_talk));

		// Phone
		if (profile.getPhoneList(true).size() == 0) options.add(getResources().getString(R.string.phone));

		// Address
		if (profile.getAddressList(true).size() == 0) options.add(getResources().getString(R.string.address));

		// Notes
		if (profile.getNotes(true) == null) options.add(getResources().getString(R.string.notes));

		// Other
		if (profile.getOther(true) == null) options.add(getResources().getString(R.string.other));

		// AboutMe
		if (profile.getAboutMe(true) == null) options.add(getResources().getString(R.string.about_me));
		
		// Education
		if (profile.getEducation(true) == null) options.add(getResources().getString(R.string.education));

		if (mShowProfileExtraFields) {

			// Hobbies
			if (profile.getHobbies(true) == null) options.add(getResources().getString(R.string.hobbies));

			// Business area
			if (profile.getBusinessArea(true) == null) options.add(getResources().getString(R.string.business_area));

			// Gender
			if (profile.getGender(true) == null) options.add(getResources().getString(R.string.gender));

			// Marital status
			if (profile.getMaritalStatus(true) == null) options.add(getResources().getString(R.string.marital_status));

			// Number of contacts
			if (profile.getNumberOfContacts(true) == null) options.add(getResources().getString(R.string.number_of_contacts));
		}

		return options;
	}
    
	/**
	 * Display an error dialog with the given message.
	 */
	final void showErrorDialog(int messageId) {
		SABDialogBuilder ad = new SABDialogBuilder(getActivity());
		ad.setTitle(getString(R.string.error));
		ad.setMessage(messageId);
		ad.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});
		ad.show();
	}
	
	private OnPrivacyTemplatesChangeListener getNewTemplatesListener(int entryId) {
		return new TemplatesChangeListener(this, entryId);
	}
}
