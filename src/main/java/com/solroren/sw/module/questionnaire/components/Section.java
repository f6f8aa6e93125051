/*
 * Models one questionnaire page (section) read from a database row and builds its items lazily.
 * Loader.getList runs the given query and turns each cursor row into a Section by fixed column
 * positions. Items are only queried, trimmed and written back when first requested through
 * getItemList. For plain item-list pages outside review mode, that first load trims the list to a
 * random quota and writes each item's selection and starting value into tmpResponsesSingleD. Table
 * pages also get a QTDataSource that requeryDataSet fills from the loaded items, and the cached
 * view is dropped whenever items are reloaded or reset.
 */
package com.solroren.sw.module.questionnaire.components;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.module.questionnaire.components.rule_expr_holders.BooleanRuleHolder;
import com.solroren.sw.module.questionnaire.db.DbQItemValue;
import com.solroren.sw.module.questionnaire.db.DbQRInfo;
import com.solroren.sw.module.questionnaire.table_quest.QTDataSource;
import com.solroren.sw.module.questionnaire.table_quest.QuestionnaireFilterHolder;
import com.solroren.sw.module.questionnaire.table_quest.QuestionnaireHeaderFilterHolder;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

@SuppressWarnings("WeakerAccess")
public class Section {

    /**
     * Values of the grouping-type column read in getSection. Only type 0, the plain item list,
     * gets random trimming and default-value writes when its items load, and only type 1 gets a
     * QTDataSource.
     */
    private static final int GROUPING_TYPE_ITEMS_LIST = 0;
    public static final int GROUPING_TYPE_TABLE = 1;
    private static final int GROUPING_TYPE_REPORT = 2;
    public static final int GROUPING_TYPE_PHOTO_REPORT = 3;
    public static final int GROUPING_TYPE_RECOMMENDATION_REPORT = 4;

    /**
     * BO table name that turns on the HL search for a section even when its BO type is 0; see
     * hasHLSearch and hasSameFilterHolder.
     */
    private static final String BO_TABLE_HL = "tblProductCombine";

    private String mId;
    private String mName;
    private String mScript;
    private String mExternalCode;
    private String mExternalCodeForCopy;
    private String mResponseId;
    private String mUrl;
    private boolean mIsConditional;
    private boolean mIsVisible;
    private int mGroupingType;
    /**
     * Number of items a random-quota page keeps; 0 or less turns the quota off, see isRandomQuest.
     */
    private int mRandomQuestNumber;
    private int mSortOrder;
    /**
     * Repeat step this section instance belongs to; it replaces "[stepNumber]" in the validation
     * rule and is used for the opened-group lookup and table requery.
     */
    private int mStepNumber;
    private int mStepsCount;
    private int mHReportId;
    private int mBOType;
    private Integer mIRCameraType;
    private long mOutletId;

    private String mRepeatBlockId;
    private String mRepeatParamItemName;
    /**
     * Set from the row, or forced true in review mode, and set to true once the items are first
     * loaded.
     */
    private boolean mIsVisited;
    private boolean mExitAllowed;
    private boolean mIsPhotoReportPage;
    private boolean mIsWebPage;
    private BooleanRuleHolder mValidateRule;
    /**
     * Set up by Loader.initItemList; its init() builds the list on first use and again whenever
     * refreshSection calls it.
     */
    private Lazy<List<SectionItem>> mItemList;
    /**
     * The view built for this section, kept for reuse; it is set back to null whenever items are
     * reloaded or reset so that a fresh view gets built.
     */
    private View mCashedView;
    public OnFlowChangeListener mOnChangeListener;
    private QTDataSource mDataSource;
    /**
     * Item id to item, filled only once the item list has loaded; before that getItem returns null
     * and containsItem returns false.
     */
    private HashMap<String, SectionItem> mItemListMap;
    private SectionItem.ISectionItemStateListener mActionListener;
    private String mBOTableName;
    private boolean mEnablePageCopy;
    private boolean mAllowCropPhotos;

    public interface OnFlowChangeListener {
        void onFlowSectionChange();

        String getSummaryError(String sectionId);

        void removeError(String sectionId);
    }

    public String getResponseId() {
        return mResponseId;
    }

    public void setResponseId(String responseId) {
        mResponseId = responseId;
    }

    public long getOutletId() {
        return mOutletId;
    }

    public void setOutletId(long outletId) {
        mOutletId = outletId;
    }

    public String getExternalCode() {
        return mExternalCode;
    }

    public String getExternalCodeForCopy() {
        return mExternalCodeForCopy;
    }

    public String getScript() {
        return mScript;
    }

    public String getBOTableName() {
        return mBOTableName;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public boolean isItemsList() {
        return mGroupingType == GROUPING_TYPE_ITEMS_LIST;
    }

    public boolean isTable() {
        return mGroupingType == GROUPING_TYPE_TABLE;
    }

    public boolean isReport() {
        return mGroupingType == GROUPING_TYPE_REPORT;
    }

    public boolean isRecommendation() {
        return mGroupingType == GROUPING_TYPE_RECOMMENDATION_REPORT;
    }

    public boolean isPhotoReportPage() {
        return mIsPhotoReportPage;
    }

    public boolean allowCropPhotos() {
        return mAllowCropPhotos;
    }

    public Integer getIRCameraType() {
        return mIRCameraType;
    }

    public boolean isWebPage() {
        return mIsWebPage;
    }

    public String getUrl() {
        return mUrl;
    }

    public void cashView(View view) {
        mCashedView = view;
    }

    public boolean isVisited() {
        return mIsVisited;
    }

    public boolean getEnablePageCopy() {
        return mEnablePageCopy;
    }

    //SectionItems lazy initializing goes here!
    public List<SectionItem> getItemList() {
        return mItemList.getObj();
    }

    /**
     * True when every item is disabled, and also when the list is empty; calling it loads the
     * items if they are not yet loaded.
     */
    public boolean isDisabled() {
        boolean sectionIsDisabled = true;
        for (SectionItem item : getItemList()) {
            if (item.getIsDisabled() == false) {
                sectionIsDisabled = false;
                break;
            }
        }
        return sectionIsDisabled;
    }

    public View getCashedView() {
        return mCashedView;
    }

    public boolean isRandomQuest() {
        return mRandomQuestNumber > 0;
    }

    public boolean isValid() {
        // The rule is run again on each call, so the result reflects current answers rather than
        // the state when getSection built it.
        mValidateRule.proceed();
        return mValidateRule.isValid();
    }

    public int getSortOrder() {
        return mSortOrder;
    }

    public SectionItem getItem(String itemID) {
        return mItemListMap.get(itemID);
    }

    // method for updating section view
    public void onItemChange() {
        mOnChangeListener.onFlowSectionChange();
    }

    public void updateAppearance() {
        for (SectionItem sectionItem : mItemList.getObj()) {
            sectionItem.updateAppearance();
        }
    }

    public QTDataSource getDataSource() {
        return mDataSource;
    }

    /**
     * Builds Section objects from a query whose columns sit at the fixed positions below; only
     * EnableCopy is looked up by name.
     */
    public static class Loader {
        private static final int IDX_ID = 0;
        private static final int IDX_NAME = 1;
        private static final int IDX_GROUPING_TYPE = 2;
        private static final int IDX_RANDOM_QUEST_NUM = 3;
        private static final int IDX_IS_VISITED = 4;
        private static final int IDX_SORT_ORDER = 5;

        private static final int IDX_VALID_RULE_EXPR = 6;

        private static final int IDX_IS_CONDITION = 7;
        private static final int IDX_HREPORT_ID = 8;

        private static final int IDX_REPEAT_BLOCK_ID = 10;
        private static final int IDX_REPEAT_COUNT = 11;
        private static final int IDX_STEP_NUMBER = 12;
        private static final int IDX_REPEAT_PARAM_ITEM_NAME = 13;
        private static final int IDX_EXIT_ALLOWED = 14;
        private static final int IDX_BO_TYPE = 15;
        private static final int IDX_IS_PHOTO_REPORT = 16;
        private static final int IDX_IS_WEB_PAGE = 17;
        private static final int IDX_URL = 18;
        private static final int IDX_BO_TABLE = 19;
        private static final int IDX_EXTERNAL_CODE = 20;
        private static final int IDX_EXTERNAL_CODE_FOR_COPY = 21;
        private static final int IDX_SCRIPT = 22;
        private static final int IDX_ALLOW_CROP_PHOTOS = 23;
        private static final int IDX_IR_CAMERA_TYPE = 24;

        /**
         * Runs the query once and returns one Section per row in cursor order; an empty result
         * gives an empty list, and try-with-resources closes the cursor.
         */
        public static List<Section> getList(String selectSectionsQuery,
                                            final OnFlowChangeListener onChangeListener, SectionItem.ISectionItemStateListener actionListener,
                                            boolean isReviewMode, String visitPlanID, int planOutletSequence, long endVisitDate, boolean isPhotoReportEnabled) {
            List<Section> sections = new ArrayList<>();
            try (Cursor cur = MainDbProvider.query(selectSectionsQuery)) {
                if (cur.moveToFirst()) {
                    do {
                        Section section = getSection(cur, onChangeListener, actionListener, isReviewMode, visitPlanID, planOutletSequence,
                                endVisitDate, isPhotoReportEnabled);
                        sections.add(section);

                    } while (cur.moveToNext());
                }
            }
            return sections;
        }

        /**
         * Same as getList, but appends the new sections to the given list and returns that same
         * list; entries already in it stay.
         */
        public static List<Section> refreshList(List<Section> sections, String selectSectionsQuery,
                                                final OnFlowChangeListener onChangeListener, SectionItem.ISectionItemStateListener actionListener,
                                                boolean isReviewMode, String visitPlanID, int planOutletSequence, long endVisitDate, boolean isPhotoReportEnabled) {
            try (Cursor cur = MainDbProvider.query(selectSectionsQuery)) {
                if (cur.moveToFirst()) {
                    do {
                        Section section = getSection(cur, onChangeListener, actionListener, isReviewMode, visitPlanID, planOutletSequence,
                                endVisitDate, isPhotoReportEnabled);
                        sections.add(section);

                    } while (cur.moveToNext());
                }
            }
            return sections;
        }

        private static Section getSection(Cursor cur, OnFlowChangeListener onChangeListener, SectionItem.ISectionItemStateListener actionListener,
                                          boolean isReviewMode, String visitPlanID, int planOutletSequence, long endVisitDate, boolean isPhotoReportEnabled) {

            Section rez = new Section();
            rez.mId = cur.getString(IDX_ID);
            rez.mName = cur.getString(IDX_NAME);
            rez.mGroupingType = cur.getInt(IDX_GROUPING_TYPE);
            rez.mRandomQuestNumber = cur.getInt(IDX_RANDOM_QUEST_NUM);
            // Review mode marks every section visited, which also makes it visible further down.
            rez.mIsVisited = isReviewMode || cur.getInt(IDX_IS_VISITED) != 0;
            rez.mSortOrder = cur.getInt(IDX_SORT_ORDER);
            rez.mStepNumber = cur.getInt(IDX_STEP_NUMBER);
            String expr = cur.getString(IDX_VALID_RULE_EXPR);
            // Every "[stepNumber]" in the rule text becomes this row's step number, for example
            // "3" for step 3, before the rule is parsed; a null expression goes to
            // BooleanRuleHolder unchanged.
            if (expr != null)
                expr = expr.replace("[stepNumber]", String.valueOf(rez.mStepNumber));
            rez.mValidateRule = new BooleanRuleHolder(expr).proceed();
            rez.mIsConditional = cur.getInt(IDX_IS_CONDITION) != 0;
            rez.mHReportId = cur.getInt(IDX_HREPORT_ID);
            rez.mBOType = cur.getInt(IDX_BO_TYPE);
            rez.mOnChangeListener = onChangeListener;

            rez.mItemListMap = new HashMap<>();
            rez.mActionListener = actionListener;
            // Only sets up the lazy loader; no item query runs at this point.
            initItemList(rez, isReviewMode, visitPlanID,
                    planOutletSequence,
                    endVisitDate);

            // инициализируем дата сорс для табличной секции
            if (rez.isTable())
                rez.mDataSource = new QTDataSource();

            rez.mRepeatBlockId = cur.getString(IDX_REPEAT_BLOCK_ID);
            rez.mStepsCount = cur.getInt(IDX_REPEAT_COUNT);

            rez.mRepeatParamItemName = cur.getString(IDX_REPEAT_PARAM_ITEM_NAME);
            rez.mExitAllowed = cur.getInt(IDX_EXIT_ALLOWED) > 0;
            // The photo-report flag from the row only counts when the caller has photo reports
            // enabled.
            rez.mIsPhotoReportPage = isPhotoReportEnabled && (cur.getInt(IDX_IS_PHOTO_REPORT) > 0);
            rez.mIsWebPage = cur.getInt(IDX_IS_WEB_PAGE) > 0;
            rez.mUrl = cur.getString(IDX_URL);
            rez.mBOTableName = cur.getString(IDX_BO_TABLE);
            // A section starts visible if it was visited or has step number 1.
            rez.setIsVisible(rez.mIsVisited || rez.mStepNumber == 1);
            // Copying is turned off for table sections whatever the EnableCopy column says.
            rez.mEnablePageCopy = cur.getInt(cur
                    .getColumnIndex("EnableCopy")) > 0 && !rez.isTable();
            rez.mExternalCode = cur.getString(IDX_EXTERNAL_CODE);
            rez.mExternalCodeForCopy = cur.getString(IDX_EXTERNAL_CODE_FOR_COPY);
            rez.mScript = cur.getString(IDX_SCRIPT);
            rez.mAllowCropPhotos = cur.getInt(IDX_ALLOW_CROP_PHOTOS) > 0;
            // The isNull check keeps a missing camera type as null instead of the number getInt
            // would return.
            rez.mIRCameraType = cur.isNull(IDX_IR_CAMERA_TYPE) ? null : cur.getInt(IDX_IR_CAMERA_TYPE);
            return rez;
        }

        private static void initItemList(final Section section, final boolean isReviewMode, final String visitPlanID,
                                         final int planOutletSequence, final long endVisitDate) {

            // The list is built inside init so that its queries and response writes run only when
            // the items are first needed.
            section.mItemList = new Lazy<List<SectionItem>>() {
                @Override
                protected void init() {
                    // Wraps the load in a transaction unless the caller already holds one, so the
                    // item query and all UPDATE statements below commit together.
                    if (!MainDbProvider.inTransaction()) {
                        MainDbProvider.runInTransaction(this::initItemListBody);
                    } else {
                        initItemListBody();
                    }
                }


                private void initItemListBody() {
                    // Supervisor mode is passed on to DbQRInfo and changes which items it selects.
                    boolean isSVMode = Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor;
                    List<SectionItem> rez = SectionItem.Loader.getList(section, DbQRInfo.getSectionItems(
                                    section, visitPlanID, planOutletSequence, endVisitDate, isReviewMode, isSVMode),
                            visitPlanID, endVisitDate, isReviewMode);
                    // Random trimming and writing of starting responses happen only for plain item
                    // lists outside review mode; other pages just get listeners and map entries
                    // below.
                    if (!isReviewMode && section.mGroupingType == GROUPING_TYPE_ITEMS_LIST) {
                        if (section.mRandomQuestNumber > 0) {
                            // Trimming only runs when the page has more items than the quota.
                            if (section.mRandomQuestNumber < rez.size()) {
                                int filledItemCount = 0;
                                int removableItemCount = 0;
                                // Items with a value that differs from their default, or that have
                                // no default, count as filled; non-divider items that are
                                // unanswered or still equal to their default count as removable.
                                for (int i = 0; i < rez.size(); i++) {
                                    SectionItem item = rez.get(i);
                                    if (item.mValue.mValue != null)
                                        if (item.getDefaultValue() == null || item.getDefaultValue().getValue() == null ||
                                                !item.mValue.equalTo(item.getDefaultValue()))
                                            filledItemCount++;
                                    if (isRemovable(item))
                                        removableItemCount++;
                                }

                                // Keeps max(quota, filled) items by dropping the rest, but never
                                // more than the removable count. Example: 10 items, quota 4, 2
                                // filled, 7 removable gives 10 - 4 = 6 removals, leaving 4 items.
                                int redundantItemCount = rez.size() - (section.mRandomQuestNumber < filledItemCount ?
                                        filledItemCount : section.mRandomQuestNumber);
                                redundantItemCount = Math.min(redundantItemCount, removableItemCount);
                                Random random = new Random();
                                // Picks random indexes until enough removable items are gone; a
                                // pick that lands on a non-removable item is simply retried.
                                while (redundantItemCount != 0) {
                                    int randomIndex = random.nextInt(rez.size());

                                    SectionItem sectionItem = rez.get(randomIndex);
                                    if (isRemovable(sectionItem)) {
                                        rez.remove(randomIndex);
                                        redundantItemCount--;
                                    }
                                }

                                // When more items are filled than the quota allows, random
                                // non-divider items are dropped, filled or not, to close the gap.
                                // Example: 10 items, quota 4, 6 filled, 4 removable: the first
                                // loop removes 10 - 6 = 4, this loop removes 6 - 4 = 2, leaving 4.
                                int fillItemCount = filledItemCount - section.mRandomQuestNumber;
                                while (fillItemCount > 0) {
                                    int randomIndex = random.nextInt(rez.size());
                                    if (!rez.get(randomIndex).isDivider()) {
                                        rez.remove(randomIndex);
                                        fillItemCount--;
                                    }
                                }
                            }

                        }

                        // The listener must be set here because the grouping check just below
                        // reads it.
                        for (SectionItem item : rez) {
                            item.mStateListener = section.mActionListener;
                            // grouping items that were not opened before start collapsed
                            if (item.mControlType == SectionItemFactory.CTRL_TYPE_OPENING_GROUP_CLICKABLE
                                    && !item.mStateListener.getOpenedGroupingItemsParams().contains(new SectionItem.ItemParams(item.mItemId,
                                    section.getStepNumber()))) {
                                item.setIsOpened(false);
                            }
                            // Chooses the value to store: for unanswered items the current value
                            // or, if that is null, the database default; for answered items the
                            // current value when it is not null, otherwise nothing.
                            String defaultValue = null;
                            if (!item.mHasAnswer)
                                defaultValue = item.getValue().isNull() ? item.getDbDefaultValueStr() : item.getValue().getDbStrValue();
                            else if (!item.getValue().isNull())
                                defaultValue = item.getValue().getDbStrValue();

                            // Marks the item selected for its step in tmpResponsesSingleD and
                            // stores the chosen value, written as NULL when empty and otherwise
                            // passed through Utils.fixField and quoted.
                            MainDbProvider.execSQL(String.format("UPDATE tmpResponsesSingleD SET Selected = 1, ResponseValue = %s" +
                                            " WHERE Item_Id = '%s' AND StepNumber = %d",
                                    TextUtils.isEmpty(defaultValue) ? "NULL" : "'" + Utils.fixField(defaultValue) + "'", item.getItemId(), item.getStepNumber()));
                            // When the stored value came from the database default and the
                            // in-memory value is null or differs from the item's default, the
                            // default is copied into the value and its response is written.
                            if (!TextUtils.isEmpty(defaultValue) && item.getDbDefaultValueStr().equals(defaultValue))
                                if (item.getValue().isNull() || item.getDefaultValue().isNull() ||
                                        !item.getValue().getStrValue().equals(item.getDefaultValue().getStrValue())) {
                                    item.getValue().setValue(item.getDefaultValue());
                                    item.writeResponse();
                                }

                        }
                    }
                    // Runs for every page type; if two items share an id, the later one replaces
                    // the earlier one in the map.
                    for (SectionItem item : rez) {
                        item.mStateListener = section.mActionListener;
                        section.mItemListMap.put(item.getItemId(), item);
                    }
                    // Loading the items marks the section visited.
                    section.mIsVisited = true;
                    this.mObj = rez;
                }
            };
        }
    }

    public void updateContentAppearanceOnTablePage(String itemID) {
        if (!isTable() || mDataSource == null)
            return;

        // An index above 0 means the id names a row inside the table, so only that cell's
        // appearance is updated; otherwise the whole data source is told its data changed.
        int index = TableSectionItemFactory.getRowKeyIndex(itemID);
        if (index > 0) {
            String rowKey = TableSectionItemFactory.getRowKey(itemID, index);
            String innerItemId = TableSectionItemFactory.getItemId(itemID);
            mDataSource.updateAppearanceTableItem(innerItemId, rowKey);
        } else {
            mDataSource.notifyDataChanged();
        }
    }

    public void requeryDataSet(final int stepNumber, final QuestionnaireFilterHolder filterOrder,
                               final QuestionnaireHeaderFilterHolder filterHeader) {
        // Does nothing without a data source or when it reports itself not valid. The cursor is
        // built from the loaded items, this section's own step number and the filters, together
        // with whether responses were already set up; the flag is then set so later calls pass
        // true.
        if (mDataSource != null && !mDataSource.isNotValid()) {
            mDataSource.setCursor(DbQItemValue.getTableItemResponseValues(mItemList.getObj(), mStepNumber,
                    this, filterOrder, filterHeader, mDataSource.mIsResponsesInited), mItemList.getObj());
            mDataSource.mIsResponsesInited = true;
        }
    }

    public void refreshSection() {
        // Rebuilds the item list right away and drops the cached view so the view is recreated
        // from the new items.
        mItemList.init();
        cashView(null);
    }

    public void refreshSectionItems() {
        // Item-list pages keep their items and only re-read the values of already loaded items
        // flagged mIrFilling; other pages discard both the list and the cached view so they are
        // rebuilt on next access.
        if (isItemsList()) {
            if (mItemList.mInitialized) {
                for (SectionItem item : mItemList.getObj()) {
                    if (item.mIrFilling) {
                        item.initValue(null, 0L, false);
                        item.updateAppearance();
                    }
                }
            }
        } else {
            mItemList.destroy();
            cashView(null);
        }
    }

    public void resetSectionItems(boolean isForced) {
        // The forced path goes through the map, so it touches only items already loaded and does
        // not notify the listener; the normal path loads items if needed, resets them and then
        // calls onItemChange.
        if (isForced) {
            for (Map.Entry<String, SectionItem> item : mItemListMap.entrySet()) {
                SectionItem value = item.getValue();
                value.resetValue(false);
                value.updateAppearance();
            }
            mCashedView = null;
        } else {
            for (SectionItem item : mItemList.getObj()) {
                item.resetValue(false);
                item.updateAppearance();
            }
            mCashedView = null;
            onItemChange();
        }
    }

    public boolean isConditional() {
        return mIsConditional;
    }

    public int getReportId() {
        return mHReportId;
    }

    public int getBOType() {
        return mBOType;
    }

    private boolean hasHLSearch() {
        return BO_TABLE_HL.equals(mBOTableName);
    }

    public boolean hasFilterSort() {
        return mBOType > 0;
    }

    public boolean hasSearch() {
        return hasFilterSort() || hasHLSearch();
    }

    public boolean hasSameFilterHolder(Section s) {
        return hasSameFilterHolder(s.mBOType, s.hasHLSearch());
    }

    public boolean hasSameFilterHolder(int boType, boolean hasHlSearch) {
        // Two sections share a filter holder when their BO types match and either the type is
        // positive or both use the HL table. Example: both type 0 with tblProductCombine gives
        // true; both type 0 without it gives false.
        return boType == mBOType && (boType > 0 || (hasHlSearch && hasHLSearch()));
    }

    public int getStepNumber() {
        return mStepNumber;
    }

    public int getStepsCount() {
        return mStepsCount;
    }

    public boolean isRepeatable() {
        // A repeat block id stored as the text "null" marks the section as not repeatable.
        return !mRepeatBlockId.equals("null");
    }

    public String getRepeatBlockId() {
        return mRepeatBlockId;
    }

    public String getRepeatParamItemName() {
        return mRepeatParamItemName;
    }

    public boolean isExitAllowed() {
        return mExitAllowed;
    }

    public boolean isVisible() {
        return mIsVisible;
    }

    public void setIsVisible(boolean isVisible) {
        mIsVisible = isVisible;
    }

    public boolean containsItem(String itemID) {
        return mItemListMap.containsKey(itemID);
    }

    /** A non-divider item that is unanswered or still equal to its default; the random quota may remove it. */
    private static boolean isRemovable(SectionItem item) {
        return !item.isDivider() && (item.mValue.mValue == null || (item.getDefaultValue() != null
                && item.getDefaultValue().getValue() != null && item.mValue.equalTo(item.getDefaultValue())));
    }
}
