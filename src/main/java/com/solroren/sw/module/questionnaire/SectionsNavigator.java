/*
 * Keeps the ordered list of questionnaire sections and the current position, and rebuilds the
 * sections after the current one whenever a section's flow changes. The constructor stores its
 * inputs, restores the model from the saved bundle if there is one, and starts LoadSectionsTask.
 * That task builds the list inside a DB transaction and then calls initViews on the data-load
 * listener. Flow changes run on one shared scheduler thread: refreshStart copies mSections into
 * mSectionsThread, refresh trims and reloads that copy, and onRefreshEnd, which this class never
 * calls itself, moves the copy back into mSections. mMaxVisitedStep, the highest visited step per
 * repeat block, controls visibility, validity and visited checks for repeatable sections.
 */
package com.solroren.sw.module.questionnaire;

import android.content.Intent;
import android.os.Bundle;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.tracking.TimingsActivities;
import com.solroren.sw.corelib.tracking.TimingsController;
import com.solroren.sw.corelib.utils.AsyncTask;
import com.solroren.sw.corelib.utils.LogHelper;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.content.photo_report.ai_shelf_recognition_camera_app.AiSrCameraAppHelper;
import com.solroren.sw.module.content.photo_report.image_recognition_app.IrAppHelper;
import com.solroren.sw.module.questionnaire.components.Section;
import com.solroren.sw.module.questionnaire.components.SectionItem;
import com.solroren.sw.module.questionnaire.db.DbQItemValue;
import com.solroren.sw.module.questionnaire.db.DbQRInfo;
import com.solroren.sw.module.questionnaire.db.DbQResponses;
import com.solroren.sw.module.questionnaire.image_recognition.VisibleSectionsProcessor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Manages sections, section pager,
 * and navigation inside the pager
 */
public class SectionsNavigator implements Section.OnFlowChangeListener {
    private static final String TAG = "SectionsNavigator";
    /**
     * Milliseconds between onFlowSectionChange and the start of the scheduled refresh task.
     */
    private static final long SCHEDULE_DELAY = 100;
    /**
     * Milliseconds the refresh task sleeps between its optional early refreshStart and the actual
     * refresh.
     */
    private static final long REFRESH_DELAY = 100;

    /**
     * Working copy taken by refreshStart and reloaded by refresh. It is null outside a refresh,
     * and onRefreshEnd copies it back into mSections.
     */
    private List<Section> mSectionsThread;
    /**
     * List read by the UI methods. It is null until LoadSectionsTask assigns it, and onRefreshEnd
     * refills it in place.
     */
    private List<Section> mSections;

    /**
     * Repeat block id to highest visited step. initMaxVisitedStep adds an entry for every
     * repeatable, exit-allowed block. Other readers unbox the result of get directly, so they
     * depend on that entry being present.
     */
    private Map<String, Integer> mMaxVisitedStep = new HashMap<>();
    private final Bundle mSavedInstanceState;
    private QuestionnairePagerFragment.RefreshListener mRefreshListener;
    private SectionItem.ISectionItemStateListener mSectionitemStateListener;
    private QuestionnairePagerFragment.OnDataLoadListener mDataLoadListener;

    private QRModel mQRModel;
    private String mSectionQuery;
    /**
     * Section id to summary error text. distributeSummaryErrors replaces the whole map.
     */
    private HashMap<String, String> mSummaryError;

    private boolean mIsReviewMode, mDestinationIR;
    private String mSessionId;
    private int mAuditMode;
    private long mVisitId;

    private boolean mIsMattoniSpecialSurvey;

    /**
     * volatile because refreshStart writes these fields on the scheduler thread while other
     * threads read them. mPreRefreshCount holds the section count taken at refresh start.
     */
    private volatile int mPreRefreshCount;
    private volatile boolean mIsRefreshing, mDidNotNotifyDataSetChanged;
    private boolean mIsInited;

    private long mOLCardId;
    /**
     * static, so all navigator instances share one scheduler thread.
     */
    private static ScheduledThreadPoolExecutor THREAD_POOL;
    private Intent mIntent;
    private long mOutletId;

    public SectionsNavigator(QuestionnairePagerFragment.RefreshListener refreshListener,
                             SectionItem.ISectionItemStateListener listener,
                             QuestionnairePagerFragment.OnDataLoadListener dataLoadListener,
                             Bundle savedInstanceState, Intent intent, boolean isReviewMode, String sessionId, long visitId, boolean destinationIR,
                             long olcardId, long outletId) {
        mRefreshListener = refreshListener;
        mSectionitemStateListener = listener;

        mIsReviewMode = isReviewMode;
        mSessionId = sessionId;
        mSavedInstanceState = savedInstanceState;
        mIntent = intent;

        // The audit mode is read from the DB once, at construction, and is passed to every section
        // load.
        mAuditMode = DbQRInfo.getCurrentAuditMode();
        mVisitId = visitId;
        // When restoring, the model comes from the bundle and LoadSectionsTask does not fetch a
        // new one.
        if (savedInstanceState != null) {
            mQRModel = savedInstanceState.getParcelable("BUNLE_KEY_QRMODEL");
        }
        mDataLoadListener = dataLoadListener;

        mSummaryError = new HashMap<>();

        mDestinationIR = destinationIR;
        mOLCardId = olcardId;
        mOutletId = outletId;

        mIsInited = false;
        // Loading is asynchronous. mSections stays null until the background work finishes, and
        // isInited turns true only in onPostExecute.
        loadSections();
    }

    /**
     * Creates the single-thread scheduler on first use; later calls return the same instance.
     */
    private static ScheduledThreadPoolExecutor getThreadPool() {
        if (THREAD_POOL == null) {
            THREAD_POOL = (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(1);
        }
        return THREAD_POOL;
    }

    @Override
    public void onFlowSectionChange() {
        if (mSections == null || mSections.size() == 0) {
            return;
        }
        LogHelper.printLogThread("SectionsNavigator onFlowSectionChange begin");
        ScheduledThreadPoolExecutor threadPool = getThreadPool();
        BlockingQueue<Runnable> queue = getThreadPool().getQueue();
        if (queue != null && queue.size() > 0)
            queue.clear();
        final WeakReference<SectionsNavigator> reference = new WeakReference<>(this);

        threadPool.schedule(() -> {
            // The early refreshStart runs only when the previous refresh has already been
            // notified. The second refreshStart below does nothing if mIsRefreshing is already
            // true.
            if (!didNotNotifyDataSetChanged()) {
                refreshStart();
            }
            try {
                Thread.sleep(REFRESH_DELAY);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            SectionsNavigator ref = reference.get();
            if (ref != null) {
                ref.refreshStart();
                ref.refreshSections();
                // refreshDone reports onRefreshEnd(false) to the listener. mIsRefreshing stays
                // true until this class's onRefreshEnd runs.
                ref.refreshDone();
            }
        }, SCHEDULE_DELAY, TimeUnit.MILLISECONDS);

        LogHelper.printLogThread("SectionsNavigator onFlowSectionChange end");
    }

    @Override
    public String getSummaryError(String sectionId) {
        // Returns null when no error is recorded for the section.
        return mSummaryError.get(sectionId);
    }

    @Override
    public void removeError(String sectionId) {
        mSummaryError.remove(sectionId);
    }

    public Section getSection(int position) {
        return mSections.get(position);
    }

    /**
     * Returns null until both the model and the list exist. getCurrentPos resets an out-of-range
     * position to 0 before indexing.
     */
    public Section getCurrentSection() {
        if (mQRModel != null && mSections != null) {
            return mSections.get(getCurrentPos());
        } else {
            return null;
        }
    }

    /**
     * True only when the current section is a table that names an external code to copy from, and
     * another table section has that code and the same BO table name.
     */
    public boolean hasPageToCopy() {
        Section curSection = getCurrentSection();
        if (curSection != null) {
            String copyFromCode = curSection.getExternalCodeForCopy();
            if (copyFromCode != null && curSection.isTable()) {
                for (Section section : mSections) {
                    if (isSectionCopyFrom(curSection, copyFromCode, section)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean isSectionCopyFrom(Section curSection, String copyFromCode, Section section) {
        // Uses Section.equals, so the current section never matches itself.
        return copyFromCode.equals(section.getExternalCode())
                && !curSection.equals(section)
                && section.isTable()
                && curSection.getBOTableName() != null
                && curSection.getBOTableName().equals(section.getBOTableName());
    }


    /**
     * Collects the ids of sections for which isItemsList is true; the rest are left out.
     */
    public List<String> getSectionIdsToDelete() {
        List<String> ids = new ArrayList<>();
        for (Section section : mSections) {
            if (section.isItemsList()) {
                ids.add(section.getId());
            }
        }
        Log.d("Prefilled", "getSectionIdToDelete: " + Arrays.toString(ids.toArray()));
        return ids;
    }

    public String getResponseId() {
        return mQRModel.getResponseId();
    }

    public long getOutletId() {
        return mOutletId;
    }

    public int getSectionCount() {
        return mSections.size();
    }

    /**
     * Invokes updating cashed views for current section (or only one view).
     */
    void updateCurrentSectionId() {
        // Requires a current section. Every entry with the current id loses its cached view, which
        // may be several entries.
        Section current = getCurrentSection();

        for (Section section : mSections) {
            if (section.getId().equals(current.getId())) {
                section.cashView(null);
            }
        }
    }

    void updateAll() {
        // Clears the cached view of every section that shares a filter holder with the current
        // one, including the current section itself if hasSameFilterHolder is true for it.
        Section current = getCurrentSection();

        for (Section section : mSections) {
            if (section.hasSameFilterHolder(current)) {
                section.cashView(null);
            }
        }
    }

    void updateSectionViews() {
        for (Section section : mSections) {
            section.cashView(null);
        }
    }

    /**
     * Refreshes items of sections which contain questions with values updated by Image Recognition.
     *
     * @param DBValues relation data for item binary value and media set for all users responses
     */
    void updateIRPages(String DBValues) {
        // The trailing comma lets needUpdatePage match a whole step. With response R, section S
        // and step 1, the key is "RS1,". "…,RS12" becomes "…,RS12,", which does not contain
        // "RS1,", so only a real step-1 entry at the end matches.
        DBValues += ",";
        for (Section section : mSections) {
            if (needUpdatePage(DBValues, section.getId(), section.getStepNumber())) {
                section.refreshSectionItems();
            }
        }
    }

    /**
     * Updates max visited step of the repeat block, if section is repeatable and user is going to move to another section
     *
     * @param position - section index
     * @return - true if max visited step was updated
     */
    boolean needUpdateSectionsForNavigation(int position) {
        // Example: stored max 2, section step 3 stores 3 and returns true. Step 2 returns false,
        // and so does any review-mode or non-repeatable section.
        Section section = mSections.get(position);
        boolean need = !mIsReviewMode && section.isRepeatable() && section.isExitAllowed();
        if (need) {
            boolean isFurther = mMaxVisitedStep.get(section.getRepeatBlockId()) < section.getStepNumber();
            if (isFurther) {
                mMaxVisitedStep.put(section.getRepeatBlockId(), section.getStepNumber());
            }
            need = isFurther;
        }
        return need;
    }

    private boolean needUpdatePage(String DBValues, String sectionId, int sectionStep) {
        // With the IR mobile app or the camera app, only the section id is searched, anywhere in
        // the string. Otherwise the search uses response id, section id, step and comma.
        if (IrAppHelper.useIrMobileApp() || AiSrCameraAppHelper.useIrCameraApp()) {
            return DBValues.contains(sectionId);
        }
        return DBValues.contains(mQRModel.getResponseId() + sectionId + sectionStep + ",");
    }

    /**
     * The order of the loop does not change the result, because only the largest visited step is
     * kept. Existing entries are never lowered, so values survive across refreshes.
     */
    private void initMaxVisitedStep() {
        for (int i = mSections.size() - 1; i >= 0; i--) {
            Section section = mSections.get(i);
            if (section.isRepeatable() && section.isExitAllowed()) {
                String repeatBlockId = section.getRepeatBlockId();
                Integer step = mMaxVisitedStep.get(repeatBlockId);
                if (step == null) {
                    step = 0;
                    mMaxVisitedStep.put(repeatBlockId, 0);
                }
                if (section.isVisited() && section.getStepNumber() > step) {
                    mMaxVisitedStep.put(repeatBlockId, section.getStepNumber());
                }
            }
        }
    }

    /**
     * Only makes hidden sections visible; it never hides any. A repeatable, exit-allowed step
     * stays hidden when it is beyond max visited + 1, or beyond max visited in review mode.
     * Example: max 2 outside review shows steps up to 3.
     */
    void updateSectionsForNavigation() {
        Integer maxVisitedStep = 0;
        for (int i = 0; i < mSections.size(); i++) {
            Section section = mSections.get(i);
            boolean contains = section.isRepeatable() && section.isExitAllowed();
            if (contains) {
                String repeatBlockId = section.getRepeatBlockId();
                // maxVisitedStep keeps the last block's value for later sections, but it is read
                // only when contains is true.
                maxVisitedStep = mMaxVisitedStep.get(repeatBlockId);
            }
            if (!section.isVisible()) {
                if (contains && section.getStepNumber() > maxVisitedStep + (mIsReviewMode ? 0 : 1)) {
                    continue; //repeatable step beyond the reachable one stays hidden
                }
                section.setIsVisible(true);
            }
        }
    }

    int getPositionAfterRepeatBlock() {
        // Requires a current section. The method returns the first later index outside the current
        // repeat block, or the current index if the block runs to the end of the list.
        int currentPosition = getCurrentPos();
        String blockId = getCurrentSection().getRepeatBlockId();

        for (int i = currentPosition + 1; i < mSections.size(); i++) {
            Section section = mSections.get(i);
            if (!section.isRepeatable() || !section.getRepeatBlockId().equals(blockId)) {
                return i;
            }
        }
        return currentPosition;
    }

    int getPositionForBack() {
        // Normally returns the previous index, which is -1 on the first section. When the previous
        // section belongs to a repeat block the current one is not part of, it jumps to the first
        // step of that block. Example: [A, R1, R2, B] with B current returns 1.
        int currentPosition = getCurrentPos() - 1;

        if (currentPosition > -1) {
            Section prevSection = mSections.get(currentPosition);

            String prevBlockId = prevSection.getRepeatBlockId();
            if (prevSection.isRepeatable() && (!getCurrentSection().isRepeatable() || !getCurrentSection().getRepeatBlockId().equals(prevBlockId))) {
                for (int i = 0; i < getCurrentPos() - 1; i++) {
                    Section section = mSections.get(i);
                    if (section.isRepeatable() && section.getRepeatBlockId().equals(prevBlockId)) {
                        return i;
                    }
                }
            }
        }
        return currentPosition;
    }

    public QRModel getQRModel() {
        return mQRModel;
    }

    public int getCurrentPos() {
        // May write to the DB, because checkCurrentPosition saves position 0 when the stored
        // position is past the end of the list.
        checkCurrentPosition();
        return mQRModel.getCurrentPosition();
    }

    public void setCurrentPos(int currentPos) {
        // Each position change is saved to the DB at once through saveQRInfo.
        mQRModel.setCurrentPos(currentPos);
        saveQRInfo();
    }


    /**
     * An invalid repeatable, exit-allowed step beyond the block's max visited step is skipped.
     * Example: max 2 with step 3 invalid still allows true.
     */
    public boolean isAllSectionsValid() {
        for (Section section : mSections) {
            if (!section.isValid()) {
                if (section.isRepeatable() && section.isExitAllowed()) {
                    String blockId = section.getRepeatBlockId();
                    Integer maxVisitedStep = mMaxVisitedStep.get(blockId);
                    if (section.getStepNumber() > maxVisitedStep)
                        continue;
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Uses the same rule as isAllSectionsValid, applied to visited state instead of validity.
     */
    public boolean isAllSectionsVisited() {
        for (Section section : mSections) {
            if (!section.isVisited()) {
                if (section.isRepeatable() && section.isExitAllowed()) {
                    String blockId = section.getRepeatBlockId();
                    Integer maxVisitedStep = mMaxVisitedStep.get(blockId);
                    if (section.getStepNumber() > maxVisitedStep)
                        continue;
                }
                return false;
            }
        }
        return true;
    }

    public int getMaxVisitedStep(String blockId) {
        // Unboxes the result, so blockId must have an entry from initMaxVisitedStep.
        return mMaxVisitedStep.get(blockId);
    }

    public boolean isFirstSection() {
        return mQRModel.getCurrentPosition() == 0;
    }

    public boolean isLastSection() {
        // Also true for an empty list, so the last-page logic treats an empty questionnaire as
        // finished.
        return mQRModel.getCurrentPosition() == mSections.size() - 1 || mSections.isEmpty();
    }

    public boolean isRefreshing() {
        return mIsRefreshing;
    }

    public boolean didNotNotifyDataSetChanged() {
        return mDidNotNotifyDataSetChanged;
    }

    public void setDidNotNotifyDataSetChanged(boolean didNotNotifyDataSetChanged) {
        mDidNotNotifyDataSetChanged = didNotNotifyDataSetChanged;
    }

    public int getPreRefreshCount() {
        return mPreRefreshCount;
    }

    /**
     * synchronized, and only the first call of a refresh takes effect. It snapshots the list,
     * records its size, sets both flags and calls onRefreshStart on the calling thread.
     */
    private synchronized void refreshStart() {
        LogHelper.printLogThread("SectionsNavigator refreshStart, mIsRefreshing = " + mIsRefreshing);
        if (!mIsRefreshing) {
            mSectionsThread = new ArrayList<>(mSections.size());
            mSectionsThread.addAll(mSections);
            mIsRefreshing = true;
            mDidNotNotifyDataSetChanged = true;
            mPreRefreshCount = mSections.size();
            mRefreshListener.onRefreshStart();
            LogHelper.printLogThread("SectionsNavigator refreshStart, end ");
        }
    }

    private synchronized void refreshDone() {
        LogHelper.printLogThread("SectionsNavigator refreshDone, mIsRefreshing = " + mIsRefreshing);
        mRefreshListener.onRefreshEnd(false);
        LogHelper.printLogThread("SectionsNavigator refreshDone, end ");
    }

    public void onRefreshEnd() {
        LogHelper.printLogThread("SectionsNavigator onRefreshEnd, mIsRefreshing = " + mIsRefreshing);
        // Clears the same list object in place. If no working copy exists, the list stays empty.
        mSections.clear();

        if (mSectionsThread != null) {
            mSections.addAll(mSectionsThread);
            mSectionsThread.clear();
            mSectionsThread = null;
        }
        // Max steps must be recomputed before visibility, because updateSectionsForNavigation
        // reads mMaxVisitedStep. mIsRefreshing is cleared only after both have run.
        initMaxVisitedStep();
        updateSectionsForNavigation();
        mIsRefreshing = false;
        VisibleSectionsProcessor.processVisibleSections(mSections, mQRModel.getResponseId(), mQRModel.getQuestionnaireId());
        LogHelper.printLogThread("SectionsNavigator onRefreshEnd, end ");
    }

    public boolean hasRandomSection() {
        for (Section section : mSections) {
            if (section.isRandomQuest()) {
                return true;
            }
        }
        return false;
    }

    public void saveQRInfo() {
        DbQResponses.saveCurrentPos(mQRModel);
    }

    public void distributeSummaryErrors(HashMap<String, String> summaryError) {
        // Keeps the caller's map as given. Only sections that already have a cached view redraw
        // their appearance.
        mSummaryError = summaryError;
        for (Section section : mSections) {
            if (section.getCashedView() != null) {
                section.updateAppearance();
            }
        }
    }


    private void loadSections() {
        new LoadSectionsTask().execute();
    }

    public void refreshSections() {
        // Joins an already open transaction instead of nesting a new one.
        if (!MainDbProvider.inTransaction()) {
            MainDbProvider.runInTransaction(this::refresh);
        } else {
            refresh();
        }
    }

    private void refresh() {
        // Requires mSectionsThread from refreshStart. Example: position 2 and size 6 clear indices
        // 3–5, which leaves three entries.
        int position = mQRModel.getCurrentPosition();
        int size = mSectionsThread.size();

        mSectionsThread.subList(position + 1, size).clear();
        // Reads index 2 from mSections. That list still holds the pre-refresh order, so this is
        // the current section, and the query for the following sections is derived from it.
        Section lastVisibleSection = getSection(mSectionsThread.size() - 1);
        mSectionQuery = DbQRInfo.updateSection(mQRModel, lastVisibleSection);

        Section.Loader.refreshList(mSectionsThread, mSectionQuery,
                SectionsNavigator.this,
                mSectionitemStateListener,
                mIsReviewMode,
                mSessionId,
                mAuditMode,
                mVisitId,
                mDestinationIR);
        String filteredSectionsWithStep = getSectionIdsWithStep(mSectionsThread);
        // Restores responses for the kept and reloaded sections, using the step-and-id list built
        // from the working copy.
        DbQItemValue.restoreResponses(filteredSectionsWithStep);
    }

    public String getSectionIdsWithStep() {
        return getSectionIdsWithStep(mSections);
    }

    boolean hasExitButton() {
        // Requires a current section; the button follows only whether that section is repeatable.
        return (getCurrentSection().isRepeatable());
    }

    boolean canExit() {
        // Requires a non-empty list. Exit is refused only when the last section is repeatable and
        // the current section is in the same block.
        Section lastSection = mSections.get(mSections.size() - 1);
        return !lastSection.isRepeatable() || !getCurrentSection().getRepeatBlockId().equals(lastSection.getRepeatBlockId());
    }

    private String getSectionIdsWithStep(List<Section> sections) {
        // The fixed '0fake' entry keeps the result non-empty even with no sections. Example: step
        // 2 with id S gives "'0fake','2S'". Locale.US keeps the step digits as ASCII.
        StringBuilder sb = new StringBuilder();
        sb.append("'0fake'");
        String stepIdPairFormat = ",'%d%s'";
        for (Section section : sections) {
            String stepIdPair = String.format(Locale.US,
                    stepIdPairFormat,
                    section.getStepNumber(),
                    section.getId());
            sb.append(stepIdPair);
        }
        String visibleSectionIdsWithStep = sb.toString();
        Log.d(TAG, "visible SectionIds With Step: " + visibleSectionIdsWithStep);
        return visibleSectionIdsWithStep;
    }

    public boolean areSectionsDisabled() {
        // Returns true for an empty list as well.
        for (Section section : mSections) {
            if (!section.isDisabled()) {
                return false;
            }
        }
        return true;
    }

    public boolean isItemAccessible(String itemId) {
        // Stops at the first section that contains the item.
        boolean result = false;
        for (Section section : mSections) {
            result = section.containsItem(itemId);
            if (result) {
                break;
            }
        }
        return result;
    }

    public boolean isInited() {
        return mIsInited;
    }

    private void checkCurrentPosition() {
        // Resets and saves position 0 when the stored position is at or past the section count.
        // This happens, for example, after a refresh shortens the list.
        if ((mSections != null && mQRModel != null && mSections.size() <= mQRModel.getCurrentPosition())) {
            setCurrentPos(0);
        }
    }

    public boolean isMattoniSpecialSurvey() {
        return mIsMattoniSpecialSurvey;
    }

    public boolean isProhibitClose() {
        return DbQRInfo.isProhibitClose(mQRModel.getQuestionnaireId());
    }

    /**
     * Order matters. checkMattoniSpecialSurvey runs first and always sets mIsMattoniSpecialSurvey,
     * including in review mode or without a card id. isFirstOpen is checked last.
     */
    private boolean needToCopyResponses() {
        // Because of short-circuiting, isFirstOpen is only evaluated when every earlier condition
        // holds.
        boolean isMattoniSpecialSurvey = checkMattoniSpecialSurvey();
        return !mIsReviewMode && mOLCardId > 0
                && isMattoniSpecialSurvey
                && !UserPrefs.getObj().USE_PREVIOUS_OUTLET_ANSWERS_AS_TIP.get()
                && isFirstOpen();
    }

    private boolean checkMattoniSpecialSurvey() {
        // In review mode no card id is needed for the special-survey flag.
        boolean isMattoniSpecialSurvey = (mIsReviewMode || mOLCardId > 0)
                && UserPrefs.getObj().NAVIGATION_BETWEEN_SURVEY_PAGES.get()
                && DbQRInfo.isMattoniSpecialSurvey(mQRModel.getQuestionnaireId());
        mIsMattoniSpecialSurvey = isMattoniSpecialSurvey;
        return isMattoniSpecialSurvey;
    }

    private boolean isFirstOpen() {
//        S_OPENED_RESPONSES - user setting. Format:
//        Empty string (if user didn't open the Questionnaire)
//        -OR-
//        String containing response Id's of all results, which the user had opened, separated by commas

        Log.d(TAG, "isFirstOpen: OPENED_RESPONSES " + Preferences.getObj().S_OPENED_RESPONSES.get());
        return !Preferences.getObj().S_OPENED_RESPONSES.get().contains(mQRModel.getResponseId());
    }

    private void addResponseAsOpened() {
        StringBuilder sb = new StringBuilder(Preferences.getObj().S_OPENED_RESPONSES.get());
        // Appends a comma and the response id to the stored list, which makes later isFirstOpen
        // checks for this response return false.
        Preferences.getObj().S_OPENED_RESPONSES.set(sb.append(",").append(mQRModel.getResponseId()).toString());
    }

    /**
     * Runs the initial load in the background: it fetches the model when there is no saved state,
     * then builds the list inside a transaction.
     */
    private class LoadSectionsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            boolean isInTransaction = MainDbProvider.inTransaction();
            if (mSavedInstanceState == null) {
                mQRModel = QRProviderFactory.getQRProvider(mIntent).getQRPair();

                // Creates a QUESTION timing activity for this card and questionnaire only when
                // visit timing is on and no unfinished one exists, so reopening does not add
                // another.
                if (TimingsController.isVisitTimingEnabled() && !TimingsController.checkOnUnfinishedQuestionSingleActivity(String.valueOf(mOLCardId),
                        TimingsActivities.QUESTION.getActivityCode(), mQRModel.getQuestionnaireId())) {
                    TimingsController.createSingleActivity(String.valueOf(mOLCardId), TimingsActivities.QUESTION.getActivityCode(),
                            mQRModel.getQuestionnaireId());
                }
            }
            if (!isInTransaction) {
                MainDbProvider.runInTransaction(this::loadSections);
            } else {
                loadSections();
            }
            return null;
        }

        private void loadSections() {
            Log.d(TAG, "loadSections: ");
            if (needToCopyResponses()) {
                // Marking the response as opened before copying means later loads of the same
                // response skip the copy.
                addResponseAsOpened();
                Log.d(TAG, "copyResponsesForLastPageNavigation ");
                DbQRInfo.copyResponsesForLastPageNavigation(mQRModel.getResponseId(), mQRModel.getQuestionnaireId());
            }
            mSectionQuery = DbQRInfo.getSectionsQuery(mQRModel);
            mSections = Section.Loader.getList(mSectionQuery,
                    SectionsNavigator.this,
                    mSectionitemStateListener,
                    mIsReviewMode,
                    mSessionId,
                    mAuditMode,
                    mVisitId,
                    mDestinationIR);
            // Uses the same order as onRefreshEnd: max steps first, then visibility, then the
            // visible-sections processor.
            initMaxVisitedStep();
            updateSectionsForNavigation();
            VisibleSectionsProcessor.processVisibleSections(mSections, mQRModel.getResponseId(), mQRModel.getQuestionnaireId());
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // mIsInited becomes true only after the listener has initialized its views and menu
            // state with the loaded model.
            mDataLoadListener.initViews(mQRModel);
            mDataLoadListener.setMenuItemEnabled();
            mIsInited = true;
        }
    }
}
