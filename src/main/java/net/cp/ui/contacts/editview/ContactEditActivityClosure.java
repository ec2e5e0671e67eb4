package net.cp.ui.contacts.editview;

import android.view.View;

class ContactEditActivityClosure
  implements View.OnClickListener
{
  final ContactEditActivity activity;

  ContactEditActivityClosure(ContactEditActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    this.activity.addRawContact();
  }
}
