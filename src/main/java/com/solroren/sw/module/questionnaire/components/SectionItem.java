/*
 * SectionItem models one question of a questionnaire section. It holds the question's
 * configuration from the database, its current answer value, and the rule holders that decide
 * accessibility, validation, default values and list values. The nested Loader turns cursor rows
 * into items, builds and evaluates their rules, and calls initValue, so each item either picks up
 * a stored answer or computes a starting answer and writes it back. Later edits go through the
 * setter methods, which update the value, persist it through the ResponseWriter, notify the state
 * listener and refresh dependent items. Nested items look up their parent in the shared Section
 * for accessibility and visibility.
 */
package com.solroren.sw.module.questionnaire.components;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.components.rule_expr_holders.BooleanRuleHolder;
import com.solroren.sw.module.questionnaire.components.rule_expr_holders.MultiValueRuleHolder;
import com.solroren.sw.module.questionnaire.components.rule_expr_holders.MultiValueRuleHolder.Codes;
import com.solroren.sw.module.questionnaire.components.rule_expr_holders.ValidateRuleHolder;
import com.solroren.sw.module.questionnaire.db.DbQItemValue;
import com.solroren.sw.module.questionnaire.db.DbQResponses;
import com.solroren.sw.module.questionnaire.enums.ResponseFormat;
import com.solroren.sw.module.questionnaire.widgets.SpinnerInputWidget;
import com.solroren.sw.module.questionnaire.widgets.multiple_choice_input_widget.MultipleChoiceInputWidget;
import com.solroren.sw.module.questionnaire.widgets.multiple_choice_input_widget.MultipleChoiceInputWidget.MultipleChoiceComparator;
import com.solroren.sw.module.questionnaire.widgets.multiple_choice_input_widget.MultipleChoiceInputWidget.MultipleChoiceModel;
import com.solroren.sw.module.questionnaire.widgets.table_widgets.TableMultipleChoiceInputWidget;
import com.solroren.sw.module.questionnaire.widgets.table_widgets.TableMultipleChoiceInputWidget.TableMultipleChoiceModel;
import com.solroren.sw.module.questionnaire.widgets.table_widgets.TableSpinnerInputWidget;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.lang3.StringUtils;

public class SectionItem
{
    /**
     * Current answer object, created by ValueFactory from mValueType and mRealValueType;
     * getValue() and getValue(null) return this same instance, so callers see later changes to it.
     */
    protected Value<?> mValue;
    public boolean mUsePreviousVisitContent;
    /**
     * лист, включающий в себя ID всех пользовательских категорий, созданных в прошлом визите
     */
    public String mLastResponseContentIds;
    /**
     * Set by the Loader when its column is greater than zero; when true the Loader forces
     * mUsePreviousVisitContent to false and skips the pre-response columns, leaving the
     * pre-response fields null.
     */
    public boolean mExpiredAnswerPeriod;
    /**
     * Earlier answer in database string form; loaded only when answer tip or answer filling is on
     * and the period has not expired, otherwise null, which sends initValue to the plain
     * default-value branch.
     */
    public String mPreResponseString;
    public String mPreResponseExtCode;
    public String mPreResponseValueId;
    public boolean mHasAnswer;
    /**
     * When true, the pre-response string is handed to the value as a hint alongside the actual
     * answer.
     */
    public boolean mAnswerTip;
    /**
     * When true, initValue uses the pre-response string and its external code as the starting
     * answer instead of the default value.
     */
    public boolean mAnswerFilling;
    public boolean mBarcodeScanning;
    /**
     * setScannedValue sets this to 0, and getScanImage shows the scanned icon for 0 and the edited
     * icon for any other value.
     */
    public int mScanMethod = 0;
    public boolean mIrFilling;
    protected Section mSection;
    public String mItemId;
    public String mParentItemId;
    public String mDisplayValue;
    public String mValueExternalCode;
    /**
     * Row this item currently stands for in a table section; null outside tables, and passed on by
     * refresh and refreshDependents so dependents work on the same row.
     */
    public String mRowKey;
    public String mResponseId;
    /**
     * Quoted, comma-separated list of the dependent section ids built by the Loader, e.g. ids s1
     * and s2 give 's1','s2'; stays null when there are no dependent sections.
     */
    public String mDependentSectionScopeSQL;
    public int mControlType;
    /**
     * Stored as the database column value minus one.
     */
    public int mTotalType;
    public int mValueType;
    public int mRealValueType;
    public int mHighlightTextColor;
    public boolean mUseContentCDB;
    public boolean mUseContentMDB;
    public int mMDBContentCountLimit;
    protected ResponseFormat mResponseFormat;
    public boolean mIsDisabled;
    public boolean mHighlightFlag;
    /**
     * Persists the answer in writeResponse; when it is null, writeResponse skips persisting but
     * still notifies the state listener.
     */
    protected ResponseWriter mResponseWriter;
    protected ISectionItemStateListener mStateListener;
    /**
     * Evaluated once by the Loader and again on every refresh; isAccessible reads its current
     * result.
     */
    private BooleanRuleHolder mAccessRule;
    private BooleanRuleHolder mContentRule;            // правило доступности добавления условных значений для вариантов ответов типа "список"
    private ValidateRuleHolder mValidateRule;
    private MultiValueRuleHolder mDefaultRule;            // правило для значений "по умолчанию"
    private MultiValueRuleHolder mListRule;            // правило для заполнения списков выбора
    /**
     * Ids of items refreshed after this item's value changes; it comes from a comma split, so it
     * can hold empty strings, and Arrays.asList makes it fixed-size.
     */
    private List<String> mDependentItems;
    /**
     * A non-empty list makes every writeResponse call mSection.onItemChange.
     */
    private List<String> mDependentSection;
    private String mMappedValue;                    // значение для "Сохранить значение" для теней/невидимых, для видимых значение по умолчанию
    private String mQuestionHint;
    protected QCtrlModelParent mWidgetModel;

    /**
     * Used by the Loader, which fills the fields directly; rule holders and dependency lists stay
     * null until then, and most methods dereference them, so they need a Loader-built or copied
     * item.
     */
    public SectionItem()
    {
    }

    /**
     * Copies the configuration and shares the same rule holder and dependency list objects with
     * the source. It does not copy mLastResponseContentIds, mExpiredAnswerPeriod,
     * mUsePreviousVisitContent or mIsOpened, so those keep their defaults.
     */
    public SectionItem(SectionItem source)
    {
        mItemId = source.mItemId;
        mParentItemId = source.mParentItemId;
        mDisplayValue = source.mDisplayValue;
        mValueExternalCode = source.mValueExternalCode;
        // A copy starts without a table row; setRowKey assigns one later.
        mRowKey = null;
        mResponseId = source.mResponseId;
        mDependentSectionScopeSQL = source.mDependentSectionScopeSQL;
        mControlType = source.mControlType;
        mTotalType = source.mTotalType;
        mValueType = source.mValueType;
        mRealValueType = source.mRealValueType;
        mHighlightTextColor = source.mHighlightTextColor;
        mUseContentCDB = source.mUseContentCDB;
        mUseContentMDB = source.mUseContentMDB;
        mMDBContentCountLimit = source.mMDBContentCountLimit;
        mIsDisabled = source.mIsDisabled;
        mHighlightFlag = source.mHighlightFlag;
        // A new value object comes from the factory, so the copy never shares the source's answer
        // object.
        mValue = ValueFactory.createValue(mValueType, mRealValueType, null, 1); //TODO: fill dataSource
        mSection = source.mSection;
        mResponseFormat = source.mResponseFormat;
        // The writer is fetched for this instance rather than copied, so writes from the copy
        // persist the copy's value.
        mResponseWriter = ResponseWriter.getWriter(this);
        // The copy starts unbound to any widget; connectWidgetModel binds it.
        mWidgetModel = null;
        mStateListener = source.mStateListener;
        mAccessRule = source.mAccessRule;
        mContentRule = source.mContentRule;
        mValidateRule = source.mValidateRule;
        mDefaultRule = source.mDefaultRule;
        mListRule = source.mListRule;
        mDependentItems = source.mDependentItems;
        mDependentSection = source.mDependentSection;
        mMappedValue = source.mMappedValue;
        mQuestionHint = source.mQuestionHint;
        mPreResponseString = source.mPreResponseString;
        mPreResponseExtCode = source.mPreResponseExtCode;
        mPreResponseValueId = source.mPreResponseValueId;
        mHasAnswer = source.mHasAnswer;
        mAnswerTip = source.mAnswerTip;
        mAnswerFilling = source.mAnswerFilling;
        mBarcodeScanning = source.mBarcodeScanning;
        mScanMethod = source.mScanMethod;
        mIrFilling = source.mIrFilling;
    }

    public boolean hadLastResponseContent()
    {
        // True only when the Loader stored previous-visit content ids, which happens only when
        // previous-visit content is in use; otherwise the field is an empty string.
        return !TextUtils.isEmpty(mLastResponseContentIds);
    }

    /**
     * Для вложенных эл-ов рассматривается правило доступности родителя
     */
    public boolean isAccessible()
    {
        // The item's own rule result is the answer unless the item is nested under a parent whose
        // access rule is defined; then the parent's recursive result replaces it completely, even
        // when the item's own rule is false.
        boolean isAccessible = mAccessRule.isValid();
        if (!TextUtils.isEmpty(mParentItemId))
        {
            SectionItem parent = mSection.getItem(mParentItemId);
            if (parent != null && parent.mAccessRule.defined())
                isAccessible = parent.isAccessible();
        }
        return isAccessible;
    }
    
    public boolean isHidden()
    {
        // Only nested items can be hidden: a nested item is hidden when its parent exists and is
        // collapsed, and a parent id that is not found in the section counts as visible.
        if (!TextUtils.isEmpty(mParentItemId))
        {
            SectionItem parent = mSection.getItem(mParentItemId);
            return parent != null && !parent.isOpened();
        }
        return false;
    }

    public String calculateErrorText()
    {
        String errorFromOtherItem = "";
        // Disabled items report no error without consulting the listener or the validate rule.
        if (mIsDisabled)
        {
            return errorFromOtherItem;
        }

        // The summary error that the section's change listener holds for this item id; removeError
        // in clearFinalRule clears it.
        errorFromOtherItem = mSection.mOnChangeListener.getSummaryError(this.mItemId);
        if (StringUtils.isEmpty(errorFromOtherItem)) errorFromOtherItem = "";

        String errorFromRule = mValidateRule.getErrorText();
        if (StringUtils.isEmpty(errorFromRule)) errorFromRule = "";

        // join without a separator simply concatenates, rule error first; e.g. "Too large" and ""
        // give "Too large", and two empty parts give "".
        return StringUtils.join(new String[]{errorFromRule, errorFromOtherItem});
    }


    public boolean canCreateConditionalContent()
    {
        // Result of the content rule's last evaluation, which refresh updates only when no row key
        // is given.
        return mContentRule.isValid();
    }
    
    public Value<?> getDefaultValue()
    {
        // With defaults present, the first entry in the rule map's iteration order is the default.
        if (mDefaultRule.hasValues())
        {
            return mDefaultRule.getFirstValue().getKey();
        }
        else
        {
            // Without a default rule value, a clone of the current value set to null is returned,
            // so the result keeps the item's value type.
            Value<?> defaultValue = (Value<?>) mValue.clone();
            defaultValue.setNullValue();
            return defaultValue;
        }
    }

    public ArrayList<Value<?>> getDefaultValuesList()
    {
        // All default-rule values in the map's iteration order; the list is empty when the rule
        // has none.
        ArrayList<Value<?>> list = new ArrayList<Value<?>>();
        Map<Value<?>, Codes> listValues = mDefaultRule.getValuesMap();
        for (Entry<Value<?>, Codes> entry : listValues.entrySet())
        {
            Value<?> value = entry.getKey();
            list.add(value);
        }
        return list;
    }

    /**
     * Получить список для редактирования с помощью спиннера
     */
    public ArrayList<SpinnerInputWidget.SpinnerListModel> getSpinnerContent()
    {
        // One model per list-rule entry, pairing the value's display string with its codes, then
        // sorted by the model's natural ordering; the next three methods differ only in model type
        // and sort.
        ArrayList<SpinnerInputWidget.SpinnerListModel> list = new ArrayList<SpinnerInputWidget.SpinnerListModel>();
        Map<Value<?>, Codes> listValues = mListRule.getValuesMap();
        for (Entry<Value<?>, Codes> entry : listValues.entrySet())
        {
            Value<?> value = entry.getKey();
            final Codes codes = entry.getValue();
            list.add(new SpinnerInputWidget.SpinnerListModel(value.getStrValue(), codes));
        }
        Collections.sort(list);
        return list;
    }

    /**
     * Получить список для редактирования с помощью спиннера (для таблицы)
     */
    public ArrayList<TableSpinnerInputWidget.SpinnerListModel> getTableSpinnerContent()
    {
        ArrayList<TableSpinnerInputWidget.SpinnerListModel> list = new ArrayList<TableSpinnerInputWidget.SpinnerListModel>();
        Map<Value<?>, Codes> listValues = mListRule.getValuesMap();
        for (Entry<Value<?>, Codes> entry : listValues.entrySet())
        {
            Value<?> value = entry.getKey();
            final Codes codes = entry.getValue();
            list.add(new TableSpinnerInputWidget.SpinnerListModel(value.getStrValue(), codes));
        }
        Collections.sort(list);
        return list;
    }

    /**
     * Получить список для редактирования с помощью мультиселекта
     */
    public ArrayList<MultipleChoiceModel> getMultipleChoiceContent()
    {
        // Entries start unselected, the false argument, and are ordered with
        // MultipleChoiceComparator.
        ArrayList<MultipleChoiceModel> list = new ArrayList<MultipleChoiceModel>();
        Map<Value<?>, Codes> listValues = mListRule.getValuesMap();
        for (Entry<Value<?>, Codes> entry : listValues.entrySet())
        {
            Value<?> value = entry.getKey();
            final Codes codes = entry.getValue();
            list.add(new MultipleChoiceModel(value.getStrValue(), codes, false));
        }
        Collections.sort(list, new MultipleChoiceComparator());
        return list;
    }

    /**
     * Получить список для редактирования с помощью мультиселекта (для таблицы)
     */
    public ArrayList<TableMultipleChoiceModel> getTableMultipleChoiceContent()
    {
        // Same as getMultipleChoiceContent, with the table model and its comparator.
        ArrayList<TableMultipleChoiceInputWidget.TableMultipleChoiceModel> list = new ArrayList<TableMultipleChoiceInputWidget.TableMultipleChoiceModel>();
        Map<Value<?>, Codes> listValues = mListRule.getValuesMap();
        for (Entry<Value<?>, Codes> entry : listValues.entrySet())
        {
            Value<?> value = entry.getKey();
            final Codes codes = entry.getValue();
            list.add(new TableMultipleChoiceModel(value.getStrValue(), codes, false));
        }
        Collections.sort(list, new TableMultipleChoiceInputWidget.TableMultipleChoiceComparator());
        return list;
    }

    /**
     * Получить СПИСОК внутренних кодов вида 2;3;4. Не путать с codes.internalCode String
     */
    public String makeInternalCode(String externalInitStringValue)
    {
        // 6 - список с множественным выбором, 1 - список
        if ((mControlType == SectionItemFactory.CTRL_TYPE_MULTIPLE_CHOICE || mControlType == SectionItemFactory.CTRL_TYPE_SPINNER) && externalInitStringValue != null)
        {
            // Maps each list entry's display string to its internal code; when two entries share a
            // display string, the later one in map order wins.
            Map<String, String> hm = new HashMap<String, String>(mListRule.getValuesMap().size());

            for (Map.Entry<Value<?>, Codes> e : mListRule.getValuesMap().entrySet())
            {
                hm.put(e.getKey().getStrValue(), e.getValue().internalCode);
            }

            String toReturn = null;

            // Multiple-choice input is split on ';', while a spinner treats the whole string as
            // one choice.
            String[] firstSplit = (mControlType == SectionItemFactory.CTRL_TYPE_MULTIPLE_CHOICE)
                    ? externalInitStringValue.split(";")
                    : new String[]{externalInitStringValue};

            // Strings not found in the list are skipped; e.g. entries Red→2 and Blue→3 with input
            // "Red;Green;Blue" give "2;3".
            for (String val : firstSplit)
            {
                String mapResult = hm.get(val);
                if (mapResult != null)
                {
                    if (toReturn == null)
                    {
                        toReturn = mapResult;
                    }
                    else
                    {
                        toReturn = toReturn + ";" + mapResult;
                    }
                }
            }

            // Null when no part of the input matched a list entry.
            return toReturn;
        }

        // Null for any other control type or a null input.
        return null;
    }
    
    public String getDefaultValueStr()
    {
        Value<?> v = getDefaultValue();
        // getDefaultValue returns either a rule value or a null-set clone, so a null result is
        // possible only if the rule itself holds a null key.
        return (v != null) ? v.getStrValue() : null;
    }

    public String getDbDefaultValueStr()
    {
        Value<?> v = getDefaultValue();
        // A null value becomes an empty string here, not a database null.
        if (v == null || v.isNull())
            return "";
        return v.getDbStrValue();
    }
    
    /**
     * Gives the item its starting answer; the Loader calls it once the pre-response fields, mapped
     * value and the access, default and list rules are set, since each is read here.
     */
    protected void initValue(String rsId, long categoryId, boolean isRsContent)
    {
    	// The argument assigns a fresh value to mValue before the lookup loads any stored answer
    	// into it. The call returns true when an answer is already saved, and it also gets whether
    	// the app runs in supervisor mode.
    	if (DbQItemValue.getSingleItemResponseValue(mItemId, 
                                                    mValue = ValueFactory.createValue(mValueType, mRealValueType, null, 1), //TODO: fill dataSource
                                                    this, rsId, categoryId, isRsContent, 
                                                    Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor))
    	{
    		// Ответ уже сохранён в БД
        	if (!TextUtils.isEmpty(mPreResponseString) && mAnswerTip)
                mValue.setPreResponseStrValue(Value.cutoffDbPrefix(mPreResponseString));
    	}
        else
        {
        	// With no saved answer, only accessible items receive a computed starting value;
        	// inaccessible ones keep the fresh value, which is still written below.
        	if (isAccessible())
            {
            	// A mapped value has top priority; the value's own database prefix is added so
            	// initFromDbString can parse it like a stored string.
            	if (mValue != null && !TextUtils.isEmpty(mMappedValue))
            	{
            		mValue.initFromDbString(mValue.getDbStrPrefix() + mMappedValue, (mAnswerTip && !TextUtils.isEmpty(mPreResponseString)) ? mPreResponseString : "");
            		// The external code is read from the temporary responses table at step number
            		// -1, with the item id put into the query by plain text replacement.
            		mValueExternalCode = MainDbProvider.queryForString("SELECT ExternalCode FROM tmpResponsesSingleD WHERE Item_id='[itemId]' AND StepNumber = [stepNumber]"
            				.replace("[itemId]", mItemId)
            				.replace("[stepNumber]", "-1"));
            	}
            	else if (mPreResponseString != null)
                {
                    String dbStr;

                    // Without answer filling, the pre-response serves only as a hint, and the
                    // starting value is the default, or the fresh value's own string when no
                    // default exists.
                    if (!mAnswerFilling)
                    {
                        if (!getDefaultValue().isNull())
                            dbStr = getDefaultValue().getDbStrValue();
                        else
                            dbStr = mValue.getDbStrValue();
                    }
                    else
                        dbStr = mPreResponseString;

                    // The hint is passed only when answer tip is on; an empty string means no
                    // hint.
                    mValue.initFromDbString(dbStr, mAnswerTip ? mPreResponseString : "");
                }
                else
                    mValue.setValue(getDefaultValue());
                
            	// For list controls, the external code comes from the pre-response when filling,
            	// otherwise from the first default rule entry; in the mapped-value case this
            	// replaces the code read from the temporary table.
            	if(mAnswerFilling || !getDefaultValue().isNull())
            	{
            		if(mControlType == SectionItemFactory.CTRL_TYPE_MULTIPLE_CHOICE || mControlType == SectionItemFactory.CTRL_TYPE_SPINNER)
            		{
            			mValueExternalCode = mAnswerFilling 
            					? mPreResponseExtCode
            					: mDefaultRule.getFirstValue().getValue().externalCode;
            		}
            	}
            }
        	// The computed value is persisted whether or not the item was accessible, but not when
        	// an answer was already saved.
        	writeResponse();
        }
    }
    
    public void connectWidgetModel(QCtrlModelParent widgetModel)
    {
        // updateAppearance refreshes this model whenever it is set.
        mWidgetModel = widgetModel;
    }
    
    public Value<?> getValue(String rowKey)
    {
        Value<?> currentValue;
        // Without a row key, the live value itself is returned, not a copy.
        if (rowKey == null)
        {
            currentValue = mValue;
        }
        else
        {
            // For a table row, the template starts as a copy of the default value and is then
            // passed to the lookup for this item, step and row, leaving mValue untouched.
            currentValue = (Value<?>) getDefaultValue().clone();
        	DbQItemValue.getSingleItemResponseValue(mItemId, mSection.getStepNumber(), rowKey, currentValue);
        }
        return currentValue;
    }

    /**
     * @return current Value object. May be one of subclasses
     */
    public Value<?> getValue()
    {
        return mValue;
    }

    /**
     * Sets new value from observables list
     * 
     * @param value New value object
     */
    public void setValueFromObservable(Object value)
    {
        // A null argument clears the value instead of being passed to setValueAsObject.
        if (value != null)
        {
            mValue.setValueAsObject(value);
        }
        else
        {
            mValue.setNullValue();
        }

    	// Order matters: the new value is saved first, then this item's rules and appearance are
    	// refreshed, then its dependents, so dependent rules read the saved answer.
    	writeResponse();
        refresh();
        refreshDependents();
    }

    /**
     * Sets new value from observables list for barcode
     *
     * @param value New value object
     */
    public void setScannedValue(String value)
    {
        // 0 marks the value as coming from a scan, which selects the scanned icon in getScanImage.
        mScanMethod = 0;
        mValue.setStrValue(value);

        writeResponse();
        refresh();
        refreshDependents();
    }

    public void setValueExternalCode(String valueExternalCode)
    {
        mValueExternalCode = valueExternalCode;
    }
    
    public String getValueExternalCode()
    {
        return mValueExternalCode;
    }

    public void setNullValue()
    {
    	// With a mapped value, clearing restores the mapped value instead of null, and the
    	// external code is kept; only the null branch clears the code.
    	if (!TextUtils.isEmpty(mMappedValue))
    		mValue.setStrValue(mMappedValue);
    	else
    	{
            mValue.setNullValue();
            mValueExternalCode = null;
    	}
        writeResponse();
    }

    /**
     * сброс значения на дефолт, дефолта нет - сбрасываем значение на null
     * @param isOnlyResetValue признак, что просто сбрасываем значение, а обновление отпределяется снаружи
     */
    public void resetValue(boolean isOnlyResetValue)
    {
        // Unlike setNullValue, this keeps the external code and does not write the response.
        if (!TextUtils.isEmpty(mMappedValue))
            mValue.setStrValue(mMappedValue);
        else
            mValue.setNullValue();

        // The listener is notified only when the flag is true.
        if (isOnlyResetValue)
        {
            notifyState();
        }
    }

    private void notifyState()
    {
        // A missing listener is tolerated; the live value object is passed, not a copy.
        if (mStateListener != null)
            mStateListener.onValueChanged(this, mValue);
    }
    
    public void writeResponse()
    {
        if (mResponseWriter != null)
        {
            // The response is written before refreshItem, so a redraw of dependent sections reads
            // the new answer.
            mResponseWriter.write();
            //только делаем проверку связей зависимых вопросов ИЗ ТАБЛИЧНОГО РАЗДЕЛА В ИЗМЕРЕНИЯ ДРУГОГО РАЗДЕЛА
            refreshItem();
        }
        // The listener is notified even when there is no writer.
        notifyState();
    }
    
    private void refreshItem()
    {
    	// Needs mDependentSection to be set, as the Loader and copy constructor do; an empty list
    	// means no section depends on this item.
    	if(!mDependentSection.isEmpty())
    		mSection.onItemChange();
    }
    
    public void setRowKey(String newRowKey, String strValue)
    {
        // Lets one item show another table row; strValue must be in database string form, and no
        // hint is applied.
        mRowKey = newRowKey;
        mValue.initFromDbString(strValue, "");
    }

    public void updateAppearance()
    {
        updateAppearance(null);
    }

    public void updateAppearance(String rowKey)
    {
        // The bound widget is refreshed first; the table data source is refreshed only for a
        // specific row.
        if (mWidgetModel != null)
            mWidgetModel.update();
        if(rowKey != null)
            mSection.getDataSource().updateAppearanceTableItem(mItemId, rowKey);
    }
    
    public void clearFinalRule()
    {
        // Removes the summary error the listener holds for this id, so calculateErrorText no
        // longer reports it.
        mSection.mOnChangeListener.removeError(mItemId);
    }
    
    public int getValueType()
    {
        return mValueType;
    }

    public boolean getUseContentCDB()
    {
        return mUseContentCDB;
    }
    
    public boolean getUseContentMDB()
    {
        return mUseContentMDB;
    }

    public int getMDBContentCountLimit() {
        return mMDBContentCountLimit;
    }
    
    public ResponseFormat getResponseFormat()
    {
        return mResponseFormat;
    }

    public boolean getIsDisabled()
    {
        return mIsDisabled;
    }
    
    public String getItemId()
    {
        return mItemId;
    }
    
    public int getControlType()
    {
        return mControlType;
    }
    
    public MultiValueRuleHolder getDefaulRuleExpr()
    {
        return mDefaultRule;
    }
    
    public String getCaption()
    {
        return mDisplayValue;
    }
    
    public boolean getHighlightFlag()
    {
        return mHighlightFlag;
    }
    
    public int getHighlightTextColor()
    {
        return mHighlightTextColor;
    }
    
    public String getValidationRuleExpr()
    {
        // The validate rule's SQL expression, after the Loader replaced its step-number
        // placeholder.
        return mValidateRule.getSqlRule();
    }
    
    public void setValidateRule(ValidateRuleHolder validateRule)
    {
        // Replaces the holder for this item only; copies made earlier keep the previous holder.
        mValidateRule = validateRule;
    }
    
    public boolean isDivider()
    {
        // 5 - разделитель
        return getControlType() == SectionItemFactory.CTRL_TYPE_DIVIDER;
    }
    
    public String getMappedValueStr()
    {
        // Never returns null: a missing mapped value becomes EMPTY_ELEMENT.
        return mMappedValue == null ? SectionItem.EMPTY_ELEMENT : mMappedValue;
    }

    public static final String EMPTY_ELEMENT = "";


    public String getQuestionHint()
    {
        return mQuestionHint;
    }

    /**
     * Receives item events from the section items; notifyState calls onValueChanged after each
     * write or reset.
     */
    public interface ISectionItemStateListener
    {
        void onItemToggle(SectionItem currentItem, ItemParams collapsibleChild);
        List<ItemParams> getOpenedGroupingItemsParams();

        void onValueChanged(SectionItem sectionItem, Value<?> value);
    }

    /**
     * Identifies a grouping item by item id and step number, so equal ids in different steps of a
     * repeated section stay distinct; Parcelable lets it be passed in a Parcel.
     */
    public static class ItemParams implements Parcelable
    {

        /**
         * ID SectionItem, к которому относится группа по которой пришёл запрос
         */
        String mItemId;
        /**
         * Код категории, к которой относится группа по которой пришёл запрос
         */
        int mStepNumber;

        ItemParams(String itemId, int stepNumber)
        {
            mItemId = itemId;
            mStepNumber = stepNumber;
        }

        @Override
        public int hashCode()
        {
            // Sum of the id hash and the step number, consistent with equals; a null mItemId
            // throws here and in equals.
            return mItemId.hashCode() + mStepNumber;
        }

        @Override
        public boolean equals(Object o)
        {
            boolean toReturn = false;

            if (o instanceof ItemParams)
            {
                final ItemParams cp = (ItemParams) o;

                // Equal only when both the id and the step number match.
                if (mItemId.equals(cp.mItemId) && mStepNumber == cp.mStepNumber)
                {
                    toReturn = true;
                }
            }

            return toReturn;
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        protected ItemParams(Parcel in)
        {
            // Fields must be read in the order writeToParcel writes them: id string, then step
            // int.
            mItemId = in.readString();
            mStepNumber = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeString(mItemId);
            dest.writeInt(mStepNumber);
        }

        /**
         * Used by Parcel to rebuild ItemParams from a parcel and to allocate arrays of them.
         */
        public static final Creator<ItemParams> CREATOR = new Creator<ItemParams>()
        {
            @Override
            public ItemParams createFromParcel(Parcel in)
            {
                return new ItemParams(in);
            }

            @Override
            public ItemParams[] newArray(int size)
            {
                return new ItemParams[size];
            }
        };
    }

    
    private static final String TAG = "SectionItem";
    
    public void refreshDependents()
    {
        // Set when a dependent id is not in this section, so the section is redrawn once after the
        // loop instead of once per missing item.
        boolean isNeedRecreateSections = false;
        //Логика отработки изменения вопросов, от которых есть зависимые
        for (String dependetItemId : mDependentItems)
        {
            // Each dependent is looked up in this item's own section.
            SectionItem dependentSectionItem = mSection.getItem(dependetItemId);
            //в массиве зависимых элементов есть пустые элементы
            if (dependetItemId.isEmpty()) 
                continue;
            if (dependentSectionItem != null)
            {
                // The changed item's row key is passed on so table dependents refresh the same
                // row.
                String rowKey = mRowKey;
                dependentSectionItem.refresh(rowKey);
                // Recursion carries changes down the whole dependency chain; it keeps no visited
                // set, so dependency lists must not form a cycle.
                dependentSectionItem.refreshDependents();
            }
            // Находимся в разделе, от которого зависят - элемент не найден, раздел надо перерисовать
            else
            {
                isNeedRecreateSections = true;
            }
        }

        // Находимся в разделе, ОТ КОТОРОГО зависят - элемент не найден, раздел надо перерисовать
        if (isNeedRecreateSections)
            mSection.onItemChange();
    }
    
    /**
     * Refresh item. Recalculate properties
     */
    public void refresh()
    {
    	refresh(mRowKey);
    }
    
    public void refresh(String rowKey)
    {
        // The access rule is re-evaluated on every refresh, table row or not.
        mAccessRule.proceed();
        
        //При работе с таблицей правила связей обрабатывать не надо!
        if (rowKey == null)
        {
            // Validation and content rules are re-evaluated only outside table rows;
            // proceedValidateRule covers a row explicitly.
            mValidateRule.proceed(null);
            mContentRule.proceed();
        }
        // The stored responses are switched for this item and step according to the fresh
        // accessibility result, before the appearance update reads them.
        DbQItemValue.switchResponses(mItemId, isAccessible(), getStepNumber());
        updateAppearance(rowKey);
    }
    
    public void proceedValidateRule(String rowKey)
    {
        // Validates a specific table row, which refresh skips when given a row key.
        mValidateRule.proceed(rowKey);
    }
    
    public int getStepNumber()
    {
        return mSection.getStepNumber();
    }
    
    public String getSectionId()
    {
        return mSection.getId();
    }
    
    public boolean isOnTableSection()
    {
        return mSection.isTable();
    }

    /**
     * true для ItemId внутри повторяемого раздела. Эти ItemId требуют iStepNumber, чтобы получить 
     * значения для своих ответов
     */
    public boolean isOnRepeatableSection()
    {
        return mSection.isRepeatable();
    }

    public boolean isBarcodeScanningVisible()
    {
        boolean toReturn;
        // All four conditions must hold: Answer format, edit control, string value type and the
        // scanning flag.
        toReturn = mResponseFormat.equals(ResponseFormat.Answer) && mControlType == SectionItemFactory.CTRL_TYPE_EDIT && mValueType == ValueFactory.VALUE_TYPE_STRING && mBarcodeScanning;

        // The user preference is read only when the item conditions pass, and a value of 0 hides
        // the button.
        if (toReturn)
            toReturn = UserPrefs.getObj().SCAN_CODES_VODAFONE.get().intValue() != 0;

        return toReturn;
    }

    public int getScanImage()
    {
        int imageId;
        // Empty text shows the plain barcode icon; otherwise scan method 0 shows the scanned icon
        // and any other value the edited icon.
        if (TextUtils.isEmpty(getValue().getStrValue()))
            imageId = R.drawable.ic_barcode;
        else
            imageId = mScanMethod == 0 ? R.drawable.ic_barcode_scanned : R.drawable.ic_barcode_edited;
        return imageId;
    }

    /**
     * Column positions in the cursor; the query passed to getList must select its columns in
     * exactly this order.
     */
    public static class Loader
    {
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
        private static final int IDX_RESPONSE_ID = 11;
        private static final int IDX_ACCESS_RULE_EXPR = 12;
        private static final int IDX_CONTENT_RULE_EXPR = 13;
        private static final int IDX_VALIDATION_RULE_EXPR = 14;
        private static final int IDX_DEFAULT_RULE_EXPR = 15;
        private static final int IDX_LIST_RULE_EXPR = 16;
        private static final int IDX_PARENT_ID = 17;
        private static final int IDX_DEPENDENT_ITEMS = 18;
        private static final int IDX_DEPENDENT_SECTION = 19;
        private static final int IDX_REAL_CONTROL_TYPE = 20;
        private static final int IDX_MAPPED_VALUE = 21;
        private static final int IDX_HINT = 22;
        private static final int IDX_PRERESPONSE_VALUE = 23;
        private static final int IDX_PRERESPONSE_EXT_CODE = 24;
        private static final int IDX_PRERESPONSE_VALUE_ID = 25;
        private static final int IDX_HAS_ANSWER = 26;
        private static final int IDX_ANSWER_FILLING = 27;
        private static final int IDX_ANSWER_TIP = 28;
        private static final int IDX_EXPIRED_ANSWER_PERIOD = 29;
        private static final int IDX_LAST_RESPONSE_ID = 30;
        private static final int IDX_USE_PREVIOUS_VISIT_CONTENT = 31;
        private static final int IDX_HAD_PREVIOUS_VISIT_CONTENT = 32;
        private static final int IDX_MDB_CONTENT_COUNT_LIMIT = 33;
        private static final int IDX_BARCODE_SCANNING = 34;
        private static final int IDX_SCAN_METHOD = 35;
        private static final int IDX_FILLED_IMAGE_RECOGNITION = 36;
        
        public static List<SectionItem> getList(Section section, String itemIdsQuery, String rsId, 
                                                long categoryId, boolean isRsContent)
        {
            List<SectionItem> list = new ArrayList<SectionItem>();
            // try-with-resources closes the cursor; an empty result returns an empty list and
            // skips the response-id update.
            try (Cursor c = MainDbProvider.query(itemIdsQuery))
            {
                if (c.moveToFirst())
                {
                	String question_id = null;
                    do
                    {
                        // The section and writer are set first because later steps, including
                        // initValue, use them.
                        SectionItem rp = new SectionItem();
                        rp.mItemId = c.getString(IDX_ITEM_ID);
                        rp.mSection = section;
                        rp.mResponseWriter = ResponseWriter.getWriter(rp);
                        rp.mDisplayValue = c.getString(IDX_DISPLAY_VALUE);
                        rp.mControlType = c.getInt(IDX_CONTROL_TYPE);
                        // Stored as the column value minus one.
                        rp.mTotalType = c.getInt(IDX_TOTAL_TYPE) - 1;
                        rp.mValueType = c.getInt(IDX_VALUE_TYPE);
                        rp.mRealValueType = c.getInt(IDX_REAL_CONTROL_TYPE);
                        rp.mUseContentCDB = (c.getInt(IDX_USE_CONTENT_CDB) != 0);
                        rp.mUseContentMDB = (c.getInt(IDX_USE_CONTENT_MDB) != 0);
                        rp.mMDBContentCountLimit = c.getInt(IDX_MDB_CONTENT_COUNT_LIMIT);
                        rp.mResponseFormat = ResponseFormat.fromInt(c.getInt(IDX_RESPONSE_FORMAT));
                        rp.mIsDisabled = (c.getInt(IDX_IS_DISABLED) != 0);
                        rp.mHighlightFlag = (c.getInt(IDX_HIGHLIGHT_FLAG) != 0);
                        rp.mHighlightTextColor = c.getInt(IDX_HIGHLIGHT_TEXT_COLOR);
                        rp.mResponseId = c.getString(IDX_RESPONSE_ID);
                        String accessRuleExpr = c.getString(IDX_ACCESS_RULE_EXPR);
                        if(accessRuleExpr != null)
                    		accessRuleExpr = accessRuleExpr.replace("[stepNumber]", String.valueOf(section.getStepNumber()));
                        // The access, default and list rules are evaluated here because initValue
                        // reads them.
                        rp.mAccessRule = new BooleanRuleHolder(accessRuleExpr).proceed();
                        String defaultRuleExpr = c.getString(IDX_DEFAULT_RULE_EXPR);
                        if(defaultRuleExpr != null)
                        	defaultRuleExpr = defaultRuleExpr.replace("[stepNumber]", String.valueOf(section.getStepNumber()));
                        rp.mDefaultRule = new MultiValueRuleHolder(defaultRuleExpr).proceed();
                        String listRuleExpr = c.getString(IDX_LIST_RULE_EXPR);
                        if(listRuleExpr != null)
                    		listRuleExpr = listRuleExpr.replace("[stepNumber]", String.valueOf(section.getStepNumber()));
                        rp.mListRule = new MultiValueRuleHolder(listRuleExpr).proceed();
                        rp.mParentItemId = c.getString(IDX_PARENT_ID);
                        String dependentItems = c.getString(IDX_DEPENDENT_ITEMS);
                        // A null or empty column gives an empty list; otherwise "a,b" gives the
                        // fixed-size list [a, b].
                        rp.mDependentItems = TextUtils.isEmpty(dependentItems)
                            ? new ArrayList<String>()
                            : Arrays.asList(dependentItems.split(","));
                        String dependentSection = c.getString(IDX_DEPENDENT_SECTION);
                        rp.mDependentSection = TextUtils.isEmpty(dependentSection)
                            ? new ArrayList<String>()
                            : Arrays.asList(dependentSection.split(","));

                        rp.mMappedValue = c.getString(IDX_MAPPED_VALUE);

                        if(!rp.mDependentSection.isEmpty())
                        {
                            // E.g. sections s1 and s2 become 's1','s2'.
                            rp.mDependentSectionScopeSQL = "'" + StringUtils.join(rp.mDependentSection, "','") + "'"; 
                        }
                        
                        rp.mQuestionHint = c.getString(IDX_HINT);
                        rp.mHasAnswer = c.getInt(IDX_HAS_ANSWER) != 0;
                        rp.mAnswerFilling = c.getInt(IDX_ANSWER_FILLING) != 0;
                        rp.mAnswerTip = c.getInt(IDX_ANSWER_TIP) != 0;

                        rp.mExpiredAnswerPeriod = c.getInt(IDX_EXPIRED_ANSWER_PERIOD) > 0;
                        //если заэкспайрено, то не надо его грузить вообще ничего. ни контент, ни последняя категория
                        rp.mUsePreviousVisitContent = !rp.mExpiredAnswerPeriod && c.getInt(IDX_USE_PREVIOUS_VISIT_CONTENT) > 0;
                        // Previous-content ids are read only when previous-visit content is used;
                        // otherwise the field is set to an empty string, not null.
                        rp.mLastResponseContentIds = rp.mUsePreviousVisitContent ? c.getString(IDX_HAD_PREVIOUS_VISIT_CONTENT) : "";

                        rp.mBarcodeScanning = c.getInt(IDX_BARCODE_SCANNING) != 0;
                        rp.mScanMethod = c.getInt(IDX_SCAN_METHOD);
                        rp.mIrFilling = c.getInt(IDX_FILLED_IMAGE_RECOGNITION) != 0;

                        //если заэкспайрено, то не надо его грузить вообще ничего. ни контент, ни последняя категория
                        if((rp.mAnswerTip || rp.mAnswerFilling) && ! rp.mExpiredAnswerPeriod)
                        {
                            rp.mPreResponseString = c.getString(IDX_PRERESPONSE_VALUE);
                            rp.mPreResponseExtCode = c.getString(IDX_PRERESPONSE_EXT_CODE);
                            rp.mPreResponseValueId = c.getString(IDX_PRERESPONSE_VALUE_ID);
                        }

                        // Runs after the pre-response fields, mapped value and access, default and
                        // list rules are set, but before the validate and content rules exist.
                        rp.initValue(rsId, categoryId, isRsContent);
                        
                        String validateRuleExpr = c.getString(IDX_VALIDATION_RULE_EXPR);
                        if(validateRuleExpr != null)
                        	validateRuleExpr = validateRuleExpr.replace("[stepNumber]", String.valueOf(section.getStepNumber()));
                        // The validate rule is evaluated with no row key after the value is
                        // initialized, so it checks the starting answer.
                        rp.mValidateRule = new ValidateRuleHolder(validateRuleExpr).proceed(null);
                        
                        String contentRuleExpr = c.getString(IDX_CONTENT_RULE_EXPR);
                        if(contentRuleExpr != null)
                        	contentRuleExpr = contentRuleExpr.replace("[stepNumber]", String.valueOf(section.getStepNumber()));
                        rp.mContentRule = new BooleanRuleHolder(contentRuleExpr).proceed();
                        
                        // берётся первый непустой id последнего ответа
                        if (TextUtils.isEmpty(question_id))
                        {
                            // Only the first non-empty last-response id across all rows is kept.
                            question_id = c.getString(IDX_LAST_RESPONSE_ID);
                        }

                        list.add(rp);
                    } while (c.moveToNext());
                    
                    // получить id ответов из таблицы Responses сохранённого ответа (для повторного редактирования)
                    if(!TextUtils.isEmpty(question_id))
                        DbQResponses.updateSourceResponseId(question_id, list.get(0).mResponseId);
                }
            }
            return list;
        }
    }

    public boolean isOpened()
    {
        // True by default; isHidden on child items reads this.
        return mIsOpened;
    }

    public void setIsOpened(boolean isOpened)
    {
        // Changing this alters isHidden for every item whose parent id is this item.
        this.mIsOpened = isOpened;
    }

    /**
     * Флаг отображена группа или нет
     */
    private boolean mIsOpened = true;

}
