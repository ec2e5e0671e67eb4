/*
 * When OK is pressed, sends the text typed into the custom-label dialog to the type listener,
 * together with the dialog's type.
 */
package net.cp.ui.contacts.editview;

import android.content.DialogInterface;
import android.widget.EditText;

final class TypeDialogLauncher$CustomLabelOkListener
  implements DialogInterface.OnClickListener
{
  final EditText input;
  final ITypeListener typeListener;
  final int type;

  TypeDialogLauncher$CustomLabelOkListener(EditText input, ITypeListener typeListener, int type)
  {
    this.input = input;
    this.typeListener = typeListener;
    this.type = type;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // The text is read at click time, so an empty field gives an empty-string label.
    String value = this.input.getText().toString();
    this.typeListener.onTypeSelected(this.type, value);
  }
}
