/*
 * Base activity that fixes the setup order. onCreate hides the soft keyboard and sets pan mode,
 * applies the locale and runs the subclass's onCreateAct. It then looks up the SWActionBar and
 * calls the onInitActionBar hook. Back and menu key presses are routed to that bar, and the save
 * callbacks default to doing nothing.
 */
package com.solroren.sw.SWE.actionbarV5;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.utils.SWECore;

import ra.retainer.DataRetainer;

public abstract class BaseActionBarFrAct extends FragmentActivity
		implements ISaveListener {

	private SWActionBar mActionBarView;

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (useRetainer()) {
			DataRetainer.restore(this, null, getLastCustomNonConfigurationInstance());
		}
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		SWECore.setLocale(this);
		// onCreateAct must set a content view containing R.id.action_bar_widget before the lookup
		// below. Otherwise mActionBarView stays null and key routing to the bar is skipped.
		onCreateAct(savedInstanceState);
		mActionBarView = (SWActionBar) findViewById(R.id.action_bar_widget);
		onInitActionBar();
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// super runs first, but for an unrepeated back or menu press with a bar present, its
		// result is replaced by the bar's. Checking getRepeatCount() == 0 means a held key acts
		// only once.
		boolean result = super.onKeyDown(keyCode, event);
		if (mActionBarView != null && event.getRepeatCount() == 0) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				result = mActionBarView.onBackPressed();
			} else if (keyCode == KeyEvent.KEYCODE_MENU) {
				result = mActionBarView.onMenuPressed();
			}
		}
		return result;
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		return useRetainer() ? DataRetainer.retain(this) : super
				.onRetainCustomNonConfigurationInstance();
	}

	protected abstract void onCreateAct(Bundle savedInstanceState);

	protected void onInitActionBar() {

	}

	private boolean useRetainer() {
		return false;
	}	

	/**
	 * The cast means only an SWActionBar can be passed here; any other ISWActionBar throws
	 * ClassCastException.
	 */
	public void setActionBar(ISWActionBar actionBar) {
		mActionBarView = (SWActionBar) actionBar;
	}

	public ISWActionBar getSWActionBar() {
		return mActionBarView;
	}

	@Override
	public void onSaveClick() {}

	@Override
	public void onSaveAndSendClick() {
	}

	@Override
	public void onSaveTemplateClick() {
	}
}
