/*
 * Feeds a ListView with one editable filter widget per custom field model, choosing among six
 * widget classes by the field name's prefix and, for integer fields, by numField. Entered values
 * live in mCustomFieldValues keyed by field name, and each row's expanded flag lives in
 * mExpandedArray keyed by position, so both survive view recycling. Widgets report back through
 * the OnCustomFieldListener callbacks. Apply and clear update the map, tell the owning
 * OnItemsStateChangeListener and redraw every row. getAppliedFields reads the applied entries back
 * out for the caller.
 */
package com.solroren.sw.supervisor.territory.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.collection.ArrayMap;
import androidx.fragment.app.FragmentManager;

import com.solroren.dbProviders.mainDb.SWE.spinner.SpinnerDao;
import com.solroren.dbProviders.mainDb.supervisor.territory.CustomFieldModel;
import com.solroren.sw.SWE.custom_fields.CustomFieldsDataModel;
import com.solroren.sw.corelib.general.adapters.DbCollectionSpinnerAdapter;
import com.solroren.sw.supervisor.territory.adapter.custom_fields.BooleanFieldWidget;
import com.solroren.sw.supervisor.territory.adapter.custom_fields.CustomFieldWidget;
import com.solroren.sw.supervisor.territory.adapter.custom_fields.DateFieldWidget;
import com.solroren.sw.supervisor.territory.adapter.custom_fields.IntFieldWidget;
import com.solroren.sw.supervisor.territory.adapter.custom_fields.NumFieldWidget;
import com.solroren.sw.supervisor.territory.adapter.custom_fields.OnCustomFieldListener;
import com.solroren.sw.supervisor.territory.adapter.custom_fields.SelectorFieldWidget;
import com.solroren.sw.supervisor.territory.adapter.custom_fields.StringFieldWidget;
import com.solroren.sw.supervisor.territory.model.BoolCF;
import com.solroren.sw.supervisor.territory.model.CustomField;
import com.solroren.sw.supervisor.territory.model.DateCF;
import com.solroren.sw.supervisor.territory.model.IntCF;
import com.solroren.sw.supervisor.territory.model.NumCF;
import com.solroren.sw.supervisor.territory.model.SpinnerCF;
import com.solroren.sw.supervisor.territory.model.StringCF;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter used for custom fields
 */
public class CustFieldAdapter extends BaseAdapter implements OnCustomFieldListener {
    /**
     * View type codes. getViewTypeCount returns 6, so these must stay the contiguous range 0 to 5
     * that ListView expects.
     */
    private static final int CUSTOM_FIELD_INT = 0;
    private static final int CUSTOM_FIELD_SELECTOR = 1;
    private static final int CUSTOM_FIELD_BOOLEAN = 2;
    private static final int CUSTOM_FIELD_NUMERIC = 3;
    private static final int CUSTOM_FIELD_DATE = 4;
    private static final int CUSTOM_FIELD_STRING = 5;

    /**
     * Rows in display order. The caller's list is held by reference, so changes made to it show
     * after the next notifyDataSetChanged.
     */
    private List<CustomFieldModel> mData;
    private Context mContext;

    /**
     * Told when the set of applied fields may have changed. It must be non-null, since
     * onApplyClick calls it without a check.
     */
    private OnItemsStateChangeListener mListener;

    /**
     * Handed only to DateFieldWidget instances when they are created.
     */
    private FragmentManager mFragmentManager;

    /**
     * Current value per field name, applied or not. Rows without an entry are bound to a fresh
     * default object instead.
     */
    private ArrayMap<String, CustomField> mCustomFieldValues = new ArrayMap<>();
    /**
     * Expanded state per row position. Positions never toggled read as false, so rows start
     * collapsed.
     */
    private SparseBooleanArray mExpandedArray = new SparseBooleanArray();

    /**
     * All four arguments are stored as given, and none is checked for null.
     */
    public CustFieldAdapter(Context context, FragmentManager fragmentManager,
                            OnItemsStateChangeListener listener, List<CustomFieldModel> customFields) {

        mContext = context;
        mFragmentManager = fragmentManager;
        mListener = listener;
        mData = customFields;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are not used to tell rows apart here, so every row reports 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as is. ListView hands back only a view of the same type
        // because getViewTypeCount and getItemViewType are overridden.
        View view = convertView;
        if (view == null) {
            view = newView(position);
        }

        // Binding runs for new and recycled views alike, so all per-row state must come from the
        // map and array, not from the view.
        bindView(view, position);
        return view;
    }

    @Override
    public int getViewTypeCount() {
        return 6;
    }

    /**
     * Builds an empty widget for the row's type and registers this adapter as its listener.
     * Filling it in is left to bindView.
     */
    private View newView(int position) {
        View view = null;
        int viewType = getItemViewType(position);
        switch (viewType) {
            case CUSTOM_FIELD_STRING: {
                view = new StringFieldWidget(mContext);
                break;
            }

            case CUSTOM_FIELD_DATE: {
                view = new DateFieldWidget(mContext, mFragmentManager);
                break;
            }

            case CUSTOM_FIELD_NUMERIC: {
                view = new NumFieldWidget(mContext);
                break;
            }

            case CUSTOM_FIELD_BOOLEAN: {
                view = new BooleanFieldWidget(mContext);
                break;
            }

            case CUSTOM_FIELD_SELECTOR: {
                view = new SelectorFieldWidget(mContext);
                break;
            }

            case CUSTOM_FIELD_INT: {
                view = new IntFieldWidget(mContext);
                break;
            }
        }

        // view stays null only if the type matched no case. The cast assumes every widget class
        // built above is a CustomFieldWidget.
        if (view != null)
            ((CustomFieldWidget) view).setOnCustomFieldListener(this);

        return view;
    }

    /**
     * Loads the stored value for the row's field, or a new default of the matching CF class, and
     * pushes the expanded flag and the value into the widget. A default made here is not put in
     * the map; it gets there only when the widget calls back.
     */
    private void bindView(View view, int position) {
        if (view == null) {
            return;
        }

        CustomFieldModel customFieldModel = mData.get(position);
        String mFieldName = customFieldModel.fieldName;
        String fieldCaption = customFieldModel.fieldCaption;

        // Null when the user has not touched this field since the last reset or clear.
        CustomField mCustomField = mCustomFieldValues.get(mFieldName);

        // The type is recomputed from the data, so it matches the one newView used to build this
        // view.
        int viewType = getItemViewType(position);
        boolean isExpanded = mExpandedArray.get(position);

        // After the switch, the expand listener is replaced with one bound to this position, so a
        // toggle is saved under the row the view now shows, even after recycling.
        switch (viewType) {
            case CUSTOM_FIELD_STRING: {
                if (mCustomField == null) {
                    mCustomField = new StringCF(mFieldName, fieldCaption);
                }

                ((StringFieldWidget) view).setExpanded(isExpanded);
                ((StringFieldWidget) view).setCustomField(mCustomField);
                break;
            }

            case CUSTOM_FIELD_DATE: {
                if (mCustomField == null) {
                    mCustomField = new DateCF(mFieldName, fieldCaption);
                }

                ((DateFieldWidget) view).setExpanded(isExpanded);
                ((DateFieldWidget) view).setCustomField(mCustomField);
                break;
            }

            case CUSTOM_FIELD_NUMERIC: {
                if (mCustomField == null) {
                    mCustomField = new NumCF(mFieldName, fieldCaption);
                }

                ((NumFieldWidget) view).setExpanded(isExpanded);
                ((NumFieldWidget) view).setCustomField(mCustomField);
                break;
            }

            case CUSTOM_FIELD_BOOLEAN: {
                if (mCustomField == null) {
                    mCustomField = new BoolCF(mFieldName, fieldCaption);
                }

                ((BooleanFieldWidget) view).setExpanded(isExpanded);
                ((BooleanFieldWidget) view).setCustomField(mCustomField);
                break;
            }

            case CUSTOM_FIELD_SELECTOR: {
                if (mCustomField == null) {
                    mCustomField = new SpinnerCF(mFieldName, fieldCaption);
                }

                // Selector rows also need their option list, which is built from a query on each
                // bind.
                SelectorFieldWidget selectorFieldWidget = (SelectorFieldWidget) view;
                selectorFieldWidget.setExpanded(isExpanded);
                // field name is quoted as an SQL literal, so single quotes are doubled
                String query = "SELECT ValueId ColumnId, ValueCaption ColumnName " +
                        "FROM tblCustNumField " +
                        "where tablename='tblOutLets' and FieldName='[FieldName]'"
                        .replace("[FieldName]", mCustomField.getFieldName().replace("'", "''"));

                // getSpinnerItemModels returns its rows directly, so the lookup runs on the
                // calling thread every time this row is bound. For example, a field named A'B
                // becomes FieldName='A''B' in the query.
                SpinnerDao spinnerDao = SpinnerDao.get();
                DbCollectionSpinnerAdapter adapter = new DbCollectionSpinnerAdapter(mContext,
                        spinnerDao.getSpinnerItemModels(query), true);
                // The options adapter is set before setCustomField applies the value.
                selectorFieldWidget.setAdapter(adapter);

                ((SelectorFieldWidget) view).setCustomField(mCustomField);
                break;
            }

            case CUSTOM_FIELD_INT: {
                if (mCustomField == null) {
                    mCustomField = new IntCF(mFieldName, fieldCaption);
                }

                ((IntFieldWidget) view).setExpanded(isExpanded);
                ((IntFieldWidget) view).setCustomField(mCustomField);
                break;
            }
        }

        ((CustomFieldWidget) view).setExpandStateListener((isNowExpanded) -> mExpandedArray.put(position, isNowExpanded));
    }

    /**
     * Picks the widget type from the field name prefix, testing integer first, then boolean, date,
     * numeric and string; the first match wins. An integer field with numField 1 becomes a
     * selector (type 1), and any other numField gives a plain integer (type 0). A name with none
     * of these prefixes falls back to BaseAdapter's default of 0, so it is shown as an integer
     * widget.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType = -1;

        CustomFieldModel customFieldModel = mData.get(position);
        String fieldName = customFieldModel.fieldName;

        if (fieldName.startsWith(CustomFieldsDataModel.ECustomField.INTEGER_INP_TYPE.getFName())) {
            //if selector type
            if (customFieldModel.numField == 1) {
                viewType = CUSTOM_FIELD_SELECTOR;
            } else {
                viewType = CUSTOM_FIELD_INT;
            }
        } else if (fieldName.startsWith(CustomFieldsDataModel.ECustomField.BOOL_INP_TYPE.getFName())) {
            viewType = CUSTOM_FIELD_BOOLEAN;
        } else if (fieldName.startsWith(CustomFieldsDataModel.ECustomField.DATE_INP_TYPE.getFName())) {
            viewType = CUSTOM_FIELD_DATE;
        } else if (fieldName.startsWith(CustomFieldsDataModel.ECustomField.NUMERIC_INP_TYPE.getFName())) {
            viewType = CUSTOM_FIELD_NUMERIC;
        } else if (fieldName.startsWith(CustomFieldsDataModel.ECustomField.STRING_INP_TYPE.getFName())) {
            viewType = CUSTOM_FIELD_STRING;
        }

        if (viewType == -1) {
            return super.getItemViewType(position);
        } else {
            return viewType;
        }
    }

    /**
     * Called as the user edits. It only records the value, without redrawing or notifying the
     * owner.
     */
    @Override
    public void onValuesChanged(CustomField item) {
        mCustomFieldValues.put(item.getFieldName(), item);
    }

    /**
     * Stores the value, lets the owner react to the new applied set, then redraws all rows.
     */
    @Override
    public void onApplyClick(CustomField item) {
        mCustomFieldValues.put(item.getFieldName(), item);
        mListener.onItemStateChange();
        notifyDataSetChanged();
    }

    @Override
    public void onClearClick(CustomField item) {
        // With the entry removed, the row rebinds to a fresh default on redraw.
        mCustomFieldValues.remove(item.getFieldName());

        // The owner is told only if the cleared field had been applied, since otherwise the
        // applied set is unchanged.
        if (item.isApplied()) {
            mListener.onItemStateChange();
        }

        notifyDataSetChanged();
    }

    /**
     * Collects entries flagged as applied, in map iteration order. Returns null, not an empty
     * list, when none is applied, so callers must check for null.
     */
    public List<CustomField> getAppliedFields() {
        List<CustomField> selectedFilters = null;
        for (CustomField filter : mCustomFieldValues.values()) {
            if (filter.isApplied()) {
                if (selectedFilters == null) {
                    selectedFilters = new ArrayList<>();
                }

                selectedFilters.add(filter);
            }
        }

        return selectedFilters;
    }

    /**
     * Merges the given values into the map by field name, overwriting matches and keeping other
     * entries. If the list holds duplicates, the last one wins. A null or empty list only triggers
     * a redraw.
     */
    public void setSelectedItems(List<CustomField> filter) {
        if (filter != null && !filter.isEmpty()) {
            for (CustomField item : filter) {
                mCustomFieldValues.put(item.getFieldName(), item);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Drops all stored values by swapping in a new map. It does not redraw, so rows take fresh
     * defaults on their next bind, and expanded flags are kept.
     */
    public void resetList() {
        mCustomFieldValues = new ArrayMap<>();
    }

    /**
     * Implemented by the owner to learn that the applied set may have changed.
     */
    public interface OnItemsStateChangeListener {
        void onItemStateChange();
    }
}
