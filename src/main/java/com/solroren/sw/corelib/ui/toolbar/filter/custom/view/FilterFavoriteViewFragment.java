/*
 * Shows a form's saved favorite filters, loaded from DbFavoriteFilter, in a list and works in one
 * of two modes. In choose mode a tap toggles the row's id in mSelectedItems, joins the selected
 * rows' SQL expressions, validates them and pushes them into the shared mFilter. In default mode a
 * tap makes the row the form's default filter. Button 5 opens a second instance in default mode
 * inside the config container, with this fragment as its IConfigParamsListener, and mState records
 * whether that editor is open. Selection, form tag, mode and state are copied into the arguments
 * Bundle so a recreated fragment reads them back in onCreate.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.custom.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.IFilterStateListener;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.IConfigParamsListener;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.adapter.FavoriteFilterAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.db.DbFavoriteFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.FavoriteFilterModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.SqlExpressionValueModel;

import java.util.ArrayList;
import java.util.List;

public class FilterFavoriteViewFragment extends CustomViewFilter implements AdapterView.OnItemClickListener, android.view.View.OnClickListener, IConfigParamsListener {

    public final static String  TAG                         = "FAVORITE_FILTER";
    public final static String  TAG_CHOOSE_DEFAULT          = "TAG_CHOOSE_DEFAULT";
    /**
     * Values of mState; STATE_EDITED means the default-choosing child opened by showEditFragment
     * is showing.
     */
    public final static int     STATE_CLOSED                = 0x00;
    public final static int     STATE_EDITED                = 0x01;
    /**
     * Values of mMode; getItems compares mMode with the literal 2, which matches
     * FAVORITE_CHOOSE_FAVORITE_DEFAULT.
     */
    public final static int     FAVORITE_CHOOSE_FAVORITE    = 0x01;
    public final static int     FAVORITE_CHOOSE_FAVORITE_DEFAULT = 0x02;
    private final static String BUNDLE_SELECTED_ITEMS       = "BUNDLE_SELECTED_ITEMS";
    private final static String BUNDLE_FORM                 = "BUNDLE_FORM";
    private final static String BUNDLE_MODE                 = "BUNDLE_MODE";
    private final static String BUNDLE_STATE                = "BUNDLE_STATE";

    private FavoriteFilterAdapter   mAdapter;
    private ListView                mFilterList;
    private String                  mFormTag;
    private int                     mMode;
    /**
     * Ids of the selected favorites, kept as strings. Instances built by the mode-only factory
     * store no list in their arguments, so here it stays null unless restorePrevious sets it.
     */
    private ArrayList<String>       mSelectedItems;
    private int                     mState;


    /**
     * Turns a comma-separated id string into the initial selection: "3,7" gives [3, 7], "3" gives
     * [3], and null gives an empty list. The mode is always FAVORITE_CHOOSE_FAVORITE.
     */
    public static FilterFavoriteViewFragment getInstanse(String formTag, String filterIds) {
        Bundle bundle = new Bundle();
        ArrayList<String> selected = new ArrayList<String>();
        if (filterIds != null && filterIds.indexOf(",") == -1) {
            selected.add(filterIds);
        }else if (filterIds != null && filterIds.indexOf(",") != -1){
            String[] mass = TextUtils.split(filterIds, ",");
            for (int i = 0; i < mass.length; i++) {
                selected.add(mass[i]);
            }
        }
        bundle.putString(BUNDLE_FORM, formTag);
        bundle.putSerializable(BUNDLE_SELECTED_ITEMS, selected);
        bundle.putInt(BUNDLE_MODE, FAVORITE_CHOOSE_FAVORITE); 
        FilterFavoriteViewFragment fragment = new FilterFavoriteViewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
    
    /**
     * Used only by showEditFragment to build the default-choosing child; it stores no selection
     * list.
     */
    private static FilterFavoriteViewFragment getInstance(String formTag, int mode){
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_FORM, formTag);
        bundle.putInt(BUNDLE_MODE, mode);
        FilterFavoriteViewFragment fragment = new FilterFavoriteViewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
    
    /** {@inheritDoc} */
    @Override
    public void restorePrevious(Object previous) {

        if (previous != null) {
            // The previous value goes through String.valueOf and is split on commas, so "3,7"
            // restores [3, 7]. Writing the list back into the arguments keeps resetViewFilter and
            // a later recreation in step with it.
            String[] prevArr = TextUtils.split(String.valueOf(previous), ",");
            mSelectedItems = new ArrayList<String>();
            for (String id : prevArr) {
                mSelectedItems.add(id);
            }
            getArguments().putStringArrayList(BUNDLE_SELECTED_ITEMS, mSelectedItems); 
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The null check keeps a list set by restorePrevious before onCreate, rather than
        // replacing it with the arguments' copy.
        if (mSelectedItems == null){
            mSelectedItems = getArguments().getStringArrayList(BUNDLE_SELECTED_ITEMS);
        }
        mFormTag = getArguments().getString(BUNDLE_FORM);
        mMode = getArguments().getInt(BUNDLE_MODE);
        // Defaults to closed when onSaveInstanceState has never stored a state.
        mState = getArguments().getInt(BUNDLE_STATE, STATE_CLOSED);
    }

    /** {@inheritDoc} */
    @Override
    public View onCreateView(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.widget_drawer_favorite_filter,null);
        mFilterList = (ListView)root.findViewById(R.id.widget_drawer_favorite_filter_list);
        // The mode and selection go to the adapter so rows can show their checked or default
        // state; the delete listener makes remove buttons call onClick.
        mAdapter = new FavoriteFilterAdapter(this.getActivity(), getItems(), this.mMode, mSelectedItems, mHasGpsCoord);
        mAdapter.setOnFilterDeleteListener(this);
        mFilterList.setAdapter(mAdapter);
        mFilterList.setOnItemClickListener(this);
        return root;
    }
    
    /** Returns list of filter
     * @return favorite filters of the form
     */
    private List<FavoriteFilterModel> getItems(){
        // The second argument is true only in default-choosing mode.
        return DbFavoriteFilter.getFavoriteFilters(mFormTag, mMode == 2);
    }
    
    
    /** {@inheritDoc} */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reopens the default-choosing child after recreation if it was open when the state was
        // saved.
        if (mState == STATE_EDITED && isVisible()){
            showEditFragment();
        }
    }

    /**  {@inheritDoc} */
    @Override
    protected void onRestoreStateFromValue() {
        // Each line of the text value is a key that becomes a quoted SQL literal with single
        // quotes doubled. For example "A" and "B's" become 'A','B''s', and the database maps that
        // list back to selected ids.
        if (mFilter.getTextValue() != null){
            String[] keys = TextUtils.split(mFilter.getTextValue(), "\n");
            int length = keys.length;
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < length; i++) {
                keys[i] = keys[i].replace("'", "''");
                if (builder.length() > 0){
                    builder.append(",");
                    builder.append("'");
                    builder.append(keys[i]);
                    builder.append("'");
                }else {
                    builder.append("'");
                    builder.append(keys[i]);
                    builder.append("'");
                }
            }
            mSelectedItems = DbFavoriteFilter.getSelectedFilters(mFormTag, builder.toString());
        }
    }
    
    @Override
    public void resetViewFilter() {
        // Clears the arguments' list in place and stores it again, so mSelectedItems and the
        // arguments share one empty list; if the arguments had none, mSelectedItems becomes null.
        mSelectedItems = getArguments().getStringArrayList(BUNDLE_SELECTED_ITEMS);
        if (mSelectedItems != null){
            mSelectedItems.clear();
            getArguments().putStringArrayList(BUNDLE_SELECTED_ITEMS, mSelectedItems);
        }
    }

    /** {@inheritDoc} */
    @Override
    public String getFilterTextValue() {
        return getFilterLabel();
    }

    /** {@inheritDoc} */
    @Override
    public Integer[] getRequiredBtn() {
        // Only choose mode asks for button 5, which onButtonClicked maps to opening the default
        // editor.
        return mMode == FAVORITE_CHOOSE_FAVORITE ? new Integer[] {5} : null;
    }

    /** {@inheritDoc} */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (R.id.widget_drawer_favorite_filter_list == parent.getId()){
            FavoriteFilterModel model = (FavoriteFilterModel)parent.getAdapter().getItem(position);
            if (mMode == FAVORITE_CHOOSE_FAVORITE){
                boolean isChecked = isChecked(model);
                // The GPS check blocks only adding a row; an already checked GPS row can still be
                // removed.
                if (CustomFilter.hasGpsArg(model.mFilterExpression) && !isChecked && !mHasGpsCoord){
                    //GPS based filter can't be selected without coordinates
                    return;
                }
                if (!isChecked){
                    appendSelection(model);
                }else{
                    removeSelection(model);
                }
                // The SQL is rebuilt after the toggle. If an addition fails validation, the id is
                // removed again and nothing reaches mFilter or the list; removals are not
                // validated.
                String sql = getFilterSql();
                if (!isChecked && !performValidate(sql)){
                    removeSelection(model);
                    return;
                }
                mAdapter.notifyDataSetChanged();
                mFilter.setSourceSql(sql);
                mFilter.setFilterView(this);
                setFilterValueFromSqlExpr(sql);
            }else if (mMode == FAVORITE_CHOOSE_FAVORITE_DEFAULT){
                //save new default filter in case of choosing default
                DbFavoriteFilter.setDefaultFilter(model.mFilterId, mFormTag);
                // Reloading from the database lets the rows show the new default.
                mAdapter.setItems(getItems());
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    /** {@inheritDoc} */
    @Override
    public void onButtonClicked(int button) {
        // Button 5 opens the default editor; button 3 detaches this fragment and then reports the
        // edit as done.
        switch (button) {
            case 5 :
                showEditFragment();
                break;
            case 3 :
                selfDetach();
                onEditDone();
                break;

            default :
                break;
        }
    }

    /**  {@inheritDoc} */
    @Override
    public void onFilterRefresh() {
        // Runs only while the default editor is open. It reloads the rows, which may have changed,
        // and reapplies the joined SQL only when it validates.
        if (mState == STATE_EDITED){
            mAdapter.setItems(getItems());
            mAdapter.notifyDataSetChanged();
            String sql = getFilterSql();
            if (performValidate(sql)){
                mFilter.setSourceSql(sql);
                setFilterValueFromSqlExpr(sql);
            }
        }
    }

    /**  {@inheritDoc} */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Values go into the arguments Bundle rather than outState, because onCreate reads them
        // from the arguments after recreation.
        getArguments().putStringArrayList(BUNDLE_SELECTED_ITEMS, mSelectedItems);
        getArguments().putString(BUNDLE_FORM, mFormTag);
        getArguments().putInt(BUNDLE_MODE, mMode);
        getArguments().putInt(BUNDLE_STATE, mState);
    }

    /**  {@inheritDoc} */
    @Override
    public void onClick(View v) {
        // The remove button's tag holds its row position as an Integer. The filter is deleted from
        // the database, the list reloaded, and the state listener asked to refresh mFilter.
        if (R.id.row_favorite_filter_remove == v.getId()){
            int position = (Integer)v.getTag();
            FavoriteFilterModel model = mAdapter.getItem(position);
            DbFavoriteFilter.removeFilter(model.mFilterId, mFormTag);
            mAdapter.setItems(getItems());
            mAdapter.notifyDataSetChanged();
            IFilterStateListener listener = getStateListener();
            if (listener != null){
                listener.refreshFilter(mFilter);
            }
        }
    }

    /**  {@inheritDoc} */
    @Override
    public void onEditStarted(String value, Filter filter) {
        // Called by the child through IConfigParamsListener and by showEditFragment directly; it
        // passes the filter's name onward in place of the given value.
        mState = STATE_EDITED;
        IConfigParamsListener listener = getConfigurationParamsListener();
        if (listener != null){
            listener.onEditStarted(filter.getFilterName(), filter);
        }
    }

    /**  {@inheritDoc} */
    @Override
    public void onEditCancel() {
        // Both cancel and done close the editor state before forwarding to the outer listener, if
        // any.
        mState = STATE_CLOSED;
        IConfigParamsListener listener = getConfigurationParamsListener();
        if (listener != null){
            listener.onEditCancel();
        }
    }

    /**  {@inheritDoc} */
    @Override
    public void onEditDone() {
        mState = STATE_CLOSED;
        IConfigParamsListener listener = getConfigurationParamsListener();
        if (listener != null){
            listener.onEditDone();
        }
    }

    /** Sets form's Tag
     * @param formTag
     */
    public void setFormTag(String formTag) {
        this.mFormTag = formTag;
        // Also stored in the arguments so the tag survives recreation.
        getArguments().putString(BUNDLE_FORM, mFormTag);
    }

    /*** ----------------PRIVATE METHODS----------------- ***/
    
    private String getFilterLabel(){
        // Joins the names of selected rows in adapter order with newlines. It returns an empty
        // string before onCreateView has built the adapter.
        StringBuilder builder = new StringBuilder();
        if (mAdapter != null){
            int count = mAdapter.getCount();
            for (int i = 0; i < count; i++) {
                if (mSelectedItems.indexOf(mAdapter.getItem(i).mFilterId) != -1){
                    if (builder.length() == 0){
                        builder.append(mAdapter.getItem(i).mFilterName);
                    }else{
                        builder.append("\n");
                        builder.append(mAdapter.getItem(i).mFilterName);
                    }
                }
            }
        }
        return builder.toString();
    }

    /**
     * Joins the selected rows' expressions in adapter order with one space. For example "a > 1"
     * and "b = 2" give "a > 1 b = 2".
     */
    private String getFilterSql(){
        StringBuilder builder = new StringBuilder();
        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            //checking selected items and join their SQL expressions
            if (mSelectedItems.indexOf(mAdapter.getItem(i).mFilterId) != -1){
                if (builder.length() == 0){
                    builder.append(mAdapter.getItem(i).mFilterExpression);
                }else{
                    builder.append(" ");
                    builder.append(mAdapter.getItem(i).mFilterExpression);
                }
            }
        }
        return builder.toString();
    }
    
    /**
     * Builds the comma-separated id list in adapter order, the format that getInstanse and
     * restorePrevious parse. For example, rows 3 and 7 selected give "3,7".
     */
    private String getFilterIds(){
        StringBuilder builder = new StringBuilder();
        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            //checking selected items and build comma separated list of their ids
            if (mSelectedItems.indexOf(mAdapter.getItem(i).mFilterId) != -1){
                if (builder.length() == 0){
                    builder.append(mAdapter.getItem(i).mFilterId);
                }else{
                    builder.append(",");
                    builder.append(mAdapter.getItem(i).mFilterId);
                }
            }
        }
        return builder.toString();
    }
    
    /**
     * Adding an id already present is a no-op. The value model's keys are refreshed so they match
     * the new selection.
     */
    private void appendSelection(FavoriteFilterModel model){
        if (mSelectedItems.indexOf(model.mFilterId)  == -1){
            mSelectedItems.add(model.mFilterId);
        }
        SqlExpressionValueModel valueModel = (SqlExpressionValueModel)mFilter.getFilterValue();
        if (valueModel != null){
            valueModel.setFilterKeys(getFilterIds());
        }
    }
    
    /**
     * Removes the id if present and, like appendSelection, syncs the value model's keys.
     */
    private void removeSelection(FavoriteFilterModel model){
        if (mSelectedItems.indexOf(model.mFilterId)  != -1){
            mSelectedItems.remove(model.mFilterId);
        }
        SqlExpressionValueModel valueModel = (SqlExpressionValueModel)mFilter.getFilterValue();
        if (valueModel != null){
            valueModel.setFilterKeys(getFilterIds());
        }
    };
    
    private boolean isChecked(FavoriteFilterModel model){
        return mSelectedItems.indexOf(model.mFilterId)  != -1;
    }
    
    private void showEditFragment(){
        // The tag includes the form tag's hash so each form gets its own default-choosing child.
        FilterFavoriteViewFragment fragment = (FilterFavoriteViewFragment)getFragmentManager().
                findFragmentByTag(TAG_CHOOSE_DEFAULT + mFormTag.hashCode());
        onEditStarted(mFilter.getFilterName(),mFilter);
        // A fresh child replaces the container's content unless a detached one with this tag
        // exists. In that case its listeners and filter are set again and it is reattached.
        if (fragment == null || !fragment.isDetached()){
            fragment = FilterFavoriteViewFragment.getInstance(mFormTag, FAVORITE_CHOOSE_FAVORITE_DEFAULT);
            fragment.setConfigurationParamsListener(this);
            fragment.setSelectionListener(getSelectionListener());
            fragment.setStateListener(getStateListener());
            fragment.setFilter(mFilter);
            fragment.setValidateListener(getValidateListener());
            getFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_from_left, R.anim.slide_to_right)
                .replace(R.id.widget_filter_config_container, fragment, TAG_CHOOSE_DEFAULT + mFormTag.hashCode())
                .commit();
        }else{
            fragment.setConfigurationParamsListener(this);
            fragment.setFilter(mFilter);
            fragment.setValidateListener(getValidateListener());
            fragment.setSelectionListener(getSelectionListener());
            fragment.setStateListener(getStateListener());
            getFragmentManager().beginTransaction().attach(fragment).commit();
        }
    }
}
