/*
 * Holds the ordered list of questionnaire sections read from a database cursor and tracks the
 * current position through the shared QRModel, saving the position on every change. Sections
 * report flow changes back to it. It debounces these on the main looper, and after a quiet period
 * a task drops every section after the current one, reads the tail again from the same cursor and
 * restores saved responses. While a refresh runs it keeps the section count from before the
 * refresh and tells the refresh listener when the refresh starts and ends. Summary validation
 * errors are kept in a map keyed by item ID and read through the listener methods.
 */
package com.solroren.sw.general.questionnaire;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.solroren.sw.SWE.utils.AsyncTask;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.general.questionnaire.components.Section;
import com.solroren.sw.general.questionnaire.db.DbQItemValue;
import com.solroren.sw.general.questionnaire.db.DbQRInfo;
import com.solroren.sw.general.questionnaire.db.DbQResponses;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import ra.dbengine.CursorOrder;

public class SectionsNavigator implements Section.OnFlowChangeListener {

    /**
     * Debounce window in milliseconds: each flow change within 700 ms of the previous one restarts
     * the timer, so only the last change in a burst starts a refresh.
     */
    private static final long REFRESH_DELAY = 700;

    private List<Section> mSections;
    private CursorOrder mSectionCO;
    private Cursor mSectionCursor;
    private QRModel mQRModel;
    private boolean mIsRefreshing;
    /**
     * Section count captured when a refresh begins; the pager adapter reports this count while
     * refreshing, so its page count stays fixed while the list is rebuilt.
     */
    private int mPreRefreshCount;
    /**
     * Error text keyed by item ID; distributeSummaryErrors replaces the whole map rather than
     * merging into it.
     */
    private HashMap<String, String> mSummaryError;
    /**
     * Bound to the main looper, so the delayed runnable that starts the refresh task runs on the
     * UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private QuestionnairePagerActivity.RefreshListener mRefreshListener;

    private Runnable mRunFlowChange = new Runnable() {
        @Override
        public void run() {
            new RefreshSectionTask(SectionsNavigator.this).execute();
        }
    };

    @Override
    public void onFlowSectionChange() {
        // If sections are not loaded yet or the questionnaire has none, there is nothing to
        // refresh and no start event is sent.
        if (mSections == null || mSections.size() == 0)
            return;

        // Only the first change in a burst records the count and fires onRefreshStart; later
        // changes only push the timer back, so each refresh gets exactly one start and one end
        // event.
        if (!mIsRefreshing) {
            mIsRefreshing = true;
            mPreRefreshCount = mSections.size();
            mRefreshListener.onRefreshStart();
        }

        // The pending runnable is removed first; for example, changes at 0 ms and 400 ms give a
        // single refresh at about 1100 ms.
        mHandler.removeCallbacks(mRunFlowChange);
        mHandler.postDelayed(mRunFlowChange, REFRESH_DELAY);
    }

    @Override
    public String getSummaryError(String qcID) {
        return mSummaryError.get(qcID);
    }

    @Override
    public void removeError(String qcID) {
        mSummaryError.remove(qcID);
    }

    public SectionsNavigator(QRModel qrModel, QuestionnairePagerActivity.RefreshListener refreshListener) {
        mQRModel = qrModel;
        mRefreshListener = refreshListener;
        // The section query runs synchronously here, and this navigator is passed to each loaded
        // section as its flow-change listener.
        loadSections();
        mSummaryError = new HashMap<>();
    }

    public Section getSection(int position) {
        return mSections.get(position);
    }

    public Section getCurrentSection() {
        // The model's position must be a valid index into the current list, or this throws.
        return mSections.get(mQRModel.getCurrentPosition());
    }

    public int getSectionCount() {
        return mSections.size();
    }

    public QRModel getQRModel() {
        return mQRModel;
    }

    public int getCurrentPos() {
        return mQRModel.getCurrentPosition();
    }

    public void setCurrentPos(int pos) {
        mQRModel.setCurrentPos(pos);
        // Every position change is written to the responses table straight away.
        saveQRInfo();
    }

    public boolean isAllSectionsValid() {
        for (Section section : mSections)
            if (!section.isValid())
                return false;
        return true;
    }

    public boolean isAllSectionsVisited() {
        for (Section section : mSections)
            if (!section.isVisited())
                return false;
        return true;
    }

    public boolean isFirstSection() {
        return mQRModel.getCurrentPosition() == 0;
    }

    public boolean isLastSection() {
        // With an empty list, size - 1 is -1, so this is false for any valid position.
        return mQRModel.getCurrentPosition() == mSections.size() - 1;
    }

    public boolean isRefreshing() {
        return mIsRefreshing;
    }

    public int getPreRefreshCount() {
        return mPreRefreshCount;
    }

    private void refreshDone() {
        mIsRefreshing = false;
        mRefreshListener.onRefreshEnd();
    }

    public boolean hasRandomSection() {
        for (Section section : mSections) {
            if (section.isRandomQuest())
                return true;
        }
        return false;
    }

    public void saveQRInfo() {
        DbQResponses.saveCurrentPos(mQRModel);
    }

    public void distributeSummaryErrors(HashMap<String, String> lastValidationErrors) {
        // The map is stored as given, not copied; only sections that already have a cached view
        // are redrawn now.
        mSummaryError = lastValidationErrors;
        for (Section section : mSections) {
            if (section.getCashedView() != null)
                section.updateAppearance();
        }
    }

    private void loadSections() {
        mSectionCO = DbQRInfo.getSections(mQRModel.getQuestionnaireId());
        mSectionCursor = DbBase.open(mSectionCO);
        // The cursor stays open in mSectionCursor so refreshSections can read further sections
        // from it later.
        mSections = Section.Loader.getList(mSectionCursor, this);
    }

    private void refreshSections() {
        // first drop all sections after the current one
        mSections.subList(mQRModel.getCurrentPosition() + 1, mSections.size()).clear();
        // then update the section cursor from the last remaining section
        DbQRInfo.updateSection(mSectionCO, getSection(mSections.size() - 1));
        // load new sections if any, and restore already values on sections
        Section.Loader.refreshList(mSections, mSectionCursor, this);
        // Responses are restored across the whole list, including the sections that were kept.
        DbQItemValue.restoreResponses(mSections);
    }

    private static class RefreshSectionTask extends AsyncTask<Void, Void, Void> {

        /**
         * A weak reference, so both task phases do nothing if the navigator has already been
         * collected.
         */
        private WeakReference<SectionsNavigator> mNavigator;

        public RefreshSectionTask(SectionsNavigator sectionsNavigator) {
            mNavigator = new WeakReference<>(sectionsNavigator);
        }

        @Override
        protected Void doInBackground(Void... params) {
            SectionsNavigator nav = mNavigator.get();
            if (nav != null) {
                // refreshSections does the trim, cursor update and reload in one pass; refreshDone
                // runs only afterwards, in onPostExecute.
                nav.refreshSections();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Clears the refreshing flag and fires onRefreshEnd, so the adapter switches back to
            // the real section count.
            SectionsNavigator nav = mNavigator.get();
            if (nav != null)
                nav.refreshDone();
        }
    }
}
