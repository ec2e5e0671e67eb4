/*
 * Handles the server's answer to a link-template change for one user@domain. On success it logs,
 * requests a contact refresh, marks the activity changed, and hands the same user and template to
 * UpdateRawContactTask. That task rewrites the raw contact's connect entry and then starts the
 * full contact save. On failure it shows a toast and hides the progress dialog, and no further
 * task runs.
 */
package net.cp.ui.contacts.editview;

import android.util.Pair;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.soldaria.android.R;
import com.soldaria.android.user.PrivacyTemplateData;
import com.soldaria.android.utils.Ln;
import com.soldaria.midp.contacts.ContactsManager;

import java.util.List;

import net.cp.applink.AppLinkTask;
import net.cp.applink.AppLinkTask$Verb;

class ContactEditActivity$ModifyLinkTemplateTask extends AppLinkTask
{
  final ContactEditActivity activity;
  final Pair userAtDomain;
  final PrivacyTemplateData.PrivacyTemplate selectedTemplate;

  ContactEditActivity$ModifyLinkTemplateTask(ContactEditActivity activity, Class taskClass, AppLinkTask$Verb verb, String target, List arguments, Pair userAtDomain, PrivacyTemplateData.PrivacyTemplate selectedTemplate)
  {
    super(taskClass, verb, target, arguments);
    this.activity = activity;
    this.userAtDomain = userAtDomain;
    this.selectedTemplate = selectedTemplate;
  }

  @Override
  public void handleSuccessResponse(Object response, AjaxStatus task)
  {
    Ln.i("Modified link for user %s@%s to %s OK", new Object[] { this.userAtDomain.first, this.userAtDomain.second, this.selectedTemplate });

    Ln.d("Modified link relationship... sending contact sync request");

    ContactsManager.getInstance().manualRefresh();
    this.activity.setChanged(true);

    // A fresh holder carries the pair and template to the background task, which reads only
    // holders[0].
    ContactEditActivity$ParamsHolder holder = new ContactEditActivity$ParamsHolder(this.activity);
    holder.userAtDomain = this.userAtDomain;
    holder.selectedTemplate = this.selectedTemplate;

    new ContactEditActivity$UpdateRawContactTask(this.activity).execute(new ContactEditActivity$ParamsHolder[] { holder });
  }

  @Override
  public void handleErrorResponse(Throwable e, AjaxStatus task)
  {
    Ln.w(e, "Error modifying link for user %s@%s to %s", new Object[] { this.userAtDomain.first, this.userAtDomain.second, this.selectedTemplate });

    Toast.makeText(this.activity, R.string.error_changing_link_template, Toast.LENGTH_LONG).show();
    // No follow-up task runs on this path, so the dialog is dismissed here.
    this.activity.showProgressDialog(false);
  }
}
