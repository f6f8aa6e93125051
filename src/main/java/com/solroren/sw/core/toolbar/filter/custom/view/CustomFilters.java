/*
 * Shows a checkable list of stored custom filters loaded from the database for one usage tag, and
 * builds the owning filter's source SQL by joining the prepared SQL of every checked filter. A row
 * click either toggles the row directly after validation or, if the clicked filter has arguments,
 * opens a parameter fragment; finishing that edit in onEditDone stores the prepared SQL as a
 * preset keyed by list position and then selects the row. The selected ids, presets, last clicked
 * position and parameter window state are written into the arguments bundle on save and read back
 * in onCreate. onCreate also builds mAdapter, which nearly every other method uses.
 */
package com.solroren.sw.core.toolbar.filter.custom.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;
import com.solroren.sw.core.toolbar.filter.Filter;
import com.solroren.sw.core.toolbar.filter.IFilterListener;
import com.solroren.sw.core.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.core.toolbar.filter.custom.IConfigParamsListener;
import com.solroren.sw.core.toolbar.filter.custom.db.DbCustomFilters;
import com.solroren.sw.corelib.db.collection.Column;

import java.util.ArrayList;

import ra.dbengine.CursorOrder;

public class CustomFilters extends CustomViewFilter implements AdapterView.OnItemClickListener, IConfigParamsListener, IFilterListener {
    private static final String BUNDLE_SELECTED_VALUES = "BUNDLE_SELECTED_VALUES";
    private static final String BUNDLE_USAGE_TAG = "BUNDLE_USAGE_TAG";
    private static final String BUNDLE_LAST_SELECTED = "BUNDLE_LAST_SELECTED";
    private static final String BUNDLE_WINDOW_STATE = "BUNDLE_WINDOW_STATE";
    /**
     * Parameter window states held in mParamsConfigState; onResume, onPause and onButtonClicked
     * read them.
     */
    private static int WINDOW_PARAMS_OPENED = 1;
    private static int WINDOW_PARAMS_CLOSED = 2;

    private static class ViewHolder {
        public View mRoot;
        private CheckedTextView mCheckBox;
        private TextView mTextView;

    }
    /**
     * onCreate overwrites this with getInt, which returns 0 on first creation, so the state starts
     * as neither constant.
     */
    private int mParamsConfigState = WINDOW_PARAMS_CLOSED;
    protected Adapter mAdapter;
    /**
     * List position, not filter id, of the row whose parameters are being edited; set to -1 after
     * a direct toggle.
     */
    private int mLastSelectedFilter;
    /**
     * Presets keyed by list position (savePreset uses mPosition as the key), each holding a row's
     * prepared SQL.
     */
    private SparseArray<ReadySql> mReadySql;
    /**
     * Ids of checked filters in the order they were selected; appendSelection keeps them free of
     * duplicates.
     */
    private ArrayList<Integer> mSelectedValues;

    /**
     * The empty list placed in the arguments ensures onCreate reads a non-null selection on first
     * creation.
     */
    public static CustomFilters getInstance(String usageTag) {
        CustomFilters frg = new CustomFilters();
        Bundle args = new Bundle();
        ArrayList<Integer> intArray = new ArrayList<>();
        args.putIntegerArrayList(BUNDLE_SELECTED_VALUES, intArray);
        args.putString(BUNDLE_USAGE_TAG, usageTag);
        frg.setArguments(args);
        return frg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedValues = getArguments().getIntegerArrayList(BUNDLE_SELECTED_VALUES);
        String usageTag = getArguments().getString(BUNDLE_USAGE_TAG);
        // The "save_sql" key must match the one written in onSaveInstanceState.
        mReadySql = getArguments().getSparseParcelableArray("save_sql");
        if(mReadySql == null)
            mReadySql = new SparseArray<>();
        mLastSelectedFilter = getArguments().getInt(BUNDLE_LAST_SELECTED);
        mParamsConfigState = getArguments().getInt(BUNDLE_WINDOW_STATE);
        CursorOrder cursorOrder = DbCustomFilters.getFilters(usageTag);
        mAdapter = new Adapter(getActivity(), DbBase.open(cursorOrder));
        // Presets are copied onto the freshly built adapter rows so restored rows use their
        // configured SQL.
        restoreAdapter();

    }

    @Override
    public void onResume() {
        super.onResume();
        if (mParamsConfigState == WINDOW_PARAMS_OPENED) {
            // If the parameter window was open, the row's SQL is refreshed from the filter and the
            // fragment detached in onPause is shown again.
            mAdapter.getItem(mLastSelectedFilter).mFilterPrepared = mFilter.getPreparedSql(true);
            showConfigFragment(mAdapter.getItem(mLastSelectedFilter));
        }
    }

    @Override
    protected void onRestoreStateFromValue() {     //восстанавливаем состояние
        // The text value holds newline-joined filter names, as built by getFilterTextValue; for
        // "Near\nOpen", the ids of the rows with those names are selected, and any name with no
        // matching row is skipped.
        String value = mFilter.getFilterValue().getFilterTextValue();
        if(value != null) {
            String[] vals = TextUtils.split(value, "\n");
            for (int i = 0; i < vals.length; i++) {
                CustomFilterModel item = mAdapter.getItemByName(vals[i]);
                if (item != null)
                    appendSelection(item.mFilterId);
            }
        }
    }

    /**
     * Puts each preset's SQL into mFilterPrepared of the row at its stored position.
     */
    private void restoreAdapter() {
        int size = mReadySql.size();
        for (int i = 0; i< size ; i++) {
            ReadySql item = mReadySql.valueAt(i);
            mAdapter.getItem(item.mPosition).mFilterPrepared = item.mSql;
        }
    }

    /**
     * Removes the first preset stored for the position; presets are keyed by position, so there is
     * at most one.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void removePreset(int position) {
        int size = mReadySql.size();
        for (int i = 0; i < size ; i++) {
            ReadySql item = mReadySql.valueAt(i);
            if(item != null && item.mPosition == position) {
                mReadySql.removeAt(i);
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater) {
        ListView listView = new ListView(getActivity());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        return listView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // State goes into the arguments bundle rather than outState, and onCreate reads it back
        // from there.
        super.onSaveInstanceState(outState);
        getArguments().putIntegerArrayList(BUNDLE_SELECTED_VALUES, mSelectedValues);
        getArguments().putInt(BUNDLE_LAST_SELECTED, mLastSelectedFilter);
        getArguments().putInt(BUNDLE_WINDOW_STATE, mParamsConfigState);
        getArguments().putSparseParcelableArray("save_sql", mReadySql);
    }

    @Override
    public void resetViewFilter() {
        // Clears only the selected ids; presets and checkbox views are left unchanged.
        if (mSelectedValues != null)
            mSelectedValues.clear();
    }

    @Override
    public String getFilterTextValue() {
        // Joins the names of the selected rows with "\n" in selection order; ids 5 then 2 named
        // "Near" and "Open" give "Near\nOpen". Each selected id is expected to match a row in the
        // adapter.
        String result = "";
        for (int id : mSelectedValues) {
            CustomFilterModel model = mAdapter.getItemById(id);
            result = result + (TextUtils.isEmpty(result) ? "" : "\n") + model.mFilterName;
        }
        return result;
    }

    @Override
    public Integer[] getRequiredBtn() {
        return new Integer[0];
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ViewHolder holder = (ViewHolder) view.getTag();
        final CustomFilterModel model = mAdapter.getItem(position);
        // нажатие на элемент фильтра, зависимого от gps сигнала неактивно если сигнал отсутствует
        if (CustomFilter.hasGpsArg(model.mFilter) && !mHasGpsCoord) return;
        // The new state is the inverse of the row's current check mark.
        boolean isChecked = !holder.mCheckBox.isChecked();
        // Loads only the clicked filter's SQL, so that hasArgs and performValidate check this one
        // filter.
        mFilter.setSourceSql(model.mFilter);
        //если в фильтре есть аргументы, то только для выбранного значения показываем панельку параметров
        if (isChecked && hasArgs()) {
            // Remembered so that onEditDone and onResume know which row is being configured.
            mLastSelectedFilter = position;
            showConfigFragment(model);     //показываем панельку параметров
        } else {
            mLastSelectedFilter = -1;
            // Unchecking skips validation; checking applies only if performValidate accepts the
            // filter.
            if (!isChecked || performValidate(model.mFilter)) {
                holder.mCheckBox.setChecked(isChecked);
                if (isChecked) {
                    appendSelection(model.mFilterId);
                } else {
                    // Unchecking discards the row's preset, so its configured SQL is not reused.
                    removePreset(position);
                    removeSelection(model.mFilterId);
                }
                // Rebuilds the combined SQL from all selected rows and pushes the prepared result
                // into the filter value, which notifies the selection listener.
                mFilter.setSourceSql(getFilterSql());
                setFilterValueFromSqlExpr(mFilter.getPreparedSql(false));
            }
        }
    }

    /**
     * Appends a space and the prepared SQL of each selected row in selection order, so "a=1" and
     * "b=2" give " a=1 b=2". With no selection it returns null, not an empty string.
     */
    private String getFilterSql() {
        String filterValue = "";
        for (int filterId : mSelectedValues) {
            filterValue = filterValue + " " + mAdapter.getItemById(filterId).mFilterPrepared;
        }
        if (filterValue.length() == 0)
            filterValue = null;
        return filterValue;
    }

    private boolean hasArgs() {
        return mFilter.hasArgs();
    }

    private void showConfigFragment(CustomFilterModel model) {
        // Any earlier preset for the row is dropped before its parameters are edited again.
        removePreset(mLastSelectedFilter);
        // An existing "PARAMS_CONFIG" fragment is reused and given the new parameters instead of
        // being recreated.
        ConfigParamsFragment frgInFront = (ConfigParamsFragment) getFragmentManager().findFragmentByTag("PARAMS_CONFIG");
        ArrayList<DbCustomFilters.CustomFilterParamsModel> params = DbCustomFilters.getFilterParameters(model.mFilterId);
        if (frgInFront == null)
            frgInFront = ConfigParamsFragment.getInstance(params);
        else
            frgInFront.setParams(params);
        frgInFront.setConfigurationParamsListener(this);
        frgInFront.setFilter(mFilter);
        frgInFront.setValidateListener(getValidateListener());
        frgInFront.setSelectionListener(this);
        frgInFront.setStateListener(getStateListener());
        // A fragment detached in onPause is reattached; otherwise it is slid into the config
        // container under the same tag.
        if (frgInFront.isDetached()) {
            getFragmentManager().beginTransaction()
                    .attach(frgInFront)
                    .commit();
        } else {
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_from_left, R.anim.slide_to_right)
                    .replace(R.id.widget_filter_config_container, frgInFront, "PARAMS_CONFIG")
                    .commit();
        }
        onEditStarted(model.mFilterName, mFilter);
    }

    /**
     * Forwards the event to the outer listener, then sets config state 1 on the filter and marks
     * the window open; onResume, onPause and onButtonClicked rely on these values.
     */
    @Override
    public void onEditStarted(String text, Filter filter) {
        IConfigParamsListener editStartedListener = getConfigurationParamsListener();
        if (editStartedListener != null)
            editStartedListener.onEditStarted(text, filter);
        ((CustomFilter)filter).setConfigState(1);
        mParamsConfigState = WINDOW_PARAMS_OPENED;
    }

    @Override
    public void onEditCancel() {
        IConfigParamsListener editStartedListener = getConfigurationParamsListener();
        if (editStartedListener != null)
            editStartedListener.onEditCancel();
        // Config state 2 and WINDOW_PARAMS_CLOSED together mark the parameter window as closed.
        mFilter.setConfigState(2);
        mParamsConfigState = WINDOW_PARAMS_CLOSED;
    }

    @Override
    public void onEditDone() {
        // Relies on mLastSelectedFilter still holding the position set when the edit began.
        CustomFilterModel item = mAdapter.getItem(mLastSelectedFilter);
        mFilter.setTextValue(item.mFilterName);
        IConfigParamsListener editStartedListener = getConfigurationParamsListener();
        if (editStartedListener != null)
            editStartedListener.onEditDone();
        mFilter.setConfigState(2);
        mParamsConfigState = WINDOW_PARAMS_CLOSED;
        CustomFilterModel model = mAdapter.getItem(mLastSelectedFilter);
        // The filter's prepared SQL becomes the row's SQL and its preset, so getFilterSql and
        // later restores include it.
        model.mFilterPrepared = mFilter.getPreparedSql(false);
        savePreset(mLastSelectedFilter, model.mFilterPrepared);
        appendSelection(model.mFilterId);
        // Redraws the rows so the newly selected row shows its check mark from mSelectedValues.
        mAdapter.notifyDataSetChanged();
        mFilter.setSourceSql(getFilterSql());
        setFilterValueFromSqlExpr(mFilter.getPreparedSql(false));
    }

    /**
     * Updates the preset already stored for the position, or adds a new one keyed by that
     * position.
     */
    private void savePreset(int mLastSelectedFilter, String preparedSql) {
        int size = mReadySql.size();
        for (int i = 0; i< size ; i++) {
            ReadySql item = mReadySql.valueAt(i);
            if (item != null && item.mPosition == mLastSelectedFilter){
                item.mSql = preparedSql;
                return;
            }
        }
        ReadySql item = new ReadySql();
        item.mPosition = mLastSelectedFilter;
        item.mSql = preparedSql;
        mReadySql.put(item.mPosition, item);
    }

    private void appendSelection(int mFilterId) {
        if (!mSelectedValues.contains(mFilterId))
            mSelectedValues.add(mFilterId);
    }

    /**
     * Removal goes by index because remove(filterId) on an int would call remove(int) and treat
     * the id as an index.
     */
    private void removeSelection(int filterId) {
        int index = mSelectedValues.indexOf(filterId);
        if (index != -1)
            mSelectedValues.remove(index);
    }

    @Override
    public void onFilterSelected(Filter selectedFilter) {
        // Replaces the text value with the newline-joined selected names before forwarding.
        selectedFilter.setTextValue(getFilterTextValue());
        getSelectionListener().onFilterSelected(selectedFilter);
    }

    @Override
    public void onFiltersReset() {
        // Only the presets are cleared; the selected ids stay, and the text value is recomputed
        // from them.
        mReadySql.clear();
        mFilter.setTextValue(getFilterTextValue());
        getSelectionListener().onFiltersReset();
    }

    @Override
    public void onFilteringDone() {
        getSelectionListener().onFilteringDone();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only an open parameter window is detached; onResume shows it again.
        // commitAllowingStateLoss lets the commit go through even after state has been saved.
        if (mParamsConfigState == WINDOW_PARAMS_OPENED) {
            ConfigParamsFragment frgInFront = (ConfigParamsFragment) getFragmentManager().findFragmentByTag("PARAMS_CONFIG");
            if (frgInFront != null && !frgInFront.isDetached()) {
                getFragmentManager().beginTransaction()
                        .detach(frgInFront)
                        .commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onButtonClicked(int buttonsId) {
        // Button 3 closes the parameter state if the filter's config state is 1, and otherwise
        // detaches this view; button 4 removes it.
        switch (buttonsId) {
            case 3:
                if (mFilter.getConfigState() == 1) {
                    mParamsConfigState = WINDOW_PARAMS_CLOSED;
                    mFilter.setConfigState(2);
                }
                else selfDetach();
                break;
            case 4: {
                selfRemove();
                break;
            }
        }
    }

    /**
     * One preset: a list position and its prepared SQL, made Parcelable so the SparseArray can be
     * stored in a Bundle. writeToParcel must write fields in the order the Parcel constructor
     * reads them.
     */
    static class ReadySql implements Parcelable {

        public int mPosition;
        public String mSql;

        public ReadySql() { }
        public ReadySql(Parcel source){
            this.mPosition = source.readInt();
            this.mSql = source.readString();
        }
        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<ReadySql> CREATOR
                = new Parcelable.Creator<ReadySql>() {
            public ReadySql createFromParcel(Parcel in) {
                return new ReadySql(in);
            }

            public ReadySql[] newArray(int size) {
                return new ReadySql[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(mPosition);
            dest.writeString(mSql);
        }
    }

    /**
     * Database row mapped through the Column annotations; mFilter holds the filter's source SQL
     * and mFilterPrepared its prepared SQL, which presets and edits overwrite in memory.
     */
    public static class CustomFilterModel
    {
        @Column(id = true, name = "Id")
        public int mFilterId;
        @Column(name = "FilterName")
        public String mFilterName;
        @Column(name = "Filter")
        public String mFilter;
        @Column(name = "FilterPrepared")
        public String mFilterPrepared;
    }

    @SuppressWarnings("unchecked")
    private class Adapter extends DbCollectionAdapter<CustomFilterModel> {

        protected Adapter(Context context, Cursor cursor) {
            super(context, cursor);
        }

        @Override
        protected View newView(ViewGroup viewGroup, int i) {
            ViewHolder holder = new ViewHolder();
            View view = LayoutInflater.from(mContext).inflate(R.layout.row_custom_filter, null);
            holder.mTextView = (TextView)view.findViewById(R.id.row_custom_filter_text);
            holder.mCheckBox = (CheckedTextView)view.findViewById(R.id.row_custom_filter_check_box);
            holder.mRoot = view;
            view.setTag(holder);
            return view;
        }

        @Override
        public void bindView(View view, int i) {
            ViewHolder holder = (ViewHolder)view.getTag();
            CustomFilterModel model = getItem(i);
            holder.mTextView.setText(model.mFilterName);
            // The check mark comes from mSelectedValues, so the list reflects the selection when
            // rows are rebound.
            holder.mCheckBox.setChecked(mSelectedValues.contains(model.mFilterId));
            // Filters that depend on the GPS signal are enabled only when coordinates are available
            if (CustomFilter.hasGpsArg(model.mFilter)) {
                holder.mRoot.setEnabled(mHasGpsCoord);
                holder.mCheckBox.setEnabled(mHasGpsCoord);
            }
            else {
                holder.mRoot.setEnabled(true);
                holder.mCheckBox.setEnabled(true);
            }
        }

        /**
         * Linear scan that returns the first row with the id, or null if no row has it.
         */
        public CustomFilterModel getItemById(int id){
            CustomFilterModel result = null;
            for (int i = 0 ; i < getCount() ; i++){
                result = getItem(i);
                if (result.mFilterId == id) break;
                result = null;
            }
            return result;
        }

        /**
         * Linear scan using an exact equals match on the name; returns null if no row matches.
         */
        public CustomFilterModel getItemByName(String name){
            CustomFilterModel result = null;
            for (int i = 0 ; i < getCount() ; i++){
                result = getItem(i);
                if (result.mFilterName.equals(name)) break;
                result = null;
            }
            return result;
        }
    }
}
