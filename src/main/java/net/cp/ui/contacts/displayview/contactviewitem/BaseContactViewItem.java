/*
 * Holds the title, value and action list that one contact field shows in a row, and copies them
 * into a ContactViewItemViewHolder. The constructor stores the context and entry, creates an empty
 * action list, then calls the overridable fillFromDataEntry. Subclasses therefore fill these
 * fields from inside the base constructor, before their own field initialisers or constructor
 * bodies run. Equality and hashing depend on title and value alone.
 */
package net.cp.ui.contacts.displayview.contactviewitem;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import net.cp.contacts.abstraction.datatype.IDataEntry;
import net.cp.contacts.abstraction.datatype.IDataEntryId;
import net.cp.ui.contacts.displayview.actions.Action;

public class BaseContactViewItem implements IContactViewItem {
	/**
	 * _context is package-private and the others are protected. All of them are set before
	 * fillFromDataEntry runs, so overrides can use them.
	 */
	Context _context;
    protected IDataEntry _dataEntry;
	protected ArrayList<Action> _actions;
	
	protected String _title;
	protected String _value;

	public BaseContactViewItem(Context context, IDataEntry dataEntry) {
		_context = context;
		_dataEntry = dataEntry;
		// The list must exist before fillFromDataEntry runs, because subclasses add their actions
		// to it there.
		_actions = new ArrayList<Action>();
		
		fillFromDataEntry();
	}

	/**
	 * This default filling is what SeparatorContactViewItem uses: the title is the id's string
	 * form when the entry has an id, and the value is the entry version. It dereferences
	 * _dataEntry, so a subclass that passes null must override it.
	 */
	protected void fillFromDataEntry() {
		if (_dataEntry.getId() != null)
			_title = _dataEntry.getId().asString();
		_value = _dataEntry.getVersion();
	}
	
	public IDataEntry getDataEntry() {
		return _dataEntry;
	}
	
	public void setDataEntry(IDataEntry dataEntry) {
		_dataEntry = dataEntry;
	}
	
	public ArrayList<Action> getActions() {
		return _actions;
	}
	
	public void setActions(ArrayList<Action> actions) {
		_actions = actions;
	}
	
	public String getTitle() {
		return _title;
	}
	
	public void setTitle(String title) {
		_title = title;
	}

	public String getValue() {
		return _value;
	}

	public void setValue(String value) {
		_value = value;
	}

	/**
	 * Hides the timestamp and profile URL, rebuilds the action strip from _actions, shows title
	 * and value, and returns the same holder it was given.
	 */
	public ContactViewItemViewHolder setupViewHolder(ContactViewItemViewHolder cvivh) {
		cvivh.ll_timeStampContainer.setVisibility(View.GONE);
		cvivh.tv_socialProfileUrl.setVisibility(View.GONE);
		
        cvivh.ll_actions.setVisibility(View.VISIBLE);
        // Clearing LinearLayout removes all child Views
        cvivh.ll_actions.removeAllViews();
        // Icons appear in the order the actions were added during filling.
        for (int i=0 ; i<this._actions.size() ; i++) {
        	cvivh.ll_actions.addView(this._actions.get(i).getActionIcon());
        }

        cvivh.tv_title.setVisibility(View.VISIBLE);
        cvivh.tv_title.setText(_title);

        cvivh.tv_data.setVisibility(View.VISIBLE);
        cvivh.tv_data.setText(_value);
        
        return cvivh;
    }

	@Override
	public IDataEntryId getItemId() {
		return _dataEntry.getId();
	}

	@Override
	public boolean equals(Object o) {
		boolean ret = false;
		
		if (o instanceof BaseContactViewItem) {
			BaseContactViewItem sco = (BaseContactViewItem)o;
			
			String oTitle = sco.getTitle();
			String oValue = sco.getValue();
        	// Each pair matches when both sides are null or when equals holds. Entry, context and
        	// actions are ignored, so items for different entries with the same text compare
        	// equal.
        	ret = (!(oTitle == null ? (getTitle() != null) : !oTitle.equals(getTitle()))) &&
        		  (!(oValue == null ? (getValue() != null) : !oValue.equals(getValue())));
		}
		
		return ret;
	}
    
	@Override
	public int hashCode() {
		// ORs the two string hashes when both are non-null, and otherwise falls back to Object's
		// identity hash.
		if ((getTitle() != null) && (getValue() != null))
			return (getTitle().hashCode() | getValue().hashCode());
		else
			return super.hashCode();
	}
}
