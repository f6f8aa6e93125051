/*
 * Presents the editable custom-field filter list through a RecyclerView. onCreateViewHolder builds
 * a widget class chosen by view type, and the inner CustomWidgetViewHolder binds it from the
 * adapter's shared state. Values entered are kept in mCustomFieldValues by field name, and
 * expanded flags are kept in mExpandedArray by position, so both outlive recycled holders. Widgets
 * call back through OnCustomFieldListener. Apply and clear change the map, notify the owner and
 * rebind the whole list with notifyDataSetChanged, while getAppliedFields hands the applied
 * entries to the owner.
 */
package com.solroren.sw.supervisor.territory.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.ArrayMap;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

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

public class CustomFieldRecyclerAdapter extends RecyclerView.Adapter<CustomFieldRecyclerAdapter.CustomWidgetViewHolder>
        implements OnCustomFieldListener {
    /**
     * Type codes 0 to 5. The value from getItemViewType is passed straight to onCreateViewHolder
     * and to bind.
     */
    private static final int CUSTOM_FIELD_INT = 0;
    private static final int CUSTOM_FIELD_SELECTOR = 1;
    private static final int CUSTOM_FIELD_BOOLEAN = 2;
    private static final int CUSTOM_FIELD_NUMERIC = 3;
    private static final int CUSTOM_FIELD_DATE = 4;
    private static final int CUSTOM_FIELD_STRING = 5;

    /**
     * Held by reference. Adapter positions index into it directly.
     */
    private List<CustomFieldModel> mData;
    private Context mContext;

    private FragmentManager mFragmentManager;

    /**
     * Per-field value, applied or pending, keyed by field name and read by the view holders.
     */
    private ArrayMap<String, CustomField> mCustomFieldValues = new ArrayMap<>();
    /**
     * Expanded flag per adapter position. Positions never set read as false.
     */
    private SparseBooleanArray mExpandedArray = new SparseBooleanArray();
    /**
     * Must be non-null, because onApplyClick calls it unchecked.
     */
    private OnItemsStateChangeListener mListener;

    /**
     * Stores the arguments as given, with no null checks.
     */
    public CustomFieldRecyclerAdapter(Context context, FragmentManager fragmentManager,
                                      OnItemsStateChangeListener listener, List<CustomFieldModel> customFields) {
        mContext = context;
        mFragmentManager = fragmentManager;
        mListener = listener;
        mData = customFields;
    }

    /**
     * The view type alone selects the widget class, so newView needs no position. Layout params
     * are set here so each row fills the list's width and wraps its content height.
     */
    @Override
    public CustomWidgetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = newView(viewType);
        if (view != null)
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

        return new CustomWidgetViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomWidgetViewHolder holder, int position) {
        // The type is recomputed for the bound position and matches the one the holder was created
        // for.
        holder.bind(position, getItemViewType(position));
    }

    /**
     * Classifies a field by the first matching name prefix, checked in the order integer, boolean,
     * date, numeric, string. For an integer prefix, numField 1 gives the selector (1) and any
     * other value gives the integer widget (0). Unmatched names get RecyclerView.Adapter's default
     * of 0, which is also the integer type.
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

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Creates an unbound widget for a type code and registers this adapter for its callbacks.
     */
    private View newView(int viewType) {
        View view = null;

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

        // Null only for a code outside 0 to 5.
        if (view != null)
            ((CustomFieldWidget) view).setOnCustomFieldListener(this);

        return view;
    }

    /**
     * Records edits as they happen, with no rebind and no owner notification.
     */
    @Override
    public void onValuesChanged(CustomField item) {
        mCustomFieldValues.put(item.getFieldName(), item);
    }

    /**
     * Commits the value, alerts the owner, then rebinds all rows so every widget reflects the map.
     */
    @Override
    public void onApplyClick(CustomField item) {
        mCustomFieldValues.put(item.getFieldName(), item);
        mListener.onItemStateChange();
        notifyDataSetChanged();
    }

    @Override
    public void onClearClick(CustomField item) {
        // With the entry gone, the next bind shows a new default object.
        mCustomFieldValues.remove(item.getFieldName());

        // Values that were never applied were not counted as filters, so clearing them needs no
        // owner notice.
        if (item.isApplied()) {
            mListener.onItemStateChange();
        }

        notifyDataSetChanged();
    }

    /**
     * Returns null when nothing is applied. Otherwise it returns the applied entries in map
     * iteration order.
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
     * Adds or overwrites entries by field name without removing others, and the last duplicate in
     * the list wins. Redraws even for a null or empty list.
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
     * Swaps in an empty map without notifying, so the change shows only on the next bind. Expanded
     * flags are untouched.
     */
    public void resetList() {
        mCustomFieldValues = new ArrayMap<>();
    }

    /**
     * Owner callback, invoked when the applied set may have changed.
     */
    public interface OnItemsStateChangeListener {
        void onItemStateChange();
    }

    /**
     * Binds one widget from the outer adapter's data and state. As an inner class it reads mData,
     * mCustomFieldValues and mExpandedArray directly.
     */
    class CustomWidgetViewHolder extends RecyclerView.ViewHolder {
        View mCustomFieldWidget;

        CustomWidgetViewHolder(View customFieldWidget) {
            super(customFieldWidget);
            mCustomFieldWidget = customFieldWidget;
        }

        /**
         * Fetches the stored value, or creates a default of the type's CF class, then sets the
         * expanded flag and the value on the widget. A default created here stays out of the map
         * until the widget reports back.
         */
        void bind(int position, int viewType) {
            // Guards a holder made from a null widget.
            if (mCustomFieldWidget == null) {
                return;
            }

            CustomFieldModel customFieldModel = mData.get(position);
            String mFieldName = customFieldModel.fieldName;
            String fieldCaption = customFieldModel.fieldCaption;

            // Null for fields untouched since the last reset or clear.
            CustomField mCustomField = mCustomFieldValues.get(mFieldName);

            boolean isExpanded = mExpandedArray.get(position);

            // Once the switch ends, the expand listener is swapped for one capturing this
            // position, so a reused holder saves toggles under its current row.
            switch (viewType) {
                case CUSTOM_FIELD_STRING: {
                    if (mCustomField == null) {
                        mCustomField = new StringCF(mFieldName, fieldCaption);
                    }

                    ((StringFieldWidget) mCustomFieldWidget).setExpanded(isExpanded);
                    ((StringFieldWidget) mCustomFieldWidget).setCustomField(mCustomField);
                    break;
                }

                case CUSTOM_FIELD_DATE: {
                    if (mCustomField == null) {
                        mCustomField = new DateCF(mFieldName, fieldCaption);
                    }

                    ((DateFieldWidget) mCustomFieldWidget).setExpanded(isExpanded);
                    ((DateFieldWidget) mCustomFieldWidget).setCustomField(mCustomField);
                    break;
                }

                case CUSTOM_FIELD_NUMERIC: {
                    if (mCustomField == null) {
                        mCustomField = new NumCF(mFieldName, fieldCaption);
                    }

                    ((NumFieldWidget) mCustomFieldWidget).setExpanded(isExpanded);
                    ((NumFieldWidget) mCustomFieldWidget).setCustomField(mCustomField);
                    break;
                }

                case CUSTOM_FIELD_BOOLEAN: {
                    if (mCustomField == null) {
                        mCustomField = new BoolCF(mFieldName, fieldCaption);
                    }

                    ((BooleanFieldWidget) mCustomFieldWidget).setExpanded(isExpanded);
                    ((BooleanFieldWidget) mCustomFieldWidget).setCustomField(mCustomField);
                    break;
                }

                case CUSTOM_FIELD_SELECTOR: {
                    if (mCustomField == null) {
                        mCustomField = new SpinnerCF(mFieldName, fieldCaption);
                    }

                    // Selector rows also get their option list, queried anew on each bind.
                    SelectorFieldWidget selectorFieldWidget = (SelectorFieldWidget) mCustomFieldWidget;
                    selectorFieldWidget.setExpanded(isExpanded);
                    // field name is quoted as an SQL literal, so single quotes are doubled
                    String query = "SELECT ValueId ColumnId, ValueCaption ColumnName " +
                            "FROM tblCustNumField " +
                            "where tablename='tblOutLets' and FieldName='[FieldName]'"
                            .replace("[FieldName]", mCustomField.getFieldName().replace("'", "''"));

                    // The DAO call returns its rows directly, so the query runs on the binding
                    // thread. For example, field name A'B becomes FieldName='A''B'.
                    SpinnerDao spinnerDao = SpinnerDao.get();
                    DbCollectionSpinnerAdapter adapter = new DbCollectionSpinnerAdapter(mContext,
                            spinnerDao.getSpinnerItemModels(query), true);
                    // Options are set before the value is applied to the widget.
                    selectorFieldWidget.setAdapter(adapter);

                    ((SelectorFieldWidget) mCustomFieldWidget).setCustomField(mCustomField);
                    break;
                }

                case CUSTOM_FIELD_INT: {
                    if (mCustomField == null) {
                        mCustomField = new IntCF(mFieldName, fieldCaption);
                    }

                    ((IntFieldWidget) mCustomFieldWidget).setExpanded(isExpanded);
                    ((IntFieldWidget) mCustomFieldWidget).setCustomField(mCustomField);
                    break;
                }
            }

            ((CustomFieldWidget) mCustomFieldWidget).setExpandStateListener((isNowExpanded) -> mExpandedArray.put(position, isNowExpanded));
        }
    }

}
