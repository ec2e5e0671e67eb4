/*
 * Bundles the user/domain pair and chosen privacy template passed from ModifyLinkTemplateTask to
 * UpdateRawContactTask, which joins the pair as first@second.
 */
package net.cp.ui.contacts.editview;

import android.util.Pair;

import com.soldaria.android.user.PrivacyTemplateData;

class ContactEditActivity$ParamsHolder
{
  Pair<String, String> userAtDomain;
  PrivacyTemplateData.PrivacyTemplate selectedTemplate;
  final ContactEditActivity activity;

  ContactEditActivity$ParamsHolder(ContactEditActivity activity)
  {
    this.activity = activity;
  }
}
