/*
 * Hosts a three-tab detail screen for one repair request and holds its unsaved edits: the comment
 * typed on the document page and a status picked in StatusDialog. The document page pushes the
 * comment up through setComment and the status dialog calls save, and both edits stay in fields
 * until saveChanges writes them through DbRepairsList. Done saves directly. Back or home with
 * pending edits opens ConfirmationDialogFragment, whose buttons call saveChanges or cancelChanges
 * and then finish.
 */
package com.solroren.sw.supervisor.requests.repairs.confirmation;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import androidx.core.view.MenuItemCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.supervisor.requests.repairs.confirmation.db.DbRepairsList;
import com.solroren.sw.supervisor.requests.repairs.confirmation.db.DbRequestRepairs;

import java.util.HashMap;

public class DetailRequestActivity extends ToolbarActivity implements
        ConfirmationDialogFragment.OnSaveStatusListener,
        ViewPager.OnPageChangeListener,
        StatusDialog.IOnSaveCallBack,
        ConfirmationDialogFragment.OnCancelStatusListener {

    public static final String BUNDLE_POS_REPAIR_ID = "BUNDLE_POS_REPAIR_ID";
    private static final String BUNDLE_COMMENT = "BUNDLE_COMMENT";
    private static final String BUNDLE_TITLE = "BUNDLE_TITLE";
    private static final String BUNDLE_IS_STATUS_CHANGED = "BUNDLE_IS_STATUS_CHANGED";
    private static final String BUNDLE_NEW_STATUS = "BUNDLE_NEW_STATUS";
    private static final String BUNDLE_STATUS_HISTORY_COMMENT = "BUNDLE_STATUS_HISTORY_COMMENT";
    private static final String CONFIRMATION_DIALOG_FRAGMENT = "CONFIRMATION_DIALOG_FRAGMENT";
    private static final String STATUS_DIALOG_TAG = "STATUS_DIALOG_TAG";

    private DetailRequestAdapter mAdapter;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private String mPosRepairId;
    private String mTitle;
    /**
     * Set by save() when a status was picked in StatusDialog and cleared after saving or
     * cancelling; checkChanges reads it.
     */
    private boolean mIsStatusChanged;
    /**
     * Latest comment text, fed by the document page and compared against the database in
     * isCommentChanged.
     */
    private String mComment;
    @SuppressWarnings("unused")
    private int mStatus;
    private int mNewStatus;
    private String mStatusHistoryComment;

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        setActivityLayout(R.layout.act_detail_request);

        if (savedInstanceState == null) {
            // The intent carries the id as a long; the string form is what the database helpers
            // and the adapter here are given.
            mPosRepairId = String.valueOf(getIntent().getExtras().getLong(BUNDLE_POS_REPAIR_ID));
            mTitle = DbRequestRepairs.getPagerTitle(mPosRepairId);
            mComment = DbRequestRepairs.getComment(mPosRepairId);
        } else {
            mPosRepairId = savedInstanceState.getString(BUNDLE_POS_REPAIR_ID);
            mTitle = savedInstanceState.getString(BUNDLE_TITLE);
            mComment = savedInstanceState.getString(BUNDLE_COMMENT);
            mIsStatusChanged = savedInstanceState.getBoolean(BUNDLE_IS_STATUS_CHANGED);
            mNewStatus = savedInstanceState.getInt(BUNDLE_NEW_STATUS);
            mStatusHistoryComment = savedInstanceState.getString(BUNDLE_STATUS_HISTORY_COMMENT);
            // Dialog fragments are recreated by the fragment manager without their listener
            // fields, so a confirmation or status dialog still showing after a restart is
            // reattached to this activity here.
            final ConfirmationDialogFragment dlg = (ConfirmationDialogFragment) getSupportFragmentManager()
                    .findFragmentByTag(CONFIRMATION_DIALOG_FRAGMENT);
            if(dlg != null) {
                dlg.setOnSaveListener(this);
                dlg.setOnCancelStatusListener(this);
            }
            final StatusDialog statusDialog = (StatusDialog) getSupportFragmentManager().findFragmentByTag(STATUS_DIALOG_TAG);
            if (statusDialog != null){
                statusDialog.setSaveCallBack(this);
            }
        }
        setTitle(mTitle);
        mAdapter = new DetailRequestAdapter(getSupportFragmentManager(), getApplicationContext(), mPosRepairId);
        mTabLayout = findViewById(R.id.act_detail_request_tab_layout);
        mViewPager = findViewById(R.id.act_detail_request_pager);
        mViewPager.setAdapter(mAdapter);
        // A limit of two keeps all three pages alive from any position, so the document page and
        // its comment edit are not destroyed while another tab is shown.
        mViewPager.setOffscreenPageLimit(2);
        mTabLayout.setupWithViewPager(mViewPager);
        mViewPager.setOnPageChangeListener(this);

        Logger.log(Event.RequestRepairDetails, Activity.Create);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.log(Event.RequestRepairDetails, Activity.Open);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The status action appears only when StatusMatrix reports a status the request can move
        // to from its synchronized status; Done is added in every case.
        if (StatusMatrix.getInstance().hasAvailableStatuses(DbRequestRepairs.getSynchronizedStatus(mPosRepairId), Long.valueOf(mPosRepairId))) {
            MenuItem addStatus = menu.add(Menu.NONE, R.id.request_to_repair_menu_status, Menu.NONE, R.string.label_request_to_repair_status).setIcon(R.drawable._ic_ab_status);
            MenuItemCompat.setShowAsAction(addStatus, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        }
        MenuItem addOk = menu.add(Menu.NONE, R.id.request_repair_done, Menu.NONE, R.string.label_ol_limit_sb_done).setIcon(R.drawable._ic_ab_done);
        MenuItemCompat.setShowAsAction(addOk, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.request_repair_done:
                // Done saves without asking when anything changed, and finishes either way.
                if (checkChanges()) {
                    saveChanges();
                }
                finish();
                return true;
            case R.id.request_to_repair_menu_status:
                // The dialog starts from the synchronized status in the database, not from a
                // status picked earlier and not yet saved; its choice comes back through save().
                StatusDialog statusDialog = StatusDialog.newInstance(Long.valueOf(mPosRepairId), DbRequestRepairs.getSynchronizedStatus(mPosRepairId));
                statusDialog.setSaveCallBack(this);
                statusDialog.show(getSupportFragmentManager(), STATUS_DIALOG_TAG);
                return true;
            case android.R.id.home:
                if (checkChanges()) {
                    showConfirmationDialog();
                } else {
                    Logger.log(Event.RequestRepairDetails, Activity.Back);
                    finish();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected boolean onBackPress() {
        // With pending edits the superclass handling is skipped and the dialog is shown instead;
        // its buttons finish the activity.
        if (checkChanges()) {
            showConfirmationDialog();
            return false;
        } else {
            Logger.log(Event.RequestRepairDetails, Activity.Back);
            return super.onBackPress();
        }
    }

    /**
     * The id, title and comment are kept, and so is a status picked but not yet saved, which the
     * document page keeps showing.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(BUNDLE_POS_REPAIR_ID, mPosRepairId);
        outState.putString(BUNDLE_TITLE, mTitle);
        outState.putString(BUNDLE_COMMENT, mComment);
        outState.putBoolean(BUNDLE_IS_STATUS_CHANGED, mIsStatusChanged);
        outState.putInt(BUNDLE_NEW_STATUS, mNewStatus);
        outState.putString(BUNDLE_STATUS_HISTORY_COMMENT, mStatusHistoryComment);
    }

    @Override
    public void saveChanges() {
        Logger.log(Event.RequestRepairDetails, Activity.Save);
        // The status is written only when one was picked; the comment, as the document page shows
        // it, is written either way.
        if (mIsStatusChanged)
            DbRepairsList.saveStatusChanges(new Long[]{Long.valueOf(mPosRepairId)}, mNewStatus, mStatusHistoryComment);
        DbRepairsList.saveComment(Long.valueOf(mPosRepairId), mComment);
        // Clearing the flag keeps a later checkChanges from reporting the status again, and
        // RESULT_OK tells the caller the request was written.
        mIsStatusChanged = false;
        setResult(RESULT_OK);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {
        // Any change in the pager's scroll state hides the soft keyboard, so it does not stay open
        // while the user swipes away from the comment field.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mViewPager.getWindowToken(), 0);
    }

    /**
     * Called by the document page on every comment edit and when it reloads a read-only comment.
     */
    protected void setComment(String comment) {
        mComment = comment;
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    protected int getDrawerState(Bundle bundle) {
        return 1;
    }

    private boolean checkChanges() {
        // True when the comment differs from the database, for example stored "abc" and typed
        // "abcd", or when a status pick is pending.
        return isCommentChanged() || mIsStatusChanged;
    }

    private boolean isCommentChanged() {
        // TextUtils.equals treats two nulls as equal, so a null comment matching a null stored
        // comment counts as unchanged.
        return !TextUtils.equals(mComment, DbRequestRepairs.getComment(mPosRepairId));
    }

    private void showConfirmationDialog() {
        ConfirmationDialogFragment dialog = ConfirmationDialogFragment.newInstance();
        dialog.setOnSaveListener(this);
        dialog.setOnCancelStatusListener(this);
        dialog.show(getSupportFragmentManager(), CONFIRMATION_DIALOG_FRAGMENT);

    }

    @Override
    public void save(HashMap<Long, Integer> checkedIds, int newStatus, int historyId, String historyComment) {
        mIsStatusChanged = true;
        mNewStatus = newStatus;
        mStatusHistoryComment = historyComment;
        mAdapter.setNewStatus(newStatus);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void cancelChanges() {
        // Only the status flag is cleared; the edited comment is simply not written, and the
        // dialog then finishes the activity.
        Logger.log(Event.RequestRepairDetails, Activity.Back);
        mIsStatusChanged = false;
    }
}
