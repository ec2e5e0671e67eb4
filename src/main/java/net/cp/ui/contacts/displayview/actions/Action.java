/*
 * Base class for the icon buttons shown beside contact entries. Subclasses supply the icon view
 * and the action to run, and getActionIcon joins them with a click listener.
 */
package net.cp.ui.contacts.displayview.actions;

import android.content.Context;
import android.view.View;

import com.soldaria.android.utils.Ln;

public abstract class Action {
	Context _context;

	public abstract View createView();

	public abstract boolean invokeContactAction();

	/**
	 * Builds a new view on every call, so each row gets its own icon. A false result from
	 * invokeContactAction is only logged.
	 */
	public View getActionIcon() {
		View rv = createView();
		rv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				boolean rv = invokeContactAction();
				if (rv == false)
					Ln.d("Failed to perform action!");
			}
		});
		return rv;
	}

}
