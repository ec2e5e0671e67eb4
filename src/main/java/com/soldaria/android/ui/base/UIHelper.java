/*
 * Static UI helpers: a warning dialog with an OK button, a lazily decoded default avatar bitmap
 * shared by all callers, and an image dialog. The image dialog appears at once with a progress
 * view and loads the URL through AQuery. On success it sizes its window to the bitmap plus the
 * decor padding, scaled down to fit the calling activity's visible display frame.
 */
package com.soldaria.android.ui.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.soldaria.android.R;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.soldaria.android.ui.components.SABDialogBuilder;
import com.soldaria.android.utils.Strings;

import net.cp.connect.nii.Application;

public class UIHelper {
	
	/**
	 * Decoded on the first getBlankListAvatarBitmap call and reused afterwards; every caller
	 * shares this one instance.
	 */
	private static Bitmap AVATAR_BLANK_LIST_BITMAP = null;

    public static void showWarningMessage(String message, Context context) {
		SABDialogBuilder builder = new SABDialogBuilder(context);
		builder.setTitle(context.getString(R.string.warning_title));
		builder.setMessage(message);
		builder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// Nothing to do, the dialog closes itself
			}
		});
		builder.show();
	}
    
	public static Bitmap getBlankListAvatarBitmap() {

		if (AVATAR_BLANK_LIST_BITMAP == null) {
			AVATAR_BLANK_LIST_BITMAP  = BitmapFactory.decodeResource(Application.getInstance().getResources(), R.drawable.comment_avatar_default);
		}

		return AVATAR_BLANK_LIST_BITMAP;
	}
	
	public static void showImageInDialog(final Context context, String imgUrl) {

        // An empty URL shows no dialog at all.
        if(!Strings.isEmpty(imgUrl)) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside the dialog, or anywhere on its content, dismisses it.
            dialog.setCanceledOnTouchOutside(true);

            FrameLayout content = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.full_screen_image, null);
            final ImageView imageView = (ImageView) content.findViewById(R.id.full_screen_image_view);
            content.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                };
            });
            dialog.setContentView(content);
            dialog.show();

            // The progress view inside the layout is shown while AQuery loads the image.
            AQuery img = new AQuery(content).id(imageView).progress(R.id.full_screen_image_progress);
            // Arguments are memory cache on, file cache off, no target width and no fallback
            // image. The callback replaces AQuery's default handling, so the bitmap is set
            // manually below.
            img.image(imgUrl, true, false, 0, 0, new BitmapAjaxCallback() {
                @Override
                public void callback(String s, ImageView imageView, Bitmap bitmap, AjaxStatus imageInfo) {

                    // A failed load leaves the dialog at its default size with no image set.
                    if(bitmap != null) {

                        imageView.setImageBitmap(bitmap);

                        Window window = dialog.getWindow();
                        View windowDecorView = window.getDecorView();

                        int dialogWidth = windowDecorView.getPaddingLeft() + bitmap.getWidth() + windowDecorView.getPaddingRight();
                        int dialogHeight = windowDecorView.getPaddingTop() + bitmap.getHeight() + windowDecorView.getPaddingBottom();

                        // The context must be an Activity here, or the cast throws
                        // ClassCastException. The visible frame excludes system bars.
                        Rect r = new Rect();
                        ((Activity)context).getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                        int windowWidth = r.right - r.left;
                        int windowHeight = r.bottom - r.top;

                        // Example: a padded image of 1600 by 900 in an 800 by 1200 frame gives
                        // ratios 2.0 and 0.75. The larger ratio, 2.0, divides both sides, giving
                        // 800 by 450, which fits and keeps the aspect ratio.
                        if(dialogWidth > windowWidth || dialogHeight > windowHeight) {

                            // Scale down to fit the visible display frame, keeping the aspect ratio
                            float widthRatio = (float) dialogWidth / windowWidth;
                            float heightRatio = (float) dialogHeight / windowHeight;
                            float ratio = Math.max(widthRatio, heightRatio);
                            // Compound division truncates the float result back to int, so a side
                            // may come out a pixel smaller.
                            dialogWidth /= ratio;
                            dialogHeight /= ratio;
                        }

                        // An image that already fits keeps its natural padded size rather than
                        // being enlarged.
                        window.setLayout(dialogWidth, dialogHeight);
                    }
                }
            });
        }
	}
}
