/*
 * Does no background work and calls launchAccountSelector from onPostExecute, so the selector
 * opens in a later UI-thread step, after onCreate has returned.
 */
package net.cp.ui.contacts.editview;

import android.os.AsyncTask;

class LaunchNewContactEditActivity$LaunchAccountSelectorTask
  extends AsyncTask<Void, Void, Void>
{
  final LaunchNewContactEditActivity activity;

  LaunchNewContactEditActivity$LaunchAccountSelectorTask(LaunchNewContactEditActivity activity)
  {
    this.activity = activity;
  }

  // No background work; only defers launching the account selector
  @Override
  protected Void doInBackground(Void[] params)
  {
    return null;
  }

  @Override
  protected void onPostExecute(Void result)
  {
    this.activity.launchAccountSelector();
  }
}
