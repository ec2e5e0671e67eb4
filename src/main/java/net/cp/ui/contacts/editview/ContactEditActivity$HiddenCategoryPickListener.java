/*
 * Handles a pick from the hidden-category dialog by moving the chosen category from the activity's
 * hidden set to its shown set and setting up its section on the current raw contact.
 */
package net.cp.ui.contacts.editview;

import android.content.DialogInterface;

class ContactEditActivity$HiddenCategoryPickListener
  implements DialogInterface.OnClickListener
{
  final ContactEditActivity activity;

  ContactEditActivity$HiddenCategoryPickListener(ContactEditActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // which indexes hiddenCategories in iteration order, so the dialog must list items in that
    // order; the lookup comes before the removal that would shift positions.
    ContactEditActivity$Category category = (ContactEditActivity$Category)this.activity.hiddenCategories.toArray(new ContactEditActivity$Category[0])[which];
    this.activity.hiddenCategories.remove(category);
    this.activity.shownCategories.add(category);

    // A read-only raw contact gets its section set up without creating a new entry.
    boolean createNew = !this.activity._rawContact.isReadOnly();

    this.activity.setupCategory(category, this.activity._rawContact, createNew, true);
  }
}
