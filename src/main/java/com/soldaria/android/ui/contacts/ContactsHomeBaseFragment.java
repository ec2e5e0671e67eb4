package com.soldaria.android.ui.contacts;

import de.greenrobot.event.EventBus;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soldaria.android.R;
import com.soldaria.android.utils.Event;
import com.soldaria.midp.contacts.ContactsManager;

/**
 * Base of the contacts home tabs: a list the user pulls down to sync the contacts with the server, a header the tab
 * fills, and a hint shown instead of an empty list, with a button that searches the directory.
 */
public class ContactsHomeBaseFragment extends Fragment {

	protected PullToRefreshListView mRefreshListView;
	protected ListView mListView;
	protected FrameLayout mListHeaderView;
	private View mHintView;
	private TextView mHintText;
	protected View mSearchButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.contacts_list_fragment, container, false);
		mRefreshListView = (PullToRefreshListView) root.findViewById(R.id.contacts_list);
		mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				ContactsManager.getInstance().manualRefresh();
			}
		});
		mListView = mRefreshListView.getRefreshableView();
		registerForContextMenu(mListView);
		mListHeaderView = (FrameLayout) root.findViewById(R.id.list_header);
		mHintView = root.findViewById(R.id.contacts_hint);
		mHintText = (TextView) root.findViewById(R.id.contacts_hint_text);
		mSearchButton = root.findViewById(R.id.contacts_hint_search);
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		EventBus.getDefault().register(this);
	}

	@Override
	public void onPause() {
		EventBus.getDefault().unregister(this);
		super.onPause();
	}

	public void onEventMainThread(Event.ContactsSyncEnd event) {
		mRefreshListView.onRefreshComplete();
	}

	void showHintView(boolean show) {
		mHintView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	void setHintText(String text) {
		mHintText.setText(text);
	}

	void setSearchButtonVisible(int visibility) {
		mSearchButton.setVisibility(visibility);
	}

	int scalePXtoDip(int px) {
		return (int) (px * getResources().getDisplayMetrics().density + 0.5f);
	}
}
