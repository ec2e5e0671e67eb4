package com.soldaria.android.ui.contacts;

import de.greenrobot.event.EventBus;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.soldaria.android.R;
import com.soldaria.android.configuration.Implementations;
import com.soldaria.android.ui.components.SABDialogBuilder;
import com.soldaria.android.utils.Event;
import com.soldaria.android.utils.Ln;

import net.cp.contacts.abstraction.AddressbookException;
import net.cp.contacts.abstraction.IAddressbook;
import net.cp.contacts.abstraction.IGroup;
import net.cp.contacts.abstraction.IGroupId;

/**
 * This class keeps the logic for deleting a group.
 * 
 */
public class GroupDeleteTask extends AsyncTask<IGroupId, Void, Boolean> {
	/**
	 * The context of the activity
	 */
	Context 			ctx;
	/**
	 * The group we will remove
	 */
	IGroup 		group;
	/**
	 * ID of the group we will remove
	 */
	IGroupId 	groupId;
	/**
	 * The text used on the Dialog
	 */
	String 			text;
	
	/** Current connector to get/update persons */
	IAddressbook    _addressbookV2;
	
	/**
	 * Initializes the AsyncTask
	 * @param callback The activity to be used as context
	 */
	public GroupDeleteTask( FragmentActivity  callback )
	{
		super();
		this.ctx = (Context) callback;	
	}
	

	/**
	 * Runs on the UI thread after doInBackground has set group and text, and shows the delete
	 * confirmation.
	 */
	@Override
	protected void onProgressUpdate(Void... arg0) {
		
		SABDialogBuilder builder = new SABDialogBuilder(ctx);
		builder.setTitle(group.getTitle());
		builder.setMessage(text);
		builder.setPositiveButton(android.R.string.yes,
				new DialogInterface.OnClickListener()
				{
					public void onClick(
							final DialogInterface dialog,
							final int which)
					{
						// The click handler runs on the UI thread, so the delete runs in its own
						// background task; GroupDeleted is posted only when the delete succeeds.
						new AsyncTask<Void, Void, Void>() {
							@Override
									protected Void doInBackground( Void... params) {
								
								boolean succeeded;
								try {
									_addressbookV2.delete(group.getId());
									succeeded = true;
								}
								catch (AddressbookException e) {
									Ln.e(e, "Error deleting group %s", e);
									succeeded = false;
								}
								
								Ln.i("Group %s deleted: %b", groupId, succeeded);
								if (succeeded) {
									EventBus.getDefault().post(new Event.GroupDeleted());
								}
								return null;
					}
						}.execute();
						// The dialog is dismissed at once, without waiting for the delete to
						// finish.
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		});
		builder.show();
	}
	
	/**
	 * Signals the start of the processing of a group to be deleted
	 */
	@Override
	protected Boolean doInBackground( IGroupId... args )
	{
		// Fetched here because readGroup below uses it.
		_addressbookV2 = Implementations.getAddressBookV2();
		
		// Only the first argument is used.
		this.groupId = args[0];
		if (groupId == null) {
			return Boolean.FALSE;
		}
		
		group = readGroup(groupId);
		if (group == null) {
			return Boolean.FALSE;
		}
		
		text = ctx.getString(R.string.group_delete_warning);
		
		publishProgress();
		// A null result means the dialog was shown and no toast follows; only FALSE, for a missing
		// id or group, brings up the error toast.
		return null;
	}
	
	public IGroup readGroup(IGroupId id) {
		return _addressbookV2.read(id);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Boolean.FALSE.equals lets the null result pass without a toast.
		if (Boolean.FALSE.equals(result)) {
			Toast.makeText(ctx, R.string.toast_old_data_error, Toast.LENGTH_SHORT).show();
		}
	}

}
