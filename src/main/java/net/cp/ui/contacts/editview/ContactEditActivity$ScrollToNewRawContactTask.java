/*
 * Waits briefly off the UI thread, then on the UI thread scrolls the activity's raw-contact slider
 * so the item at _lastRawContactIndex is visible.
 */
package net.cp.ui.contacts.editview;

import android.os.AsyncTask;

import com.soldaria.android.utils.Ln;

class ContactEditActivity$ScrollToNewRawContactTask extends AsyncTask<Void, Void, Void>
{
  final ContactEditActivity activity;

  ContactEditActivity$ScrollToNewRawContactTask(ContactEditActivity activity)
  {
    this.activity = activity;
  }

  @Override
  protected Void doInBackground(Void[] params)
  {
    // Brief delay before scrolling the slider to the last raw contact
    try
    {
      Thread.sleep(10L);
    }
    catch (InterruptedException e)
    {
      // An interrupted sleep only shortens the wait; the scroll still happens in onPostExecute.
      Ln.d("Sleep interrupted... go on: %s", e);
    }
    return null;
  }

  @Override
  protected void onPostExecute(Void result)
  {
    this.activity._rawContactSlider.ensureVisibleItemAtPosition(this.activity._lastRawContactIndex);
  }
}
