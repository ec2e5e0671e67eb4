/*
 * Forwards a click on the add-raw-contact view to the owning activity's addRawContact and ignores
 * the clicked view.
 */
package net.cp.ui.contacts.editview;

import android.view.View;

class ContactEditActivity$AddRawContactClickListener
  implements View.OnClickListener
{
  final ContactEditActivity activity;

  ContactEditActivity$AddRawContactClickListener(ContactEditActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    this.activity.addRawContact();
  }
}
