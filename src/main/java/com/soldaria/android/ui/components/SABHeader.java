package com.soldaria.android.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.soldaria.android.utils.Strings;
import com.soldaria.android.utils.Utils;

/**
 * View for a title header that will automatically uppercase the incoming text.
 */
public class SABHeader extends TextView {

	private boolean allCaps = true;
	/**
	 * Only the two-argument constructor stores attrs. With the three-argument one, allCaps stays
	 * true whatever the XML says.
	 */
	private AttributeSet attrs = null;
	
	public SABHeader(Context context) {
		super(context);
		init();
	}

	public SABHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.attrs = attrs;
		init();
	}

	public SABHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * We initialise the control based on the custom attributes (using the value
	 * of the custom attribute), if it exists, or set the default style to be
	 * all caps.
	 */
	private void init() {

		if (this.attrs != null){
			// Get value if "allCaps" attribute if it exists
			final String value = this.attrs.getAttributeValue("http://schemas.android.com/apk/res/net.cp.connect.nii", "allCaps");
			if (!Strings.isEmpty(value)) {
				allCaps = Boolean.parseBoolean(value);
			}
		}	
		// do uppercase if applicable
		if (allCaps) {
			// The TextView constructor calls setText before field initialisers run, while allCaps
			// is still false. The text is upper-cased again here for that reason.
			setText(getText().toString().toUpperCase(Utils.getClientLocale()));
		}
	}
	
	/**
	 * We need to override setText so any modifications in the code itself that
	 * set the text of the view are in all caps.
	 */
	@Override
	public void setText(CharSequence text, BufferType type) {
		// Case is converted in the client locale, not the device default.
		super.setText(allCaps ? text.toString().toUpperCase(Utils.getClientLocale()) : text, type);
 	}
}
