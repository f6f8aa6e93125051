/*
 * Lists the subject types of a task template with a per-type count and opens SubjectsActivity for
 * the tapped type. The task id comes from the intent on first creation and from saved state after
 * recreation, and the adapter is built once in onCreate. Each onResume asks DbSubjects for fresh
 * counts, shows the total in the header and passes the map to the adapter. An attention dialog's
 * visibility survives pause and recreation through mIsDialogVisible: onPause closes the dialog
 * without clearing the flag, onResume reopens it, and only a real dismissal clears it.
 */
package com.solroren.sw.general.outlets_task.edit.subjects;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.solroren.dbProviders.mainDb.outlets_task.edit.TypeModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.function.Action1;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.SWFragment;
import com.solroren.sw.corelib.utils.SpamProtectedAction;

import java.util.List;

public class SubjectsTypesFragment extends SWFragment implements AdapterView.OnItemClickListener, DialogInterface.OnDismissListener {

    private static String BUNDLE_KEY_DIALOG_VISIBLE = "BUNDLE_KEY_DIALOG_VISIBLE";
    private static String BUNDLE_KEY_TASK_ID = "BUNDLE_KEY_TASK_ID";
    private Adapter mAdapter;
    private TextView mHeader;
    private String mTaskId;
    private Dialog mAlertDialog;
    /**
     * Row clicks go through the action that SpamProtectedAction wraps around doOnItemClick, not to
     * doOnItemClick directly.
     */
    private final Action1<Integer> mOnItemClickAction = new SpamProtectedAction<>((Action1<Integer>) this::doOnItemClick).getAction();
    /**
     * Set by showAlertDialog and cleared only by onDismiss.
     */
    private boolean mIsDialogVisible = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the saved task id is used instead of the intent extra.
        if (savedInstanceState == null) {
            mTaskId = getActivity().getIntent().getExtras().getString("TAG_OUTLET_TASK_TEMPLATE_ID");
        } else {
            mTaskId = savedInstanceState.getString(BUNDLE_KEY_TASK_ID);
        }

        // The adapter outlives view recreation; onCreateView only attaches it to the new ListView.
        mAdapter = new Adapter(getActivity(), DbSubjects.createSubjectsTypesList(mTaskId));

        if (savedInstanceState != null) {
            // A restored true value makes onResume reopen the dialog.
            mIsDialogVisible = savedInstanceState.getBoolean(BUNDLE_KEY_DIALOG_VISIBLE, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_task_subjects_types, container, false);
        mHeader = view.findViewById(R.id.frg_task_subjects_types_header);
        ListView list = view.findViewById(R.id.frg_task_subjects_types_list);
        list.setOnItemClickListener(this);
        list.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Logs an open event only when the page becomes visible, not when it is hidden.
        if (isVisibleToUser) {
            Logger.log(Event.TaskCreateEditViewPageSubjectsTypes, Activity.Open);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the dialog flag and the task id so onCreate can restore both.
        outState.putBoolean(BUNDLE_KEY_DIALOG_VISIBLE, mIsDialogVisible);
        outState.putString(BUNDLE_KEY_TASK_ID, mTaskId);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog is closed when the fragment pauses. Its dismiss listener is removed first so
        // the flag stays set and onResume can reopen the dialog.
        if (mIsDialogVisible && mAlertDialog != null) {
            mAlertDialog.setOnDismissListener(null);
            mAlertDialog.dismiss();
            // Cleared so that the next showAlertDialog builds a fresh dialog.
            mAlertDialog = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mIsDialogVisible) {
            showAlertDialog();
        }
        // Counts are reloaded on every resume, so returning from SubjectsActivity shows updated
        // numbers.
        SparseArray<Integer> countBySubject = DbSubjects.refreshTaskOutletsMap();
        // key -1 holds the total count over all subjects
        mHeader.setText(String.format(getString(R.string.label_outlet_task_outlets_count),
                Integer.toString(countBySubject.get(-1))));
        mAdapter.refreshSubjectCounters(countBySubject);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mOnItemClickAction.run(position);
    }

    private void doOnItemClick(int position) {
        Logger.log(Event.TaskCreateEditViewPageSubjectsTypes, Activity.Click);
        // Passes the tapped row's subject type id under the key that SubjectsFragment reads in
        // onCreate.
        startActivity(new Intent(getActivity(), SubjectsActivity.class)
                .putExtra("BUNDLE_KEY_SUBJECT_TYPE", mAdapter.getItem(position).mSubjectTypeId));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only a real dismissal reaches here, because onPause detaches this listener before
        // closing the dialog itself.
        mIsDialogVisible = false;
    }

    @Override
    public Integer getFragmentName() {
        return R.string.label_outlet_task_subjects;
    }

    public boolean canSave() {
        return DbSubjects.canSave();
    }

    public void showAlertDialog() {
        // A new dialog is built on each call; the OK button has no listener, so pressing it just
        // dismisses the dialog.
        mAlertDialog = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded)
                .setTitle(R.string.c_msg_attention)
                .setMessage(R.string.msg_outlet_task_outlets_count)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setPositiveButton(R.string.label_ok, null)
                .create();
        mAlertDialog.setOnDismissListener(this);
        // A touch outside the dialog does not close it, so the user has to press OK or back.
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.show();
        // The flag is set after show so onPause and onSaveInstanceState see the dialog as open.
        mIsDialogVisible = true;
    }

    private static final class Adapter extends EntityListAdapter<TypeModel> {

        /**
         * Null until the first refreshSubjectCounters call; until then no row shows a count.
         */
        private SparseArray<Integer> mCountBySubject;

        public Adapter(Context aContext, List<TypeModel> aList) {
            super(aContext, aList);
        }

        @Override
        protected View newView(ViewGroup aParent, int aViewType) {
            return LayoutInflater.from(mContext).inflate(R.layout.frg_task_subjects_types_list_item, aParent, false);
        }

        @Override
        protected void bindView(View aView, int aPosition) {
            TypeModel object = getItem(aPosition);
            String outletsCount = null;
            // A count shows only if the map has the type's key; for example, if type 5 is missing,
            // outletsCount stays null.
            if (mCountBySubject != null && mCountBySubject.indexOfKey(object.mSubjectTypeId) >= 0) {
                outletsCount = Integer.toString(mCountBySubject.get(object.mSubjectTypeId));
            }
            ((TextView) aView.findViewById(R.id.frg_task_subjects_types_list_item_name)).setText(object.mSubjectTypeName);
            ((TextView) aView.findViewById(R.id.frg_task_subjects_types_list_item_outlets)).setText(outletsCount);
            // The count view is hidden when no count was found.
            aView.findViewById(R.id.frg_task_subjects_types_list_item_outlets).setVisibility(TextUtils.isEmpty(outletsCount) ? View.GONE : View.VISIBLE);
        }

        void refreshSubjectCounters(SparseArray<Integer> aCountBySubject) {
            mCountBySubject = aCountBySubject;
            notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            // Row ids are subject type ids, although doOnItemClick looks the item up by position
            // rather than by id.
            return mCollection.get(position).mSubjectTypeId;
        }
    }
}
