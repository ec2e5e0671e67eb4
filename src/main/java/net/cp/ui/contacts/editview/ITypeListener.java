/*
 * Receives results from the type-picking dialogs; TypeDialogLauncher reports single picks through
 * onTypeSelected.
 */
package net.cp.ui.contacts.editview;

public abstract interface ITypeListener
{
  public abstract void onTypeSelected(int type, String label);

  public abstract void onTypesSelected(int[] types);

  public abstract void onCancel();
}
