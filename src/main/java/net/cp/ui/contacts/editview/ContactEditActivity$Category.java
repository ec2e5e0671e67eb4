/*
 * Lists the sections of the contact edit screen, each paired with an upper-case header label. The
 * labels come from string resources of ContactEditActivity's active context and are upper-cased in
 * the client locale.
 */
package net.cp.ui.contacts.editview;

import com.soldaria.android.R;
import com.soldaria.android.utils.Utils;

public enum ContactEditActivity$Category
{
  /**
   * The empty label gives this section no header text.
   */
  CATEGORY_NAME_AND_PHOTO(""), 
  /**
   * Constant arguments are evaluated once, when the enum is first initialised, so an active
   * context must exist by then; the labels then keep that locale's text.
   */
  CATEGORY_PHONE(ContactEditActivity.getActiveContext().getString(R.string.label_phone).toUpperCase(Utils.getClientLocale())), 
  CATEGORY_PTT(ContactEditActivity.getActiveContext().getString(R.string.category_ptt).toUpperCase(Utils.getClientLocale())), 
  CATEGORY_EMAIL(ContactEditActivity.getActiveContext().getString(R.string.label_email).toUpperCase(Utils.getClientLocale())), 
  CATEGORY_ADDRESS(ContactEditActivity.getActiveContext().getString(R.string.label_address).toUpperCase(Utils.getClientLocale())), 
  CATEGORY_EVENT(ContactEditActivity.getActiveContext().getString(R.string.label_event).toUpperCase(Utils.getClientLocale())), 
  CATEGORY_WEBSITE(ContactEditActivity.getActiveContext().getString(R.string.label_website).toUpperCase(Utils.getClientLocale())), 
  CATEGORY_ORGANIZATION(ContactEditActivity.getActiveContext().getString(R.string.label_organization).toUpperCase(Utils.getClientLocale())), 
  CATEGORY_NOTE(ContactEditActivity.getActiveContext().getString(R.string.label_note).toUpperCase(Utils.getClientLocale())), 
  CATEGORY_IM(ContactEditActivity.getActiveContext().getString(R.string.label_im).toUpperCase(Utils.getClientLocale()));

  private final String name;

  private ContactEditActivity$Category(String name) { this.name = name; }

  public String getName()
  {
    return this.name;
  }
}
