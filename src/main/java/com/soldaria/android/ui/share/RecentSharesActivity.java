package com.soldaria.android.ui.share;

import de.greenrobot.event.EventBus;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.soldaria.android.R;
import com.soldaria.android.main.StatusBarNotificationManager;
import com.soldaria.android.utils.Event;
import com.soldaria.android.utils.Strings;
import com.soldaria.midp.ImagingServiceEngine;
import com.soldaria.midp.MediaItem;
import com.soldaria.midp.ShoZuService;
import com.soldaria.midp.TPostCommand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the user's recent shares (status updates and photos posted to the user's destinations), as the imaging engine
 * keeps them, each with its state: sending, sent or failed. The share given by the extra "media-item-obj-id" (the
 * upload failure notification's) is shown checked. The list follows the engine's changes, and a photo that failed to
 * be shared is told by a notification.
 */
public class RecentSharesActivity extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.recent_shares_title);
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		refresh();
		// Registered from onCreate to onDestroy, so the list also refreshes while the activity is
		// paused.
		EventBus.getDefault().register(this, Event.CRE.class);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/** The engine's objects changed: the shares' states may have. */
	public void onEventMainThread(Event.CRE event) {
		refresh();
	}

	private void refresh() {
		ImagingServiceEngine engine = ShoZuService.getService().replicationEngine().imagingServiceEngine();
		List<MediaItem> shares = engine.getReplicatedMediaItems();
		// Sorts in MediaItem's natural order. Rows and check positions below both follow this
		// order.
		Collections.sort(shares);
		List<String> rows = new ArrayList<String>();
		// Without the extra this is 0, and only a share whose refId is 0 would be checked.
		long shown = getIntent().getLongExtra("media-item-obj-id", 0);
		for (MediaItem share : shares) {
			String name = Strings.isEmpty(share.getCaption()) ? share.getDisplayName() : share.getCaption();
			// Each state string is a format taking the caption, or the display name when the
			// caption is empty.
			rows.add(getString(state(share), name));
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_activated_1, rows));
		// Single choice mode keeps one check, so if several shares match, the last one stays
		// checked and selected.
		for (int i = 0; i < shares.size(); i++) {
			if (shares.get(i).getRefId() == shown) {
				getListView().setItemChecked(i, true);
				setSelection(i);
			}
		}
		// Errors are matched by display name. Every share of that name still in the failed state
		// gets its own notification.
		for (String failed : engine.dequeueErrors()) {
			for (MediaItem share : shares) {
				if (failed.equals(share.getDisplayName()) && state(share) == R.string.recent_shares_failed) {
					StatusBarNotificationManager.showUploadFailure(share, this);
				}
			}
		}
	}

	/** Failed if its upload or a post of it failed; sent once uploaded and posted everywhere; else sending. */
	private static int state(MediaItem share) {
		// A share with no post commands is sent as soon as its upload is done.
		boolean sent = share.getTransferState() == MediaItem.UPLOADED;
		for (TPostCommand post : share.getPostCommandList()) {
			if (post.mState == MediaItem.FAILED) {
				return R.string.recent_shares_failed;
			}
			// One post that has not finished uploading keeps the whole share in the sending state.
			sent &= post.mState == MediaItem.UPLOADED;
		}
		// isFailed overrides an otherwise sent share.
		return share.isFailed() ? R.string.recent_shares_failed : sent ? R.string.recent_shares_sent
				: R.string.recent_shares_sending;
	}
}
