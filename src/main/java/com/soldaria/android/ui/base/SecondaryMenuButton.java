/*
 * Clickable LinearLayout that mirrors a menu item's visibility, icon, title and enabled state. The
 * icon ImageView and title TextView are created lazily on first use. The icon is always inserted
 * at index 0, so it precedes the title whichever is created first.
 */
package com.soldaria.android.ui.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.soldaria.android.R;

public class SecondaryMenuButton extends LinearLayout {

	private ImageView mIconView;
	private TextView mTextView;
    Context mContext;

	public SecondaryMenuButton(Context context) {
	    
		// Delegates to the two-argument constructor, which already sets the context and
		// clickability.
		this(context, null);
		
		mContext = context;
		this.setClickable(true);
	}
	
	public SecondaryMenuButton(Context context, AttributeSet attrs) {
	    
		super(context, attrs);
		
		mContext = context;
		this.setClickable(true);
	}

	public void init(MenuItem item) {
	    
	    // Hidden items use GONE, so they take no space in the layout.
	    setVisibility(item.isVisible() ? View.VISIBLE : View.GONE);
		
		setIcon(item.getIcon());
		setTitle(item.getTitle());
		setEnabled(item.isEnabled());
	}
	
	public void setDrawable(int drawableresource) {
		
		setIcon(mContext.getResources().getDrawable(drawableresource));
	}
	
	public void setIcon(Drawable icon) {
	    
		// A null icon leaves any icon already shown unchanged; it is not cleared.
		if (icon != null) {
		    
			if (mIconView == null) {
			    
				this.insertIconView();
			}

			mIconView.setImageDrawable(icon);
			
			if (mIconView.getVisibility() != View.VISIBLE) {
			    
				mIconView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public void setTitle(CharSequence title) {
	    
		if (mTextView == null) {
		    
			this.insertTextView();
		}
		
		// A null title hides the text view but keeps its previous text.
		if (title == null) {
		    
			if (mTextView.getVisibility() != View.GONE) {
			    
				mTextView.setVisibility(View.GONE);
			}
		}
		else {
		    
			mTextView.setText(title);
			
			if (mTextView.getVisibility() != View.VISIBLE) {
			    
				mTextView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void insertIconView() {
	    
		mIconView = new ImageView(mContext);
		// With duplicated parent state, the child draws pressed, focused and enabled states
		// together with the button.
		mIconView.setDuplicateParentStateEnabled(true);

		// Three pixels on the icon's right plus three on the text's left put 6 pixels between icon
		// and title.
		mIconView.setPadding(0, 0, 3, 0);
		mIconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mIconView.setLayoutParams(lp);
		addView(mIconView, 0);
	}
	
	private void insertTextView() {
	    
		mTextView = new TextView(mContext);
		mTextView.setTextAppearance(mContext, R.style.SecondaryMenuButtonText);
		mTextView.setDuplicateParentStateEnabled(true);
		mTextView.setPadding(3, 0, 0, 0);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mTextView.setLayoutParams(lp);		
		addView(mTextView);
	}


}
