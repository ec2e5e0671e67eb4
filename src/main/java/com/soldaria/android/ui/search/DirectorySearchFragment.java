package com.soldaria.android.ui.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.soldaria.android.R;

/**
 * The directory tab of the contacts home: the field holding the term to look up in the directory of users, filled
 * with the term another screen sends (the extra intent-directory-search-term of the home's intent) or the contacts tab
 * could not find. The directory's search request is not in the sources, so no results are shown.
 */
public class DirectorySearchFragment extends Fragment {

	private EditText mSearchTerm;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.directory_search, container, false);
		mSearchTerm = (EditText) root.findViewById(R.id.directory_search_term);
		mSearchTerm.setText(getActivity().getIntent().getStringExtra("intent-directory-search-term"));
		return root;
	}

	/**
	 * Puts the term in the search field.
	 */
	public void setSearchTerm(String term) {
		mSearchTerm.setText(term);
	}
}
