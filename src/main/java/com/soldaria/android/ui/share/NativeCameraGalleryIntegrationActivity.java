/*
 * Receives images shared from other apps. On resume it turns the URIs of a SEND or SEND_MULTIPLE
 * intent into MediaPath objects held in a static field, starts StartupActivity, and always
 * finishes itself. The held files are handed on later through addFilesToShareToIntent, which
 * clears them so that they are delivered once.
 */
package com.soldaria.android.ui.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.soldaria.android.ui.components.StartupActivity;
import com.soldaria.android.utils.Ln;
import com.soldaria.midp.util.Util;

import java.util.ArrayList;

public class NativeCameraGalleryIntegrationActivity extends Activity  {
    
    /**
     * Static, so the files outlive this activity after finish until addFilesToShareToIntent
     * consumes them.
     */
    private static MediaPath[] mFilesToShare = null;
    
    public static boolean hasFilesToShare(){
        return mFilesToShare != null && mFilesToShare.length > 0;
    }
    
    /**
     * Does nothing when no files are held; otherwise it adds them to the intent and clears them.
     */
    public static void addFilesToShareToIntent( Intent i ) {
        if( hasFilesToShare() ){
            ShareUnitedActivity.addFilesToShowToIntent( i, mFilesToShare);
            mFilesToShare = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        Util.setAdminConfig(this, getResources());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Any throwable is logged, and finish runs in every case so that this activity never stays
        // on screen.
        try {

            extractFileToShareFromIntent();
            showAppInformation();
        }
        catch( Throwable t )
        {
            Ln.e( t, "onResume" );
        }
        finally {
            finish();
        }
    }
    
    private void showAppInformation() {
        Intent i = new Intent( this, StartupActivity.class );
        // NEW_TASK lets StartupActivity start in its own task, separate from the sharing app.
        i.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        startActivity( i );
    }
    
    private void extractFileToShareFromIntent() {
        
        //Get path to file in gallery
        try {
            Uri[] imageUris = null;
            
            // For any other action imageUris stays null, conversion throws, and the catch below
            // leaves mFilesToShare unchanged.
            if( getIntent().getAction().equals( Intent.ACTION_SEND ) )
            {
                imageUris = new Uri[1];
                imageUris[0] = (Uri) getIntent().getExtras().get( Intent.EXTRA_STREAM );
            }
            else if( getIntent().getAction().equals( Intent.ACTION_SEND_MULTIPLE ) )
            {
                @SuppressWarnings("unchecked")
                ArrayList<Uri> imageUriList = (ArrayList<Uri>) getIntent().getExtras().get(
                        Intent.EXTRA_STREAM);
                imageUris = new Uri[imageUriList.size()];
                for( int i = 0; i < imageUriList.size(); i ++) {
                    imageUris[i] = imageUriList.get(i);
                }
            }

            // The field is assigned only after every URI converts, so a failure keeps the previous
            // value.
            mFilesToShare = MediaPath.createMediaInfoFromImageUris( imageUris, this );
      
        }
        catch( Throwable t) {
            Ln.e(t,"processing intent to launch PhotoDetails for sharing image");
        }

    }
}
