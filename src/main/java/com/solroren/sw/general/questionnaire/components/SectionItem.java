/*
 * Models one question of a section: the loader reads its settings and rule expressions from a
 * cursor row, loads its stored response or seeds the default, then builds its rules. When a widget
 * sets a value through setValueFromObservable, the item writes the response and re-runs its own
 * rules. It then passes the refresh on to its dependent items and notifies the section listener
 * when other sections depend on it. Table sections point each item at a row via setRowKey, so
 * mValue holds that row's value. Default and list values come from the key-to-label maps of
 * MultiValueRuleHolder.
 */
package com.solroren.sw.general.questionnaire.components;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.sw.builders.base.Utils;
import com.solroren.sw.general.questionnaire.components.rule_expr_holders.BooleanRuleHolder;
import com.solroren.sw.general.questionnaire.components.rule_expr_holders.MultiValueRuleHolder;
import com.solroren.sw.general.questionnaire.components.rule_expr_holders.ValidateRuleHolder;
import com.solroren.sw.general.questionnaire.db.DbQItemValue;
import com.solroren.sw.general.questionnaire.enums.ResponseFormat;
import com.solroren.sw.general.questionnaire.widgets.SpinnerInputWidget;
import com.solroren.sw.general.questionnaire.widgets.multiple_choice_input_widget.MultipleChoiceInputWidget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class SectionItem {
    public static final String EMPTY_ELEMENT = "";

    public String mItemId;
    public String mResponseId;
    public String mDisplayValue;
    public int mValueType;
    public int mRealValueType;

    /**
     * Ids of sections that depend on this item's answer; when the list is non-empty, every written
     * response notifies the section listener.
     */
    private List<String> mDependentSection;

    /**
     * Quoted, comma-separated form of mDependentSection for use in SQL; it is set only when at
     * least one dependent section exists.
     */
    public String mDependentSectionScopeSQL;
    /**
     * Item ids to refresh after this item's value changes; ids not found in this section trigger
     * one section-level change instead.
     */
    private List<String> mDependentItems;
    public String mRowKey; //for grid
    public int mTotalType; //Measure Type_id

    public int mControlType;

    private BooleanRuleHolder mAccessRule;
    private MultiValueRuleHolder mDefaultRule;
    private MultiValueRuleHolder mListRule;
    public String mParentItemId;
    public String mExternalCode;
    private ValidateRuleHolder mValidateRule; //local visible final rule
    private BooleanRuleHolder mContentRule;

    public boolean mIsDisabled;
    public boolean mHighlightFlag;
    public int mHighlightTextColor;
    protected ResponseFormat mResponseFormat;
    public boolean mUseContentCDB;
    public boolean mUseContentMDB;

    protected Section mSection;

    /**
     * Created in initValue; for table sections it holds the value of the row chosen by setRowKey.
     */
    protected Value<?> mValue;

    protected QCtrlModelAbs mWidgetModel;

    /**
     * May be null, in which case writeResponse writes nothing and signals nothing.
     */
    protected ResponseWriter mResponseWriter;

    /**
     * Starts from the item's own access rule; if a parent id is set and the parent's access rule
     * is defined, the parent's result replaces it, and this repeats up the chain, so a child under
     * an inaccessible parent is reported inaccessible. The parent must be in this section's item
     * map.
     */
    public boolean isAccessible() {
        boolean access = mAccessRule.isValid();
        if(!TextUtils.isEmpty(mParentItemId)){
            SectionItem parent = mSection.getItem(mParentItemId);
            if(parent.mAccessRule.defined())
                access = parent.isAccessible();
        }
        return access;
    }

    public String calculateErrorText()
    {
        String sumRuleText;
        String simpleRuleText;

        final String simpleRuleErrMsg;
        // A disabled item shows no error; otherwise the rule error comes first, then the
        // listener's summary error, joined with no separator, so "Required" and null give
        // "Required".
        if (mIsDisabled)
            simpleRuleErrMsg = "";
        else
        {
            sumRuleText = mSection.mOnChangeListener.getSummaryError(mItemId);
            simpleRuleText = mValidateRule.getError();
            sumRuleText = StringUtils.isEmpty(sumRuleText) ? "" : sumRuleText;
            simpleRuleText = StringUtils.isEmpty(simpleRuleText) ? "" : simpleRuleText;

            simpleRuleErrMsg = StringUtils.join(new String[]{simpleRuleText, sumRuleText});
        }
        return simpleRuleErrMsg;
    }

    public boolean canCreateConditionalContent()
    {
        return mContentRule.isValid();
    }

    /**
     * Uses the default rule's first value when the rule has values; otherwise it returns a copy of
     * the current value set to null, so mValue must already exist.
     */
    public Value<?> getDefaultValue() {
        Value<?> def;
        if(mDefaultRule.hasValues())
        {
            def = mDefaultRule.getFirstValue().getKey();
        } else {
            def = (Value<?>)mValue.clone();
            def.setNullValue();
        }
        return def;
    }

    /**
     * Collects the default rule's keys in the map's iteration order, dropping their labels.
     */
    public ArrayList<Value<?>> getDefaultValuesList() {
        ArrayList<Value<?>> defaultValues = new ArrayList<>();
        for (Map.Entry<Value<?>, String> entry : mDefaultRule.getValuesMap().entrySet()) {
            defaultValues.add(entry.getKey());
        }

        return defaultValues;
    }

    /**
     * Builds one model per list-rule entry from the value's string and its label, then sorts the
     * models by their natural order.
     */
    public ArrayList<SpinnerInputWidget.SpinnerListModel> getSpinnerContent() {
        final ArrayList<SpinnerInputWidget.SpinnerListModel> result = new ArrayList<>();
        for (final Map.Entry<Value<?>, String> entry : mListRule.getValuesMap().entrySet())
            result.add(new SpinnerInputWidget.SpinnerListModel(entry.getKey().getStrValue(), entry.getValue()));
        Collections.sort(result);
        return result;
    }

    /**
     * Works like getSpinnerContent, but every choice starts unselected and the sort uses the
     * multiple-choice comparator.
     */
    public ArrayList<MultipleChoiceInputWidget.MultipleChoiceModel> getMultipleChoiceContent() {
        final ArrayList<MultipleChoiceInputWidget.MultipleChoiceModel> result = new ArrayList<>();
        for (final Map.Entry<Value<?>, String> entry : mListRule.getValuesMap().entrySet())
            result.add(new MultipleChoiceInputWidget.MultipleChoiceModel(entry.getKey().getStrValue(), entry.getValue(), false));
        Collections.sort(result, new MultipleChoiceInputWidget.MultipleChoiceComparator());
        return result;
    }

    public String getDefaultValueStr()
    {
        String res = null;
        final Value<?> defaultVal = getDefaultValue();
        if (defaultVal != null)
            res = defaultVal.getStrValue();
        return res;
    }

    /**
     * Returns "" rather than null when there is no non-null default; Section treats an empty
     * result as no default when writing responses.
     */
    public String getDbDefaultValueStr() {
        String res = "";
        final Value<?> defaultVal = getDefaultValue();
        if (defaultVal != null && !defaultVal.isNull())
            res = defaultVal.getDbStrValue();
        return res;
    }

    /**
     * getDefaultValue clones mValue, so mValue is created first; when no stored response is found,
     * the default is copied in and written at once.
     */
    protected void initValue()
    {
        mValue = ValueFactory.createValue(mValueType, mRealValueType, null, 1);

        if (!DbQItemValue.getSingleItemResponseValue(mItemId, mValue, this))
        {
            mValue.setValue(getDefaultValue());
            writeResponse();
        }
    }

    public void connectWidgetModel(QCtrlModelAbs widgetModel)
    {
        mWidgetModel = widgetModel;
    }

    /**
     * A null row id returns the live value; otherwise a fresh copy of the default is filled with
     * that row's stored value, leaving mValue and the current row untouched.
     */
    public Value<?> getValue(String rowId) {
        if(rowId == null)
            return mValue;
        else
        {
            Value<?> value = (Value<?>) getDefaultValue().clone();
            DbQItemValue.getSingleItemResponseValue(mItemId, rowId, value);
            return value;
        }
    }

    public Value<?> getValue() {
        return mValue;
    }

    /**
     * The response is written before this item and its dependents are refreshed, so all of them
     * re-run after the new value is stored.
     */
    public void setValueFromObservable(Object value)
    {
        if (value != null)
            mValue.setValueAsObject(value);
        else
           mValue.setNullValue();

        writeResponse();
        refresh();
        refreshDependents();
    }

    public void setExternalCode(String externalCode)
    {
        mExternalCode = externalCode;
    }

    public void setNullValue()
    {
        mValue.setNullValue();
        writeResponse();
    }

    /**
     * With a writer, each write notifies the section listener whenever any section depends on this
     * item.
     */
    public void writeResponse() {
        if (mResponseWriter != null) {
            mResponseWriter.write();

            if (!mDependentSection.isEmpty()) {
                mSection.onItemChange();
            }
        }
    }

    /**
     * Resets the value to the default before loading, so a row with no stored value shows the
     * default rather than the previous row's value.
     */
    public void setRowKey(String rowKey) {

        mRowKey = rowKey;
        mValue.setValue(getDefaultValue());

        DbQItemValue.getSingleItemResponseValue(mItemId, mRowKey, mValue);
    }

    public void updateAppearance() {
        if (mWidgetModel != null)
            mWidgetModel.update();
    }

    /**
     * Removes this item's summary error, which the section listener keeps.
     */
    public void clearFinalRule()
    {
        mSection.mOnChangeListener.removeError(mItemId);
    }

    public int getValueType() {
        return mValueType;
    }

    public boolean getUseContentCDB() {
        return mUseContentCDB;
    }

    public boolean getUseContentMDB() {
        return mUseContentMDB;
    }

    public ResponseFormat getResponseFormat() {
        return mResponseFormat;
    }

    public boolean getIsDisabled() {
        return mIsDisabled;
    }

    public String getItemId() {
        return mItemId;
    }

    // content-only items are shown as dividers (control type 5)
    public int getControlType() {
        if (mResponseFormat == ResponseFormat.ContentOnly)
            return 5;
        else
            return mControlType;
    }

    public MultiValueRuleHolder getDefaulRuleExpr() {
        return mDefaultRule;
    }

    public String getCaption() {
        return mDisplayValue;
    }

    public boolean getHighlightFlag() {
        return mHighlightFlag;
    }

    public int getHighlightTextColor() {
        return mHighlightTextColor;
    }

    public String getValidationRuleExpr() {
        return mValidateRule.getSqlRule();
    }

    public boolean isDivider()
    {
        return getControlType() == 5;
    }

    /**
     * Refreshes dependents in this section depth-first, each passing the refresh to its own
     * dependents; any id not found here is taken as another section's item, and the listener is
     * notified once after the loop.
     */
    public void refreshDependents()
    {
        boolean dependentsFromAnotherSection = false;
        for (String dependentItemId: mDependentItems)
        {
            final SectionItem s = mSection.getItem(dependentItemId);
            if (s != null)
            {
                s.refresh();
                s.refreshDependents();
            }
            else
            {
                dependentsFromAnotherSection = true;
            }
        }
        if (dependentsFromAnotherSection)
            mSection.onItemChange();
    }

    /**
     * Re-evaluates the access rule, the validation rule for the section's current edit row and the
     * content rule, then switches the item's stored responses to match the new accessibility
     * before updating the widget.
     */
    public void refresh()
    {
        mAccessRule.proceed();
        mValidateRule.proceed(mSection.getEditRowId());
        mContentRule.proceed();
        DbQItemValue.switchResponses(mItemId, isAccessible());
        updateAppearance();
    }

    /**
     * Builds items from a cursor whose columns must follow the IDX_ order below.
     */
    public static class Loader {
        private static final int IDX_ITEM_ID = 0;
        private static final int IDX_DISPLAY_VALUE = 1;
        private static final int IDX_CONTROL_TYPE = 2;
        private static final int IDX_VALUE_TYPE = 3;
        private static final int IDX_TOTAL_TYPE = 4;
        private static final int IDX_USE_CONTENT_CDB = 5;
        private static final int IDX_USE_CONTENT_MDB = 6;
        private static final int IDX_RESPONSE_FORMAT = 7;
        private static final int IDX_HIGHLIGHT_FLAG = 8;
        private static final int IDX_HIGHLIGHT_TEXT_COLOR = 9;
        private static final int IDX_IS_DISABLED = 10;
        private static final int IDX_EXTERNAL_CODE = 11;
        private static final int IDX_RESPONSE_ID = 12;
        private static final int IDX_ACCESS_RULE_EXPR = 13;
        private static final int IDX_CONTENT_RULE_EXPR = 14;
        private static final int IDX_VALIDATION_RULE_EXPR = 15;
        private static final int IDX_DEFAULT_RULE_EXPR = 16;
        private static final int IDX_LIST_RULE_EXPR = 17;
        private static final int IDX_PARENT_ID = 18;
        private static final int IDX_DEPENDENT_ITEMS = 19;
        private static final int IDX_DEPENDENT_SECTION = 20;
        private static final int IDX_REAL_CONTROL_TYPE = 21;

        /**
         * Each row yields one item tied to the given section; an empty cursor yields an empty
         * list.
         */
        public static List<SectionItem> getList(Section section, Cursor cursor) {
            final List<SectionItem> result = new ArrayList<>();

            if (cursor.moveToFirst())
                do {
                    final SectionItem item = new SectionItem();

                    item.mItemId = cursor.getString(IDX_ITEM_ID);
                    item.mSection = section;
                    item.mResponseWriter = ResponseWriter.getWriter(item);
                    item.mDisplayValue = cursor.getString(IDX_DISPLAY_VALUE);
                    item.mControlType = cursor.getInt(IDX_CONTROL_TYPE);
                    item.mTotalType = cursor.getInt(IDX_TOTAL_TYPE);
                    item.mValueType = cursor.getInt(IDX_VALUE_TYPE);
                    item.mRealValueType = cursor.getInt(IDX_REAL_CONTROL_TYPE);
                    item.mUseContentCDB = cursor.getInt(IDX_USE_CONTENT_CDB) != 0;
                    item.mUseContentMDB = cursor.getInt(IDX_USE_CONTENT_MDB) != 0;
                    // The ContentOnly format makes getControlType report 5, so such items count as
                    // dividers.
                    item.mResponseFormat = ResponseFormat.fromInt(cursor.getInt(IDX_RESPONSE_FORMAT));
                    item.mIsDisabled = cursor.getInt(IDX_IS_DISABLED) != 0;
                    item.mHighlightFlag = cursor.getInt(IDX_HIGHLIGHT_FLAG) != 0;
                    item.mHighlightTextColor = cursor.getInt(IDX_HIGHLIGHT_TEXT_COLOR);
                    item.mExternalCode = cursor.getString(IDX_EXTERNAL_CODE);
                    item.mResponseId = cursor.getString(IDX_RESPONSE_ID);

                    item.mAccessRule = new BooleanRuleHolder(cursor.getString(IDX_ACCESS_RULE_EXPR)).proceed();
                    // The default rule must exist before initValue, which reads it through
                    // getDefaultValue.
                    item.mDefaultRule = new MultiValueRuleHolder(cursor.getString(IDX_DEFAULT_RULE_EXPR)).proceed();
                    item.mListRule = new MultiValueRuleHolder(cursor.getString(IDX_LIST_RULE_EXPR)).proceed();

                    item.mParentItemId = cursor.getString(IDX_PARENT_ID);

                    final String depItms = cursor.getString(IDX_DEPENDENT_ITEMS);
                    // A comma-separated list such as "A,B" becomes ["A", "B"], and an empty or
                    // null string gives an empty list; the Arrays.asList result is fixed-size.
                    item.mDependentItems = TextUtils.isEmpty(depItms)
                            ? new ArrayList<String>()
                            : Arrays.asList(depItms.split(","));

                    final String depSections = cursor.getString(IDX_DEPENDENT_SECTION);
                    item.mDependentSection = TextUtils.isEmpty(depSections)
                            ? new ArrayList<String>()
                            : Arrays.asList(depSections.split(","));
                    // Example: sections "S1,S2" give the scope 'S1','S2', after each id is passed
                    // through Utils.fixField.
                    if (!item.mDependentSection.isEmpty()) {
                        final List<String> scope = new ArrayList<>();
                        for (String sectionId : item.mDependentSection)
                            scope.add(Utils.fixField(sectionId));
                        item.mDependentSectionScopeSQL = ("'" + StringUtils.join(scope, "','") + "'");
                    }

                    // Runs after mDependentSection is set, because writing a default calls
                    // writeResponse, which checks that list; the validation and content rules are
                    // created only afterward.
                    item.initValue();

                    // The first validation pass uses no row id; refresh later passes the section's
                    // edit row.
                    item.mValidateRule = new ValidateRuleHolder(cursor.getString(IDX_VALIDATION_RULE_EXPR)).proceed(null);
                    item.mContentRule = new BooleanRuleHolder(cursor.getString(IDX_CONTENT_RULE_EXPR)).proceed();

                    result.add(item);
                }
                while (cursor.moveToNext());

            return result;
        }
    }
}
