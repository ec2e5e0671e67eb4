package net.cp.ui.contacts.editview;

import android.content.DialogInterface;

/**
 * Cancel button of the custom label dialog; no type or label is reported.
 */
final class TypeDialogLauncher$CustomLabelCancelListener
  implements DialogInterface.OnClickListener
{
  // Nothing to do; the dialog is simply dismissed
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
  }
}
