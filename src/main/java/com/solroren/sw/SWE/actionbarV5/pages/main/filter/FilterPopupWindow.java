/*
 * Shows filter content in a drop-down popup below an anchor view. The popup is sized from the
 * display at construction and placed against the right edge by the fractions below. show, hide and
 * showHide rely on mIsShowing, which dismiss keeps accurate. hide reports whether the caller still
 * has to hide its own box.
 */
package com.solroren.sw.SWE.actionbarV5.pages.main.filter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.solroren.sw.SWE.R;

@SuppressLint("ViewConstructor")
public class FilterPopupWindow extends PopupWindow {
	
	private int mTop = 0;
	private final View mAnchor;
	private boolean mIsShowing = false;
	private LinearLayout mContentView;
	private final int mXPos;
	private final int mScreenHeight;

	public FilterPopupWindow(final View anchor, View pContent) {
		super(anchor.getContext());

		this.mAnchor = anchor;
		WindowManager mWindowManager = (WindowManager) mAnchor.getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = mWindowManager.getDefaultDisplay();
		int lOrient = mAnchor.getContext().getResources().getConfiguration().orientation;
		boolean isPortrait = lOrient == Configuration.ORIENTATION_PORTRAIT;
		mScreenHeight = display.getHeight();
		// The offset and width fractions add up to the full width: on a 1080 px portrait display,
		// the popup starts at x 324 and is 756 px wide.
		mXPos = (int) ((isPortrait ? 0.3 : 0.6) * display.getWidth());

		initPopupWindow(pContent);

		setContentView(mContentView);
		setWidth((int) ((isPortrait ? 0.7 : 0.4) * display.getWidth()));
		setAnimationStyle(R.style.AnimationsPopDownMenu);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
	}

	public boolean hide() {
		boolean lNeedHideSWActionBox = true;
		if (mIsShowing) {
			this.dismiss();
			lNeedHideSWActionBox = false;
		}
		return lNeedHideSWActionBox;
	}

	public void show() {
		if (!mIsShowing) {
			this.setHeight(recalculateHeight());
			this.showAsDropDown(mAnchor, mXPos, 0);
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
	
	public void updateSize() {
		if (mIsShowing) {
			this.update(getWidth(), recalculateHeight());
		}
	}

	private int recalculateHeight() {
		// mTop, the anchor's bottom edge on screen, is read once and cached; a value of 0 means it
		// has not been measured yet.
		if (mTop == 0) {
			int[] location = new int[2];
			mAnchor.getLocationOnScreen(location);
			mTop = location[1] + mAnchor.getHeight();
		}
		mContentView.measure(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		int h = mContentView.getMeasuredHeight();
		// Clamps the height to the space below the anchor: with screen height 1920, mTop 200 and
		// content 2000, the height becomes 1720.
		if (h > mScreenHeight - mTop) {
			h = mScreenHeight - mTop;
		}
		return h;
	}

	private void initPopupWindow(View pContent) {
		mContentView = (LinearLayout) LayoutInflater.from(
				mAnchor.getContext()).inflate(
				R.layout.sw_actionbar_v5_filter_popup, null);
		LinearLayout filters = (LinearLayout) mContentView
				.findViewById(R.id.sw_actionbar_v5_filter_container);
		filters.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		filters.addView(pContent, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void dismiss() {
		// Clearing the flag here also covers dismissals started by PopupWindow itself, such as an
		// outside touch.
		mIsShowing = false;
		super.dismiss();
	}
}
