/*
 * Shows picker dialogs for contact field types: two list dialogs whose item n is the label of
 * types[n], and a text-entry dialog for a custom label. Each dialog reports to an ITypeListener
 * through listener classes that map the tapped position back into the same types list.
 */
package net.cp.ui.contacts.editview;

import android.content.Context;
import android.util.SparseArray;
import android.widget.EditText;

import com.soldaria.android.R;
import com.soldaria.android.ui.components.SABDialogBuilder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class TypeDialogLauncher
{
  public static void launchTypeDialog(Context context, List<Integer> types, SparseArray<String> labelMap, String dialogTitle, ITypeListener typeListener)
  {
    // Labels are filled in types order. Example: types [2, 1] with labels {1: "Home", 2: "Work"}
    // shows "Work", "Home", and tapping the first item reports type 2.
    CharSequence[] writableLabels = new CharSequence[types.size()];

    int index = 0;
    for (Iterator typeIter = types.iterator(); typeIter.hasNext(); ) {
      int t = ((Integer)typeIter.next()).intValue();
      // A type missing from labelMap leaves a null label at its position.
      writableLabels[(index++)] = ((CharSequence)labelMap.get(t));
    }

    SABDialogBuilder alertDialog = new SABDialogBuilder(context);
    alertDialog.setTitle(dialogTitle);
    alertDialog.setCancelable(true);
    alertDialog.setItems(writableLabels, new TypeDialogLauncher$TypeSelectedListener(typeListener, types));
    alertDialog.create().show();
  }

  public static void launchProtocolDialog(Context context, List<Integer> types, HashMap<String, String> labelMap, String dialogTitle, ITypeListener typeListener)
  {
    CharSequence[] writableLabels = new CharSequence[types.size()];
    int index = 0;
    for (Iterator typeIter = types.iterator(); typeIter.hasNext(); ) {
      int t = ((Integer)typeIter.next()).intValue();
      // Protocol labels are keyed by the type's decimal string, so type 3 is looked up as "3".
      writableLabels[(index++)] = ((CharSequence)labelMap.get(Integer.toString(t)));
    }

    SABDialogBuilder alertDialog = new SABDialogBuilder(context);
    alertDialog.setTitle(dialogTitle);
    alertDialog.setCancelable(true);
    alertDialog.setItems(writableLabels, new TypeDialogLauncher$ProtocolSelectedListener(typeListener, types));
    alertDialog.create().show();
  }

  public static void launchCustomLabelDialog(Context context, int type, String title, String positiveText, ITypeListener typeListener)
  {
    SABDialogBuilder alert = new SABDialogBuilder(context);
    alert.setTitle(title);
    // positiveText is shown as the message; the buttons use the OK and cancel string resources.
    alert.setMessage(positiveText);
    alert.setCancelable(true);

    EditText input = new EditText(context);
    alert.setView(input);
    alert.setPositiveButton(R.string.dialog_ok, new TypeDialogLauncher$CustomLabelOkListener(input, typeListener, type));
    alert.setNegativeButton(R.string.dialog_cancel, new TypeDialogLauncher$CustomLabelCancelListener());
    alert.show();
  }
}
