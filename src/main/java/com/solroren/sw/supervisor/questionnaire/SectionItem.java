/*
 * Represents one questionnaire item that is read from a database cursor and keeps its typed
 * response value and rules. load() fills the fields, picks a table or single response writer from
 * the owning section, then runs init(), which builds the value, sorts the item's rules by type,
 * applies the default, overlays the stored response and writes it back. The item is registered in
 * the questionnaire's shared item map, and destroy() takes it out again. Widget models change the
 * value through setters that all end in writeResponse(), so the database follows each change.
 * Rules decide accessibility, validation, spinner options and defaults.
 */
package com.solroren.sw.supervisor.questionnaire;

import com.solroren.sw.module.questionnaire.enums.ResponseFormat;
import android.database.Cursor;

import com.solroren.sw.SWE.questionnaire.Value;
import com.solroren.sw.SWE.questionnaire.ValueFactory;
import com.solroren.sw.supervisor.questionnaire.db.DbQItemValue;
import com.solroren.sw.supervisor.questionnaire.db.DbQuestInfoProvider;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Questionnaire item loaded from DB together with its rules,
 * also includes features:
 * - widget support
 * - writing of responses
 */
public class SectionItem implements IqDbLoadable<SectionItem>
{

    protected ResponseFormat mResponseFormat;
    /**
     * Taken from the owning questionnaire at construction; null for the owner-less prototype
     * instance.
     */
    protected final String mResponseId;
    protected String mItemId;
    protected Section mSection;
    protected String mDisplayValue;
    protected int mControlType;
    protected int mTotalType;
    protected int mValueType;
    protected boolean mUseContentCDB;
    protected boolean mUseContentMDB;
    /**
     * Row of a table section whose value mValue currently holds; the table writer stores nothing
     * while this is null.
     */
    protected String mRowKey;
    // набор правил, влияющих на видимость, доступность, валидацию, задание
    // списков, дефолтов и пр.
    protected final List<Rule> mListSetupRuleSet;
    /**
     * Only one content, validation and access rule is kept each; ruleRecognizer lets a later rule
     * of the same type replace an earlier one.
     */
    protected Rule mContentRule;
    protected final List<Rule> mDefaultRuleSet;
    protected Rule mValidationRule;
    protected Rule mAccesRule;
    protected String mErrorText;
    /**
     * Cached result of the access rule; isAccessible compares against it to detect the moment the
     * item becomes accessible again.
     */
    protected boolean mLastAccessibilityState;
    protected Value<?> mValue;
    protected QCtrlModelAbs mWidgetModel;

    protected final Questionnaire mQuestionnaire;
    /**
     * The questionnaire's own map keyed by item id, shared by all its items; load() adds this item
     * and destroy() removes it.
     */
    protected final HashMap<String, SectionItem> mSectionItemsMap;

    /**
     * Owner-less instance created on first getInstance() call; its create() builds real items
     * bound to a questionnaire.
     */
    private static SectionItem sFakeInstance = null;

    private SectionItem()
    {
        this(null);
    }

    protected static SectionItem getInstance()
    {
        if (sFakeInstance == null)
            sFakeInstance = new SectionItem();
        return sFakeInstance;
    }

    /**
     * With a null owner the response id and item map stay null, so only create() and getCursor()
     * make sense on such an instance; load() needs an owner.
     */
    private SectionItem(Questionnaire questionnaire)
    {
        mQuestionnaire = questionnaire;

        if (null == mQuestionnaire) {
            mResponseId = null;
            mSectionItemsMap = null;
        }
        else {
            mResponseId = mQuestionnaire.getResponseId();
            mSectionItemsMap = mQuestionnaire.getSectionItemsMap();
        }

        mDefaultRuleSet = new LinkedList<Rule>();
        mListSetupRuleSet = new LinkedList<Rule>();
    }

    /**
     * Re-evaluates the access rule on every call; only the change from inaccessible to accessible
     * resets the value to its default, and that reset is not written to the database here.
     * Example: cached false, rule now true gives a reset and returns true; cached true, rule now
     * false keeps the value and returns false. Without an access rule the cached state is returned
     * unchanged.
     */
    protected boolean isAccessible()
    {
        if (mAccesRule != null)
        {
            boolean bCurrentState = mAccesRule.isOk();
            if (bCurrentState != mLastAccessibilityState)
            {
                if (bCurrentState == true)
                // item became accessible again - reset it to default
                    mValue.setValue(getDefaultValue());
            }
            mLastAccessibilityState = bCurrentState;
        }
        return mLastAccessibilityState;
    }

    protected boolean isValid()
    {
        // Cleared on each call so a passing check leaves no stale message from an earlier failure.
        mErrorText = null;
        boolean bRetState = true;

        if (mValidationRule != null && !mValidationRule.isOk())
        {
            bRetState = false;
            mErrorText = mValidationRule.getAllErrorsText();
        }
        return bRetState;
    }

    /**
     * Shares mErrorText with isValid but does not clear it when the content rule passes, so an
     * older message can remain.
     */
    protected boolean canCreateConditionalContent()
    {
        boolean bRetState = true;
        if (mContentRule != null && !mContentRule.isOk())
        {
            bRetState = false;
            mErrorText = mContentRule.getAllErrorsText();
        }
        return bRetState;
    }

    protected String getErrorText()
    {
        return mErrorText;
    }

    /**
     * Runs isValid first so mErrorText is fresh, then joins the validation message and this item's
     * entry in the questionnaire's IR map with no separator; StringUtils.join turns null elements
     * into empty strings. Example: error "Too big" and IR text "Check" give "Too bigCheck"; no
     * error and no IR entry give "".
     */
    protected String calculateErrorText()
    {
        isValid();
        // append the IR text of this item
        String irText = mQuestionnaire.mIRMap.get(mItemId);

        if (irText != null && irText.length() > 0)
            irText = "" + irText;

        String[] strings = {StringUtils.isEmpty(mErrorText) ? "" : mErrorText, irText};
        return StringUtils.join(strings);
    }

    /**
     * Drops this item's IR entry, so calculateErrorText afterwards returns only the validation
     * message.
     */
    public void clearFinalRule()
    {
        mQuestionnaire.mIRMap.remove(mItemId);
    }

    /**
     * Takes the value of the first default rule, in load order, whose condition holds. A
     * NullPointerException while evaluating stops the search, and the fallback is a null-valued
     * clone of mValue, so mValue must already exist (init creates it before the first call).
     */
    protected Value<?> getDefaultValue()
    {
        try
        {
            for (Rule rule : mDefaultRuleSet)
                if (rule.isOk())
                    return rule.getValue();
        }
        catch (NullPointerException e)
        {
            // rule evaluation may fail
        }
        // return Null value if no default value found
        Value<?> value = (Value<?>) mValue.clone();
        value.setNullValue();
        return value;
    }

    /**
     * Text form of the default; the null check covers a default rule that returns no value.
     */
    public String getDefaultValueStr()
    {
        String retValue = null;
        Value<?> defValue = getDefaultValue();
        if (defValue != null)
            retValue = defValue.getStrValue();
        return retValue;
    }

    /**
     * Database form of the default; a missing or null-valued default gives an empty string rather
     * than null.
     */
    public String getDbDefaultValueStr()
    {
        String retValue = "";
        Value<?> defValue = getDefaultValue();
        if (defValue != null && !defValue.isNull())
            retValue = defValue.getDbStrValue();
        return retValue;
    }

    /**
     * Default and list-setup rules accumulate in load order, which fixes default priority and
     * spinner order; rules of any other unlisted type are ignored.
     */
    protected void ruleRecognizer(List<Rule> ruleList)
    {
        for (Rule rule : ruleList)
        {
                switch (rule.getType())
                {
                    case Rule.RULE_TYPE_DEFAULT: // set default
                        mDefaultRuleSet.add(rule);
                        break;
                    case Rule.RULE_TYPE_LIST_SETUP: // gen list
                        mListSetupRuleSet.add(rule);
                        break;
                    case Rule.RULE_TYPE_CONTENT: // affect content
                        mContentRule = rule;
                        break;
                    case Rule.RULE_TYPE_VALIDATE: // local view validation
                        mValidationRule = rule;
                        break;
                    case Rule.RULE_TYPE_ACCESS: // conditional visibility changer
                        mAccesRule = rule;
                        break;
                    default:
                        break;
                }
        }
    }

    /**
     * Order matters: the value must exist before getDefaultValue clones it, rules must be loaded
     * before the default is taken, and the default is applied first so the stored response read
     * next overrides it. The final write needs the response writer, which load() sets before
     * calling this.
     */
    protected void init()
    {
        mValue = ValueFactory.createValue(mValueType, null, 1);
        final QDbReader<Rule> ruleReader = new QDbReader<Rule>();

        List<Rule> ruleList = ruleReader.load(mItemId, Rule.getInstance(), mQuestionnaire);
        ruleRecognizer(ruleList);

        mValue.setValue(getDefaultValue());
        // read the current value from database
        DbQItemValue.getSingleItemResponseValue(mResponseId, mItemId, mValue);

        // write down setup state
        writeResponse();
    }

    protected void connectWidgetModel(QCtrlModelAbs model)
    {
        mWidgetModel = model;
    }

    /**
     * Unregisters the item and destroys all of its rules; mValue is kept, so later default lookups
     * fall back to a null-valued clone.
     */
    protected void destroy()
    {
        mSectionItemsMap.remove(mItemId);
        // release access rule
        if (mAccesRule != null)
        {
            mAccesRule.destroy();
            mAccesRule = null;
        }
        // release validation rule
        if (mValidationRule != null)
        {
            mValidationRule.destroy();
            mValidationRule = null;
        }
        // release content rule
        if (mContentRule != null)
        {
            mContentRule.destroy();
            mContentRule = null;
        }
        // release mListSetupRuleSet
        for (Rule rule : mListSetupRuleSet)
            rule.destroy();
        mListSetupRuleSet.clear();
        // release mDefaultRuleSet
        for (Rule rule : mDefaultRuleSet)
            rule.destroy();
        mDefaultRuleSet.clear();
        mWidgetModel = null;
    }

    /**
     * A null row key returns the live value itself; otherwise a new clone of the default is filled
     * from that row's stored response, leaving mValue and mRowKey unchanged.
     */
    protected Value<?> getValue(String rowKey)
    {
        final Value<?> currentValue;
        // get value from container
        if (rowKey == null)
            currentValue = mValue;
        else
        {
            currentValue = (Value<?>) getDefaultValue().clone();
            DbQItemValue.getSingleItemResponseValue(mResponseId, mItemId, rowKey, currentValue);
        }
        return currentValue;
    }

    protected Value<?> getValue()
    {
        return mValue;
    }

    protected void setValue(Value<?> newValue)
    {
        // set value to container
        mValue.setValue(newValue);
        writeResponse();
    }

    /**
     * A null object clears the value; anything else is converted by the value's own
     * setValueAsObject before being written.
     */
    protected void setValueFromObservable(Object newValue)
    {
        if (newValue != null)
            mValue.setValueAsObject(newValue);
        else
            mValue.setNullValue();

        writeResponse();
    }

    protected void setNullValue()
    {
        mValue.setNullValue();
        writeResponse();
    }

    protected int getValueType()
    {
        return mValueType;
    }

    protected boolean getUseContentCDB()
    {
        return mUseContentCDB;
    }

    protected boolean getUseContentMDB()
    {
        return mUseContentMDB;
    }

    protected ResponseFormat getResponseFormat()
    {
        return mResponseFormat;
    }

    private interface ResponseWriter
    {
        public void write();
    }

    /**
     * Stays null until load() calls initResponseWriter, so writeResponse does nothing before then.
     */
    private ResponseWriter mResponseWriter = null;

    /**
     * write response to DB
     */
    protected void writeResponse()
    {
        if(mResponseWriter != null)
            mResponseWriter.write();
    }

    /**
     * Stores the value under the response and item id for non-table sections.
     */
    private class ResponseWriterSingle implements ResponseWriter
    {
        @Override
        public void write()
        {
            DbQItemValue.setSingleItemResponseValue(mResponseId, mItemId, mValue);
        }
    }

    /**
     * Stores the value for the current table row; with no row key selected the write is skipped.
     */
    private class ResponseWriterTable implements ResponseWriter
    {
        @Override
        public void write()
        {
            if(mRowKey != null)
                DbQItemValue.setTableSubitemResponseValue(mResponseId, mItemId, mRowKey, mValue);
        }
    }

    /**
     * One entry per list-setup rule whose condition holds, in rule order; a rule that gives no
     * value raises a NullPointerException and only that entry is skipped. Example: three rules,
     * the second failing its condition, give two strings.
     */
    protected String[] getSpinnerContent()
    {
        LinkedList<String> strValues = new LinkedList<String>();
        Value<?> listValue;
        for (Rule rule : mListSetupRuleSet)
            if (rule.isOk())
            {
                try
                {
                    listValue = rule.getValue();
                    strValues.add(listValue.getStrValue());
                }
                // because value may be null
                catch (NullPointerException exc)
                {}
            }
        return strValues.toArray(new String[strValues.size()]);
    }

    /**
     * Placeholder spinner entry that means no selection; the spinner model maps it to a null
     * value.
     */
    public static final String EMPTY_ELEMENT = "";

    /**
     * A ContentOnly response format overrides the control type read from the database.
     */
    public int getControlType()
    {
        return mResponseFormat == ResponseFormat.ContentOnly ? SectionItemFactory.CTRL_TYPE_CONTENT_ONLY : mControlType;
    }

    public String getCaption()
    {
        return mDisplayValue;
    }


    // обновление внешнего вида секции
    protected void updateSectionAppearence()
    {
        if (mSection != null)
            mSection.updateAppearence();
    }

    protected void updateAppearence()
    {
        if (mWidgetModel != null)
            mWidgetModel.update();
    }

    // cursor column indexes
    private static final int IDX_ITEM_ID = 0;
    /**
     * Positions must match the column order of the cursor returned by getCursor.
     */
    private static final int IDX_SECTION_ID = 1;
    private static final int IDX_DISPLAYVALUE = 2;
    private static final int IDX_VALUETYPE = 3;
    private static final int IDX_CONTROLTYPE = 4;
    private static final int IDX_TOTALTYPE = 5;
    private static final int IDX_USECONTENTCDB = 6;
    private static final int IDX_USECONTENTMDB = 7;
    private static final int IDX_RESPONSEFORMAT = 8;

    /**
     * Called on the prototype instance to make a new, empty item bound to the given owner.
     */
    @Override
    public SectionItem create(Questionnaire owner)
    {
        return new SectionItem(owner);
    }

    /**
     * Item id and section are read before initResponseWriter because it asks the section whether
     * it is a table; the value type must be set before init() creates the value. The item is put
     * into the shared map only after init() has loaded its rules and value.
     */
    @Override
    public SectionItem load(Cursor cursor)
    {
        mItemId = cursor.getString(IDX_ITEM_ID);
        mSection = mQuestionnaire.getSection(cursor.getString(IDX_SECTION_ID));
        initResponseWriter();

        mDisplayValue = cursor.getString(IDX_DISPLAYVALUE);
        mControlType = cursor.getInt(IDX_CONTROLTYPE);
        mTotalType = cursor.getInt(IDX_TOTALTYPE);
        mValueType = cursor.getInt(IDX_VALUETYPE);
        mUseContentCDB = cursor.getInt(IDX_USECONTENTCDB) !=0;
        mUseContentMDB = cursor.getInt(IDX_USECONTENTMDB) !=0;
        mResponseFormat = ResponseFormat.fromInt(cursor.getInt(IDX_RESPONSEFORMAT));

        mLastAccessibilityState = true;

        init();  //all work here

        mSectionItemsMap.put(mItemId, this);

        // on start the widget is accessible if there is no access rule
        mLastAccessibilityState = mAccesRule != null ? mLastAccessibilityState : true;

        return this;
    }

    private void initResponseWriter()
    {
        if(mSection.isTable())
            mResponseWriter = new ResponseWriterTable();
        else
            mResponseWriter = new ResponseWriterSingle();
    }

    @Override
    public Cursor getCursor(String template)
    {
        return DbQuestInfoProvider.getItems(template);
    }

    /**
     * Resets to the default first so values from the previous row do not remain, then overlays the
     * stored response of the new row; nothing is written back here.
     */
    public void setRowkey(String RowKey)
    {
        mRowKey = RowKey;
        // !!! important - reset the value to default with all others side effects
        mValue.setValue(getDefaultValue());
        // reinit value for the table row
        DbQItemValue.getSingleItemResponseValue(mResponseId, mItemId, mRowKey, mValue);
    }

    /**
     * Creates the value when init() has not run yet; either way the database is not updated.
     */
    public void setValueFromString(String str)
    {
        if (null == mValue)
            mValue = ValueFactory.createValue(mValueType, str, 0);
        else
            mValue.setStrValue(str);
    }

    public String getItemId()
    {
        return mItemId;
    }

    public String getRowKey()
    {
        return mRowKey;
    }
}
