/*
 * Builds and controls the drop-down popup shown below the anchor. The constructor builds a
 * scrollable vertical column with one row per menu item, in the array's key order, followed by any
 * custom view. It sets the width from the screen: 62% in portrait, 30% in landscape. show sets a
 * height that fits below the anchor before dropping down, and mIsShowing stops repeated shows and
 * hides.
 */
package com.solroren.sw.SWE.actionbarV5.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseArray;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import com.solroren.sw.SWE.R;

@SuppressLint("ViewConstructor")
class MenuPopupWindow extends PopupWindow {

    /**
     * The shown state is tracked here and driven by show, hide and showHide, and by dismiss when
     * the popup closes itself on a touch outside it.
     */
    private boolean mIsShowing = false;
    /**
     * Screen y of the anchor's bottom edge, computed on the first show and then reused; 0 means it
     * has not been measured yet.
     */
    private int mTop;
    private final View mAnchor;
    private LinearLayout mContentView;
    private LinearLayout mItemContainer;
    /**
     * Display height in pixels, read once at construction.
     */
    private final int mScreenHeight;

    public MenuPopupWindow(final View anchor, final SparseArray<MenuItem> menuItems, final View.OnClickListener onMenuItemClickListener, View complexView) {
        super(anchor.getContext());
        this.mAnchor = anchor;
        WindowManager mWindowManager = (WindowManager) mAnchor.getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = mWindowManager.getDefaultDisplay();

        final boolean isPortrait = mAnchor.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        this.mScreenHeight = display.getHeight();

        initPopupWindow(menuItems, onMenuItemClickListener, complexView);
        setContentView(mContentView);
        // Example: a 1080-pixel-wide portrait screen gives (int) (0.62 * 1080) = 669 pixels.
        setWidth((int) ((isPortrait ? 0.62 : 0.3) * display.getWidth()));
        setAnimationStyle(R.style.AnimationsPopDownMenu);
        // A transparent background lets the content's own color show, and outside touches close
        // the popup through the dismiss override below.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }

    public boolean hide() {
        // Returns false when this call closed the popup, and true when it was already hidden.
        boolean isReady = true;
        if (mIsShowing) {
            dismiss();
            isReady = false;
            mIsShowing = false;
        }
        return isReady;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        mIsShowing = false;
    }

    public void show() {
        if (!mIsShowing) {
            // The height is recomputed on every show, so changes to the content since the last
            // show are measured again.
            int h = recalculateHeight();
            setHeight(h);
            showAsDropDown(mAnchor);
            mIsShowing = true;
        }
    }

    public void showHide() {
        if (mIsShowing) {
            hide();
        } else {
            show();
        }
    }

    public IMenuItemView getMenuItemView(int menuItemSwId) {
        MenuItemView resultItem = null;
        // Linear scan of the column; returns null when no row carries that id.
        final int childrenCount = mItemContainer.getChildCount();
        for (int idx = 0; idx < childrenCount; idx++) {
            View itemView = mItemContainer.getChildAt(idx);
            // Item rows carry their id as an int tag; the complex view below them carries none.
            if (itemView instanceof MenuItemView && menuItemSwId == (int) itemView.getTag()) {
                resultItem = (MenuItemView) itemView;
                break;
            }
        }

        return resultItem;
    }

    private int recalculateHeight() {
        int h;
        if (mTop == 0) {
            int[] location = new int[2];
            mAnchor.getLocationOnScreen(location);
            mTop = location[1] + mAnchor.getHeight();
        }

        mContentView.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        h = mContentView.getMeasuredHeight();
        // Caps the height at the space below the anchor, and the ScrollView lets taller content
        // scroll; for example, a screen of 1920, mTop 200 and content of 2000 give 1720.
        if (h > (mScreenHeight - mTop)) {
            h = mScreenHeight - mTop;
        }

        return h;
    }

    private void initPopupWindow(final SparseArray<MenuItem> items, final View.OnClickListener onMenuItemClickListener, View complexView) {
        Context context = mAnchor.getContext();
        mContentView = new LinearLayout(context);

        ScrollView sv = new ScrollView(context);
        mItemContainer = new LinearLayout(context);

        mContentView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mContentView.setBackgroundColor(context.getResources().getColor(R.color._color_black_75));

        mItemContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mItemContainer.setOrientation(LinearLayout.VERTICAL);

        mContentView.addView(sv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        sv.addView(mItemContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        if (items != null) {
            final int size = items.size();

            for (int i = 0; i < size; i++) {
                MenuItem menuItem = items.valueAt(i);

                // Each row's tag is its SparseArray key, which getMenuItemView and the click
                // listener match against.
                MenuItemView iv = new MenuItemView(context, onMenuItemClickListener, items.keyAt(i));
                iv.setText(menuItem.getMenuItemText());
                iv.setImage(menuItem.getMenuItemIcon());
                iv.setEnabled(menuItem.getMenuItemEnabled());
                mItemContainer.addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }

        if (complexView != null) {
            // A view that already has a parent cannot be added to another one, so the custom view
            // is first detached from its current parent.
            if (complexView.getParent() != null) {
                ((ViewGroup) complexView.getParent()).removeView(complexView);
            }

            mItemContainer.addView(complexView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
