/*
 * Base fragment for custom filter views: it places the view returned by a subclass's onCreateView
 * inside a shared layout and keeps the filter as a CustomFilter. Every value setter updates that
 * filter and then notifies the selection listener through handleFilterValueSet. Subclasses supply
 * the view, the reset and the text value, and can override restorePrevious to apply a stored
 * previous state.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.custom.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterViewFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.IFilterBarStateListener;
import com.solroren.sw.corelib.ui.toolbar.filter.IFilterListener;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

public abstract class CustomViewFilter extends FilterViewFragment implements IFilterBarStateListener {

    /**
     * The root layout is kept across view recreations and reused instead of being inflated again.
     */
    private View mView = null;

    private static final String FILTER_TAG = "CUSTOM_VIEW";

    @Override
    public void setGpsStatus(boolean hasGpsCoord) {
        // Subclasses read this flag, for example to enable or ignore rows that need coordinates.
        mHasGpsCoord = hasGpsCoord;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //recreate the fragment view
        mFragmentManager.beginTransaction().detach(this).attach(this).commit();
    }

    @Override
    protected View onCreateFilterLayout(final LayoutInflater inflater, final ViewGroup container,
                                        Bundle savedInstanceState) {
        // The previous state is applied only once, because the flag is cleared before
        // restorePrevious runs.
        if (mFilter != null && mFilter.isFromPreviousState() && mFilter.getFilterValue() != null) {
            mFilter.setFromPreviousState(false);
            restorePrevious(mFilter.getFilterValue().getPreviousState());
        }

        if (mView == null) {
            mView = inflater.inflate(R.layout.custom_filter_fragment, null);
        } else {
            // A view that still has a parent cannot be added again, so the old parent's children
            // are removed first.
            if (mView.getParent() != null) {
                ((ViewGroup) mView.getParent()).removeAllViews();
            }
        }

        View view = onCreateView(inflater);
        if (view != null) {
            LinearLayout holder = (LinearLayout) mView.findViewById(R.id.custom_filter_fragment_view_holder);

            // The fragment manager is refreshed only when the subclass returns a view.
            mFragmentManager = getFragmentManager();

            // Removes any earlier subclass view so that only the current one is shown.
            if (holder.getChildCount() > 0) {
                holder.removeAllViews();
            }

            holder.addView(view);
        }
        return mView;
    }

    @Override
    public void setFilter(Filter filter) {
        // Any filter that is not a CustomFilter fails this cast.
        mFilter = (CustomFilter) filter;
    }

    @Override
    public String getFilterTag() {
        return FILTER_TAG;
    }

    public abstract View onCreateView(LayoutInflater inflater);

    public abstract void resetViewFilter();

    public abstract String getFilterTextValue();

    public boolean isUserFilters() {
        return false;
    }

    /**
     * Each setter below follows the same pattern: the filter converts the given value, then the
     * selection listener is told the filter changed.
     */
    protected void setFilterValue(FilterValueModel value) {
        mFilter.setFilterValue(value);
        handleFilterValueSet();
    }

    protected void setFilterValueFromSqlExpr(String sqlExpr) {
        mFilter.setValueFromSqlExpression(sqlExpr);
        handleFilterValueSet();
    }

    protected void setFilterValueFromString(String value) {
        mFilter.setFilterValueFromString(value);
        handleFilterValueSet();
    }

    protected void setFilterValueFromCalendar(Calendar calendar) {
        mFilter.setFilterValueFromCalendar(calendar);
        handleFilterValueSet();
    }

    protected void setFilterValueFromCalendarArray(Calendar[] calendars) {
        mFilter.setFilterValueFromCalendarArray(calendars);
        handleFilterValueSet();
    }

    protected void setFilterValueFromIntegerSet(HashSet<Integer> integerSet) {
        mFilter.setFilterValueFromIntegerSet(integerSet);
        handleFilterValueSet();
    }

    protected void setFilterValueFromValuesList(List<? extends FilterValueModel> valuesList) {
        mFilter.setFilterValueFromValuesList(valuesList);
        handleFilterValueSet();
    }

    /**
     * Resets the value without the flag passed as false, then reports the filter as selected, just
     * like a value change.
     */
    protected void resetFilter() {
        mFilter.resetFilter(false);
        IFilterListener filterListener = getSelectionListener();
        if (filterListener != null) {
            filterListener.onFilterSelected(mFilter);
        }
    }

    private void handleFilterValueSet() {
        // The listener is optional; when none is set, the change is only stored on the filter.
        IFilterListener filterListener = getSelectionListener();
        if (filterListener != null) {
            filterListener.onFilterSelected(mFilter);
        }
    }

    @Override
    public void onFilterRefresh() {
        //nothing
    }

    /*
     Called when the filter is restored from its previous state
     */
    public void restorePrevious(Object previousState) {
    }
}
