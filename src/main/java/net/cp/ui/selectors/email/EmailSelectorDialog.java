package net.cp.ui.selectors.email;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.soldaria.android.R;

import java.util.ArrayList;

import net.cp.contacts.basic.BasicEmail;

/**
 * Lets the user tick the email addresses to share with. OK hands the ticked addresses (a list of the dialog's own)
 * to the listeners; Cancel drops the changes.
 */
public class EmailSelectorDialog extends Dialog implements EmailSelectionObservable {

	private final EmailSelectionAdapter mAdapter;
	private final ArrayList<EmailSelectionListener> mListeners = new ArrayList<EmailSelectionListener>();
	/**
	 * setSelectedEmails replaces this list; the adapter is handed the same instance.
	 */
	private ArrayList<BasicEmail> mSelectedEmails = new ArrayList<BasicEmail>();

	public EmailSelectorDialog(Context context) {
		super(context);
		setContentView(R.layout.select_groups);
		mAdapter = new EmailSelectionAdapter(context);
		((ListView) findViewById(R.id.select_groups_list)).setAdapter(mAdapter);
		findViewById(R.id.select_groups_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Listeners run before dismiss, with the list as it stands.
				notifyListeners();
				dismiss();
			}
		});
		findViewById(R.id.select_groups_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setSelectedEmails(ArrayList<BasicEmail> emails) {
		// A copy, so the caller's list stays as it was passed.
		mSelectedEmails = new ArrayList<BasicEmail>(emails);
		mAdapter.setSelectedInfo(mSelectedEmails);
	}

	public void setDisplayableEmails(ArrayList<BasicEmail> emails) {
		mAdapter.setSelectableInfo(emails);
	}

	@Override
	public void addListener(EmailSelectionListener listener) {
		mListeners.add(listener);
	}

	@Override
	public void removeListener(EmailSelectionListener listener) {
		mListeners.remove(listener);
	}

	@Override
	public void notifyListeners() {
		for (EmailSelectionListener listener : mListeners) {
			// Every listener gets this same list, not a copy of its own.
			listener.onEmailSelectionUpdated(mSelectedEmails);
		}
	}
}
