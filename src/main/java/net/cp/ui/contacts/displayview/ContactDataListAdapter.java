/*
 * Renders contact detail rows in a list. Each row layout holds both a separator section and a
 * content section, and getView shows one and hides the other depending on whether the item is a
 * SeparatorContactViewItem. Content rows get a value, an upper-cased title and a strip of action
 * icons that showActions builds from the item's Action list. Rows are recycled, so every branch
 * resets the visibility of both sections and refills the action strip before the row is shown
 * again.
 */
package net.cp.ui.contacts.displayview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaria.android.R;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Utils;

import java.util.ArrayList;

import net.cp.contacts.abstraction.datatype.ISeparator;
import net.cp.ui.contacts.displayview.actions.Action;
import net.cp.ui.contacts.displayview.contactviewitem.IContactViewItem;
import net.cp.ui.contacts.displayview.contactviewitem.SeparatorContactViewItem;

public class ContactDataListAdapter extends ArrayAdapter<IContactViewItem> {
	private final Activity activity;

	public ContactDataListAdapter(Activity activity) {
		super(activity, R.id.tv_entryValue);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled row is reused as it is and only a missing one is inflated, so the code below
		// must overwrite every field the previous item may have set.
		if (convertView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			convertView = inflater.inflate(R.layout.detail_list_row, null);
		}

		IContactViewItem item = this.getItem(position);

		View separatorView = (View) convertView
				.findViewById(R.id.ll_separatorItem);
		View contentView = (View) convertView
				.findViewById(R.id.ll_contentViewItem);

		if (item instanceof SeparatorContactViewItem) {

			ISeparator separator = (ISeparator) ((SeparatorContactViewItem) item)
					.getDataEntry();

			// Both visibilities are set on every call because a recycled row may have last shown
			// the other kind of item.
			separatorView.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.GONE);

			TextView tv = (TextView) convertView
					.findViewById(R.id.tv_separator);

			Ln.d("Contact Detail Separator %s", separator.getCategory());
			// The separator shows its empty message when isEmptyMessage is true, and otherwise the
			// category text upper-cased in the client locale.
			if (separator.isEmptyMessage())
				tv.setText(separator.getEmptyMessage());
			else
				tv.setText(separator.getCategory().toString()
						.toUpperCase(Utils.getClientLocale()));

		} else {

			contentView.setVisibility(View.VISIBLE);
			separatorView.setVisibility(View.GONE);

			TextView tv = (TextView) convertView
					.findViewById(R.id.tv_entryValue);
			tv.setText(item.getValue());

			tv = (TextView) convertView.findViewById(R.id.tv_entryTitle);
			// A null title is passed through as null, which clears any title left over from a
			// recycled row.
			tv.setText(item.getTitle() != null ? item.getTitle().toUpperCase(
					Utils.getClientLocale()) : null);

			LinearLayout ll = (LinearLayout) convertView
					.findViewById(R.id.ll_entryActions);
			showActions(ll, item);
		}

		return convertView;
	}

	private void showActions(LinearLayout ll, IContactViewItem item) {

		ArrayList<Action> actions = item.getActions();
		// Clearing first drops icons left from the item this row showed before, and a null action
		// list leaves the strip empty. Each icon is a new view from getActionIcon with its own
		// click listener.
		ll.removeAllViews();
		if (actions != null)
			for (Action action : actions) {
				View view = action.getActionIcon();
				ll.addView(view);
			}
	}

}
