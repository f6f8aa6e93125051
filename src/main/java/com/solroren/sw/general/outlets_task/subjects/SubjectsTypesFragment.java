/*
 * Lists the subject types for the task template id found in the intent, each with its count of
 * outlets, under a header that shows the total. Tapping a type opens SubjectsActivity for that
 * type. The counts are reloaded from DbSubjects in onResume, so they are current after returning
 * from that screen. An attention dialog's visibility is kept in a flag that is saved to state and
 * checked in onResume to show the dialog again, while onPause closes the dialog without clearing
 * the flag.
 */
package com.solroren.sw.general.outlets_task.subjects;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;

import ra.dbengine.CursorOrder;

public class SubjectsTypesFragment extends Fragment implements AdapterView.OnItemClickListener, DialogInterface.OnDismissListener
{
    private Adapter mAdapter;
    private CursorOrder mCursorOrder;
    private TextView mHeader;
    /**
     * Bundle key for mIsDialogVisible.
     */
    private static String BUNDLE_KEY_DIALOG_VISIBLE = "BUNDLE_KEY_DIALOG_VISIBLE";
    /**
     * Set true when the dialog is shown and false only by onDismiss, so it outlives the dialog
     * when onPause closes it.
     */
    private boolean mIsDialogVisible = false;
    /**
     * The dialog currently shown, or null after onPause has closed it.
     */
    private Dialog mAlertDialog;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Requires the intent to carry extras; the template id decides which types are listed.
        String tag = getActivity().getIntent().getExtras().getString("TAG_OUTLET_TASK_TEMPLATE_ID");
        mCursorOrder = DbSubjects.createSubjectsTypesList(tag);
        mAdapter = new Adapter(getActivity(), DbBase.open(mCursorOrder));
        // Restores the flag only; the dialog itself is rebuilt in onResume.
        if(savedInstanceState != null)
            mIsDialogVisible = savedInstanceState.getBoolean(BUNDLE_KEY_DIALOG_VISIBLE, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.frg_task_subjects_types, container, false);
        mHeader = (TextView) rootView.findViewById(R.id.frg_task_subjects_types_header);
        ListView listView = (ListView) rootView.findViewById(R.id.frg_task_subjects_types_list);
        listView.setOnItemClickListener(this);
        listView.setAdapter(mAdapter);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Only the dialog flag is saved; the list is requeried in onCreate.
        outState.putBoolean(BUNDLE_KEY_DIALOG_VISIBLE, mIsDialogVisible);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        if (mIsDialogVisible && mAlertDialog != null)
        {
            // The listener is detached first so that dismiss does not clear the flag; otherwise
            // onResume would not show the dialog again.
            mAlertDialog.setOnDismissListener(null);
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }

    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Shows the dialog again after a pause or recreation if it was open.
        if(mIsDialogVisible)
            showAlertDialog();

        // Maps subject type id to its outlet count.
        SparseArray<Integer> countBySubject = DbSubjects.refreshTaskOutletsMap();
        // key -1 holds the total outlets count
        mHeader.setText(String.format(getString(R.string.label_outlet_task_outlets_count), Integer.toString(countBySubject.get(-1))));
        // Hands the new counts to the adapter, which redraws each row's counter.
        mAdapter.refreshSubjectCounters(countBySubject);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Intent intent = new Intent(getActivity(), SubjectsActivity.class);
        // The extra key matches the one SubjectsFragment reads in onCreate.
        intent.putExtra("BUNDLE_KEY_SUBJECT_TYPE", mAdapter.getItem(position).mSubjectTypeId);
        getActivity().startActivity(intent);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface)
    {
        // Runs only when the user closes the dialog, because onPause detaches this listener first.
        mIsDialogVisible = false;
    }

    /**
     * Lets the host check the saved state through DbSubjects before saving.
     */
    public boolean canSave()
    {
        return DbSubjects.canSave();
    }

    /**
     * Builds a new dialog on each call; the OK button has no handler and only closes it.
     */
    @TargetApi(11)
    public void showAlertDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        mAlertDialog = builder
                .setTitle(R.string.c_msg_attention)
                .setMessage(R.string.msg_outlet_task_outlets_count)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        mAlertDialog.setOnDismissListener(this);
        // Prevents an outside tap from closing it, so the user has to press OK.
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.show();
        mIsDialogVisible = true;
    }

    private static final class Adapter extends DbCollectionAdapter<DbSubjects.TypeModel>
    {

        public Adapter(Context context, Cursor cursor)
        {
            super(context, cursor);
        }

        @Override
        protected View newView(ViewGroup parent, int position)
        {
            return LayoutInflater.from(mContext).inflate(R.layout.frg_task_subjects_types_list_item, parent, false);
        }

        @Override
        protected void bindView(View view, int position)
        {
            DbSubjects.TypeModel item = getItem(position);

            String subjectCount = null;
            // Gives a null count, and hides the counter, before the first refresh or for a type
            // missing from the map; for example, type 3 is absent, so subjectCount stays null and
            // the view is hidden.
            if (mCountBySubject != null && mCountBySubject.indexOfKey(item.mSubjectTypeId) >= 0)
                subjectCount = Integer.toString(mCountBySubject.get(item.mSubjectTypeId));

            ((TextView) view.findViewById(R.id.frg_task_subjects_types_list_item_name)).setText(item.mSubjectTypeName);
            ((TextView) view.findViewById(R.id.frg_task_subjects_types_list_item_outlets)).setText(subjectCount);
            // TextUtils.isEmpty treats null as empty, so a missing count hides the view.
            view.findViewById(R.id.frg_task_subjects_types_list_item_outlets).setVisibility(TextUtils.isEmpty(subjectCount) ? View.GONE : View.VISIBLE);
        }

        /**
         * This field is null until the first onResume calls refreshSubjectCounters.
         */
        private SparseArray<Integer> mCountBySubject;
        void refreshSubjectCounters(SparseArray<Integer> countBySubject)
        {
            // The array is kept by reference and read during each bindView.
            mCountBySubject = countBySubject;
            notifyDataSetChanged();
        }
    }
}
