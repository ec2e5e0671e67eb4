/*
 * Maps a tapped item in the type dialog back to its type and reports it with a null label.
 */
package net.cp.ui.contacts.editview;

import android.content.DialogInterface;

import java.util.List;

final class TypeDialogLauncher$TypeSelectedListener implements DialogInterface.OnClickListener {
  final ITypeListener typeListener;
  final List types;

  TypeDialogLauncher$TypeSelectedListener(ITypeListener typeListener, List types) {
    this.typeListener = typeListener;
    this.types = types;
  }

  @Override
  public void onClick(DialogInterface dialog, int item) {
    // item indexes types, the list whose order built the labels, so position n reports the nth
    // type.
    this.typeListener.onTypeSelected(((Integer)this.types.get(item)).intValue(), null);
  }
}
