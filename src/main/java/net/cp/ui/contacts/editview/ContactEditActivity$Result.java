package net.cp.ui.contacts.editview;

/**
 * Outcome of the background save tasks, checked in their onPostExecute to choose between an error
 * toast and going on.
 */
enum ContactEditActivity$Result
{
  SUCCESS, FAILURE;
}
