/*
 * Lists the saved favorite filters of one form from a DbFavoriteFilter cursor and works in one of
 * two modes. In FAVORITE_CHOOSE_FAVORITE mode a tap toggles the row's id in mSelectedItems, joins
 * the expressions of the selected rows into one SQL string, validates it and writes it to the
 * shared mFilter. In FAVORITE_CHOOSE_FAVORITE_DEFAULT mode a tap stores that row as the form's
 * default instead. A selection-mode instance opens a default-mode instance in the config
 * container, acts as its configuration listener and tracks mState, so the editor reopens after the
 * view is rebuilt. Selection, form tag, mode and state are kept in the arguments bundle, and
 * onCreate must run before onCreateView builds the adapter.
 */
package com.solroren.sw.core.toolbar.filter.custom.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.toolbar.filter.Filter;
import com.solroren.sw.core.toolbar.filter.IFilterStateListener;
import com.solroren.sw.core.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.core.toolbar.filter.custom.IConfigParamsListener;
import com.solroren.sw.core.toolbar.filter.custom.adapter.FavoriteFilterAdapter;
import com.solroren.sw.core.toolbar.filter.custom.db.DbFavoriteFilter;
import com.solroren.sw.core.toolbar.filter.custom.model.FavoriteFilterModel;
import com.solroren.sw.core.toolbar.filter.custom.model.SqlExpressionValueModel;

import java.util.ArrayList;

import ra.dbengine.CursorOrder;

public class FilterFavoriteViewFragment extends CustomViewFilter implements AdapterView.OnItemClickListener, View.OnClickListener, IConfigParamsListener {

    private static final String BUNDLE_STATE = "BUNDLE_STATE";
    private static final String BUNDLE_MODE = "BUNDLE_MODE";
    private static final String BUNDLE_FORM = "BUNDLE_FORM";
    private static final String BUNDLE_SELECTED_ITEMS = "BUNDLE_SELECTED_ITEMS";
    /**
     * The default-choosing instance is registered under this prefix plus the hash of the form tag,
     * so each form gets its own tag.
     */
    public static final String TAG_CHOOSE_DEFAULT = "TAG_CHOOSE_DEFAULT";
    public static final int FAVORITE_CHOOSE_FAVORITE = 1;
    public static final int FAVORITE_CHOOSE_FAVORITE_DEFAULT = 2;
    /**
     * STATE_EDITED marks a selection-mode instance whose default-choosing child is showing.
     */
    public static final int STATE_CLOSED = 0;
    public static final int STATE_EDITED = 1;

    /**
     * Holds filter ids rather than row positions, so a selection still matches its rows after the
     * cursor is requeried.
     */
    private ArrayList<String> mSelectedItems;
    private FavoriteFilterAdapter mAdapter;
    public static final String TAG = "FAVORITE_FILTER";
    private ListView mFilterList;
    private CursorOrder mCursorOrder;
    private String mFormTag;
    private int mMode;
    private int mState;

    /**
     * Builds a selection-mode instance, splitting the comma-separated ids into a list, so "a,b"
     * gives [a, b], a value with no comma becomes a single entry, and null gives an empty list.
     */
    public static FilterFavoriteViewFragment getInstanse(String formTag, String selected){

        Bundle args = new Bundle();
        ArrayList<String> selectedItems = new ArrayList<String>();
        if(selected != null && selected.indexOf(",")==-1){
                selectedItems.add(selected);
        }
        else if(selected != null && selected.indexOf(",")!=-1){
            String[] values = android.text.TextUtils.split(selected, ",");
            for(int i=0;i<values.length;i++){
                selectedItems.add(values[i]);
            }
        }

        args.putString(BUNDLE_FORM, formTag);
        args.putSerializable(BUNDLE_SELECTED_ITEMS, selectedItems);
        args.putInt(BUNDLE_MODE, FAVORITE_CHOOSE_FAVORITE);
        FilterFavoriteViewFragment fragment = new FilterFavoriteViewFragment();
        fragment.setArguments(args);
        return fragment;

    }

    /**
     * Used only by showEditFragment for default mode; no selection list goes into the arguments.
     */
    private static FilterFavoriteViewFragment getInstance(String formTag, int mode){

        Bundle args = new Bundle();
        args.putString(BUNDLE_FORM, formTag);
        args.putInt(BUNDLE_MODE, mode);
        FilterFavoriteViewFragment fragment = new FilterFavoriteViewFragment();
        fragment.setArguments(args);
        return fragment;

    }

    /**
     * Parses the comma-joined ids that getFilterIds produces; writing the list back to the
     * arguments lets onCreate and any later recreation see it, while a null value leaves the
     * selection untouched.
     */
    @Override
    public void restorePrevious(Object prevValue) {
        if(prevValue != null){
            String[] values = android.text.TextUtils.split(String.valueOf(prevValue), ",");
            mSelectedItems = new ArrayList<String>();
            for(String value : values){
                mSelectedItems.add(value);
            }
            getArguments().putStringArrayList(BUNDLE_SELECTED_ITEMS, mSelectedItems);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // restorePrevious or onRestoreStateFromValue may already have set the selection, which
        // must not be overwritten by the arguments.
        if(mSelectedItems == null){
            mSelectedItems = getArguments().getStringArrayList(BUNDLE_SELECTED_ITEMS);
        }
        mFormTag = getArguments().getString(BUNDLE_FORM);
        mMode = getArguments().getInt(BUNDLE_MODE);
        // A fragment whose state was never saved starts closed.
        mState = getArguments().getInt(BUNDLE_STATE, STATE_CLOSED);
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        View layout = inflater.inflate(R.layout.widget_drawer_favorite_filter, null);
        mCursorOrder = DbFavoriteFilter.getFavoriteFilters(mFormTag, mMode==FAVORITE_CHOOSE_FAVORITE_DEFAULT);
        mFilterList = (ListView) layout.findViewById(R.id.widget_drawer_favorite_filter_list);
        mAdapter = new FavoriteFilterAdapter(getActivity(), DbBase.open(mCursorOrder), mMode, mSelectedItems, mHasGpsCoord);
        mAdapter.setOnFilterDeleteListener(this);
        mFilterList.setAdapter(mAdapter);
        mFilterList.setOnItemClickListener(this);
        // If the editor was open when the state was saved, it is reopened after the view is
        // rebuilt.
        if(mState == STATE_EDITED){
            showEditFragment();
        }
        return layout;
    }

    @Override
    protected void onRestoreStateFromValue() {
        String textValue = mFilter.getTextValue();
        if(textValue != null) {
            String[] orgIds = android.text.TextUtils.split(mFilter.getTextValue(), "\n");
            int size = orgIds.length;
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < size; i++) {
                // Doubling single quotes keeps a name containing an apostrophe from ending the
                // quoted literal early.
                orgIds[i] = orgIds[i].replace("'", "''");
                // Both branches append the same quoted name; the comma goes only between names.
                if (builder.length() > 0) {
                    builder.append(",");
                    builder.append("'");
                    builder.append(orgIds[i]);
                    builder.append("'");
                } else {
                    builder.append("'");
                    builder.append(orgIds[i]);
                    builder.append("'");
                }
            }
            mSelectedItems = DbFavoriteFilter.getSelectedFilters(mFormTag, builder.toString());
        }
    }

    @Override
    public void resetViewFilter() {
        mSelectedItems = getArguments().getStringArrayList(BUNDLE_SELECTED_ITEMS);
        if (mSelectedItems != null) {
            mSelectedItems.clear();
            getArguments().putStringArrayList(BUNDLE_SELECTED_ITEMS, mSelectedItems);
        }
    }

    @Override
    public String getFilterTextValue() {
        return getFilterLabel();
    }

    @Override
    public Integer[] getRequiredBtn() {
        // Only selection mode asks for the extra button with action code 5, which onButtonClicked
        // maps to opening the default chooser.
        return mMode == FAVORITE_CHOOSE_FAVORITE ? new Integer[]{Integer.valueOf(5)} : null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.widget_drawer_favorite_filter_list:
                FavoriteFilterModel orgItem = (FavoriteFilterModel) parent.getAdapter().getItem(position);
                if (mMode == FAVORITE_CHOOSE_FAVORITE) {
                    // Taken before toggling, so it tells whether this tap selects or unselects the
                    // row.
                    boolean isChecked = isChecked(orgItem);
                    //если у фильтра мастерный аргумент gps_coord и флаг mHasGpsCoord false, игнорируем клик
                    if (CustomFilter.hasGpsArg(orgItem.mFilterExpression) && !isChecked && !mHasGpsCoord)
                        break;
                    // The selection is changed first, so that getFilterSql on the next line
                    // already includes or excludes this row.
                    if (!isChecked) appendSelection(orgItem);
                    else removeSelection(orgItem);
                    String strSql = getFilterSql();
                    //если клик сделал по checked в нынешнем момент checked==true
                    // это означает, что пользователь хочет снять чек
                    if(isChecked || performValidate(strSql)) {
                        mAdapter.notifyDataSetChanged();
                        mFilter.setSourceSql(strSql);
                        setFilterValueFromSqlExpr(strSql);
                    } else
                        removeSelection(orgItem);
                } else if (mMode == FAVORITE_CHOOSE_FAVORITE_DEFAULT) {
                    // The new default is written to the database and the cursor is requeried, so
                    // the rows show it.
                    DbFavoriteFilter.setDefaultFilter(orgItem.mFilterId, mFormTag);
                    DbBase.requery(mCursorOrder);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onButtonClicked(int actionCode) {
        switch (actionCode) {
            // Code 5 comes from the button requested in getRequiredBtn.
            case 5:
                showEditFragment();
                break;
            // The fragment is detached before onEditDone clears mState and tells the parent, which
            // registered itself as this instance's listener in showEditFragment.
            case 3:
                selfDetach();
                onEditDone();
                break;
        }
    }

    @Override
    public void onFilterRefresh() {
        // Only a parent whose editor is open reacts; unlike onItemClick, an invalid combined SQL
        // leaves the filter unchanged rather than undoing the selection.
        if (mState == STATE_EDITED) {
            DbBase.requery(mCursorOrder);
            mAdapter.notifyDataSetChanged();
            String strSql = getFilterSql();
            if(performValidate(strSql)) {
                mFilter.setSourceSql(strSql);
                setFilterValueFromSqlExpr(strSql);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The values go into the arguments rather than outState, and onCreate reads them back from
        // there.
        getArguments().putStringArrayList(BUNDLE_SELECTED_ITEMS, mSelectedItems);
        getArguments().putString(BUNDLE_FORM, mFormTag);
        getArguments().putInt(BUNDLE_MODE, mMode);
        getArguments().putInt(BUNDLE_STATE, mState);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.row_favorite_filter_remove:
                // The row position comes from the tag on the remove view, and this fragment gets
                // these clicks because it is registered as the adapter's delete listener.
                int position = (Integer) view.getTag();
                FavoriteFilterModel model = mAdapter.getItem(position);
                DbFavoriteFilter.removeFilter(model.mFilterId, mFormTag);
                DbBase.requery(mCursorOrder);
                mAdapter.notifyDataSetChanged();
                IFilterStateListener listener = getStateListener();
                if (listener != null) {
                    // After the row is deleted and the cursor requeried, the state listener is
                    // asked to recompute the shared filter.
                    listener.refreshFilter(mFilter);
                }
                break;
        }
    }

    @Override
    public void onEditStarted(String model, Filter filter) {
        // The state is set before the event is forwarded, so a save during editing records
        // STATE_EDITED, and the filter's name is sent instead of the model string passed in.
        mState = STATE_EDITED;
        IConfigParamsListener listener = getConfigurationParamsListener();
        if (listener != null) {
            listener.onEditStarted(filter.getFilterName(), filter);
        }
    }

    @Override
    public void onEditCancel() {
        mState = STATE_CLOSED;
        IConfigParamsListener listener = getConfigurationParamsListener();
        if (listener != null) {
            listener.onEditCancel();
        }
    }

    @Override
    public void onEditDone() {
        // Clearing the state means a rebuilt view will not reopen the editor and onFilterRefresh
        // stops reacting.
        mState = STATE_CLOSED;
        IConfigParamsListener listener = getConfigurationParamsListener();
        if (listener != null) {
            listener.onEditDone();
        }
    }

    public void setFormTag(String tag) {
        mFormTag = tag;
        // The new tag is also written to the arguments, so a recreated fragment queries the same
        // form.
        getArguments().putString(BUNDLE_FORM, mFormTag);
    }

    private String getFilterLabel() {
        // Walks the adapter rows, not mSelectedItems, so names follow list order and ids without a
        // row add nothing, giving for example "Home\nWork".
        StringBuilder builder = new StringBuilder();
        int size = mAdapter.getCount();
        for (int i = 0; i < size; i++) {
            if (mSelectedItems.indexOf(mAdapter.getItem(i).mFilterId) != -1) {
                if (builder.length() == 0)
                    builder.append(mAdapter.getItem(i).mFilterName);
                else {
                    builder.append("\n");
                    builder.append(mAdapter.getItem(i).mFilterName);
                }
            }
        }
        return builder.toString();
    }

    private String getFilterSql() {
        // The selected expressions are joined with a single space, so "A" and "B" give "A B"; the
        // expressions themselves must form valid SQL when put together this way.
        StringBuilder builder = new StringBuilder();
        int size = mAdapter.getCount();
        for (int i = 0; i < size; i++) {
            if (mSelectedItems.indexOf(mAdapter.getItem(i).mFilterId) != -1) {
                if (builder.length() == 0)
                    builder.append(mAdapter.getItem(i).mFilterExpression);
                else {
                    builder.append(" ");
                    builder.append(mAdapter.getItem(i).mFilterExpression);
                }
            }
        }
        return builder.toString();
    }

    private String getFilterIds() {
        // Builds the comma-joined id list in adapter order, the format that getInstanse and
        // restorePrevious parse.
        StringBuilder builder = new StringBuilder();
        int size = mAdapter.getCount();
        for (int i = 0; i < size; i++) {
            if (mSelectedItems.indexOf(mAdapter.getItem(i).mFilterId) != -1) {
                if (builder.length() == 0)
                    builder.append(mAdapter.getItem(i).mFilterId);
                else {
                    builder.append(",");
                    builder.append(mAdapter.getItem(i).mFilterId);
                }
            }
        }
        return builder.toString();
    }


    private void appendSelection(FavoriteFilterModel model) {
        // The indexOf check keeps ids unique, and the keys are then copied into the filter value
        // only if it already exists.
        if (mSelectedItems.indexOf(model.mFilterId) == -1) mSelectedItems.add(model.mFilterId);
        SqlExpressionValueModel expressionValueModel = (SqlExpressionValueModel) mFilter.getFilterValue();
        if(expressionValueModel != null)
            expressionValueModel.setFilterKeys(getFilterIds());
    }

    private void removeSelection(FavoriteFilterModel model) {
        // Removes the id by value, not by position, and then refreshes the filter keys in the same
        // way as appendSelection.
        if (mSelectedItems.indexOf(model.mFilterId) != -1) mSelectedItems.remove(model.mFilterId);
        SqlExpressionValueModel expressionValueModel = (SqlExpressionValueModel) mFilter.getFilterValue();
        if(expressionValueModel != null)
            expressionValueModel.setFilterKeys(getFilterIds());
    }

    private boolean isChecked(FavoriteFilterModel model) {
        return mSelectedItems.indexOf(model.mFilterId) != -1;
    }

    private void showEditFragment() {
        // The lookup uses the same tag the else branch registers, and onEditStarted runs before
        // any transaction so the state is set first.
        FilterFavoriteViewFragment frgInFront = (FilterFavoriteViewFragment) getFragmentManager().findFragmentByTag(TAG_CHOOSE_DEFAULT + mFormTag.hashCode());
        onEditStarted(mFilter.getFilterName(), mFilter);
        // A detached child is rewired to this fragment's listeners and reattached, which keeps its
        // own state. If none is found, or the one found is not detached, a new default-mode
        // instance replaces the container's content with a slide animation.
        if (frgInFront != null && frgInFront.isDetached()) {
            frgInFront.setConfigurationParamsListener(this);
            frgInFront.setFilter(mFilter);
            frgInFront.setValidateListener(getValidateListener());
            frgInFront.setSelectionListener(getSelectionListener());
            frgInFront.setStateListener(getStateListener());
            getFragmentManager().beginTransaction().attach(frgInFront).commit();
        } else {
            frgInFront = FilterFavoriteViewFragment.getInstance(mFormTag, FAVORITE_CHOOSE_FAVORITE_DEFAULT);
            frgInFront.setConfigurationParamsListener(this);
            frgInFront.setSelectionListener(getSelectionListener());
            frgInFront.setStateListener(getStateListener());
            frgInFront.setFilter(mFilter);
            frgInFront.setValidateListener(getValidateListener());
            getFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.slide_from_left, R.anim.slide_to_right)
                    .replace(R.id.widget_filter_config_container, frgInFront, TAG_CHOOSE_DEFAULT + mFormTag.hashCode()).commit();
        }
    }

}
