/*
 * Builds five toolbar filters for a merchandising list (POS equipment, product tree, UPL, EU and
 * check rule) and keeps them in a SparseArray keyed by fixed ids. Each filter's selection is
 * copied into the shared ListStateHolder, which carries the list's current filtering state.
 * initFiltersList must run first: it creates every filter disabled, applies values saved as JSON,
 * then calls restoreFilterStates to enable filters and copy those values into the holder.
 * Afterwards, onFilterSelected maps one changed filter onto holder fields, and setTargetType
 * enables or disables filters per target type, clearing holder state for filters that no longer
 * apply. Check-rule selections are stored as positions in the rule list passed to the constructor,
 * and their expressions are joined into one string.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.filters;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.filtres.UplFilterDao;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.filtres.UplFilterModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.biz.ActivityCheckRuleFilter;
import com.solroren.sw.SWE.visit.navigation.merchendising.general.ObjectType;
import com.solroren.sw.SWE.visit.navigation.merchendising.general.TargetType;
import com.solroren.sw.SWE.visit.navigation.ordering.order.filtres.UplFilter;
import com.solroren.sw.corelib.db.DbActivityCheckRule;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.EquipmentFilterAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.ProductFiltersTreeAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.EquipmentFilterValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.IntegerHashSetValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.StringValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.ValuesListValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.TreeListFilter;
import com.solroren.sw.corelib.visit.navigation.merchendising.evaluation.EUObjectEvaluationsListEntry;

import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

public class FilterHolder {

    /**
     * The current target type is appended to this prefix to form each filter's tag, so the same
     * filter id gets a different tag per target type.
     */
    private static final String FILTER_TAG = "navigation.merchendising.FilterHolder.FILTER_TAG";
    /**
     * These ids are both the keys of mFiltersList and the keys looked up in the saved-state array,
     * and onFilterSelected dispatches on them, so they must stay distinct and unchanged.
     */
    private final static int FILTER_ID_POS = 0;
    private final static int FILTER_ID_PRODUCT = 1;
    private final static int FILTER_ID_UPL = 2;
    private final static int FILTER_ID_EU = 3;
    private final static int FILTER_ID_RULES = 4;

    private ListStateHolder mStateHolder;
    private SparseArray<Filter> mFiltersList = new SparseArray<>();
    /**
     * The rule filter stores indexes into this list rather than rule ids, so its order must match
     * between saving and restoring a selection.
     */
    private List<DbActivityCheckRule.CheckRuleModel> mCheckRuleFilterList;
    private long mOutletId;
    private Context mContext;
    /**
     * Recorded in restoreFilterStates from whether the UPL filter was already selected; it stays
     * false until that method runs.
     */
    private boolean mHasDefaultFilter;

    public FilterHolder(Context context, long outletId, ListStateHolder stateHolder,
                        List<DbActivityCheckRule.CheckRuleModel> filterList) {
        mContext = context;
        mOutletId = outletId;
        mStateHolder = stateHolder;
        mCheckRuleFilterList = filterList;
    }


    /**
     * Replaces the whole map without touching the state holder, so holder fields can disagree with
     * these filters until a filter is selected or restoreFilterStates runs.
     */
    public void setFiltersList(SparseArray<Filter> filtersList) {
        mFiltersList = filtersList;
    }

    /**
     * A key missing from filtersFromState yields null from SparseArray.get, so that filter starts
     * with no value (the product filter excepted, as noted below). Every filter is created
     * disabled and enabled later by restoreFilterStates.
     */
    public SparseArray<Filter> initFiltersList(SparseArray<JSONObject> filtersFromState, String uplFilter) {
        mFiltersList = new SparseArray<>();
        JSONObject value;

        value = filtersFromState.get(FILTER_ID_POS);
        Filter posFilter = initPOSFilter();
        posFilter.setFilterValue(value != null ? new EquipmentFilterValueModel().parseModel(value) : null);
        mFiltersList.put(FILTER_ID_POS, posFilter);

        value = filtersFromState.get(FILTER_ID_PRODUCT);
        Filter productFilter = initProductFilter(uplFilter);
        // Unlike the other filters, the product filter gets an empty model when nothing was saved,
        // but only for the Products target.
        if (value != null)
            productFilter.setFilterValue(new ProductFiltersTreeAdapter.ProductInfoModel().parseModel(value));
        else
            productFilter.setFilterValue(mStateHolder.mTargetType == TargetType.Products
                    ? new ProductFiltersTreeAdapter.ProductInfoModel() : null);
        mFiltersList.put(FILTER_ID_PRODUCT, productFilter);

        value = filtersFromState.get(FILTER_ID_UPL);
        Filter uplFilt = initUPLFilter();
        ((CustomFilter) uplFilt).setAnimateFilter(false);
        uplFilt.setFilterValue(value != null ? new StringValueModel().parseModel(value) : null);
        mFiltersList.put(FILTER_ID_UPL, uplFilt);

        value = filtersFromState.get(FILTER_ID_EU);
        Filter euFilt = initEUFilter();
        ((CustomFilter) euFilt).setAnimateFilter(false);
        euFilt.setFilterValue(value != null ? new ValuesListValueModel().parseModel(value) : null);
        mFiltersList.put(FILTER_ID_EU, euFilt);

        value = filtersFromState.get(FILTER_ID_RULES);
        Filter ruleFilt = initCheckRuleFilter(mCheckRuleFilterList);
        ((CustomFilter) ruleFilt).setAnimateFilter(false);
        ruleFilt.setFilterValue(value != null ? new IntegerHashSetValueModel().parseModel(value) : null);
        mFiltersList.put(FILTER_ID_RULES, ruleFilt);

        // restoreFilterStates reads all five entries without null checks, so it can only run after
        // every put above.
        restoreFilterStates();
        return mFiltersList;
    }

    /**
     * Writes the selected filter's value into the state holder field for its id, and a null value
     * clears that field; ids not listed are ignored.
     */
    public void onFilterSelected(Filter filter) {
        int id = filter.getFilterId();
        switch (id) {
            case FILTER_ID_POS:
                onChangePos(filter.getFilterValue() != null ? (EquipmentFilterValueModel) filter.getFilterValue() : null);
                break;
            case FILTER_ID_PRODUCT:
                onChangeProduct((ProductFiltersTreeAdapter.ProductInfoModel) filter.getFilterValue());
                break;
            case FILTER_ID_UPL:
                mStateHolder.mUPLIds = filter.getFilterValue() != null ? ((CustomFilter) filter).getStringValue() : null;
                break;
            case FILTER_ID_EU:
                mStateHolder.mEUFilterEntries = filter.getFilterValue() != null
                        ? (List<EUObjectEvaluationsListEntry>) ((CustomFilter) filter).getFilterValueModelListValue() : null;
                break;
            case FILTER_ID_RULES:
                // Each set element is an index into mCheckRuleFilterList. For example, {0, 2}
                // appends the expressions of rules 0 and 2 with no separator, in the set's
                // iteration order. A null set leaves the expression as an empty string, not null.
                HashSet<Integer> ruleIdsSet = ((CustomFilter) filter).getIntegerSetValue();
                StringBuilder filterExpressionBuilder = new StringBuilder();
                if (ruleIdsSet != null) {
                    for (Integer position : ruleIdsSet) {
                        DbActivityCheckRule.CheckRuleModel model = mCheckRuleFilterList.get(position);
                        filterExpressionBuilder.append(model.filterExpression);
                    }
                }
                mStateHolder.mRulesFilterExpression = filterExpressionBuilder.toString();
                break;
        }
    }

    /**
     * Replaces any current rule selection with this single rule: the rule filter's extra data and
     * its value both get the one-element set, then onFilterSelected rebuilds
     * mRulesFilterExpression. Nothing happens if the rule filter has not been created.
     */
    public void onCheckRuleSelected(DbActivityCheckRule.CheckRuleModel model) {
        Filter checkRuleFilter = mFiltersList.get(FILTER_ID_RULES);
        if (checkRuleFilter != null) {
            HashSet<Integer> integerHashSet = new HashSet<>();
            integerHashSet.add(findRulePosition(model));
            ((ActivityCheckRuleFilter) checkRuleFilter.getFilterExtraData()).resetValue(integerHashSet);
            ((CustomFilter) checkRuleFilter).setFilterValueFromIntegerSet(integerHashSet);
            mFiltersList.put(FILTER_ID_RULES, checkRuleFilter);
            onFilterSelected(checkRuleFilter);
        }
    }

    /**
     * Linear search by ruleId using equals. It returns 0 when nothing matches, which cannot be
     * told apart from a match on the first rule.
     */
    private int findRulePosition(DbActivityCheckRule.CheckRuleModel model) {
        int position = 0;
        for (int i = 0; i < mCheckRuleFilterList.size(); i++) {
            if (mCheckRuleFilterList.get(i).ruleId.equals(model.ruleId)) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * The target type is saved before mStateHolder.reset() and written back afterwards, so a reset
     * keeps the current target; setTargetType then reapplies that target's enable rules.
     */
    public void resetFilters() {
        TargetType currType = mStateHolder.mTargetType;
        mStateHolder.reset();
        mStateHolder.mTargetType = currType;
        setTargetType(currType);
        switch (currType) {
            case Pos:
            case Products:
                resetUplFilter();
                // With contract-matrix filtering on, the UPL filter is refilled straight away from
                // the entries the DAO marks as checked, instead of being left empty.
                if (Preferences.getObj().B_ENFORCE_CONTRACT_MATRIX_FILTERING.get())
                    refreshUPLFilter();

                // The EU filter is re-initialised with the holder's current mFPId and mFPStandard
                // so its choices match the values left after the reset.
                Filter euFilter = mFiltersList.get(FILTER_ID_EU);
                if (euFilter != null)
                    ((EUFilter) euFilter.getFilterExtraData()).reInit(mStateHolder.mTargetType, mStateHolder.mFPId,
                            mStateHolder.mFPStandard, true);
                break;
        }
    }

    /**
     * Enables the UPL filter only when the DAO returns at least one entry for this outlet and
     * object type. An enabled filter is then cleared; a disabled one was already cleared by
     * setFilterEnabled if it had been enabled.
     */
    private void resetUplFilter() {
        int objectType = mStateHolder.getObjectType().getUPLFilterObjectType();
        List<UplFilterModel> models = UplFilterDao.get().getUplFilter(mOutletId, false, objectType, 0);
        setFilterEnabled(FILTER_ID_UPL, models.size() != 0);
        Filter uplFilter = mFiltersList.get(FILTER_ID_UPL);
        if (uplFilter != null && uplFilter.isEnabled())
            uplFilter.resetFilter(false);
    }

    /**
     * General, and any target other than Pos or Products, falls back to the general label.
     */
    public int getHeaderResId() {
        switch (mStateHolder.mTargetType) {
            case Pos:
                return R.string.label_merchandising_equipment;
            case Products:
                return R.string.label_merchandising_product;
            default:
                return R.string.label_merchandising_general;
        }
    }

    /**
     * Returns -1 for object types not listed, so callers must check for it before using the value
     * as a resource id.
     */
    public int getHeaderAdditionalResId() {
        switch (mStateHolder.getObjectType()) {
            case AllProducts:
            case Products:
                return R.string.label_merchandising_object_type_products;
            case AllPos:
            case Pos:
                return R.string.label_merchandising_object_type_pos;
            case ProductGroups:
                return R.string.label_merchandising_object_type_groups;
            case ProductTypes:
                return R.string.label_merchandising_object_type_types;
            case ProductArticuls:
                return R.string.label_merchandising_object_type_articuls;
            case PosTypes:
                return R.string.label_merchandising_object_type_pos_types;
            case ProductBrands:
                return R.string.label_merchandising_object_type_product_brands;
            default:
                return -1;
        }
    }

    /**
     * The rule filter's extra data is built from the same list that rule positions index into, so
     * positions stay consistent between the view and onFilterSelected.
     */
    private Filter initCheckRuleFilter(List<DbActivityCheckRule.CheckRuleModel> filterList) {
        Filter filter = new Filter
                .FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_ID_RULES, FILTER_TAG + mStateHolder.mTargetType)
                .setFilterExtraData(ActivityCheckRuleFilter.getInstance(filterList))
                .setFilterName(R.string.activity_check_rule_filter_name)
                .build();
        filter.setEnabled(false);
        return filter;
    }

    /**
     * Every init method returns its filter disabled; setTargetType and restoreFilterStates decide
     * what becomes enabled.
     */
    private Filter initEUFilter() {
        Filter filter = new Filter
                .FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_ID_EU, FILTER_TAG + mStateHolder.mTargetType)
                .setFilterName(mContext.getString(R.string.label_merch_oe_filter_title))
                .setFilterExtraData(EUFilter.newInstance(mStateHolder.mTargetType, mStateHolder.mFPId,
                        mStateHolder.mFPStandard))
                .setFilterDefaultLabel(mContext.getString(R.string.label_merchandising_not_selected))
                .build();
        filter.setEnabled(false);
        return filter;
    }

    /**
     * The UPL entries are loaded once here for the outlet and the current object type;
     * restoreFilterStates and refreshUPLFilter later reload them into the same extra data.
     */
    private Filter initUPLFilter() {
        List<UplFilterModel> models = UplFilterDao.get().getUplFilter(mOutletId, false,
                mStateHolder.getObjectType().getUPLFilterObjectType(), 0);
        Filter filter = new Filter
                .FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_ID_UPL, FILTER_TAG + mStateHolder.mTargetType)
                .setFilterName(mContext.getString(R.string.label_upl_menu_button))
                .setFilterExtraData(UplFilter.getInstance(models))
                .setFilterDefaultLabel(mContext.getString(R.string.label_merchandising_not_selected))
                .build();
        filter.setEnabled(false);
        return filter;
    }

    /**
     * For the General target the UPL string is dropped, so the product tree adapter gets null for
     * it.
     */
    private Filter initProductFilter(String uplFilter) {
        if (mStateHolder.mTargetType == TargetType.General)
            uplFilter = null;

        ProductFiltersTreeAdapter adapter =
                new ProductFiltersTreeAdapter(mContext, true, 5, uplFilter);
        Filter filter = new Filter
                .FilterBuilder(Filter.Type.TREE_LIST, FILTER_ID_PRODUCT, FILTER_TAG + mStateHolder.mTargetType)
                .setFilterName(R.string.label_general_production)
                .build();
        ((TreeListFilter) filter).setFilterExtraData(adapter);
        filter.setEnabled(false);
        return filter;
    }

    private Filter initPOSFilter() {
        Filter filter = new Filter
                .FilterBuilder(Filter.Type.MULTILEVEL, FILTER_ID_POS, FILTER_TAG + mStateHolder.mTargetType)
                .setFilterName(mContext.getString(R.string.label_pos_filter_type))
                .setFilterExtraData(new EquipmentFilterAdapter(mContext))
                .build();
        filter.setEnabled(false);
        return filter;
    }

    /**
     * Reapplies the enable rules for whatever target type the holder now holds, for use after the
     * caller has changed it.
     */
    public void onTargetChanged() {
        setTargetType(mStateHolder.mTargetType);
    }

    /**
     * Pos enables the POS filter only when the object type is Pos, and clears product info.
     * Products is the mirror case: it enables the product filter only for the Products object type
     * and clears POS info. Both enable EU and clear EU entries without touching UPL. General
     * disables product, POS, UPL and EU and clears their state. In every case the rule filter is
     * enabled exactly when the rule list is non-empty.
     */
    private void setTargetType(TargetType currType) {
        mStateHolder.mTargetType = currType;
        switch (currType) {
            case Pos:
                setFilterEnabled(FILTER_ID_PRODUCT, false);
                setFilterEnabled(FILTER_ID_POS, mStateHolder.getObjectType().equals(ObjectType.Pos));
                mStateHolder.mProductInfo.reset();
                setFilterEnabled(FILTER_ID_EU, true);
                mStateHolder.mEUFilterEntries = null;
                setFilterEnabled(FILTER_ID_RULES, mCheckRuleFilterList.size() > 0);
                break;
            case Products:
                setFilterEnabled(FILTER_ID_PRODUCT, mStateHolder.getObjectType().equals(ObjectType.Products));
                setFilterEnabled(FILTER_ID_POS, false);
                mStateHolder.mPOSInfo.reset();
                setFilterEnabled(FILTER_ID_EU, true);
                mStateHolder.mEUFilterEntries = null;
                setFilterEnabled(FILTER_ID_RULES, mCheckRuleFilterList.size() > 0);
                break;
            case General:
                setFilterEnabled(FILTER_ID_PRODUCT, false);
                mStateHolder.mProductInfo.reset();
                setFilterEnabled(FILTER_ID_POS, false);
                mStateHolder.mPOSInfo.reset();
                setFilterEnabled(FILTER_ID_UPL, false);
                mStateHolder.mEUFilterEntries = null;
                setFilterEnabled(FILTER_ID_EU, false);
                setFilterEnabled(FILTER_ID_RULES, mCheckRuleFilterList.size() > 0);
                break;
        }
    }

    /**
     * POS info is always cleared first, so a null value leaves no stale category, group or type
     * ids.
     */
    private void onChangePos(EquipmentFilterValueModel v) {
        mStateHolder.mPOSInfo.reset();
        if (v != null) {
            mStateHolder.mPOSInfo.mCategoryId = v.mCategory;
            mStateHolder.mPOSInfo.mGroupId = v.mGroup;
            mStateHolder.mPOSInfo.mTypeId = v.mType;
        }
    }

    /**
     * Same pattern as onChangePos: product info is cleared first, then the categories, groups and
     * types are copied from a non-null model.
     */
    private void onChangeProduct(ProductFiltersTreeAdapter.ProductInfoModel v) {
        mStateHolder.mProductInfo.reset();
        if (v != null) {
            mStateHolder.mProductInfo.mCategories = v.categories;
            mStateHolder.mProductInfo.mGroups = v.groups;
            mStateHolder.mProductInfo.mTypes = v.types;
        }
    }

    /**
     * A filter is cleared only when it goes from enabled to disabled. An id missing from the map
     * is ignored.
     */
    private void setFilterEnabled(int id, boolean enabled) {
        Filter filter = mFiltersList.get(id);
        if (filter != null) {
            if (!enabled && filter.isEnabled())
                filter.resetFilter(false);
            filter.setEnabled(enabled);
        }
    }

    /**
     * Reloads UPL entries and builds two strings from the checked ones: a comma-separated id list
     * for the filter value and newline-separated names for the label. For example, checked ids 4
     * and 9 named A and B give "4,9" and "A\nB". If nothing is checked, the filter's value is left
     * unchanged.
     */
    private void refreshUPLFilter() {
        List<UplFilterModel> uplModels = UplFilterDao.get().getUplFilter(mOutletId, false,
                mStateHolder.getObjectType().getUPLFilterObjectType(), 0);
        setFilterEnabled(FILTER_ID_UPL, uplModels.size() != 0);
        Filter uplFilter = mFiltersList.get(FILTER_ID_UPL);
        if (uplFilter != null) {
            ((UplFilter) uplFilter.getFilterExtraData()).resetUplValue(uplModels);

            String filterValue = "";
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < uplModels.size(); i++) {
                UplFilterModel model = uplModels.get(i);
                if (model.mChecked) {
                    // Only the first id or name is added without a separator, and an empty
                    // filterValue is what marks it as first.
                    boolean isFirst = TextUtils.isEmpty(filterValue);
                    filterValue += isFirst ? Integer.toString(model.mFilterId) :
                            ("," + Integer.toString(model.mFilterId));
                    sb.append(isFirst ? model.mFilterName : "\n" + model.mFilterName);
                }
            }
            if (!TextUtils.isEmpty(filterValue)) {
                uplFilter.setSelected(true);
                uplFilter.setTextValue(sb.toString());
                ((CustomFilter) uplFilter).setFilterValueFromString(filterValue);
                // Passing the filter through onFilterSelected copies the new id list into
                // mStateHolder.mUPLIds.
                onFilterSelected(uplFilter);
            }
        }
    }

    /**
     * Assumes all five filters exist, as after initFiltersList. The UPL filter is enabled only
     * when the DAO has entries, and the EU filter is re-initialised from the holder. After that,
     * each filter that has a restored value copies it into the holder and is enabled.
     */
    public void restoreFilterStates() {
        List<UplFilterModel> uplModels = UplFilterDao.get().getUplFilter(mOutletId, false,
                mStateHolder.getObjectType().getUPLFilterObjectType(), 0);
        Filter uplFilter = mFiltersList.get(FILTER_ID_UPL);
        uplFilter.setEnabled(uplModels.size() != 0);
        ((UplFilter) uplFilter.getFilterExtraData()).resetUplValue(uplModels);

        Filter eUFilter = mFiltersList.get(FILTER_ID_EU);
        ((EUFilter) eUFilter.getFilterExtraData()).reInit(mStateHolder.mTargetType, mStateHolder.mFPId, mStateHolder.mFPStandard, true);

        // This reads the UPL selection before saved values are copied into the holder, so it
        // reflects only the filter's own selected flag.
        mHasDefaultFilter = uplFilter.isSelected();
        switch (mStateHolder.mTargetType) {
            case Pos:
                mFiltersList.get(FILTER_ID_EU).setEnabled(true);
                break;
            case Products:
                // Key 1 is FILTER_ID_PRODUCT; as in setTargetType, the product filter is enabled
                // only for the Products object type.
                mFiltersList.get(1).setEnabled(mStateHolder.getObjectType().equals(ObjectType.Products));
                mFiltersList.get(FILTER_ID_EU).setEnabled(true);
                break;
            // For General nothing is enabled here, so filters keep the disabled state they were
            // created with unless a saved value enables them below.
            case General:
                break;
        }

        Filter posFilter = mFiltersList.get(FILTER_ID_POS);
        if (posFilter.getFilterValue() != null) {
            onChangePos((EquipmentFilterValueModel) posFilter.getFilterValue());
            posFilter.setEnabled(true);
        }

        Filter productFilter = mFiltersList.get(FILTER_ID_PRODUCT);
        if (productFilter.getFilterValue() != null) {
            onChangeProduct((ProductFiltersTreeAdapter.ProductInfoModel) productFilter.getFilterValue());
            productFilter.setEnabled(true);
        }
        Filter uplSelection = mFiltersList.get(FILTER_ID_UPL);
        if (uplSelection.getFilterValue() != null) {
            mStateHolder.mUPLIds = ((CustomFilter) uplSelection).getStringValue();
            // A restored non-empty id list enables the UPL filter even if the DAO returned no
            // entries; otherwise it keeps the state set above.
            uplSelection.setEnabled(!TextUtils.isEmpty(mStateHolder.mUPLIds) || uplSelection.isEnabled());
        }
        Filter euFilter = mFiltersList.get(FILTER_ID_EU);
        if (euFilter.getFilterValue() != null) {
            mStateHolder.mEUFilterEntries = (List<EUObjectEvaluationsListEntry>) ((CustomFilter) euFilter)
                    .getFilterValueModelListValue();
        }

        Filter ruleFilter = mFiltersList.get(FILTER_ID_RULES);
        // The expression is rebuilt from the saved positions the same way onFilterSelected does,
        // so saved positions must still be valid indexes into the current rule list.
        if (ruleFilter.getFilterValue() != null) {
            HashSet<Integer> ruleIdsSet = ((CustomFilter) ruleFilter).getIntegerSetValue();
            StringBuilder filterExpressionBuilder = new StringBuilder();
            if (ruleIdsSet != null) {
                for (Integer position : ruleIdsSet) {
                    DbActivityCheckRule.CheckRuleModel model = mCheckRuleFilterList.get(position);
                    filterExpressionBuilder.append(model.filterExpression);
                }
            }
            mStateHolder.mRulesFilterExpression = filterExpressionBuilder.toString();
            ruleFilter.setEnabled(!mCheckRuleFilterList.isEmpty());
        }
    }

    /**
     * True only when the UPL filter was already selected the last time restoreFilterStates ran.
     */
    public boolean hasDefaultFilter() {
        return mHasDefaultFilter;
    }
}
