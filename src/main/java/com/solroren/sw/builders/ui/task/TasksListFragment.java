/*
 * Shows the tasks of the current visit in a multi-choice list and lets the user complete, reopen,
 * open, view, delete or add them. onCreate picks a cursor order and a main destination from the
 * visit type. onPageShow, called when the visit pager shows this page, narrows that cursor to the
 * destinations selected on the contacts tab of the same activity, and those destinations are later
 * handed to the task screen. A spinner writes the chosen contact type into the shared visit model,
 * and canSave and canLeave keep the page from being left while that type is -1. Every task change
 * is followed by a requery of the same cursor order so the adapter shows fresh rows.
 */
package com.solroren.sw.builders.ui.task;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.actionbarV5.AbsActionBarAdapter;
import com.solroren.sw.SWE.dialogs.EditDialog;
import com.solroren.sw.SWE.dialogs.WarningDialog;
import com.solroren.sw.builders.base.CommonActionBarFAct;
import com.solroren.sw.builders.base.EVisitType;
import com.solroren.sw.builders.base.IVisitPagerPage;
import com.solroren.sw.builders.base.IntentArgs;
import com.solroren.sw.builders.base.XFragmentWIP;
import com.solroren.sw.builders.db.task.DbTask;
import com.solroren.sw.builders.db.visit.DbVisit;
import com.solroren.sw.builders.ui.visit.VisitActivity;
import com.solroren.sw.builders.ui.visit.organization.OrganizationContactsFragment;
import com.solroren.sw.builders.ui.visit.other.OtherContactsFragment;
import com.solroren.sw.builders.ui.visit.project.ProjectContactsFragment;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.widget.ListViewEmpty;
import com.solroren.sw.core.widget.SpinnerWidget;

import java.util.ArrayList;

import ra.dbengine.CursorOrder;

/**
 * list fragment for the tasks of a visit
 */
public class TasksListFragment extends XFragmentWIP implements SpinnerWidget.OnItemSelectListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener,
        IVisitPagerPage {
    private TaskAdapter mAdapter;
    /**
     * Query description shared by the adapter's cursor and every later requery or update call;
     * built once in onCreate.
     */
    private CursorOrder mCursorOrder;
    /**
     * The long-press dialog currently shown, kept so its button clicks and the delete warning can
     * dismiss it.
     */
    private TaskActionDialog mActionDialog;
    /**
     * Destination ids picked on the contacts tab; null until onPageShow has run, and passed as-is
     * to the task screen.
     */
    private ArrayList<String> mDestinations;
    /**
     * Project id for project visits, organization id for organization and other visits.
     */
    private String mMainDestinationID;
    private int mMainDestinationType = 0; //0 is project, 1 is organization

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The visit type label selects both the task query and the main destination; a project
        // visit lists by project id with type 0, while organization and other visits use the
        // organization id with type 1.
        switch (EVisitType.getEntryByLabel(getVisitTypeName())) {
            case VisitProject:
                mCursorOrder = DbTask.createOrganizationTaskList(getProjectID());
                mMainDestinationID = getProjectID();
                mMainDestinationType = 0;
                break;
            case VisitOrganization:
                mCursorOrder = DbTask.createProjectTaskList(getOrganizationID());
                mMainDestinationID = getOrganizationID();
                mMainDestinationType = 1;
                break;
            case VisitOther:
                mCursorOrder = DbTask.createOtherTaskList();
                mMainDestinationID = getOrganizationID();
                mMainDestinationType = 1;
                break;
        }
        // The cursor is opened here, before any view exists, so the adapter is ready when
        // onCreateView attaches it.
        mAdapter = new TaskAdapter(getActivity(), DbBase.open(mCursorOrder));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.bld_frg_tasks_list, container, false);
        SpinnerWidget contactType = ((SpinnerWidget) rootView.findViewById(R.id.bld_frg_tasks_contact_type));
        contactType.initSpinner(DbBase.open(DbVisit.createContactTypeList()),
                DbVisit.ContactTypeModel.class);
        // Defaults to the first entry; the loop below then moves the selection to the row whose id
        // equals the contact type already stored in the visit model, if there is one.
        contactType.setSelectedPosition(0);
        //if contactType in model then set it:
        BaseAdapter adapterStage = contactType.getAdapter();
        int selectedContactType = DbVisit.getVisitModel().mContactType;
        for (int index = 0; index < adapterStage.getCount(); index++) {
            if (((DbVisit.ContactTypeModel) adapterStage.getItem(index)).mContactTypeID == selectedContactType)
            {
                contactType.setSelectedPosition(index);
                break;
            }
        }
        contactType.setOnItemSelectListener(this);
        rootView.findViewById(R.id.bld_frg_tasks_add).setOnClickListener(this);
        ListViewEmpty listView = (ListViewEmpty) rootView.findViewById(R.id.bld_frg_task_list);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        return rootView;
    }

    @Override
    protected void initActionBar() {
        swActionBar.initActionBar(new AbsActionBarAdapter(true) {
        });
    }

    @Override
    public void onResume() {
        // Requeried before the base resume, so rows changed on the task screen show up on return.
        DbBase.requery(mCursorOrder);
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // ids 1..3 are the action dialog buttons (edit, watch, delete); anything else is the add button
        switch (view.getId()) {
            case 1:
                mActionDialog.dismiss();
                // The button's tag carries the TaskModel the action dialog was built for; edit
                // passes false, while the watch button below passes true to open the task
                // read-only.
                startTaskActivity(((DbTask.TaskModel) view.getTag()).mTaskID, false);
                break;
            case 2:
                mActionDialog.dismiss();
                startTaskActivity(((DbTask.TaskModel) view.getTag()).mTaskID, true);
                break;
            case 3:
                // Deletion is confirmed first; the action dialog stays open until the warning is
                // answered.
                showWarningDialog(view);
                break;
            default:
                // A null task id makes the task screen create a new task.
                startTaskActivity(null, false);
                break;
        }
    }

    @Override
    public void onItemSelect(SpinnerWidget spinnerWidget, Object item, int selectedPosition) {
        // Stores the choice directly in the shared visit model, which canSave reads.
        DbVisit.setContactType(((DbVisit.ContactTypeModel) item).mContactTypeID);
    }

    @Override
    public void onPageShow() {
        // The contacts tab is found by its tag in the host activity, and the cast must match the
        // visit type: a project visit expects ProjectContactsFragment, an organization visit
        // OrganizationContactsFragment, and so on.
        FragmentManager manager = getActivity().getSupportFragmentManager();
        switch (EVisitType.getEntryByLabel(getVisitTypeName())) {
            case VisitProject:
                mDestinations = ((ProjectContactsFragment)
                        manager.findFragmentByTag(VisitActivity.CONTACTS_TAB)).getSelectedOrganizations();
                DbTask.updateOrganizationTaskList(mCursorOrder, mDestinations);
                break;
            case VisitOrganization:
                mDestinations = ((OrganizationContactsFragment)
                        manager.findFragmentByTag(VisitActivity.CONTACTS_TAB)).getSelectedProjects();
                DbTask.updateProjectTaskList(mCursorOrder, mDestinations);
                break;
            case VisitOther:
                mDestinations = ((OtherContactsFragment)
                        manager.findFragmentByTag(VisitActivity.CONTACTS_TAB)).getSelectedOthers();
                // Other visits reuse the organization list update, filled with the selected
                // others.
                DbTask.updateOrganizationTaskList(mCursorOrder, mDestinations);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        DbTask.TaskModel model = mAdapter.getItem(position);
        // Rows with an empty task id ignore taps.
        if (!TextUtils.isEmpty(model.mTaskID)) {
            // A completed task is reopened at once with no comment; an open one first asks for a
            // completion comment through the dialog.
            if (model.mCompletion) {
                DbTask.setCompletion(
                        model.mTaskID, model.mDestinationType,
                        model.mDestinationID, null, false, model.mCanCompletion);
                DbBase.requery(mCursorOrder);
            } else {
                showCompletionCommentDialog(model.mTaskID, model.mDestinationType,
                        model.mDestinationID);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        DbTask.TaskModel model = mAdapter.getItem(position);
        // Returning true consumes the long press, so no item click follows it.
        if (!TextUtils.isEmpty(model.mTaskID)) {
            mActionDialog = new TaskActionDialog(model, this);
            mActionDialog.show(getFragmentManager(), TaskActionDialog.class.getName());
        }
        return true;
    }

    @Override
    public boolean canLeave() {
        boolean canLeave = canSave();
        if (!canLeave) {
            showCantSaveDialog();
        }
        return canLeave;
    }

    @Override
    public boolean canSave() {
        // A contact type of -1 means none is chosen; any other value lets the page be saved and
        // left.
        return DbVisit.getVisitModel().mContactType.intValue() != -1;
    }

    @Override
    public String getCantSaveMessage() {
        return getString(R.string.bld_contact_type);
    }

    /**
     * Opens TaskFragment in a CommonActionBarFAct with the visit, project, organization and task
     * ids plus the destinations and main destination under fixed string keys, which the task
     * screen must read under the same names.
     */
    private void startTaskActivity(String TaskID, boolean isReadOnly) {
        Intent intent = CommonActionBarFAct.createIntent(getActivity(), TaskFragment.class);
        IntentArgs intentArgs = new IntentArgs();
        intentArgs.setVisitTypeName(getVisitTypeName());
        intentArgs.setProjectID(getProjectID());
        intentArgs.setOrganizationID(getOrganizationID());
        intentArgs.setTaskID(TaskID);
        intent.putExtras(intentArgs.toBundle());
        intent.putStringArrayListExtra("DESTINATION_LIST_KEY", mDestinations);
        intent.putExtra("MAIN_DESTINATION_ID_KEY", mMainDestinationID);
        intent.putExtra("MAIN_DESTINATION_TYPE_KEY", mMainDestinationType);
        intent.putExtra("READ_ONLY_KEY", isReadOnly);
        getActivity().startActivity(intent);
    }

    private void showCompletionCommentDialog(final String taskID,
                                             final int destinationType, final String destinationID) {
        final EditDialog dialog = new EditDialog(getActivity());
        dialog.setOnAcceptListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Marks the task complete with the typed comment; the last flag is false here,
                // while reopening in onItemClick passes the model's mCanCompletion.
                DbTask.setCompletion(taskID, destinationType, destinationID, (String) dialog.getValue(),
                        true, false);
                DbBase.requery(mCursorOrder);
            }
        });
        // The comment field starts empty.
        dialog.show(getString(R.string.bld_comment), "", null);
    }

    private void showWarningDialog(final View view){
        final WarningDialog mWarningDialog = new WarningDialog(getActivity(),
                R.string.bld_msg_agreement_warning_dialog){
            @Override
            public void onOK(){
                // Deletes the task tagged on the pressed delete button, requeries the list, then
                // closes the action dialog as well.
                DbTask.deleteTask(((DbTask.TaskModel) view.getTag()).mTaskID);
                DbBase.requery(mCursorOrder);
                mActionDialog.dismiss();
            }

            @Override
            public void onCancel(){
                // Cancelling also closes the action dialog behind the warning.
                TasksListFragment.this.mActionDialog.dismiss();
                super.onCancel();
            }
        };
        mWarningDialog.show();
    }
}
