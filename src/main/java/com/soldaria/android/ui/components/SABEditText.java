package com.soldaria.android.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Text entry field of the app's forms (sign-in, sign-up).
 */
public class SABEditText extends EditText {

	public SABEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
