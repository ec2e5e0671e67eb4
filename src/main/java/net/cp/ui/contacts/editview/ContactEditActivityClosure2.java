package net.cp.ui.contacts.editview;

import android.view.View;

class ContactEditActivityClosure2
  implements View.OnClickListener
{
  final ContactEditActivity activity;

  ContactEditActivityClosure2(ContactEditActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    this.activity.onAddCategoryPressed();
  }
}
