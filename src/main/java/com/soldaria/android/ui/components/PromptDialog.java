/*
 * Builds a non-cancelable text-entry alert with a message above one EditText and OK and Cancel
 * buttons, and leaves subclasses to decide what OK does with the typed text. The constructor lays
 * out the views and registers this instance as the listener of both buttons through
 * SABDialogBuilder, whose overrides put the buttons in opposite slots below API 12. onClick swaps
 * the reported button back on those versions, so OK still reaches onOkClicked.
 */
package com.soldaria.android.ui.components;

import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.cp.connect.nii.R;

public abstract class PromptDialog extends SABDialogBuilder implements DialogInterface.OnClickListener
{
    private final EditText input;
    private final TextView messageView;

    /**
     * Receives the typed text as a String; the dialog's dismiss is called only when this returns
     * true.
     */
    abstract public boolean onOkClicked(String text);

    /**
     * Called for Cancel and for any button id other than positive; an override that still wants
     * the dialog closed must dismiss it itself.
     */
    public void onCancelClicked(DialogInterface dialog) { //Optional
        dialog.dismiss();
    }

    public PromptDialog(Context context, int messageId) {
    	super(context);
        
    	input = new EditText(context);
    	// The message and the input share one text color: white below API 14, black from API 14
    	// on.
    	int color = android.R.color.white;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            color = android.R.color.black;
        }
        input.setTextColor(context.getResources().getColor(color));
        messageView = new TextView(context);
        messageView.setText(messageId);
        messageView.setTextColor(context.getResources().getColor(color)); 
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(messageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(input, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        setView(layout);
        setPositiveButton(R.string.dialog_ok, this);
        setNegativeButton(R.string.dialog_cancel, this);
    }
    
    
    public void setInputType(int inputType)
    {
        input.setInputType(inputType);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // In pre API 12 setNegativeButton calls setPositiveButton
        // and vice-versa. So, for pre-12 we reverse the response.
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
            // Both buttons share this one listener, so only the which value tells them apart, and
            // it must mirror the slot swap made when the buttons were registered.
            if(which == DialogInterface.BUTTON_POSITIVE) {
                which = DialogInterface.BUTTON_NEGATIVE;
            }
            else if(which == DialogInterface.BUTTON_NEGATIVE) {
                which = DialogInterface.BUTTON_POSITIVE;
            }
        }
        
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (onOkClicked(input.getText().toString())) {
                dialog.dismiss();
            }
        }
        else {
            onCancelClicked(dialog);
        }
    }
};
