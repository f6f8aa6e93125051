/*
 * Base fragment for custom filter views: it inflates a container layout once, places the view
 * returned by the subclass's onCreateView into that container's holder, and reuses the container
 * on later calls. The setFilterValue* helpers each pass a value to the CustomFilter and then call
 * onFilterSelected on the selection listener, if one is set. setFilter accepts only CustomFilter
 * instances.
 */
package com.solroren.sw.core.toolbar.filter.custom.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solroren.sw.SWE.R;
import com.solroren.sw.core.toolbar.filter.Filter;
import com.solroren.sw.core.toolbar.filter.FilterValueModel;
import com.solroren.sw.core.toolbar.filter.FilterViewFragment;
import com.solroren.sw.core.toolbar.filter.IFilterBarStateListener;
import com.solroren.sw.core.toolbar.filter.IFilterListener;
import com.solroren.sw.core.toolbar.filter.custom.CustomFilter;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

public abstract class CustomViewFilter extends FilterViewFragment implements IFilterBarStateListener {
    private static final String FILTER_TAG = "CUSTOM_VIEW";
    /**
     * Container view kept across onCreateFilterLayout calls and detached from any old parent
     * before reuse.
     */
    private View mView = null;

    @Override
    public void setGpsStatus(boolean status){
        mHasGpsCoord = status;
    }

    public void restorePrevious(Object savableClass){

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // When recreated from saved state, detaching and reattaching this fragment in one
            // transaction rebuilds its views.
            mFragmentManager.beginTransaction().detach(this).attach(this).commit();
        }
    }

    @Override
    protected View onCreateFilterLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //восстанавливаем фильтр если он создался в предыдущем состоянии приложения
        if (mFilter != null && mFilter.isFromPreviousState() && mFilter.getFilterValue() != null) {
            // The flag is cleared first so the previous state is restored only once.
            mFilter.setFromPreviousState(false);
            restorePrevious( mFilter.getFilterValue().getPreviousState());
        }
        if(mView == null)
            mView = inflater.inflate(R.layout.custom_filter_fragment, null);
        else  if (mView.getParent() != null) ((ViewGroup)mView.getParent()).removeAllViews();

        View view = onCreateView(inflater);
        if (view != null){
            LinearLayout holder = (LinearLayout)mView.findViewById(R.id.custom_filter_fragment_view_holder);
            mFragmentManager = getFragmentManager();
            // Ensures the holder contains only the latest subclass view.
            if (holder.getChildCount() > 0 ){
                holder.removeAllViews();
            }
            holder.addView(view);
        }
        return mView;
    }

    @Override
    public void setFilter(Filter filter) {
        // Any Filter that is not a CustomFilter throws ClassCastException here.
        mFilter = (CustomFilter) filter;
    }

    @Override
    public String getFilterTag() {
        return FILTER_TAG;
    }


    public abstract String getFilterTextValue();
    public abstract View onCreateView(LayoutInflater inflater);
    public abstract void resetViewFilter();

    @Override
    public void onFilterRefresh(){}//Stub

    protected void setFilterValue(FilterValueModel filterValue){
        mFilter.setFilterValue(filterValue);
        handleFilterValueSet();
    }

    protected void setFilterValueFromSqlExpr(String filterValue){
        mFilter.setValueFromSqlExpression(filterValue);
        handleFilterValueSet();
    }

    protected void setFilterValueFromString(String filterValue){
        mFilter.setFilterValueFromString(filterValue);
        handleFilterValueSet();
    }

    protected void setFilterValueFromCalendar(Calendar filterValue){
        mFilter.setFilterValueFromCalendar(filterValue);
        handleFilterValueSet();
    }

    protected void setFilterValueFromCalendarArray(Calendar[] filterValue){
        mFilter.setFilterValueFromCalendarArray(filterValue);
        handleFilterValueSet();
    }

    protected void setFilterValueFromIntegerSet(HashSet<Integer> filterValue){
        mFilter.setFilterValueFromIntegerSet(filterValue);
        handleFilterValueSet();
    }

    protected void setFilterValueFromValuesList(List<? extends FilterValueModel> filterValue){
        mFilter.setFilterValueFromValuesList(filterValue);
        handleFilterValueSet();
    }

    protected void resetFilter()
    {
        // After the reset, the listener gets the same onFilterSelected call that the value setters
        // make.
        mFilter.resetFilter();
        IFilterListener listener = getSelectionListener();
        if(listener != null)
            listener.onFilterSelected(mFilter);
    }

    private void handleFilterValueSet() {
        IFilterListener listener = getSelectionListener();
        if(listener != null)
            listener.onFilterSelected(mFilter);
    }
}
