/*
 * Shows a prompt asking the user to press the push-to-talk button, keeping the numbers and action
 * passed in the starting intent. On every resume the numbers are handed to PushToTalkSupport for
 * either a call or an invite. A hardware key that PushToTalkSupport reports as handled closes the
 * screen, and onStop clears PushToTalkSupport state.
 */
package com.soldaria.android.ui.components;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import com.soldaria.android.R;
import com.soldaria.midp.util.Util;

import net.cp.ptt.call.PushToTalkSupport;

public class PTTPromptActivity extends Activity {

    String[] aNumbers;

    /**
     * Values for the int extra "action", which defaults to CALL; any other value is treated as an
     * invite in onResume.
     */
    public static int CALL = 0;
    public static int INVITE = 1;
    int action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Util.setAdminConfig(this, getResources());
        setContentView(R.layout.calling_activity);
        
        
        
        TextView t = (TextView)findViewById(R.id.conversation_editText_Number);
        t.setText("Push PTT button to make call");

        aNumbers = getIntent().getStringArrayExtra("aNumbers");
        action = getIntent().getIntExtra("action", CALL);

    }
    @Override
    protected void onResume() {
        if(action == CALL) {
            PushToTalkSupport.prePopulateForCall(aNumbers);
        }else {
            PushToTalkSupport.prePopulateForInvite(aNumbers);
        }
        super.onResume();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if( PushToTalkSupport.callOnHardwareButtonPress(keyCode, event)) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onStop() {
        PushToTalkSupport.clear();
        super.onStop();

    }

}
