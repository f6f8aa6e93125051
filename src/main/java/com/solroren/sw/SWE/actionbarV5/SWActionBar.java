/*
 * Action bar view that inflates its own layout into itself, reads its caption from XML and wires a
 * caption view, menu button, navigation button and view flipper. Page, notification and save-state
 * calls go to SWActionBarNavigator, menu popup calls go to MenuButtonHelper, and indicator state
 * goes to NavigationButton. initActionBar hands one adapter to both helpers and chooses which
 * views are visible.
 */
package com.solroren.sw.SWE.actionbarV5;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.actionbarV5.menu.IMenuItemView;
import com.solroren.sw.SWE.actionbarV5.menu.MenuButtonHelper;
import com.solroren.sw.SWE.actionbarV5.navigation.NavigationButton;
import com.solroren.sw.SWE.actionbarV5.notification.NotificationItem;

public class SWActionBar extends RelativeLayout implements ISWActionBar {

	private final View mMenuButton;
	private final TextView mCaptureView;
	private final ViewFlipper mViewFlipper;
	private SWActionBarNavigator mFlipperNavigator;
	private String mCapture;
	private NavigationButton mNavigationButton;
	private MenuButtonHelper mMenuButtonHelper;

	/**
	 * Page and action keys passed as pageKey to the navigator, the notification methods and
	 * resetCurrentPage. KEY_EMPTY stands for no page.
	 */
	public static final int KEY_EMPTY = -1;
	public final static int KEY_SAVE = 0;
	public final static int KEY_FILTER = 1;
	public final static int KEY_SEARCH = 2;
	public final static int KEY_SORT = 3;
	public final static int KEY_CLEAN_FILTER = 4;
	public final static int KEY_CLEAN_SEARCH = 5;
	public final static int KEY_CLEAN_SORT = 6;
	public final static int KEY_CLEAN_ALL = 7;
	public final static int KEY_SAVE_AND_SEND = 8;
	public final static int KEY_SAVE_AS_TEMPLATE = 9;

	public SWActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.sw_actionbar_v5_main,
				this, true);
		// This lets BaseActionBarFrAct find the bar through R.id.action_bar_widget whatever id the
		// layout gave it.
		setId(R.id.action_bar_widget);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.SWActionBar);

		// Index 0 of the SWActionBar styleable is the caption; it is null if the attribute is
		// absent. The TypedArray is recycled right after, since nothing else is read from it.
		mCapture = a.getString(0);
		a.recycle();

		mCaptureView = (TextView) findViewById(R.id.sw_actionbar_v5_capture);
		mCaptureView.setTypeface(Typeface.MONOSPACE);
		mCaptureView.setTextColor(getResources().getColor(R.color._color_white));
		// getDimension already returns pixels, so the unit is PX to avoid the default sp unit
		// scaling the value again.
		mCaptureView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._text_size_display));
		mCaptureView.setText(mCapture);

		mMenuButton = findViewById(R.id.sw_actionbar_v5_menu_button);
		mMenuButton.setOnClickListener(mMenuButtonClickListener);

		mNavigationButton = (NavigationButton) findViewById(R.id.sw_actionbar_v5_navigation_button);

		mViewFlipper = (ViewFlipper) findViewById(R.id.sw_actionbar_v5_view_flipper);

		mFlipperNavigator = new SWActionBarNavigator(mViewFlipper);

		mMenuButtonHelper = new MenuButtonHelper(this);
	}

	// ****************************************************
	// INIT BAR
	// ****************************************************
	@Override
	public void initActionBar(final IActionBarAdapter initParam) {
		mFlipperNavigator.initNavigator(initParam, mNavigationButton, mCapture);
		// Visibility is set from the flipper's state after the navigator set it up. The caption
		// shows only when the flipper is INVISIBLE; when the flipper is VISIBLE or GONE, the
		// caption is hidden.
		mCaptureView
				.setVisibility(mViewFlipper.getVisibility() == View.INVISIBLE ? View.VISIBLE
						: View.INVISIBLE);

		// MENU
		mMenuButtonHelper.initMenuButtonHelper(initParam.getMenuAdapter());
		// The menu button is removed from layout (GONE) when the helper has no menu to show.
		mMenuButton.setVisibility(!mMenuButtonHelper.canShowMenu() ? View.GONE
				: View.VISIBLE);
	}

	// ****************************************************
	// NOTIFICATION
	// ****************************************************

	@Override
	public void updateNotification(int pageKey, String notification) {
		mFlipperNavigator.updateNotification(pageKey, notification);
	}

	@Override
	public void undateNotification(int pageKey, String notif, boolean selected) {
		mFlipperNavigator.updateNotification(pageKey, notif, selected);
	}

	@Override
	public boolean hasNotification(int pageKey) {
		return mFlipperNavigator.hasNotification(pageKey);
	}

	@Override
	public boolean putNotification(int pageKey, NotificationItem item) {
		mFlipperNavigator.putNotification(pageKey, item);
		// Returns false whatever the navigator did with the item; removeNotification below does
		// the same.
		return false;
	}

	@Override
	public boolean removeNotification(int pageKey) {
		mFlipperNavigator.removeNotification(pageKey);
		return false;
	}

	@Override
	public void cleanActionBar() {
		mMenuButtonHelper.cleanMenuHelper();
		mFlipperNavigator.cleanNavigator();
	}

	@Override
	public void setCapture(String capture) {
		// The caption is also passed to the navigator so its pages show the same text.
		mCapture = capture;
		mCaptureView.setText(mCapture);
		mFlipperNavigator.setPageCapture(mCapture);
	}

	@Override
	public void setCapture(int stringIdRes) {
		String capture = getContext().getString(stringIdRes);
		setCapture(capture);
	}

	@Override
	public void setSearchIndicatorState(boolean on) {
		mNavigationButton.setSearchIndicatorState(on);
	}

	@Override
	public void setFilterIndicatorState(boolean on) {
		mNavigationButton.setFilterIndicatorState(on);
	}

	@Override
	public void setSortIndicatorState(boolean on) {
		mNavigationButton.setSortIndicatorState(on);
	}

	@Override
	public void setSaveVisibility(boolean isVisible) {
		// Save visibility is applied to both the navigation button and the navigator's save
		// action.
		mNavigationButton.setSaveVisibility(isVisible);
		mFlipperNavigator.setSaveEnable(isVisible);
	}

	@Override
	public void setSaveAndSendVisibility(boolean isVisible) {
		mFlipperNavigator.setSaveAndSendEnable(isVisible);
	}

	@Override
	public void setSaveTemplateEnabled(boolean isEnable) {
		mFlipperNavigator.setSaveAsTemplateEnable(isEnable);
	}

	@Override
	public ViewGroup getParentView() {
		return (ViewGroup) getParent();
	}

	@Override
	public IMenuItemView getMenuItemView(int id) {
		return mMenuButtonHelper.getMenuItemView(id);
	}

	@Override
	public void resetCurrentPage(int pageKey) {
		// Only filter, search and sort pages are switched. For example, KEY_SAVE (0) or
		// KEY_CLEAN_ALL (7) does nothing.
		if ((pageKey == KEY_FILTER) || (pageKey == KEY_SEARCH)
				|| (pageKey == KEY_SORT)) {
			mFlipperNavigator.switchPage(pageKey, false);
		}
	}

	// ****************************************************
	// LISTENER
	// ****************************************************

	@Override
	public boolean onBackPressed() {
		// The non-short-circuit &= always runs both hides, so both popups close. The result is
		// true only if both calls return true; false from either makes it false.
		boolean callSuper = true;
		// MENU
		callSuper &= mMenuButtonHelper.hideMenuPopup();
		// PAGE
		callSuper &= mFlipperNavigator.hidePopup();
		return callSuper;
	}

	/**
	 * Package-private hooks used from inside the package to close the menu popup or mark the
	 * selected page on the navigation button.
	 */
	void hideMenu() {
		mMenuButtonHelper.hideMenuPopup();
	}

	void resetSelectedPage(int pageKEY) {
		mNavigationButton.setSelectedPage(pageKEY);
	}

	/**
	 * Field initializers run before the constructor body, so this listener is already set when the
	 * constructor attaches it to the menu button.
	 */
	private final OnClickListener mMenuButtonClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			onMenuPressed();
		}
	};

	/**
	 * The page popup is closed before the menu is toggled. The method always returns true, so the
	 * activity reports the menu key as consumed.
	 */
	public boolean onMenuPressed() {
		mFlipperNavigator.hidePopup();
		mMenuButtonHelper.showHideMenuPopup();
		return true;
	}

	@Override
	public void updatePagesSize() {
		mFlipperNavigator.updatePagesSize();
	}
}
