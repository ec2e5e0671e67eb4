package com.soldaria.android.ui.components;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Builder whose dialogs can't be closed with Back or an outside touch. Before API 12 the positive
 * and negative setters are swapped.
 */
public class SABDialogBuilder extends AlertDialog.Builder
{
	public SABDialogBuilder(Context context)
	{
	   	super(context);
	   	// With cancel off, the buttons are the only way to close the dialog.
	   	setCancelable(false);
	}

	/**
	 * Before API 12 this button's listener is called with BUTTON_NEGATIVE, so listeners have to
	 * map the id back as PromptDialog does.
	 */
	@Override
	public AlertDialog.Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
		// In pre API 12 setNegativeButton calls setPositiveButton
		// and vice-versa. So, for pre-12 we swap the buttons
		// to reverse the behaviour.
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
			// The builder from super is returned, so call chaining still works.
			return super.setNegativeButton(text,listener);
		}
		else {
			return super.setPositiveButton(text,listener);
		}
	}

	@Override
	public AlertDialog.Builder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
		// In pre API 12 setNegativeButton calls setPositiveButton
		// and vice-versa. So, for pre-12 we swap the buttons
		// to reverse the behaviour.
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
			return super.setNegativeButton(resId,listener);
		}
		else {
			return super.setPositiveButton(resId,listener);
		}

	}

	@Override
	public AlertDialog.Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
		// In pre API 12 setPositiveButton calls setNegativeButton
		// and vice-versa. So, for pre-12 we swap the buttons
		// to reverse the behaviour.
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
			return super.setPositiveButton(text,listener);
		}
		else {
			return super.setNegativeButton(text,listener);
		}
	}

	@Override
	public AlertDialog.Builder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
		// In pre API 12 setPositiveButton calls setNegativeButton
		// and vice-versa. So, for pre-12 we swap the buttons
		// to reverse the behaviour.
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
			return super.setPositiveButton(resId, listener);
		}
		else {
			return super.setNegativeButton(resId, listener);
		}

	}
}
