package net.cp.ui.contacts.editview;

import android.content.DialogInterface;
import android.widget.EditText;

final class TypeDialogLauncherClosure3
  implements DialogInterface.OnClickListener
{
  final EditText input;
  final ITypeListener typeListener;
  final int type;

  TypeDialogLauncherClosure3(EditText input, ITypeListener typeListener, int type)
  {
    this.input = input;
    this.typeListener = typeListener;
    this.type = type;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    String value = this.input.getText().toString();
    this.typeListener.onTypeSelected(this.type, value);
  }
}
