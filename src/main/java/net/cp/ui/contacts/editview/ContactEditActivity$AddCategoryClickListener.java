/*
 * Forwards a click on the add-category view to the owning activity's onAddCategoryPressed and
 * ignores the clicked view.
 */
package net.cp.ui.contacts.editview;

import android.view.View;

class ContactEditActivity$AddCategoryClickListener
  implements View.OnClickListener
{
  final ContactEditActivity activity;

  ContactEditActivity$AddCategoryClickListener(ContactEditActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    this.activity.onAddCategoryPressed();
  }
}
