/*
 * One popup menu row: a LinearLayout wrapping a row layout inflated from resources, which holds an
 * icon view and a text view. Both the wrapper and the inflated root carry the item id as their
 * tag. The root takes the clicks, so the click listener receives the root and can read the id from
 * its tag.
 */
package com.solroren.sw.SWE.actionbarV5.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;

public class MenuItemView extends LinearLayout implements IMenuItemView {
    private final TextView mTextView;
    private final ImageView mImageView;
    private final View mRootView;

    public MenuItemView(final Context context, final OnClickListener clickListener, final int tag) {
        super(context);
        setTag(tag);
        mRootView = LayoutInflater.from(context).inflate(R.layout.sw_actionbar_v5_menu_item, null);
        mRootView.setOnClickListener(clickListener);
        mRootView.setTag(tag);
        addView(mRootView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        mImageView = (ImageView) mRootView.findViewById(R.id.sw_actionbar_v5_menu_item_icon);
        mTextView = (TextView) mRootView.findViewById(R.id.sw_actionbar_v5_menu_item_text);
    }

    @Override
    public final void setOnClickListener(OnClickListener clickListener) {
        // we prevent the setting of onClickListener to super class
        // a click is handled in to root view
    }

    public void setImage(int iconRes) {
        mImageView.setImageResource(iconRes);
    }

    /**
     * Enabled state and visibility are applied to the inflated root, which holds the click
     * listener, so a disabled row stops firing clicks; the wrapper itself is left unchanged.
     */
    public void setEnabled(boolean enabled) {
        mRootView.setEnabled(enabled);
    }

    public void setText(int textRes) {
        mTextView.setText(textRes);
    }

    public void setVisibility(int visibility) {
        mRootView.setVisibility(visibility);
    }
}
