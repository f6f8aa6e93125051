/*
 * Edits one project's details: the name, information and site text fields, and the type, network
 * program and stage spinners, all backed by a DbProject.ProjectModel. onCreate restores the model
 * from saved state through DataRetainer, or loads it from the database when nothing was saved.
 * Each resume pushes the model into the widgets through populateView. setupModel copies every
 * widget back into the model when a text value differs from the model or a spinner fires a
 * selection. In VisitActivity each such change is written at once. In ProjectActivity, saving goes
 * through canSave, getCantSaveMessage and saveModel, and going back with unsaved differences shows
 * a save dialog. The action-bar caption follows the edited name.
 */
package com.solroren.sw.builders.ui.visit.project;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.actionbarV5.AbsActionBarAdapter;
import com.solroren.sw.builders.base.XFragmentWIP;
import com.solroren.sw.builders.db.project.DbProject;
import com.solroren.sw.builders.db.project.DbProjectFilters;
import com.solroren.sw.builders.ui.project.ProjectActivity;
import com.solroren.sw.builders.ui.visit.VisitActivity;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.widget.InputWidget;
import com.solroren.sw.core.widget.SpinnerWidget;

import ra.retainer.DataRetainer;
import ra.retainer.Retain;

public class ProjectRequisitesFragment extends XFragmentWIP implements InputWidget.IOnValueChangeListener,
        SpinnerWidget.OnItemSelectListener, View.OnTouchListener {
    private InputWidget mInputName;
    private InputWidget mInputInformation;
    private InputWidget mInputSite;
    private SpinnerWidget mSpinnerProjectType;
    private SpinnerWidget mSpinnerNetworkProgram;
    private SpinnerWidget mSpinnerStage;

    /**
     * Marked for DataRetainer, so unsaved edits survive the fragment being recreated; the widgets
     * are rebuilt in onCreateView and need no retaining.
     */
    @Retain
    private DbProject.ProjectModel mModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DataRetainer.restore(this, savedInstanceState, null);

        // Loads from the database only when nothing was restored, so a restored model with pending
        // edits is not overwritten.
        if (mModel == null) {
            mModel = DbProject.getProjectModel(getProjectID());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bld_frg_project_details, container, false);
        mInputName = (InputWidget) view.findViewById(R.id.bld_frg_project_details_name);
        mInputInformation = (InputWidget) view.findViewById(R.id.bld_frg_project_details_information);
        mInputSite = (InputWidget) view.findViewById(R.id.bld_frg_project_details_site);
        mSpinnerProjectType = (SpinnerWidget) view.findViewById(R.id.bld_frg_project_details_type);
        // Each spinner gets its options from a DbProjectFilters list opened through DbBase, along
        // with the model class its items are read as. The touch listener lets onTouch clear text
        // focus first.
        mSpinnerProjectType.initSpinner(DbBase.open(DbProjectFilters.createTypeList(false)), DbProjectFilters.TypeModel.class);
        mSpinnerProjectType.setOnTouchListener(this);
        mSpinnerNetworkProgram = (SpinnerWidget) view.findViewById(R.id.bld_frg_project_details_network_program);
        mSpinnerNetworkProgram.initSpinner(DbBase.open(DbProjectFilters.createNetworkProgramList(false)), DbProjectFilters.NetworkProgramModel.class);
        mSpinnerNetworkProgram.setOnTouchListener(this);
        mSpinnerStage = (SpinnerWidget) view.findViewById(R.id.bld_frg_project_details_stage);
        mSpinnerStage.initSpinner(DbBase.open(DbProjectFilters.createStageList(false)), DbProjectFilters.StageModel.class);
        mSpinnerStage.setOnTouchListener(this);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the @Retain fields into outState before the base class saves its own state.
        DataRetainer.retain(this, outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void initActionBar() {
        swActionBar.initActionBar(new AbsActionBarAdapter(true) {
        });
        String projectName = TextUtils.isEmpty(getProjectID()) ? "" : (DbProject
                .getProjectModel(getProjectID())).mName;
        // The caption prefix depends on the host activity; any other host keeps the caption set by
        // initActionBar.
        if (getActivity() instanceof VisitActivity) {
            swActionBar.setCapture(VisitActivity.sSWActionBarTitle + projectName);
        } else if (getActivity() instanceof ProjectActivity) {
            swActionBar.setCapture(getString(R.string.bld_project) + " - " + projectName);
        }
    }

    @Override
    public void onResume() {
        // Refills the widgets from mModel on every resume. The first time, each listener is
        // attached only after its widget's value has been set.
        populateView();
        super.onResume();
    }

    @Override
    public void onValueChanged(View widget, String newValue) {
        // Only a value that differs from the model's field triggers setupModel; a callback from
        // any other widget id leaves canSetup false and writes nothing.
        boolean canSetup = false;

        switch (widget.getId()) {
            case R.id.bld_frg_project_details_name:
                canSetup = !TextUtils.equals(mModel.mName, mInputName.getValue());
                break;
            case R.id.bld_frg_project_details_information:
                canSetup = !TextUtils.equals(mModel.mInformation, mInputInformation.getValue());
                break;
            case R.id.bld_frg_project_details_site:
                canSetup = !TextUtils.equals(mModel.mURL, mInputSite.getValue());
                break;
        }

        if (canSetup) {
            setupModel();
        }
    }

    @Override
    public void onItemSelect(SpinnerWidget spinnerWidget, Object selectedItem, int selectedPosition) {
        // Any selection, even of the same item, runs the full setupModel and so, within a visit, a
        // save.
        setupModel();
    }

    @Override
    public boolean canSave() {
        // False while the name is empty, or while the type id, the network program id or the stage
        // equals -1.
        return !TextUtils.isEmpty(mModel.mName)
                && !mModel.mProjectTypeID.equals("-1")
                && !mModel.mNetworkProgramID.equals("-1")
                && mModel.mStage != -1;
    }

    @Override
    public void setupModel() {
        // Every widget is read, not only the one that changed, so a single change copies the
        // current state of the whole form into the model.
        mModel.mName = mInputName.getValue();
        mModel.mInformation = mInputInformation.getValue();
        mModel.mURL = mInputSite.getValue();
        // The casts rely on each adapter holding the model class passed to initSpinner; the
        // selected position indexes that adapter directly.
        mModel.mProjectTypeID = ((DbProjectFilters.TypeModel) mSpinnerProjectType.getAdapter().getItem(
                mSpinnerProjectType.getSelectedPosition())).mProjectTypeID;
        mModel.mNetworkProgramID = ((DbProjectFilters.NetworkProgramModel) mSpinnerNetworkProgram
                .getAdapter().getItem(mSpinnerNetworkProgram.getSelectedPosition())).mNetworkProgramID;
        mModel.mStage = ((DbProjectFilters.StageModel) mSpinnerStage.getAdapter().getItem(
                mSpinnerStage.getSelectedPosition())).mStageID;
        if (getActivity() instanceof VisitActivity) {
            swActionBar.setCapture(VisitActivity.sSWActionBarTitle + mModel.mName);
        } else if (getActivity() instanceof ProjectActivity) {
            swActionBar.setCapture(getString(R.string.bld_project) + " - " + mModel.mName);
        }
        // Within a visit every change is saved at once
        if (getActivity() instanceof VisitActivity) {
            saveModel();
        }
    }

    @Override
    public void saveModel() {
        // Writes the whole model, not only the changed fields.
        DbProject.setModel(mModel);
    }

    @Override
    public String getCantSaveMessage() {
        // Names all four required fields, whichever of them is actually missing.
        return TextUtils.join(", ",
                new String[]{getString(R.string.bld_name),
                        getString(R.string.bld_type),
                        getString(R.string.bld_network_program),
                        getString(R.string.bld_stage)});
    }

    @Override
    public boolean onBackPressed() {
        boolean back = true;
        if (getActivity() instanceof ProjectActivity) {
            // In ProjectActivity the result is true exactly when a fresh database read differs
            // from the edited model, and only then is the save dialog shown. An unchanged model
            // returns false.
            back = !DbProject.getProjectModel(getProjectID()).equalsProject(mModel);
            if (back) {
                showSaveDialog();
            }
        } else {
            back = super.onBackPressed();
        }
        return back;
    }

    private void populateView() {
        mInputName.setValue(mModel.mName);
        mInputName.setOnValueChangeListener(this);
        mInputInformation.setValue(mModel.mInformation);
        mInputInformation.setOnValueChangeListener(this);
        mInputSite.setValue(mModel.mURL);
        mInputSite.setOnValueChangeListener(this);
        BaseAdapter adapterTypes = mSpinnerProjectType.getAdapter();

        // A linear search selects the first item whose id matches the model. If none matches, the
        // spinner keeps whatever selection it already had.
        for (int i = 0; i < adapterTypes.getCount(); i++) {
            if (((DbProjectFilters.TypeModel) adapterTypes.getItem(i)).mProjectTypeID
                    .equals(mModel.mProjectTypeID)) {
                mSpinnerProjectType.setSelectedPosition(i);
                break;
            }
        }

        mSpinnerProjectType.setOnItemSelectListener(this);

        BaseAdapter adapterNetworkProgram = mSpinnerNetworkProgram.getAdapter();

        for (int i = 0; i < adapterNetworkProgram.getCount(); i++) {
            if (((DbProjectFilters.NetworkProgramModel) adapterNetworkProgram.getItem(i)).mNetworkProgramID
                    .equals(mModel.mNetworkProgramID)) {
                mSpinnerNetworkProgram.setSelectedPosition(i);
                break;
            }
        }

        mSpinnerNetworkProgram.setOnItemSelectListener(this);

        BaseAdapter adapterStage = mSpinnerStage.getAdapter();

        for (int i = 0; i < adapterStage.getCount(); i++) {
            // Stage ids are compared with == because mStage is held as a number, unlike the two
            // string ids above.
            if (((DbProjectFilters.StageModel) adapterStage.getItem(i)).mStageID == mModel.mStage) {
                mSpinnerStage.setSelectedPosition(i);
                break;
            }
        }

        mSpinnerStage.setOnItemSelectListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touching a spinner takes focus away from any focused view, such as a text field being
        // edited. Returning false leaves the event unconsumed, so the spinner still handles the
        // touch.
        View view = getActivity().getCurrentFocus();

        if (view != null) {
            view.clearFocus();
        }

        return false;
    }
}
