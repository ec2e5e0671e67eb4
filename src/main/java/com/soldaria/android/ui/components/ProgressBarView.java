/*
 * Horizontal row of equal-width step indicators that shows progress by switching a leading run of
 * images to the on drawable and the rest to the off drawable.
 */
package com.soldaria.android.ui.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ProgressBarView extends LinearLayout {

    Drawable iBackground;
    Drawable iIndicatorOn;
    Drawable iIndicatorOff;

    SparseArray<ImageView> iIndicators;

    public ProgressBarView(Context context, int steps, Drawable background, Drawable stepOff,
            Drawable stepOn) {
        super(context);

        iBackground = background;
        if (iBackground != null) {
            setBackgroundDrawable(iBackground);
        }

        iIndicatorOn = stepOn;
        iIndicatorOff = stepOff;

        // Indicators are keyed by step index 0 to steps - 1 and all start with the off drawable.
        iIndicators = new SparseArray<ImageView>(steps);

        for (int i = 0; i < steps; i++) {
            ImageView stepIndicator = new ImageView(getContext());
            stepIndicator.setImageDrawable(iIndicatorOff);
            iIndicators.put(i, stepIndicator);
            // Each indicator gets weight 1 so the steps share the row equally.
            addView(stepIndicator, new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT, 1.0f));
        }
    }

    public void setProgress(int currentProgress) {
        // currentProgress is a percentage turned into whole steps by integer division, so with 5
        // steps 50 gives 250 / 100 = 2 steps on and 39 gives 1. A step lights only once it is
        // fully reached.
        int iProgress = (iIndicators.size() * currentProgress) / 100;
        for (int i = 0; i < iProgress; i++) {
            iIndicators.get(i).setImageDrawable(iIndicatorOn);
        }
        for (int i = iProgress; i < iIndicators.size(); i++) {
            iIndicators.get(i).setImageDrawable(iIndicatorOff);
        }
    }

}
