/*
 * Hosts the tabbed editor for an outlet task and drives the working-copy lifecycle of its data.
 * onCreate takes the mode, title and save-to-main-table flag from saved state or from the activity
 * intent. On first creation it also creates or opens the template, initialises or backs up the
 * content-file working set, and in add mode may preselect outlets as subject type 6. save checks
 * the requisite page and, when the subjects tab is shown, the subjects page; it then saves each
 * part with the flag. cancel discards each part and undoes the working set in the matching way.
 */
package com.solroren.sw.general.outlets_task;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.content.db.DbContentFiles;
import com.solroren.sw.core.widget.LockableViewPager;
import com.solroren.sw.general.outlets_task.activity_types.db.DbOutletTaskActivityTypes;
import com.solroren.sw.general.outlets_task.requisite.RequisiteFragment;
import com.solroren.sw.general.outlets_task.requisite.db.DbOutletTaskRequisite;
import com.solroren.sw.general.outlets_task.subjects.DbSubjects;
import com.solroren.sw.general.outlets_task.subjects.SubjectsTypesFragment;
import com.solroren.sw.general.outlets_task.user_types.db.DbOutletTaskUserTypes;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;
import com.solroren.sw.supervisor.calendar.event.execute.EventExecuteActivity;

import java.util.ArrayList;

public class OutletTaskFragment extends Fragment {

    public static final String TAG = OutletTaskFragment.class.getSimpleName();

    private static final String BUNDLE_KEY_TASK_TITLE = "BUNDLE_KEY_TASK_TITLE";
    private static final String BUNDLE_MODE = "BUNDLE_MODE";
    private static final String BUNDLE_OUTLET_SAVE_TO_MAIN_TABLE = "BUNDLE_OUTLET_SAVE_TO_MAIN_TABLE";
    private static final String BUNDLE_CANCEL_DIALOG = "BUNDLE_CANCEL_DIALOG";
    private static final int AB_SAVE_BUTTON = 0;

    private TabLayout mTabLayout;
    private LockableViewPager mViewPager;

    private int mCurrentMode;
    private String mTaskTitle;
    private boolean mSaveToMainTable;
    private OutletTaskPagerAdapter mPagerAdapter;
    /**
     * Set when the cancel dialog is shown and cleared by its negative button. It is saved so that
     * onCreate can reopen the dialog after recreation.
     */
    private boolean mCancelIsShowing;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);

        boolean isCancelShowing = false;

        // With restored state, all database setup below is skipped, so template creation,
        // startEdit and the working-set init or backup run once per task session.
        if (savedInstanceState != null) {
            mTaskTitle = savedInstanceState.getString(BUNDLE_KEY_TASK_TITLE);
            mCurrentMode = savedInstanceState.getInt(BUNDLE_MODE);
            mSaveToMainTable = savedInstanceState.getBoolean(BUNDLE_OUTLET_SAVE_TO_MAIN_TABLE);
            isCancelShowing = savedInstanceState.getBoolean(BUNDLE_CANCEL_DIALOG);
        } else {
            Intent intent = getActivity().getIntent();
            // A missing extra gives -1, which matches no case and leaves mTaskTitle null.
            mCurrentMode = intent.getIntExtra(OutletTaskActivity.TAG_OUTLET_TASK_TEMPLATE_MODE, -1);
            mSaveToMainTable = intent.getBooleanExtra(OutletTaskActivity.TAG_OUTLET_TASK_SAVE_TO_MAIN_TABLE, false);
            String mTaskTemplateId;

            switch (mCurrentMode) {
                case OutletTaskActivity.MODE_ADD:
                    mTaskTitle = getActivity().getResources().getString(R.string.label_outlet_task_create);
                    mTaskTemplateId = DbOutletTaskTemplate.createOutletTaskTemplate();
                    // The new template id is stored back in the activity intent, so later reads of
                    // TAG_OUTLET_TASK_TEMPLATE_ID find it, including after recreation.
                    intent.putExtra(OutletTaskActivity.TAG_OUTLET_TASK_TEMPLATE_ID, mTaskTemplateId);
                    DbOutletTaskActivityTypes.initActTypeLinks(mTaskTemplateId);
                    break;
                case OutletTaskActivity.MODE_EDIT:
                    mTaskTitle = getActivity().getResources().getString(R.string.label_outlet_task_edit);
                    mTaskTemplateId = intent.getExtras().getString(OutletTaskActivity.TAG_OUTLET_TASK_TEMPLATE_ID);
                    DbOutletTaskTemplate.startEdit(mTaskTemplateId);
                    DbOutletTaskUserTypes.startEdit(mTaskTemplateId);
                    DbSubjects.startEdit(mTaskTemplateId);
                    break;
                case OutletTaskActivity.MODE_VIEW:
                    // OutletTaskActivity sends view mode to another activity before adding this
                    // fragment, so this case only sets a title.
                    mTaskTitle = getActivity().getResources().getString(R.string.label_outlet_task_view);
                    break;
                case OutletTaskActivity.MODE_RECOVERY:
                    mTaskTemplateId = intent.getExtras().getString(OutletTaskActivity.TAG_OUTLET_TASK_TEMPLATE_ID);
                    // Recovery takes the save-to-main-table flag from the template instead of the
                    // extra and writes it back to the intent. The title is the edit label for a
                    // task that was saved before and the create label otherwise.
                    mSaveToMainTable = DbOutletTaskTemplate.isFromDictionary(mTaskTemplateId);
                    intent.putExtra(OutletTaskActivity.TAG_OUTLET_TASK_SAVE_TO_MAIN_TABLE, mSaveToMainTable);

                    mTaskTitle = getActivity().getResources().getString(DbOutletTaskTemplate.isSavedTask(mTaskTemplateId) ?
                            R.string.label_outlet_task_edit : R.string.label_outlet_task_create);
                    break;
            }
            // cancel and save test the same flag. cancelWorkingSet pairs with initWorkingSet,
            // restoreWorkingSet pairs with backupWorkingSet, and only the main-table save calls
            // saveWorkingSet.
            if (mSaveToMainTable) {
                DbContentFiles.initWorkingSet();
            } else {
                DbContentFiles.backupWorkingSet();
            }
        }

        getActivity().setTitle(mTaskTitle);

        boolean isSupervisor = (Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor);
        boolean isCallFromEventExecution = getActivity().getCallingActivity() != null &&
                getActivity().getCallingActivity().getClassName().equals(EventExecuteActivity.class.getCanonicalName());
        // The subjects tab appears only in supervisor mode when the caller is not
        // EventExecuteActivity. For example, a supervisor coming from event execution gets
        // showSubjects false, so the outlet is preselected below.
        boolean showSubjects = isSupervisor && !isCallFromEventExecution;

        Bundle args = getActivity().getIntent().getExtras();
        // A territory start counts only in supervisor mode and only when the activity stored "1".
        boolean isFromTerritorySvm = Preferences.getObj().S_SVM_STARTED_FROM_TERRITORY.get().equals("1") &&
                (Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor);
        // The adapter is built here, before onCreateView attaches it to the pager. save looks up
        // the pages by tag in this same fragment manager.
        mPagerAdapter = new OutletTaskPagerAdapter(getActivity(), getFragmentManager(), showSubjects);

        // subject type 6: outlets
        if (savedInstanceState == null && mCurrentMode == OutletTaskActivity.MODE_ADD && !showSubjects) {
            ArrayList<String> preSelOutl = new ArrayList<>();
            // Without the subjects tab, the single outlet id from the extras becomes the only
            // outlet subject. Bundle.getLong returns 0 when the id is absent, so "0" would be
            // stored.
            preSelOutl.add(Long.toString(args.getLong(OutletTaskActivity.TAG_OUTLET_TASK_OUTLET_ID)));
            DbSubjects.updateSubject(6, preSelOutl);
            DbSubjects.refreshTaskOutletsMap();
        } else if (savedInstanceState == null && mCurrentMode == OutletTaskActivity.MODE_ADD && showSubjects && isFromTerritorySvm) {
            ArrayList<String> preSelOutl = new ArrayList<>();
            String outlet = Long.toString(args.getLong(OutletTaskActivity.TAG_OUTLET_TASK_OUTLET_ID));
            // Id 0 means no single outlet was passed, so the preselected list from the extras is
            // used instead. If that list is null, no subject is updated.
            if (outlet.equals("0")) {
                preSelOutl = args.getStringArrayList(OutletTaskActivity.BUNDLE_KEY_PRESELECTED_OUTLETS);
            } else {
                preSelOutl.add(outlet);
            }
            if (preSelOutl != null) {
                DbSubjects.updateSubject(6, preSelOutl);
                DbSubjects.refreshTaskOutletsMap();
            }
        }

        // Reopens the prompt that was open before recreation, which sets mCancelIsShowing again.
        if (isCancelShowing) {
            showCancelMessage();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.svm_outlet_task_create, container, false);

        mTabLayout = (TabLayout) view.findViewById(R.id.svm_outlet_task_tab_layout);
        mViewPager = (LockableViewPager) view.findViewById(R.id.svm_outlet_task_create_pager);

        mViewPager.setAdapter(mPagerAdapter);
        // The tabs are built from the pager's adapter pages, so the tab order matches the page
        // indexes that save switches to.
        mTabLayout.setupWithViewPager(mViewPager);

        return view;
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(BUNDLE_KEY_TASK_TITLE, mTaskTitle);
        outState.putInt(BUNDLE_MODE, mCurrentMode);
        outState.putBoolean(BUNDLE_OUTLET_SAVE_TO_MAIN_TABLE, mSaveToMainTable);
        outState.putBoolean(BUNDLE_CANCEL_DIALOG, mCancelIsShowing);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // View mode gets no save item, so AB_SAVE_BUTTON cannot be chosen there.
        if (mCurrentMode != OutletTaskActivity.MODE_VIEW) {
            MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, AB_SAVE_BUTTON, Menu.NONE, R.string.svm_done_label)
                    .setIcon(R.drawable._ic_ab_done), MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case AB_SAVE_BUTTON:
                // The item is disabled while saving to block a second tap. It is re-enabled only
                // when save fails, because a successful save finishes the activity.
                item.setEnabled(false);
                if (save()) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                } else
                    item.setEnabled(true);
                break;
            case android.R.id.home:
                if (mCurrentMode != OutletTaskActivity.MODE_VIEW) {
                    showCancelMessage();
                } else {
                    // In view mode cancel still runs without a prompt: it clears the territory
                    // flag and undoes the working-set setup from onCreate.
                    cancel();
                    getActivity().finish();
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    public void showCancelMessage() {
        // Because the dialog is not cancelable, it closes only through OK, which cancels and
        // finishes, or through the negative button, which clears mCancelIsShowing.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.label_outlet_task_save_warning)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        cancel();
                        getActivity().finish();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mCancelIsShowing = false;
                    }
                })
                .setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
        mCancelIsShowing = true;
    }

    private void cancel() {
        // Clears the territory flag so the next OutletTaskActivity launch records it again.
        Preferences.getObj().S_SVM_STARTED_FROM_TERRITORY.set("");
        DbOutletTaskRequisite.cancel();
        DbSubjects.cancel();
        DbOutletTaskUserTypes.cancel();

        if (mSaveToMainTable)
            DbContentFiles.cancelWorkingSet();
        else
            DbContentFiles.restoreWorkingSet();
    }

    private boolean save() {
        boolean success = false;

        // A page that was never created is not found by its tag. A missing requisite page counts
        // as failure: save jumps to page 0 without setError. A missing subjects page jumps to page
        // 1 without the alert.
        RequisiteFragment requisiteFrg = (RequisiteFragment) getFragmentManager().findFragmentByTag("PAGE_TAG_REQUISITE");
        if (requisiteFrg != null && requisiteFrg.canSave()) {
            if (mPagerAdapter.showSubjects()) {
                SubjectsTypesFragment subjectsFrg = (SubjectsTypesFragment) getFragmentManager().findFragmentByTag("PAGE_TAG_SUBJECTS");
                if (subjectsFrg != null && subjectsFrg.canSave()) {
                    success = true;
                } else {
                    // save treats page index 1 as the subjects page and index 0 as the requisite
                    // page.
                    mViewPager.setCurrentItem(1);
                    if (subjectsFrg != null) {
                        subjectsFrg.showAlertDialog();
                    }
                    return success;
                }
            } else {
                success = true;
            }
            if (success) {
                // The branches save in different orders. The main-table branch saves user types,
                // then subjects, then the content-file working set, then requisites. The other
                // branch saves subjects, user types and requisites, does not touch content files,
                // and resets the territory flag.
                if (mSaveToMainTable) {
                    DbOutletTaskUserTypes.save(true);
                    DbSubjects.save(true);
                    DbContentFiles.saveWorkingSet(null);
                    DbOutletTaskRequisite.save(true);
                } else {
                    DbSubjects.save(false);
                    DbOutletTaskUserTypes.save(false);
                    DbOutletTaskRequisite.save(false);
                    Preferences.getObj().S_SVM_STARTED_FROM_TERRITORY.set("");
                }
            }
        } else {
            mViewPager.setCurrentItem(0);
            if (requisiteFrg != null) {
                requisiteFrg.setError();
            }
        }

        return success;
    }
}
