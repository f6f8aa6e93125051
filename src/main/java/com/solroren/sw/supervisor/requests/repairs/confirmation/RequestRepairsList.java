/*
 * Hosts the repairs list fragment and guards leaving the screen. Back press and the done action
 * both ask DbRequestRepairs whether unfinished changes exist. On back press with changes, a
 * confirmation dialog is shown, and its save and cancel callbacks either persist or discard the
 * changes. The done action saves without asking and then finishes. Both callbacks set RESULT_OK.
 */
package com.solroren.sw.supervisor.requests.repairs.confirmation;

import android.os.Bundle;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.supervisor.requests.relocation.listeners.OnDoneClickListener;
import com.solroren.sw.supervisor.requests.repairs.confirmation.db.DbRequestRepairs;

/**
 * Activity for Request Repairs List.
 * If the user has unfinished changes on back press, we wait for saveChanges or cancelChanges
 * actions from the dialog fragment.
 */
public class RequestRepairsList extends ToolbarActivity implements ConfirmationDialogFragment.OnSaveStatusListener,
        ConfirmationDialogFragment.OnCancelStatusListener, OnDoneClickListener {

    private static final String LIST_CONFIRMATION_DIALOG_FRAGMENT = "LIST_CONFIRMATION_DIALOG_FRAGMENT";

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        hideInetAvailabilityView();

        // The fragment is added only when the frame is empty. After recreation the fragment
        // manager restores the existing one, and replacing it would reset its state.
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            getSupportFragmentManager().beginTransaction().replace(
                    R.id.activity_frame_layout, new RequestRepairsListFragment()).commit();
        }

        // A restored dialog no longer has its listeners because they are set through setters, not
        // saved state, so they are attached again here.
        final ConfirmationDialogFragment dialogFragment = (ConfirmationDialogFragment) getSupportFragmentManager().findFragmentByTag(LIST_CONFIRMATION_DIALOG_FRAGMENT);
        if (dialogFragment != null) {
            dialogFragment.setOnSaveListener(this);
            dialogFragment.setOnCancelStatusListener(this);
        }
    }

    @Override
    protected boolean onBackPress() {

        // With pending changes, the dialog decides between saving and discarding, and the default
        // back handling is skipped.
        if (checkChanges()) {
            showConfirmationDialog();
            return false;
        }
        Logger.log(Event.RequestRepairsList, Activity.Back);
        return super.onBackPress();
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 2;
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    public void saveChanges() {
        Logger.log(Event.RequestRepairsList, Activity.Save);
        // Sets the result but does not finish the activity; onDoneClick finishes it after calling
        // this.
        DbRequestRepairs.saveRequests();
        setResult(RESULT_OK);
    }

    @Override
    public void cancelChanges() {
        Logger.log(Event.RequestRepairsList, Activity.Back);
        // Discards the pending changes yet still reports RESULT_OK, the same as saving.
        DbRequestRepairs.cancelRequestRepairs();
        setResult(RESULT_OK);
    }

    private void showConfirmationDialog() {
        ConfirmationDialogFragment dialogFragment = ConfirmationDialogFragment.newInstance();
        dialogFragment.setOnSaveListener(this);
        dialogFragment.setOnCancelStatusListener(this);
        dialogFragment.show(getSupportFragmentManager(), LIST_CONFIRMATION_DIALOG_FRAGMENT);
    }

    private boolean checkChanges() {
        return DbRequestRepairs.isUnfinishedRequestRepairs();
    }

    @Override
    public void onDoneClick() {
        // Pending changes are saved without a dialog, and the activity finishes whether or not
        // anything was saved.
        if (checkChanges()) {
            saveChanges();
        }
        finish();
    }
}
