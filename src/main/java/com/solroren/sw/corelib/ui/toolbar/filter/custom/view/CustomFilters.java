/*
 * Shows the saved custom filters for one usage tag as a checkable list and combines the checked
 * ones into a single SQL filter. Tapping a row either toggles it directly or, when the row's SQL
 * has arguments, opens a parameters fragment; completing that edit stores the row's prepared SQL
 * by list position and then selects the row. The selected ids, the per-position prepared SQL, the
 * last edited position and whether the parameters window is open are written into the fragment
 * arguments on save and read back in onCreate. After each toggle or completed edit, the combined
 * SQL is rebuilt from the selected ids and pushed to the Filter through setFilterValueFromSqlExpr.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.custom.view;

import android.content.Context;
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

import com.solroren.dbProviders.mainDb.filters.customFilters.CustomFilterModel;
import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.IFilterListener;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.IConfigParamsListener;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.db.DbCustomFilters;

import java.util.ArrayList;
import java.util.List;

public class CustomFilters extends CustomViewFilter implements
        AdapterView.OnItemClickListener,
        IConfigParamsListener,
        IFilterListener {

    /**
     * State is kept under these keys in the fragment arguments, not in the saved-state bundle; the
     * prepared-SQL array uses the literal key "save_sql" instead.
     */
    private static final String BUNDLE_SELECTED_VALUES = "BUNDLE_SELECTED_VALUES";
    private static final String BUNDLE_USAGE_TAG = "BUNDLE_USAGE_TAG";
    private static final String BUNDLE_LAST_SELECTED = "BUNDLE_LAST_SELECTED";
    private static final String BUNDLE_WINDOW_STATE = "BUNDLE_WINDOW_STATE";

    /**
     * These are the values of mParamsConfigState. onCreate overwrites the initial CLOSED with
     * getInt, which returns 0 when the key is absent, so on first creation the state matches
     * neither constant and acts as closed in onResume and onPause.
     */
    private static int WINDOW_PARAMS_OPENED = 1;
    private static int WINDOW_PARAMS_CLOSED = 2;

    /**
     * Holds a list position together with the SQL prepared for that row by the parameter editor.
     * Instances are stored in mReadySql under the same position so they survive recreation through
     * the arguments bundle.
     */
    static class ReadySql implements Parcelable {
        public int mPosition;
        public String mSql;

        public static final Parcelable.Creator<ReadySql> CREATOR = new Parcelable.Creator<ReadySql>() {
            public ReadySql createFromParcel(Parcel in) {
                return new ReadySql(in);
            }

            public ReadySql[] newArray(int size) {
                return new ReadySql[size];
            }
        };

        /**
         * Fields are read in the same order writeToParcel writes them: the int first, then the
         * string.
         */
        public ReadySql (Parcel p) {
            mPosition = p.readInt();
            mSql = p.readString();
        }
        public ReadySql() {}

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(mPosition);
            dest.writeString(mSql);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * Starts with an empty selection list. The usage tag is later passed by onCreate to
     * DbCustomFilters.getFilters to load the rows.
     */
    public static CustomFilters getInstance(final String usageTag) {
        CustomFilters f = new CustomFilters();
        Bundle args = new Bundle();
        args.putIntegerArrayList(BUNDLE_SELECTED_VALUES, new ArrayList<Integer>());
        args.putString(BUNDLE_USAGE_TAG, usageTag);
        f.setArguments(args);

        return f;
    }

    protected Adapter mAdapter;

    //this selection is global.
    //It is a part of filter sql
    private ArrayList<Integer> mSelectedValues;
    /**
     * This is the list position of the row whose parameters are being edited, and onEditDone and
     * onResume read it. A direct toggle sets it to -1.
     */
    private int mLastSelectedFilter;

    /**
     * Keyed by list position; each value's mPosition repeats that key.
     */
    private SparseArray<ReadySql> mReadySql;

    private int mParamsConfigState = WINDOW_PARAMS_CLOSED;

    /**
     * If this runs before onCreate, the list passed here wins, because onCreate reads the
     * arguments only while the field is still null.
     */
    public void setSelectedValues(final ArrayList<Integer> selectedValues) {
        mSelectedValues = selectedValues;
    }

    @Override
    public void onCreate(final Bundle b) {
        super.onCreate(b);
        if (mSelectedValues == null) {
            mSelectedValues = getArguments().getIntegerArrayList(BUNDLE_SELECTED_VALUES);
        }
        String usageTag = getArguments().getString(BUNDLE_USAGE_TAG);

        // "save_sql" is absent on first creation, so an empty array is used.
        mReadySql = getArguments().getSparseParcelableArray("save_sql");
        if (mReadySql == null) {
            mReadySql = new SparseArray<>();
        }

        mLastSelectedFilter = getArguments().getInt(BUNDLE_LAST_SELECTED);
        mParamsConfigState = getArguments().getInt(BUNDLE_WINDOW_STATE);

        mAdapter = new Adapter(getActivity(), DbCustomFilters.getFilters(usageTag));

        // Must follow adapter creation: the models come fresh from the database, so the prepared
        // SQL saved for each position has to be copied back onto them.
        restoreAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the parameters window was open when state was saved, the edited row's SQL is prepared
        // again from mFilter and the parameters fragment is reopened for that row.
        if (mParamsConfigState == WINDOW_PARAMS_OPENED) {
            CustomFilterModel model = mAdapter.getItem(mLastSelectedFilter);
            model.mFilterPrepared = mFilter.getPreparedSql(true);

            showConfigFragment(mAdapter.getItem(mLastSelectedFilter));
        }
    }

    /**
     * The stored text value is the newline-joined names produced by getFilterTextValue. Each name
     * is matched back to a row, and that row's id is reselected, so "A\nB" reselects rows A and B.
     * A name with no matching row is skipped.
     */
    @Override
    protected void onRestoreStateFromValue() {
        String textValue = mFilter.getFilterValue().getFilterTextValue();
        if (textValue != null) {
            String[] values = TextUtils.split(textValue, "\n");
            for (int i = 0; i < values.length; i++) {
                CustomFilterModel model = mAdapter.getItemByName(values[i]);
                if (model != null)
                    appendSelection(model.mFilterId);
            }
        }
    }

    /**
     * Copies each saved SQL onto the model at its stored position, which relies on the list order
     * being the same as when the SQL was saved.
     */
    private void restoreAdapter() {
        int size = mReadySql.size();
        for (int i = 0; i < size; i++) {
            ReadySql pm = mReadySql.valueAt(i);
            CustomFilterModel model = mAdapter.getItem(pm.mPosition);

            model.mFilterPrepared = pm.mSql;
        }
    }

    /**
     * The search is linear over the stored values because entries are looked up by their mPosition
     * field. Breaking right after removeAt also keeps the loop from indexing past the reduced
     * size.
     */
    private void removePreset(final int position) {
        int size = mReadySql.size();
        for (int i = 0; i < size; i++) {
            ReadySql pm = mReadySql.valueAt(i);
            if (pm == null)
                continue;

            if (pm.mPosition == position) {
                mReadySql.removeAt(i);
                // presets are keyed by position, so there is only one match
                break;
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater) {
        // The view is a plain ListView backed by the adapter built in onCreate, with this fragment
        // handling row taps.
        ListView lw = new ListView(getActivity());
        lw.setAdapter(mAdapter);
        lw.setOnItemClickListener(this);

        return lw;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The values go into getArguments() rather than outState, so onCreate restores them from
        // the arguments on recreation.
        super.onSaveInstanceState(outState);
        getArguments().putIntegerArrayList(BUNDLE_SELECTED_VALUES, mSelectedValues);
        getArguments().putInt(BUNDLE_LAST_SELECTED, mLastSelectedFilter);
        getArguments().putInt(BUNDLE_WINDOW_STATE, mParamsConfigState);
        getArguments().putSparseParcelableArray("save_sql", mReadySql);
    }

    @Override
    public void resetViewFilter() {
        // Clears the list in place, so any caller that passed it through setSelectedValues sees it
        // emptied; saved presets are cleared separately in onFiltersReset.
        if (mSelectedValues != null) {
            mSelectedValues.clear();
        }
    }

    /**
     * Joins the names of the selected rows in selection order, separated by "\n". Ids [5, 2] give
     * "name5\nname2", and an empty selection gives "".
     */
    @Override
    public String getFilterTextValue() {
        String textVal = "";
        for (int selectedVal : mSelectedValues) {
            CustomFilterModel model = mAdapter.getItemById(selectedVal);
            textVal += (TextUtils.isEmpty(textVal) ? "" : "\n") + model.mFilterName;
        }
        return textVal;
    }

    @Override
    public Integer[] getRequiredBtn() {
        return new Integer[]{};
    }

    @Override
    public boolean isUserFilters() {
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The holder comes from the tag that newView set on the row root.
        ViewHolder holder = (ViewHolder) view.getTag();
        CustomFilterModel item = mAdapter.getItem(position);

        // Rows that need GPS are disabled in bindView when there are no coordinates, and this
        // check also ignores taps on them.
        if (CustomFilter.hasGpsArg(item.mFilter) && !mHasGpsCoord) {
            return;
        }

        // This is the state the row would have after the tap, the opposite of the current check
        // mark.
        boolean checked = !holder.mCheckBox.isChecked();

        //pass item filter as advanced filter
        mFilter.setSourceSql(item.mFilter);

        // hasArgs asks mFilter, which now holds this row's SQL, whether that SQL takes parameters.
        // If it does, the check box is not set here; the row is selected only in onEditDone once
        // the parameters are entered.
        if (checked && hasArgs()) {
            mLastSelectedFilter = position;
            showConfigFragment(item);
        } else {
            mLastSelectedFilter = -1;
            // Validation runs only when checking; unchecking always goes ahead.
            if (checked && !performValidate(item.mFilter)) {
                return;
            }

            holder.mCheckBox.setChecked(checked);
            if (checked) {
                appendSelection(item.mFilterId);
            } else {
                // Unchecking drops the row's saved parameter SQL, so the next check starts with no
                // preset.
                removePreset(position);
                removeSelection(item.mFilterId);
            }

            // Replaces the single-row SQL set above with the combined SQL of all selected rows.
            mFilter.setSourceSql(getFilterSql());
            setFilterValueFromSqlExpr(mFilter.getPreparedSql(false));
        }
    }

    /**
     * Concatenates mFilterPrepared of every selected model, each preceded by a space, so prepared
     * "x=1" and "y=2" give " x=1 y=2". The result is null when nothing is selected.
     */
    private String getFilterSql() {
        String adfilter = "";
        for (int id : mSelectedValues) {
            CustomFilterModel model = mAdapter.getItemById(id);
            adfilter += " " + model.mFilterPrepared;
        }

        return adfilter.length() == 0 ? null : adfilter;
    }

    private boolean hasArgs() {
        return mFilter.hasArgs();
    }

    private void showConfigFragment(CustomFilterModel model) {
        // Any preset saved for the row is discarded before editing, and onEditDone stores the new
        // one.
        removePreset(mLastSelectedFilter);

        // An existing fragment with the PARAMS_CONFIG tag is reused and given the new parameters
        // instead of creating a second one.
        ConfigParamsFragment fragment = (ConfigParamsFragment) getFragmentManager().findFragmentByTag("PARAMS_CONFIG");
        ArrayList<DbCustomFilters.CustomFilterParamsModel> params = DbCustomFilters.getFilterParameters(model.mFilterId);
        if (fragment == null) {
            fragment = ConfigParamsFragment.getInstance(params);
        } else {
            fragment.setParams(params);
        }

        fragment.setConfigurationParamsListener(this);
        fragment.setFilter(mFilter);
        fragment.setValidateListener(getValidateListener());
        fragment.setSelectionListener(this);
        fragment.setStateListener(getStateListener());

        // A fragment detached by onPause is attached again. Otherwise it is placed into the config
        // container with a slide animation under the PARAMS_CONFIG tag.
        if (fragment.isDetached()) {
            getFragmentManager().beginTransaction().attach(fragment).commit();
        } else {
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_from_left, R.anim.slide_to_right)
                    .replace(R.id.widget_filter_config_container, fragment, "PARAMS_CONFIG")
                    .commit();
        }

        // Marks the window as open, which onSaveInstanceState stores and onResume and onPause
        // check.
        onEditStarted(model.mFilterName, mFilter);
    }

    @Override
    public void onEditStarted(String positiveButtonText, final Filter filter) {
        // Forwards to the outer listener first, then sets config state 1, which onButtonClicked
        // treats as an edit in progress.
        IConfigParamsListener configParamsListener = getConfigurationParamsListener();
        if (configParamsListener != null) {
            configParamsListener.onEditStarted(positiveButtonText, filter);
        }
        ((CustomFilter) filter).setConfigState(1);
        mParamsConfigState = WINDOW_PARAMS_OPENED;
    }

    @Override
    public void onEditCancel() {
        // Cancelling leaves the selection, the check boxes and the saved presets unchanged.
        IConfigParamsListener configParamsListener = getConfigurationParamsListener();
        if (configParamsListener != null) {
            configParamsListener.onEditCancel();
        }

        mFilter.setConfigState(2);
        mParamsConfigState = WINDOW_PARAMS_CLOSED;
    }

    @Override
    public void onEditDone() {
        // The text value is set to the row name before the outer listener is told the edit is
        // done.
        CustomFilterModel currentModel = mAdapter.getItem(mLastSelectedFilter);
        mFilter.setTextValue(currentModel.mFilterName);

        IConfigParamsListener configParamsListener = getConfigurationParamsListener();
        if (configParamsListener != null) {
            configParamsListener.onEditDone();
        }
        mFilter.setConfigState(2);
        mParamsConfigState = WINDOW_PARAMS_CLOSED;

        currentModel = mAdapter.getItem(mLastSelectedFilter);
        // Because onItemClick set mFilter's source to this row's SQL, this yields the row's SQL
        // with the entered parameters. It is kept both on the model and in mReadySql.
        currentModel.mFilterPrepared = mFilter.getPreparedSql(false);
        savePreset(mLastSelectedFilter, currentModel.mFilterPrepared);

        appendSelection(currentModel.mFilterId);

        // bindView reads the check state from mSelectedValues, so the list must be redrawn for the
        // newly selected row to appear checked.
        mAdapter.notifyDataSetChanged();

        mFilter.setSourceSql(getFilterSql());
        setFilterValueFromSqlExpr(mFilter.getPreparedSql(false));
    }

    /**
     * Overwrites the SQL of an existing entry with the same position, or else adds a new entry
     * keyed by that position.
     */
    private void savePreset(final int selectedPosition, final String sql) {
        int size = mReadySql.size();
        for (int i = 0; i < size; i++) {
            ReadySql pm = mReadySql.valueAt(i);
            if (pm == null)
                continue;

            if (pm.mPosition == selectedPosition) {
                pm.mSql = sql;
                return;
            }
        }

        ReadySql pm = new ReadySql();
        pm.mPosition = selectedPosition;
        pm.mSql = sql;
        mReadySql.put(pm.mPosition, pm);
    }

    private void appendSelection(final int modelId) {
        // Keeps ids unique, so a row selected twice appears once in the text value and in the SQL.
        if (!mSelectedValues.contains(modelId)) {
            mSelectedValues.add(modelId);
        }
    }

    private void removeSelection(final int modelId) {
        // Finding the index first and removing by it avoids List.remove(int) treating the id as a
        // position.
        int index = mSelectedValues.indexOf(modelId);
        if (index != -1) {
            mSelectedValues.remove(index);
        }
    }

    @Override
    public void onFilterSelected(Filter filter) {
        // Relays selections from the parameters fragment after setting the filter text to the
        // names of the current selection.
        filter.setTextValue(getFilterTextValue());
        getSelectionListener().onFilterSelected(filter);
    }

    @Override
    public void onFiltersReset() {
        // A reset from the parameters fragment drops every saved parameter preset.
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
        // While the parameters window is open, its fragment is detached so that onResume can
        // attach it again. commitAllowingStateLoss keeps the commit from throwing if state has
        // already been saved.
        if (mParamsConfigState == WINDOW_PARAMS_OPENED) {
            ConfigParamsFragment fragment = (ConfigParamsFragment) getFragmentManager().findFragmentByTag("PARAMS_CONFIG");
            if (fragment != null && fragment.isDetached() == false) {
                getFragmentManager().beginTransaction().detach(fragment).commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onButtonClicked(final int id) {
        // Id 3 first closes an open parameter edit (config state 1) and calls selfDetach only when
        // no edit is open. Id 4 calls selfRemove.
        switch (id) {
            case 3:
                if (mFilter.getConfigState() == 1) {
                    mParamsConfigState = WINDOW_PARAMS_CLOSED;
                    mFilter.setConfigState(2);
                } else {
                    selfDetach();
                }
                break;
            case 4:
                selfRemove();
                break;
        }
    }

    /**
     * Stored as the row root's tag so that both bindView and onItemClick can reach the row's
     * views.
     */
    private static class ViewHolder {
        private CheckedTextView mCheckBox;
        private TextView mTextView;
        public View mRoot;
    }

    private class Adapter extends EntityListAdapter<CustomFilterModel> {

        protected Adapter(Context context, List<CustomFilterModel> data) {
            super(context, data);
        }

        /**
         * Returns the filter id rather than the position, so the id passed to onItemClick is the
         * model id.
         */
        @Override
        public long getItemId(int position) {
            return getItem(position).mFilterId;
        }

        @Override
        protected View newView(ViewGroup parent, int position) {
            ViewHolder holder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(mContext);

            View convertView = inflater.inflate(R.layout.row_custom_filter, null);

            holder.mTextView = (TextView) convertView.findViewById(R.id.row_custom_filter_text);
            holder.mCheckBox = (CheckedTextView) convertView.findViewById(R.id.row_custom_filter_check_box);
            holder.mRoot = convertView;

            convertView.setTag(holder);

            return convertView;
        }

        /**
         * The check state is taken from mSelectedValues, not from earlier view state, so recycled
         * rows show the right mark. GPS-dependent rows are enabled only while coordinates are
         * available.
         */
        @Override
        public void bindView(View view, int position) {
            ViewHolder holder = (ViewHolder) view.getTag();
            CustomFilterModel item = getItem(position);
            //set text
            holder.mTextView.setText(item.mFilterName);

            //set checked status
            holder.mCheckBox.setChecked(mSelectedValues.contains(item.mFilterId));

            if (CustomFilter.hasGpsArg(item.mFilter)) {
                holder.mRoot.setEnabled(mHasGpsCoord);
                holder.mCheckBox.setEnabled(mHasGpsCoord);
            } else {
                holder.mRoot.setEnabled(true);
                holder.mCheckBox.setEnabled(true);
            }
        }

        /**
         * Scans linearly and returns the first row with the given id, or null when none has it.
         */
        public CustomFilterModel getItemById(int itemId) {
            CustomFilterModel item;
            for (int i = 0; i < getCount(); i++) {
                item = getItem(i);
                if (item.mFilterId == itemId) {
                    return item;
                }
            }

            return null;
        }

        /**
         * Matches names exactly with equals and returns the first match, or null when no row has
         * that name.
         */
        public CustomFilterModel getItemByName(String name) {
            CustomFilterModel item;
            for (int i = 0; i < getCount(); i++) {
                item = getItem(i);
                if (item.mFilterName.equals(name)) {
                    return item;
                }
            }

            return null;
        }
    }
}
