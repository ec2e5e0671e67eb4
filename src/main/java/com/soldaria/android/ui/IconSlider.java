package com.soldaria.android.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaria.android.R;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A class representing a slider containing all active sites, its state & all
 * available sites.
 * <p/>
 * It provides methods to create & change the view via specific indication, as well
 * as observing a state of a horizontal slider that has flexibility to be in either
 * Multi or Single select mode.
 *
 * @param <T> a class to parameterize this Slide with
 */
public abstract class IconSlider<T> {

    /**
     * Item i of this list must be child i of iconsContainer. loadHorizontal keeps that by adding
     * these items first and ignored ones after. Adding or removing items leaves the view unchanged
     * until loadHorizontal runs again.
     */
    protected ArrayList<SlideItem<T>> slideItemsArray;
    private final ArrayList<SlideItem<T>> ignoredSlideItemsArray;// A list of items which are shown without a click listener

    protected HorizontalScrollView mParentHorizontalScrollView;// Holding icons and add button
    private LinearLayout iconsContainer;// Holding icons only



    private final int mMode;// Selector mode. Either Single or Multi
    public static final int SINGLE_SELECT_MODE = 0;
    public static final int MULTI_SELECT_MODE = 1;

    private static final int ID_NOT_FOUND = -1;
    private int mIconDimension = -1;// Fixed square icon dimension, -1 when not set

    private SiteSliderObserver<T> mObserver;

    private final View addButtonContainer;// Container around the add button to manage its visibility.
    private final Context mContext;

    /**
     * Constructs an IconSlider with following parameters and uses their defaults.
     *
     * @param context  a Context under which this slide is illustrated
     * @param mode     Icon selector mode. See the pre-defined 'static int' numbers above
     * @param observer {@link SiteSliderObserver Site Slider Observer} to observe changes
     */
    public IconSlider(Context context, int mode, SiteSliderObserver<T> observer) {
        mContext = context;
        slideItemsArray = new ArrayList<>();// Instantiating slide items array
        ignoredSlideItemsArray = new ArrayList<>();// Instantiating slide items array

        // Constructing scroll view instance
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mParentHorizontalScrollView = (HorizontalScrollView) inflater.inflate(R.layout.inflatable_slider_layout, null);

        addButtonContainer = mParentHorizontalScrollView.findViewById(R.id.add_button_container);
        mMode = mode;
        mObserver = observer;

        enableAddButton(false, null);
    }

    protected Context getContext() {
        return mContext;
    }

    /**
     * Loading the slide again
     *
     * @return a {@link HorizontalScrollView} element of scroll view with icons inside it
     */
    public View loadHorizontal() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (mParentHorizontalScrollView == null) {// instantiate the var if not done yet
            mParentHorizontalScrollView = (HorizontalScrollView) inflater.inflate(R.layout.inflatable_slider_layout, null);
        }
        if (iconsContainer == null) {// instantiate the var if not done yet
            iconsContainer = (LinearLayout) mParentHorizontalScrollView.findViewById(R.id.slider_icons_container);
        } else {// Clear the layout children for creation of new elements.
            // Old children are removed so the rebuilt views line up with the current list.
            iconsContainer.removeAllViews();
        }

        for (int i = 0; i < slideItemsArray.size(); i++) {
            View v = createSlideItem(slideItemsArray.get(i));
            iconsContainer.addView(v);
            // The index is fixed when the view is built. Inserting at the start or removing items
            // without reloading makes clicks toggle the wrong item.
            final int index = i;
            v.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    toggleIcon(index, true);
                }
            });
        }
        // Ignored items go after the selectable ones, without a listener, so they never shift the
        // indices of selectable items.
        for (int i = 0; i < ignoredSlideItemsArray.size(); i++) {
            View v = createSlideItem(ignoredSlideItemsArray.get(i));
            iconsContainer.addView(v);
        }
        return (View) mParentHorizontalScrollView;
    }

    /**
     * Enabling or disabling the Add button component
     *
     * @param addButtonVisibility if true, the add button will be shown
     *                            in the {@link HorizontalScrollView scroll view}.
     *                            If false, it is hidden
     * @param addListener         an {@link View.OnClickListener event listener} to trigger
     *                            an action event once the add button is selected. Only
     *                            takes effect if addButtonVisibility is 'true'
     */
    public void enableAddButton(boolean addButtonVisibility, View.OnClickListener addListener) {
        if (addButtonVisibility) {
            addButtonContainer.setVisibility(View.VISIBLE);
            // A null listener keeps whatever listener was set before. Both the image and its
            // container get the listener, so a click on either triggers it.
            if (addListener != null) {
                ImageView btnImg = (ImageView) mParentHorizontalScrollView.findViewById(R.id.add_button);// Resolve Image button within the view
                btnImg.setOnClickListener(addListener);/// triggering listener on image button within the view
                addButtonContainer.setOnClickListener(addListener);
            }
        } else {
            addButtonContainer.setVisibility(View.GONE);
        }
    }

    private View createSlideItem(SlideItem<T> item) {
        LinearLayout linearLayoutLayer = new LinearLayout(mContext);// A Single layer containing icon & selection background
        linearLayoutLayer.setFocusable(true);
        linearLayoutLayer.setClickable(true);
        linearLayoutLayer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayoutLayer.setGravity(Gravity.CENTER);
        int spacing = Utils.pxGivenDp(5);
        linearLayoutLayer.setPadding(spacing, spacing, spacing, spacing);
        if (item.mSelected) {
            linearLayoutLayer.setBackgroundResource(R.drawable.icon_selected_bkg);
        } else {
            linearLayoutLayer.setBackgroundResource(R.drawable.icon_deselected_bkg);
        }
        // Whether mOnBitmap is null decides if child 0 is a TextView or an ImageView.
        // setIconStatusOn and setIconStatusOff cast child 0 by the same test. On icon items the
        // label is child 1 and is not recoloured.
        if (item.mOnBitmap == null) {
            TextView tv = new TextView(mContext);
            tv.setText(item.mName);
            LinearLayout.LayoutParams tvLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            tvLayoutParams.setMargins(5, 5, 5, 5);
            tv.setLayoutParams(tvLayoutParams);
            if (item.mSelected)
                tv.setTextColor(Utils.getContext().getResources().getColor(R.color.white));
            else
                tv.setTextColor(Utils.getContext().getResources().getColor(R.color.black));
            linearLayoutLayer.addView(tv);
        } else {
            // Creating icon
            ImageView iconImgView = new ImageView(mContext);
            ViewGroup.LayoutParams layoutParams;
            // A dimension of 1 or less counts as unset, which covers the -1 default. Only the
            // bitmap width is compared. For example, a dimension of 48 with a 96-wide bitmap gives
            // a 48x48 box, while a 32-wide bitmap keeps wrap_content.
            if (mIconDimension <= 1 || mIconDimension >= item.mOnBitmap.getWidth()) {// The fixed square dimension is only used if set and smaller than the bitmap.
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                layoutParams = new ViewGroup.LayoutParams(mIconDimension, mIconDimension);
            }

            // Scales down while keeping the aspect ratio. With the default -1, every bitmap passes
            // this test.
            if (item.mOnBitmap.getWidth() > mIconDimension) {
                iconImgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
            iconImgView.setLayoutParams(layoutParams);
            if (item.mSelected) {
                iconImgView.setImageBitmap(item.mOnBitmap);
            } else {
                iconImgView.setImageBitmap(item.mOffBitmap);
            }
            linearLayoutLayer.addView(iconImgView);
            // the name beside the icon
            TextView label = new TextView(mContext);
            label.setText(item.mName);
            linearLayoutLayer.addView(label);
        }
        return linearLayoutLayer;
    }

    /**
     * Toggle an icon in this Slider
     *
     * @param position        a {@code int} value indicating the position of the icon within this slider
     * @param isUserInitiated a {@code boolean} indicating whether a user toggled this
     *                        specifically or it has been obtained by a default value or not.
     */
    public void toggleIcon(int position, boolean isUserInitiated) {
        boolean selected = isIconSelected(position);
        // In single mode, clicking the selected item leaves it selected, so once an item is chosen
        // the selection never becomes empty through clicks.
        if (!(mMode == SINGLE_SELECT_MODE && selected)) // if isIconSelected is already false or the mode is set to Multi select, set it to ON. Else leave it.
            setIconSelected(!selected, position, isUserInitiated);
    }

    // set isSelected and initiate an observing event OR handle the deselection case (if mode is MULTI)
    private void setIconSelected(boolean isOn, int position, boolean isUserInitiated) {
        if (mMode == SINGLE_SELECT_MODE) {
            // Everything is cleared first, so at most one item is selected in single mode.
            setAllIconsOff();
            // Depending on isOn, switch the value
            if (isOn) {
                setIconStatusOn(position);
            } else {
                setIconStatusOff(position);
            }
        } else if (mMode == MULTI_SELECT_MODE) {
            // Clicking the All toggle turns every item on or off, the toggle included.
            if (slideItemsArray.get(position).mId.equals(allToggleId())) { // All toggle
                if (isOn) {
                    setAllIconsOn();
                } else {
                    setAllIconsOff();
                }
            } else {
                if (isOn) {
                    setIconStatusOn(position);
                    // Selecting the last unselected item also turns the All toggle on.
                    if (allIconsAreSelected()) {
                        setAllIconOn(true);
                    }

                } else {
                    setIconStatusOff(position);
                    // Any single deselection turns the All toggle off.
                    setAllIconOn(false);
                }
            }
        }

        // Notify the observer of the change
        if (isUserInitiated && mObserver != null) {
            // Only user-initiated changes are reported: the item id on select, null on deselect.
            // The All toggle is reported like any other item.
            if (isOn) {
                mObserver.itemSelected(position, (T) slideItemsArray.get(position).mId);
            } else {
                mObserver.itemSelected(position, null);
            }
        }
    }

    // Select or deselect the All toggle icon, if present
    public void setAllIconOn(boolean isOn) {
        // Does nothing when no item has the All toggle id.
        int index = getIndexOfID(allToggleId());
        if (index != ID_NOT_FOUND) {
            if (isOn) {
                setIconStatusOn(index);
            } else {
                setIconStatusOff(index);
            }
        }
    }

    public void setIconSelected(T itemID, boolean isUserInitiated) {
        // Always selects and never toggles. In multi mode this can also turn the All toggle on.
        int index = indexOfId(itemID);
        if (index != ID_NOT_FOUND)
            setIconSelected(true, index, isUserInitiated);
    }

    public void setIconSelected(int index, boolean isUserInitiated) {
        // Out-of-range indices are ignored silently.
        if (index > ID_NOT_FOUND && index < getItemCount())
            setIconSelected(true, index, isUserInitiated);
    }

    public int indexOfId(T itemID) {
        for (int i = 0; i < slideItemsArray.size(); i++) {
            // Every item's mId must be non-null, since equals is called on it.
            if (slideItemsArray.get(i).mId.equals(itemID)) {
                return i;
            }
        }
        return ID_NOT_FOUND;
    }

    private boolean allIconsAreSelected() {
        // Starts at 1, so the item at index 0 never affects the result. An empty or one-item list
        // returns true.
        for (int i = 1; i < slideItemsArray.size(); i++) {
            if (!slideItemsArray.get(i).mSelected) {
                return false;
            }
        }
        return true;
    }

    /**
     * Deselect all icons
     */
    public void setAllIconsOff() {
        for (int i = 0; i < slideItemsArray.size(); i++) {
            setIconStatusOff(i);
        }
    }

    /**
     * Deselect the icon at specified position
     *
     * @param position a {@code int} specifying the position of the icon within this slider
     */
    public void setIconStatusOff(int position) {
        // Needs loadHorizontal to have run so iconsContainer is set. A position missing from
        // either the list or the view is logged and skipped.
        if (slideItemsArray.size() > position && iconsContainer.getChildCount() > position) {
            LinearLayout layer = (LinearLayout) iconsContainer.getChildAt(position);
            layer.setBackgroundResource(R.drawable.icon_deselected_bkg);
            SlideItem<T> slideItem = slideItemsArray.get(position);
            if (slideItem.mOnBitmap == null) {
                TextView tv = (TextView) layer.getChildAt(0);
                tv.setTextColor(Utils.getContext().getResources().getColor(R.color.black));
            } else {
                ImageView v = (ImageView) layer.getChildAt(0);
                v.setImageBitmap(slideItem.mOffBitmap);
            }
            slideItem.mSelected = false;
        } else {
            Ln.e("Trying to switch off non-existant icon! index:" + position);
        }
    }

    /**
     * Select all icons
     */
    public void setAllIconsOn() {
        for (int i = 0; i < slideItemsArray.size(); i++) {
            setIconStatusOn(i);
        }
    }

    /**
     * Select the icon at a specified position within the slider
     *
     * @param position a {@code int} specifying the position of the icon within this slider
     */
    public void setIconStatusOn(int position) {
        // There is no range check here. The position must exist in both the list and the loaded
        // view.
        LinearLayout layer = (LinearLayout) iconsContainer.getChildAt(position);
        layer.setBackgroundResource(R.drawable.icon_selected_bkg);
        SlideItem<T> slideItem = slideItemsArray.get(position);
        if (slideItem.mOnBitmap == null) {
            TextView tv = (TextView) layer.getChildAt(0);
            tv.setTextColor(Utils.getContext().getResources().getColor(R.color.white));
        } else {
            ImageView v = (ImageView) layer.getChildAt(0);
            v.setImageBitmap(slideItem.mOnBitmap);
        }
        slideItem.mSelected = true;
    }

    /**
     * Checking if a specific a icon is selected throughout this {@link HorizontalScrollView slider}
     *
     * @param i a {@code int} representing the index of the specific icon
     * @return {@code true} if selected, {@code false} otherwise
     */
    public boolean isIconSelected(int i) {
        SlideItem<T> slideIcon = slideItemsArray.get(i);
        return slideIcon.mSelected;
    }

    /**
     * Retrieve the index of a specific slider given its Id
     *
     * @param id a {@code T} id for a {@link SlideItem slide item} which was
     *           added to this {@link IconSlider slider} beforehand
     * @return an {@code int} representing the index of an existing slider with
     *         the given Id in this {@link HorizontalScrollView slider}. If not
     *         found <code>ID_NOT_FOUND = -1</code> is returned
     */
    public int getIndexOfID(T id) {
        for (int i = 0; i < slideItemsArray.size(); i++) {
            if (slideItemsArray.get(i).mId.equals(id)) {
                return i;
            }
        }
        return ID_NOT_FOUND;
    }

    /**
     * Adding a new {@link SlideItem slide item} into this
     * {@link IconSlider slider}
     *
     * @param newItem a {@link SlideItem slide item} to add
     */
    public void addSlideItem(SlideItem<T> newItem) {
        slideItemsArray.add(newItem);
    }

    /**
     * Adding a new {@link SlideItem slide item} into this
     * {@link IconSlider slider}
     *
     * @param newItem a {@link SlideItem slide item} to add at the beginning of the slide items list
     */
    public void addSiteItemAtStart(SlideItem<T> newItem) {
        // Shifts every existing item up by one index. Call loadHorizontal afterwards so views and
        // click indices match.
        slideItemsArray.add(0, newItem);
    }

    /**
     * Adding an ignored {@link SlideItem slide item} to
     * {@link IconSlider slider}
     *
     * @param newItem a {@link SlideItem slide item} to add in the &quot;ignored sites list&quot;
     */
    public void addIgnoredSlideItem(SlideItem<T> newItem) {
        ignoredSlideItemsArray.add(newItem);
    }

    /**
     * Removing an existing {@link SlideItem slide item} from
     * {@link IconSlider slider}
     *
     * @param itemToRemove a {@link SlideItem slide item} to be removed
     */
    public void removeSlideItem(SlideItem<T> itemToRemove) {
        slideItemsArray.remove(itemToRemove);
    }

    /**
     * Retrieving ids of all selected sites currently
     *
     * @return a {@link List} of {@link T ids} for selected sites
     */
    public List<T> getSelectedIconIds() {
        List<T> selectedSiteIds = new ArrayList<>();
        for (int i = 0; i < slideItemsArray.size(); i++) {
            SlideItem<T> slideItem = slideItemsArray.get(i);
            // The All toggle is left out of the selected ids.
            if (slideItem.mSelected && !slideItem.mId.equals(allToggleId())) {
                selectedSiteIds.add(slideItem.mId);
            }
        }
        return selectedSiteIds;
    }

    /**
     * Retrieving ids of all icons within this {@link IconSlider Slider}
     *
     * @return a {@link List} of {@link T ids}, of all icons currently added
     *         to this slider.
     */
    public ArrayList<T> getAllIconIds() {
        ArrayList<T> allIconIds = new ArrayList<>();
        for (int i = 0; i < slideItemsArray.size(); i++) {
            // Unlike getSelectedIconIds, this includes the All toggle id.
            allIconIds.add(slideItemsArray.get(i).mId);
        }
        return allIconIds;
    }

    /**
     * Checking the number of icons represented on the {@link IconSlider slider}
     *
     * @return a {@code int} representing the number of icons on the slider.
     */
    public int getItemCount() {
        return slideItemsArray.size();
    }

    public abstract T allToggleId();

    public abstract void reloadItems();

    /**
     * Removing ALL {@link SlideItem items} within this slider
     */
    public void cleanup() {
        // Ignored items are kept. The view keeps its children until loadHorizontal runs.
        slideItemsArray.clear();
    }

    /**
     * Attaching a new {@link SiteSliderObserver slider observer} to this slider
     *
     * @param observer a {@link T} object to listen to changes to this slider
     */
    public void setObserver(SiteSliderObserver<T> observer) {
        mObserver = observer;
    }

    /**
     * Setting icon dimension to a specific value, both width & height.
     * This is used to set a fixed dimension for icon.
     *
     * @param iconDimension a {@link int} dimension for icon
     */
    public void setIconDimension(int iconDimension) {
        mIconDimension = iconDimension;
    }

    public void ensureVisibleItemAtPosition(int position) {
        if (position > -1 && position < getItemCount()) {
            // Reads 0 before the slider has been laid out.
            final int width = mParentHorizontalScrollView.getWidth();
            int scrollviewPositionX = mParentHorizontalScrollView.getScrollX();
            // Child bounds are relative to the container. Adding its left offset puts them in
            // scroll coordinates. For example, with a width of 300, scrollX 0 and a right edge of
            // 450, this scrolls to 150 so the item's right edge meets the view's right edge.
            int xRight = iconsContainer.getLeft() + iconsContainer.getChildAt(position).getRight();
            if (xRight > scrollviewPositionX + width) {
                int amountToScroll = xRight - width;
                mParentHorizontalScrollView.smoothScrollTo(amountToScroll, 0);
            }

            int xLeft = iconsContainer.getLeft() + iconsContainer.getChildAt(position).getLeft();
            if (xLeft < scrollviewPositionX) {
                // Scrolls so the item's left edge meets the view's left edge. Both checks compare
                // against the scrollX read before any scrolling.
                int amountToScroll = xLeft;
                mParentHorizontalScrollView.smoothScrollTo(amountToScroll, 0);
            }
        }
    }

    public SlideItem<T> getItem(int i) {
        return slideItemsArray.get(i);
    }
}
