/*
 * Base row for the mark-defaults selection lists. The constructor inflates the shared selection
 * item layout into this vertical LinearLayout and looks up the photo, value, account-name and
 * radio button views, which subclasses then fill in updateView.
 */
package net.cp.ui.contacts.markdefaults.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import com.soldaria.android.R;

public abstract class SelectionItemView extends LinearLayout {
	
	Context _context;
	
	ImageView iv_photo;
	TextView tv_value;
	TextView tv_accountName;
	RadioButton rb_radioButton;	

	public SelectionItemView(Context context) {
		super(context);
		_context = context;
		
		setOrientation(VERTICAL);
        View.inflate(context, R.layout.mark_defaults_selection_item, this);		
		
		iv_photo = (ImageView)findViewById(R.id.ImageView_iv_photoMarkDefaultsSelectionLine);
        tv_value = (TextView)findViewById(R.id.TextView_tv_valueMarkDefaultsSelectionLine);
        tv_accountName = (TextView)findViewById(R.id.TextView_tv_accountNameMarkDefaultsSelectionLine);
        rb_radioButton = (RadioButton)findViewById(R.id.RadioButton_rb_mailMarkDefaultsSelectionLine);        
        
	}
	
	public RadioButton getRadioButton() {
		return rb_radioButton;
	}
	
	    
    /**
     * Subclasses fill or hide the child views looked up in the constructor; the constructor does
     * not call this, so callers must invoke it after building the row.
     */
    public abstract void updateView();
}
