package net.cp.contacts.abstraction.datatype;

import com.soldaria.android.ui.contacts.ContactDetailActivity.Category;

public interface ISeparator extends IDataEntry
{
	public Category getCategory();
	public String getEmptyMessage();
	public boolean isEmptyMessage();
}
