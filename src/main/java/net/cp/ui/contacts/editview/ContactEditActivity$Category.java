package net.cp.ui.contacts.editview;

import com.soldaria.android.utils.Utils;

public enum ContactEditActivity$Category
{
  CATEGORY_NAME_AND_PHOTO(""), 
  CATEGORY_PHONE(ContactEditActivity.getActiveContext().getString(2131231123).toUpperCase(Utils.getClientLocale())), 
  CATEGORY_PTT(ContactEditActivity.getActiveContext().getString(2131231145).toUpperCase(Utils.getClientLocale())), 
  CATEGORY_EMAIL(ContactEditActivity.getActiveContext().getString(2131230947).toUpperCase(Utils.getClientLocale())), 
  CATEGORY_ADDRESS(ContactEditActivity.getActiveContext().getString(2131231076).toUpperCase(Utils.getClientLocale())), 
  CATEGORY_EVENT(ContactEditActivity.getActiveContext().getString(2131231125).toUpperCase(Utils.getClientLocale())), 
  CATEGORY_WEBSITE(ContactEditActivity.getActiveContext().getString(2131231122).toUpperCase(Utils.getClientLocale())), 
  CATEGORY_ORGANIZATION(ContactEditActivity.getActiveContext().getString(2131231126).toUpperCase(Utils.getClientLocale())), 
  CATEGORY_NOTE(ContactEditActivity.getActiveContext().getString(2131230980).toUpperCase(Utils.getClientLocale())), 
  CATEGORY_IM(ContactEditActivity.getActiveContext().getString(2131231127).toUpperCase(Utils.getClientLocale()));

  private final String name;

  private ContactEditActivity$Category(String name) { this.name = name; }

  public String getName()
  {
    return this.name;
  }
}
