/*
 * Animates a LinearLayout of EditText rows between a collapsed and an expanded form. addRow
 * appends each field with spacer views around it; for an expandable row the spacers and a
 * placeholder body view start at height 0 and are registered as an ExpandableBodyCell. expand
 * either sets final heights and visibilities at once or starts an ExpandCollapseAnimation on the
 * container. That animation's applyTransformation calls performExpand on every cell each frame,
 * and its listener swaps field and placeholder for qualifying cells at the start of a collapse or
 * the end of an expansion. Only one animation runs at a time, guarded by the animating flag, and
 * fade completions are counted across cells to set fadeIsFinished.
 */
package com.soldaria.android.ui.components;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Class to implement controller class for expanding a row.
 */
public class ExpandableLinearLayoutController {

    /**
     * Length in milliseconds of the height animation; FADE_DURATION is the length of each revealed
     * field's fade-in.
     */
    private static final int RESIZING = 500;
    /**
     * Only expandable rows are kept here, while allRows holds every field added, expandable or
     * not, in insertion order.
     */
    private ArrayList<ExpandableBodyCell> expandableCells = new ArrayList<ExpandableLinearLayoutController.ExpandableBodyCell>();
    private ArrayList<View> allRows = new ArrayList<View>();
    private static final int FADE_DURATION = 400;

    /*
     * Animation for expansion or collapse of a row.
     */
    static class ExpandCollapseAnimation extends Animation {

        /**
         * The animation holds no heights itself; each frame it delegates to the controller, which
         * resizes all cells.
         */
        final ExpandableLinearLayoutController controller;

        boolean expand;

        public ExpandCollapseAnimation(final ExpandableLinearLayoutController controller,
                final boolean expand) {
            super();
            this.controller = controller;
            this.expand = expand;

            this.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    // A collapse first shows the placeholders and hides the fields without fading,
                    // so the views that shrink are the placeholders.
                    if (!expand) {
                        controller.showExpandedFields(false, true);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // An expansion reveals the fields with a fade only after the placeholders
                    // reach full height.
                    if (expand) {
                        controller.showExpandedFields(true, true);
                    }

                    // Clears the animating flag so the next expand call can start a new animation.
                    controller.onAnimationFinished();
                }
            });

        }

        @Override
        protected void applyTransformation(final float interpolatedTime, final Transformation t) {
            // interpolatedTime runs from 0 to 1 over the animation and is passed on as the
            // expansion fraction.
            controller.performExpand(expand, interpolatedTime);

        }

    }

    /*
     * A view whose height grows from 0 to its expanded height and back.
     */
    static class ExpandableCell {
        protected View view;
        private int expandedHeight;
        /**
         * Starts at 0 because addRow creates the views with zero height.
         */
        private int currentHeight;
        float expandedHeightFloat;
        final ExpandableLinearLayoutController controller;

        public ExpandableCell(ExpandableLinearLayoutController controller,
                int height, View view) {
            this.controller = controller;
            currentHeight = 0;
            expandedHeight = height;
            expandedHeightFloat = height;
            this.view = view;
        }

        public void performExpand(boolean expand, float value) {
            if (expand) {
                // Height scales linearly with value: for an expandedHeight of 120, value 0.25
                // gives 30 when expanding and (int)(120 * 0.75) = 90 when collapsing, and value
                // 1.0 gives 120 and 0.
                currentHeight = (int)(expandedHeightFloat * value);
            } else {
                currentHeight = (int)(expandedHeight * (1 - value));
            }
            // Writes into the existing layout params; the change shows once the controller calls
            // requestLayout on the container.
            view.getLayoutParams().height = currentHeight;
        }

    }

    /*
     * Expandable row body with its top and bottom margin cells and the field revealed when expanded.
     */
    static class ExpandableBodyCell extends ExpandableCell {
        /**
         * The field revealed when expanded; the inherited view is the placeholder body that stands
         * in for it while collapsed.
         */
        EditText visibleView;

        final ExpandableLinearLayoutController controller;

        ExpandableCell marginTop, marginBottom;

        public ExpandableBodyCell(final ExpandableLinearLayoutController controller,
                int bodyHeight, View bodyView, EditText visible, int topHeight, View topView,
                int bottomHeight, View bottomView) {
            super(controller, bodyHeight, bodyView);
            this.controller = controller;
            visibleView = visible;
            marginTop = new ExpandableCell(controller, topHeight, topView);
            marginBottom = new ExpandableCell(controller, bottomHeight, bottomView);
        }

        public void performExpand(boolean expand, float value) {
            // A cell resizes only when expanding a hidden field or when the field is empty, so a
            // field holding text keeps its height and margins on collapse.
            if ((expand && visibleView.getVisibility() == View.GONE) || isBlank()) {
                super.performExpand(expand, value);
                marginTop.performExpand(expand, value);
                marginBottom.performExpand(expand, value);
            }
        }

        private boolean isBlank() {
            // Text is compared with the empty string, so whitespace-only text counts as not blank.
            return visibleView.getText().toString().equals("");
        }

        public void setVisible(boolean expand, boolean animate) {
            // Uses the same condition as performExpand, so visibility changes for exactly the
            // cells whose heights change.
            if ((expand && visibleView.getVisibility() == View.GONE) || isBlank()) {
                if (!animate) {
                    if (expand) {
                        visibleView.setVisibility(View.VISIBLE);
                        view.setVisibility(View.GONE);
                    } else {
                        visibleView.setVisibility(View.GONE);
                        view.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (expand) {
                        Animation.AnimationListener fadeListener = new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(final Animation animation) {
                                // The field becomes visible as the fade starts, so it fades in
                                // from transparent instead of first appearing at full opacity.
                                visibleView.setVisibility(View.VISIBLE);
                                view.setVisibility(View.GONE);

                            }

                            @Override
                            public void onAnimationRepeat(final Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(final Animation animation) {
                                // Reports one finished fade; the controller acts once every
                                // expandable cell has reported.
                                controller.fadeFinished();
                            }
                        };
                        Animation fade = new AlphaAnimation(0.0f, 1.0f);
                        fade.setAnimationListener(fadeListener);
                        fade.setDuration(FADE_DURATION);
                        visibleView.startAnimation(fade);
                    } else {
                        visibleView.setVisibility(View.GONE);
                        view.setVisibility(View.VISIBLE);
                    }
                }

            }
        }

    }

    /**
     * Resizes every cell for one animation step, then requests a layout so the new heights take
     * effect.
     */
    final void performExpand(final boolean expand, final float value) {
        for (int i = 0; i < expandableCells.size(); i++) {
            ExpandableBodyCell b = expandableCells.get(i);
            b.performExpand(expand, value);
        }
        container.requestLayout();
    }

    final void showExpandedFields(final boolean val, final boolean animate) {
        // Marks a new round of fades as pending; fadeFinished sets it back once all cells have
        // finished.
        fadeIsFinished = false;
        for (int i = 0; i < expandableCells.size(); i++) {
            ExpandableBodyCell b = expandableCells.get(i);
            b.setVisible(val, animate);
        }

    }

    LinearLayout container;

    public ExpandableLinearLayoutController(LinearLayout tableLayout) {
        container = tableLayout;
    }

    /**
     * Appends the top spacer, the field, a zero-height placeholder body for expandable rows, then
     * the bottom spacer. Expandable rows keep both spacers at height 0 until expanded; other rows
     * get fixed spacer heights and bodyHeightExpanded is ignored.
     */
    public void addRow(boolean expandable, EditText skypeOutFieldToReveal, int bodyHeightExpanded,
            int topMarginExpanded, int bottomMarginExpanded) {
        allRows.add(skypeOutFieldToReveal);

        View rowTop = new View(skypeOutFieldToReveal.getContext());
        container.addView(rowTop);

        container.addView(skypeOutFieldToReveal);

        View rowBottom = new View(skypeOutFieldToReveal.getContext());
        if (expandable) {
            rowBottom.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
            container.addView(rowBottom);
        }

        View rowMiddle = new View(skypeOutFieldToReveal.getContext());
        container.addView(rowMiddle);
        if (expandable) {
            rowTop.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
            rowMiddle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
            ExpandableBodyCell cell = new ExpandableBodyCell(this, bodyHeightExpanded, rowBottom,
                    skypeOutFieldToReveal,
                    topMarginExpanded, rowTop, bottomMarginExpanded, rowMiddle);
            expandableCells.add(cell);
        } else {
            rowTop.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    topMarginExpanded));
            rowMiddle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    bottomMarginExpanded));
        }

    }

    /**
     * Both animations are created once and reused for every run.
     */
    Animation expandAnimation = new ExpandCollapseAnimation(this, true);
    Animation collapseAnimation = new ExpandCollapseAnimation(this, false);
    boolean animating = false;
    private int fadeFinishedCount = 0;
    private boolean fadeIsFinished = true;
    ReentrantLock fadeLock = new ReentrantLock();
    Condition fadeFinished = fadeLock.newCondition();

    /**
     * Without animation, value 1.0 snaps cells to full or zero height before visibility is
     * switched; with animation the call is dropped if one is already running.
     */
    public void expand(boolean expand, boolean animate) {
        if (animate) {
            animate(expand);
        } else {
            performExpand(expand, 1.0f);
            showExpandedFields(expand, false);
        }
    }

    /*
     * Method to animate expansion / collapse with animation side effects.
     */
    private boolean animate(boolean expand) {
        // The check and set of animating happen under the controller's monitor so two calls cannot
        // both start an animation; the result tells whether this call started one.
        synchronized (this) {
            if (!animating) {
                Animation a = expand ? expandAnimation : collapseAnimation;
                a.setDuration(RESIZING);
                container.startAnimation(a);
                animating = true;
                return animating;
            } else {
                return false;
            }
        }
    }

    final void fadeFinished() {
        fadeFinishedCount++;
        // When the count reaches the number of expandable cells it resets for the next round, and
        // waiters on the fadeFinished condition are woken under fadeLock.
        if (fadeFinishedCount >= expandableCells.size()) {
            fadeLock.lock();
            fadeFinishedCount = 0;
            fadeIsFinished = true;
            fadeFinished.signalAll();
            fadeLock.unlock();
        }

    }

    public boolean isFadeFinished() {
        return fadeIsFinished;
    }

    final void onAnimationFinished() {
        synchronized (this) {
            animating = false;
        }
    }

    /**
     * pos indexes allRows, which holds only the fields in the order addRow received them, not the
     * container's children.
     */
    public View getViewAtIndex(int pos) {
        return allRows.get(pos);
    }

    public int getAllRowsCount() {
        return allRows.size();
    }

}
