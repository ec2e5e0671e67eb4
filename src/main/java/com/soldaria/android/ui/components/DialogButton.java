package com.soldaria.android.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Layout wrapping a Button that forwards clicks on itself or the button to an {@link OnButtonClickListener}.
 */
public class DialogButton extends LinearLayout implements View.OnClickListener {

    public DialogButton(Context context) {
        this(context, null);
    }

    public DialogButton(Context context, AttributeSet attr) {
        super(context, attr);
    }

    private Button mButton;

    @Override
    public void onFinishInflate() {
        // The first child in the layout must be the Button. Its clicks and clicks on this wrapper
        // both go to onClick below.
        mButton = (Button)getChildAt(0);

        mButton.setOnClickListener(this);
        this.setOnClickListener(this);
    }

    /**
     * @param l to set
     */
    public void setOnButtonClickListener(OnButtonClickListener l) {
        listener = l;
    }

    /*
     * Method for listening for Click events.
     */
    public interface OnButtonClickListener {
        void onClick();
    }

    private OnButtonClickListener listener;


    @Override
    public void onClick(View v) {
        // Clicks on either view end up here. Nothing happens until a listener has been set.
        if (listener != null && listener != this) {
            listener.onClick();
        }
    }

}
