package com.solroren.sw.corelib.ui.toolbar.filter;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.IConfigParamsListener;

/**
 * Base for the filter panels opened from the drawer. The adapter sets the listeners; they are not
 * saved with the instance state, so after recreation they are null until set again.
 */
public abstract class FilterViewFragment extends Fragment implements
		IFilterBarStateListener {
	private static final String BUNDLE_GPS_COORDINATES = "BUNDLE_GPS_COORDINATES";
	private static final String BUNDLE_FILTER_STATE = "BUNDLE_FILTER_STATE";
	private static final String BUNDLE_HAS_RESTORE = "BUNDLE_HAS_RESTORE";

	protected boolean mHasGpsCoord;
	protected CustomFilter mFilter;
	protected FragmentManager mFragmentManager;
	private IFilterListener mSelectionListener;
	private IFilterValidateCallback mValidateListener;
	private IConfigParamsListener mConfigurationParamsListener;
	private IFilterStateListener mStateListener;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Only the GPS flag and the filter come back from the saved state. Each listener stays
		// null unless its setter is called again.
		if (savedInstanceState != null) {
			mHasGpsCoord = savedInstanceState.getBoolean(BUNDLE_GPS_COORDINATES);
			mFilter = savedInstanceState.getParcelable(BUNDLE_FILTER_STATE);
		}
		
		mFragmentManager = getFragmentManager();
	}

	@Nullable
	@Override
	public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// The state listener hears about the panel and its required buttons before the layout is
		// built.
		if (mStateListener != null) {
			mStateListener.onFilterCreated(this);
			mStateListener.onRequestRequiredBtn(getRequiredBtn());
		}

		// The flag is kept in the arguments, so the restore runs at most once for one arguments
		// bundle, even when the view is rebuilt after detach and attach. It never runs if the
		// fragment has no arguments.
		if (getArguments() != null && !getArguments().getBoolean(BUNDLE_HAS_RESTORE, false) &&
				mFilter != null && mFilter.getFilterValue() != null) {
			getArguments().putBoolean(BUNDLE_HAS_RESTORE, true);
			onRestoreStateFromValue();
		}
			
		
		return onCreateFilterLayout(inflater, container, savedInstanceState);
	}

	protected void onRestoreStateFromValue() {}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(BUNDLE_GPS_COORDINATES, mHasGpsCoord);
		outState.putParcelable(BUNDLE_FILTER_STATE, mFilter);
	}

	protected abstract View onCreateFilterLayout(LayoutInflater inflater, ViewGroup container,
												 Bundle savedInstanceState);

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The same callback fires again from onDestroy, so a listener may get it twice for one
		// panel.
		if (mStateListener != null) {
			mStateListener.onFilterDestroyed(this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mStateListener != null) {
			mStateListener.onFilterDestroyed(this);
		}
	}

	/**
	 * Does nothing here. The adapter calls it on every panel, so subclasses that need the filter
	 * must override it.
	 */
	public void setFilter(Filter filter) {
	}

	public void setGpsStatus(boolean status) {
		mHasGpsCoord = status;
	}

	public void setSelectionListener(IFilterListener mSubFilterAction) {
		this.mSelectionListener = mSubFilterAction;
	}

	public IFilterListener getSelectionListener() {
		return mSelectionListener;
	}

	public void setValidateListener(IFilterValidateCallback mValidateListener) {
		this.mValidateListener = mValidateListener;
	}

	public IFilterValidateCallback getValidateListener() {
		return mValidateListener;
	}

	public void setConfigurationParamsListener(
			IConfigParamsListener mConfigurationParamsListener) {
		this.mConfigurationParamsListener = mConfigurationParamsListener;

	}

	public IConfigParamsListener getConfigurationParamsListener() {
		return mConfigurationParamsListener;
	}

	public IFilterStateListener getStateListener() {
		return mStateListener;
	}

	/**
	 * Skipped when already detached or once the manager is destroyed. commit only schedules the
	 * change.
	 */
	protected void selfDetach() {
		if (!isDetached() && !mFragmentManager.isDestroyed()) {
			mFragmentManager.beginTransaction().detach(this)
					.commit();
		}
	}

	protected void selfRemove() {
		if (!isDetached() && !mFragmentManager.isDestroyed()) {
			mFragmentManager.beginTransaction().remove(this)
					.commit();
		}
	}

	protected boolean performValidate(String sqlExpression) {
		// With no validator set, every expression passes.
		return mValidateListener == null ? true : mValidateListener
				.filterValidate(sqlExpression);
	}

	/**
	 * Validation for the filter view with the given id.
	 */
	protected boolean performValidate(String sqlExpression, int filterViewId) {
		return mValidateListener == null ? true : mValidateListener
				.filterValidate(sqlExpression, filterViewId);
	}

	public void setStateListener(IFilterStateListener mStateListener) {
		this.mStateListener = mStateListener;
	}

	@Override
	public void onButtonClicked(int which) {
		switch (which) {
            // Only button 3 is handled here; other ids do nothing in this class.
            case 3:
                selfDetach();
                break;
        }
	}

	@Override
	public String getFilterTag() {
		return "";
	}

	@Override
	public void onFilterRefresh() {
	}

	@Override
	public Integer[] getRequiredBtn() {
		return null;
	}

}
