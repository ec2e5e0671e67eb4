/*
 * Opens an account selector limited to writable accounts, then opens NewContactEditActivity for
 * the chosen account and finishes itself. The selector is started through
 * LaunchAccountSelectorTask after onCreate, and its answer comes back in onActivityResult under
 * request code 1.
 */
package net.cp.ui.contacts.editview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.soldaria.android.R;
import com.soldaria.midp.util.Util;

import net.cp.ui.accounts.selector.AccountSelector;
import net.cp.ui.contacts.editview.specialcases.NewContactEditActivity;

public class LaunchNewContactEditActivity extends Activity
{
  public static final int REQUEST_CODE_ACCOUNT_SELECTOR = 1;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    Util.setAdminConfig(this, getResources());

    // The task's doInBackground ignores the three null parameters.
    new LaunchNewContactEditActivity$LaunchAccountSelectorTask(this)
    .execute(new Void[] { null, null, null });
  }

  public void launchAccountSelector() {
    Intent intent = new Intent(this, AccountSelector.class);

    intent.putExtra("intent_extra_boolean_only_writable", true);

    intent.putExtra("intent_extra_boolean_show_default_phone", true);

    intent.putExtra("intent_extra_string_authority", "com.android.contacts");

    intent.putExtra("intent_extra_string_header", getString(R.string.account_selector_new_contact_header));

    startActivityForResult(intent, 1);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // A result code of 0 finishes this activity without opening the editor; any other code with
    // request code 1 opens it, and other request codes do nothing.
    if (resultCode == 0)
      finish();
    else
      switch (requestCode) {
      case 1:
        // The selector must return an intent that carries the account name and type on this path.
        launchNewContactEditActivity(data.getStringExtra("intent_return_string_account_name"), data.getStringExtra("intent_return_string_account_type"));
      }
  }

  public void launchNewContactEditActivity(String accountName, String accountType)
  {
    Intent intent = new Intent(this, NewContactEditActivity.class);
    intent.setFlags(67108864);
    intent.putExtra("intent_extra_account_name", accountName);
    intent.putExtra("intent_extra_account_type", accountType);
    startActivity(intent);
    // Finishing removes this launcher, so going back from the editor skips it.
    finish();
  }
}
