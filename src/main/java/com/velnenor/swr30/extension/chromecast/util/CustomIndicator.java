package com.velnenor.swr30.extension.chromecast.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velnenor.swr30.extension.chromecast.R;
import com.velnenor.swr30.extension.chromecast.model.ThemeColorEnum;

import java.util.ArrayList;

/**
 * CustomIndicator that is using ImageViews with a custom layout and attributes.
 */
public class CustomIndicator extends LinearLayout {

    /**
     * These package, type and name constants are not read anywhere in this class; the accent color
     * comes from ExtensionUtils instead.
     */
    private static final String ACCENT_COLOR_PACKAGE = "com.sonyericsson.uxp";
    private static final String ACCENT_COLOR_TYPE = "color";

    private static final String ACCENT_COLOR_NAME_SOMC = "somc_theme_accent_color_light";
    private static final String ACCENT_COLOR_NAME_SEMC = "semc_theme_accent_color";

    private static final float DEFAULT_WEIGHT = 1.0f;
    /** The currently selected index. */
    private volatile int mSelectedIndex = 0;
    /**
     * The number of available items. Can be set through setNumberOfItems.
     */
    private int mNumberOfItems = 0;

    /**
     * Resource id 0 means no drawable was given; setImageResource then shows nothing for that
     * point.
     */
    private int mResourceSelected = 0;
    private int mResourceNotSelected = 0;

    private ArrayList<Integer> mCustomSelectedItems;
    private ArrayList<Integer> mCustomNotSelectedItems;

    private ICustomIndicatorListener mCustomIndicatorListener;
    /** Indicates if it's possible to modify the selected index. */
    private boolean mEnableTouch = true;
    /** Indicates if the accent color should be used by the indicator. */
    private boolean mUseAccentColor = false;

    private int mAccentColor;

    public CustomIndicator(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // The styled attributes must be recycled after reading, which the finally block guarantees
        // even if a getter throws.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.CustomIndicator, 0, 0);

        try {
            mNumberOfItems = typedArray.getInt(R.styleable.CustomIndicator_numberOfItems, 0);
            mResourceSelected = typedArray.getResourceId(R.styleable.CustomIndicator_selected, 0);
            mResourceNotSelected = typedArray.getResourceId(
                    R.styleable.CustomIndicator_notSelected, 0);
            mEnableTouch = typedArray.getBoolean(R.styleable.CustomIndicator_changeIndex, true);
            // When the XML attribute is absent the accent color is on by default, whereas the
            // field initializer says off.
            mUseAccentColor = typedArray.getBoolean(R.styleable.CustomIndicator_useAccentColor,
                    true);
        } finally {
            typedArray.recycle();
        }
        // Read once at construction; a later theme change does not update the color until the view
        // is recreated.
        mAccentColor = ExtensionUtils
                .getThemeComponentColor(ThemeColorEnum.ACCENT);
        // Builds the points from the XML count; setNumberOfItems and setResources do not rebuild,
        // so call generateIndicator again after them.
        generateIndicator();
    }

    /** Generate each indicator point using ImageViews */
    public void generateIndicator() {
        // Clears old points first so repeated calls never stack duplicate ImageViews.
        removeAllViews();
        if (mNumberOfItems > 0) {
            int iconID;
            for (int i = 0; i < mNumberOfItems; i++) {
                if (mSelectedIndex == i) {
                    iconID = mResourceSelected;
                } else {
                    iconID = mResourceNotSelected;
                }
                ImageView iconImageView = new ImageView(getContext());

                iconImageView.setLayoutParams(new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT,
                        DEFAULT_WEIGHT));
                iconImageView.setImageResource(iconID);

                // Using the index as an id to know which ImageView to redraw and to make sure
                // indexes can be recognized in events.
                iconImageView.setId(i);
                // The selected point is tinted here regardless of mUseAccentColor, unlike
                // updateViews, which checks that flag.
                if (mSelectedIndex == i) {
                    iconImageView.setColorFilter(mAccentColor);
                }

                // Listeners are attached only at generation time; toggling touch later affects
                // only points built afterwards.
                if (mEnableTouch) {
                    iconImageView.setOnClickListener(mClickListener);
                }

                addView(iconImageView);
            }
        }
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    /**
     * Register a ICustomIndicatorListener and receive callbacks for when the index change event
     * occurs.
     *
     * @param listener the callback class to receive the change index events.
     */
    public void setCustomIndicatorListener(final ICustomIndicatorListener listener) {
        mCustomIndicatorListener = listener;
    }

    public int getNumberOfItems() {
        return mNumberOfItems;
    }

    /**
     * Sets the number of points for the indicator.
     *
     * @param numberOfItems the amount of points needed.
     * @see CustomIndicator#setIndex(int)
     */
    public void setNumberOfItems(final int numberOfItems) {
        // Zero or negative counts are ignored, so the indicator can never be emptied through this
        // setter.
        if (numberOfItems > 0) {
            mNumberOfItems = numberOfItems;
        }
    }

    /**
     * Sets if the indicator's selected item should change when clicked.
     *
     * @param touchEnabled flag indicating if touching should be enabled
     */
    public void setTouchEnabled(final boolean touchEnabled) {
        mEnableTouch = touchEnabled;
    }

    /**
     * @return true if the indicator's selected item changes when touched, false otherwise.
     */
    public boolean isTouchEnabled() {
        return mEnableTouch;
    }

    /**
     * Sets if the indicator colors should be specific to the theme. The accent color fetched from
     * the theme is used.
     *
     * @param use true indicates that the color fetched from the theme should be used.
     */
    public void setUseAccentColor(final boolean use) {
        mUseAccentColor = use;
    }

    /**
     * @return true if the indicator should use the accent color from the theme.
     */
    public boolean isUsingAccentColor() {
        return mUseAccentColor;
    }

    /**
     * Changes the current default resources that are used by the indicator.
     *
     * @param selected the new drawable resource for the selected point.
     * @param notSelected the new drawable resource for the non-selected points.
     */
    public void setResources(final int selected, final int notSelected) {
        mResourceSelected = selected;
        mResourceNotSelected = notSelected;
    }

    /**
     * Changes the custom resources used by the indicator.
     *
     * @param selectedItems a collection of drawables for the selected point.
     * @param notSelectedItems the list of drawables for the non-selected points.
     */
    public void setResources(final ArrayList<Integer> selectedItems,
            final ArrayList<Integer> notSelectedItems) {
        // Copies are taken so later changes to the caller's lists do not affect the indicator; a
        // null list throws here.
        mCustomSelectedItems = new ArrayList<>(selectedItems);
        mCustomNotSelectedItems = new ArrayList<>(notSelectedItems);
    }

    /**
     * Changes the selected index.
     *
     * @param newIndex the index to be used as selected.
     */
    public void setIndex(final int newIndex) {
        // Out of range indexes are dropped silently, e.g. with 3 items only 0, 1 and 2 are
        // accepted.
        if (newIndex >= 0 && newIndex < mNumberOfItems) {
            updateViews(newIndex);
        }
    }

    /**
     * Updating indicator by changing the ImageViews resources
     *
     * @param newIndex the index to be used as selected.
     */
    private void updateViews(final int newIndex) {
        int oldIndex = mSelectedIndex;

        // Child index equals point index because generateIndicator adds the views in order; null
        // means views were not built yet.
        ImageView oldView = (ImageView) getChildAt(mSelectedIndex);
        if (oldView != null) {
            oldView.setImageResource(mResourceNotSelected);
            if (mUseAccentColor) {
                // Black replaces the accent tint on the old point rather than clearing the filter.
                oldView.setColorFilter(Color.BLACK);
            }
        }
        mSelectedIndex = newIndex;
        ImageView newView = (ImageView) getChildAt(mSelectedIndex);
        if (newView != null) {
            newView.setImageResource(mResourceSelected);
            if (mUseAccentColor) {
                newView.setColorFilter(mAccentColor);
            }
        }

        // Fires even when the new index equals the old one, e.g. a tap on the already selected
        // point gives (2, 2).
        if (mCustomIndicatorListener != null) {
            mCustomIndicatorListener.onIndexChanged(oldIndex, mSelectedIndex);
        }
    }

    /**
     * Implement this to receive callbacks for when the index is changed.
     */
    public interface ICustomIndicatorListener {
        /**
         * The index changed callback.
         *
         * @param oldIndex the previously selected index.
         * @param newIndex the newly selected index.
         */
        public void onIndexChanged(final int oldIndex, final int newIndex);
    }

    /** Implementing onClick behaviour of the indicator and handling tap events */
    private OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(final View view) {
            // The view id was set to its index in generateIndicator, so the id is the point's
            // position.
            int newIndex = view.getId();
            updateViews(newIndex);
        }
    };
}
