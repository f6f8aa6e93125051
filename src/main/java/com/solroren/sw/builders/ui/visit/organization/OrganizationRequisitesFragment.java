/*
 * Edits the requisites of one organization: three text inputs (name, site, information) and four
 * spinners (type, holding, role, profile), all bound to a retained `OrganizationModel`. The model
 * is loaded in `onCreate` unless it was restored from saved state. `onResume` pushes it into the
 * widgets, and `setupModel` pulls the whole form back whenever a text value differs from the model
 * or a spinner item is selected. Under `VisitActivity` each `setupModel` also writes the model to
 * the database. Under `OrganizationActivity` edits stay in memory until a back press finds a
 * difference from the stored copy and shows the save dialog.
 */
package com.solroren.sw.builders.ui.visit.organization;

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
import com.solroren.sw.builders.db.organization.DbOrganization;
import com.solroren.sw.builders.db.organization.DbOrganizationFilters;
import com.solroren.sw.builders.ui.organization.OrganizationActivity;
import com.solroren.sw.builders.ui.visit.VisitActivity;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.widget.InputWidget;
import com.solroren.sw.core.widget.SpinnerWidget;

import ra.retainer.DataRetainer;
import ra.retainer.Retain;

public class OrganizationRequisitesFragment extends XFragmentWIP implements InputWidget.IOnValueChangeListener,
        SpinnerWidget.OnItemSelectListener, View.OnTouchListener {
    /**
     * `DataRetainer` stores this field in `onSaveInstanceState` and restores it in `onCreate`, so
     * in-memory edits that were not yet saved survive the fragment being recreated.
     */
    @Retain
    private DbOrganization.OrganizationModel mModel;

    private InputWidget mInputName, mInputSite, mInputInformation;
    private SpinnerWidget mSpinnerType, mSpinnerHolding, mSpinnerRole, mSpinnerProfile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The restore must run before the null check, or the database copy would replace a
        // restored model that holds unsaved edits.
        DataRetainer.restore(this, savedInstanceState, null);
        if (mModel == null) {
            mModel = DbOrganization.getOrganizationModel(getOrganizationID());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.bld_frg_organization_requisites, container, false);

        mInputName = (InputWidget) rootView.findViewById(R.id.bld_frg_organization_requisites_name);
        mInputSite = (InputWidget) rootView.findViewById(R.id.bld_frg_organization_requisites_site);
        mInputInformation = (InputWidget) rootView.findViewById(R.id.bld_frg_organization_requisites_information);

        mSpinnerType = (SpinnerWidget) rootView.findViewById(R.id.bld_frg_organization_requisites_type);
        // Each spinner is filled from a `DbBase.open` over a filter list. The class argument gives
        // the item type, which must match the casts in `setupModel` and `populateView`.
        mSpinnerType.initSpinner(DbBase.open(DbOrganizationFilters.createTypeList(false)), DbOrganizationFilters.TypeModel.class);
        // Registers this fragment as the touch listener so that touching a spinner clears the
        // current focus (see `onTouch`).
        mSpinnerType.setOnTouchListener(this);
        mSpinnerHolding = (SpinnerWidget) rootView.findViewById(R.id.bld_frg_organization_requisites_holding);
        mSpinnerHolding.initSpinner(DbBase.open(DbOrganizationFilters.createHoldingList(false)), DbOrganizationFilters.HoldingModel.class);
        mSpinnerHolding.setOnTouchListener(this);
        mSpinnerRole = (SpinnerWidget) rootView.findViewById(R.id.bld_frg_organization_requisites_role);
        mSpinnerRole.initSpinner(DbBase.open(DbOrganizationFilters.createRoleList(false)), DbOrganizationFilters.RoleModel.class);
        mSpinnerRole.setOnTouchListener(this);
        mSpinnerProfile = (SpinnerWidget) rootView.findViewById(R.id.bld_frg_organization_requisites_profile);
        mSpinnerProfile.initSpinner(DbBase.open(DbOrganizationFilters.createProfileList()), DbOrganizationFilters.ProfileModel.class);
        mSpinnerProfile.setOnTouchListener(this);

        return rootView;
    }

    @Override
    protected void initActionBar() {
        swActionBar.initActionBar(new AbsActionBarAdapter(true) {});
        String organizationName;
        // An empty organization id yields an empty name instead of a database lookup.
        if (TextUtils.isEmpty(getOrganizationID())) {
            organizationName = "";
        } else {
            organizationName = DbOrganization.getOrganizationModel(getOrganizationID()).mName;
        }
        // The caption format depends on the host activity; under any other host the caption is
        // left unchanged.
        if (getActivity() instanceof VisitActivity) {
            swActionBar.setCapture(VisitActivity.sSWActionBarTitle + organizationName);
        } else if (getActivity() instanceof OrganizationActivity) {
            swActionBar.setCapture(getString(R.string.bld_organization) + " - " + organizationName);
        }
    }

    @Override
    public void onResume() {
        // Runs on every resume, before `super.onResume`, so the widgets always show `mModel`,
        // including edits held only in memory.
        populateView();
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        DataRetainer.retain(this, outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onValueChanged(View widget, String newValue) {
        // Only the three input ids can set the flag. When the reported value already equals the
        // model field, `setupModel` is skipped, which avoids a redundant read and, under
        // `VisitActivity`, a redundant database write.
        boolean setup = false;
        switch (widget.getId()) {
            case R.id.bld_frg_organization_requisites_name:
                if (!TextUtils.equals(mModel.mName, mInputName.getValue())) {
                    setup = true;
                }
                break;
            case R.id.bld_frg_organization_requisites_site:
                if (!TextUtils.equals(mModel.mURL, mInputSite.getValue())) {
                    setup = true;
                }
                break;
            case R.id.bld_frg_organization_requisites_information:
                if (!TextUtils.equals(mModel.mInformation, mInputInformation.getValue())) {
                    setup = true;
                }
                break;
        }
        if (setup) {
            setupModel();
        }
    }

    @Override
    public boolean canSave() {
        // Saving needs a non-empty name, and no selection id may be "-1" (the string ids) or -1
        // (the profile id).
        return !TextUtils.isEmpty(mModel.mName)
                && !mModel.mOrganizationTypeID.equals("-1")
                && !mModel.mHoldingID.equals("-1")
                && !mModel.mOrganizationRoleID.equals("-1")
                && mModel.mProfileID != -1;
    }

    @Override
    public void setupModel() {
        // Reads every widget, not only the one that changed, so after any call the model mirrors
        // the whole form.
        mModel.mName = mInputName.getValue();
        mModel.mURL = mInputSite.getValue();
        mModel.mInformation = mInputInformation.getValue();
        // The item at the spinner's selected position is cast to its model type, and its id is
        // copied into the model.
        mModel.mOrganizationTypeID = ((DbOrganizationFilters.TypeModel) mSpinnerType.getAdapter().getItem(mSpinnerType.getSelectedPosition())).mTypeID;
        mModel.mHoldingID = ((DbOrganizationFilters.HoldingModel) mSpinnerHolding.getAdapter().getItem(mSpinnerHolding.getSelectedPosition())).mHoldingId;
        mModel.mOrganizationRoleID = ((DbOrganizationFilters.RoleModel) mSpinnerRole.getAdapter().getItem(mSpinnerRole.getSelectedPosition())).mRoleId;
        mModel.mProfileID = ((DbOrganizationFilters.ProfileModel) mSpinnerProfile.getAdapter().getItem(mSpinnerProfile.getSelectedPosition())).mProfileId;

        // The caption is refreshed here so that a renamed organization shows its new name at once.
        if (getActivity() instanceof VisitActivity) {
            swActionBar.setCapture(VisitActivity.sSWActionBarTitle + mModel.mName);
        } else if (getActivity() instanceof OrganizationActivity) {
            swActionBar.setCapture(getString(R.string.bld_organization) + " - " + mModel.mName);
        }

        // Only a `VisitActivity` host persists on every change. An `OrganizationActivity` host
        // relies on `onBackPressed` and the save dialog.
        if (getActivity() instanceof VisitActivity) {
            saveModel();
        }
    }

    @Override
    public String getCantSaveMessage() {
        // Lists the labels of all five required fields, in the order `canSave` checks them,
        // whichever of them actually failed.
        return TextUtils.join(", ", new String[]{
                getString(R.string.bld_name),
                getString(R.string.bld_organization_type),
                getString(R.string.bld_holding),
                getString(R.string.bld_nominal_role),
                getString(R.string.bld_profile),
        });
    }

    @Override
    public void onItemSelect(SpinnerWidget spinnerWidget, Object selectedItem, int selectedPosition) {
        // Any spinner selection re-reads the whole form through `setupModel`.
        setupModel();
    }

    @Override
    public void saveModel() {
        DbOrganization.setOrganizationModel(mModel);
    }

    @Override
    public boolean onBackPressed() {
        boolean hasChanges;
        // Loads a fresh database copy and compares it with the in-memory model; this check runs
        // only under `OrganizationActivity`.
        if (getActivity() instanceof OrganizationActivity && !DbOrganization.getOrganizationModel(getOrganizationID()).equalsOrganization(mModel)) {
            hasChanges = true;
        } else {
            hasChanges = false;
        }
        // Under `OrganizationActivity` this returns true and shows the save dialog only when the
        // model differs; otherwise it returns false. Other hosts use the base class result.
        if (getActivity() instanceof OrganizationActivity) {
            if (hasChanges) {
                showSaveDialog();
            }
        } else {
            hasChanges = super.onBackPressed();
        }
        return hasChanges;
    }

    private void populateView() {
        // Each listener is attached after its widget receives its value. On the first resume,
        // filling the widgets therefore cannot reach `onValueChanged` or `onItemSelect`; on later
        // resumes the listeners are already attached.
        mInputName.setValue(mModel.mName);
        mInputName.setOnValueChangeListener(this);
        mInputSite.setValue(mModel.mURL);
        mInputSite.setOnValueChangeListener(this);
        mInputInformation.setValue(mModel.mInformation);
        mInputInformation.setOnValueChangeListener(this);
        BaseAdapter adapter = mSpinnerType.getAdapter();
        // Linear search for the adapter item whose id equals the model's id. If nothing matches,
        // the spinner keeps its current position.
        for (int i = 0; i < adapter.getCount(); ++i) {
            if (((DbOrganizationFilters.TypeModel) adapter.getItem(i)).mTypeID.equals(mModel.mOrganizationTypeID)) {
                mSpinnerType.setSelectedPosition(i);
                break;
            }
        }
        mSpinnerType.setOnItemSelectListener(this);
        adapter = mSpinnerHolding.getAdapter();
        for (int i = 0; i < adapter.getCount(); ++i) {
            if (((DbOrganizationFilters.HoldingModel) adapter.getItem(i)).mHoldingId.equals(mModel.mHoldingID)) {
                mSpinnerHolding.setSelectedPosition(i);
                break;
            }
        }
        mSpinnerHolding.setOnItemSelectListener(this);
        adapter = mSpinnerRole.getAdapter();
        for (int i = 0; i < adapter.getCount(); ++i) {
            if (((DbOrganizationFilters.RoleModel) adapter.getItem(i)).mRoleId.equals(mModel.mOrganizationRoleID)) {
                mSpinnerRole.setSelectedPosition(i);
                break;
            }
        }
        mSpinnerRole.setOnItemSelectListener(this);
        adapter = mSpinnerProfile.getAdapter();
        for (int i = 0; i < adapter.getCount(); ++i) {
            // Profile ids are compared by value with `==`, while the other three ids are strings
            // matched with `equals`.
            if (((DbOrganizationFilters.ProfileModel) adapter.getItem(i)).mProfileId == mModel.mProfileID) {
                mSpinnerProfile.setSelectedPosition(i);
                break;
            }
        }
        mSpinnerProfile.setOnItemSelectListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Whichever view holds focus, such as a text input, loses it. Returning false leaves the
        // touch to the spinner's own handling.
        View currentFocus = getActivity().getCurrentFocus();
        if (currentFocus != null) {
            currentFocus.clearFocus();
        }
        return false;
    }
}
