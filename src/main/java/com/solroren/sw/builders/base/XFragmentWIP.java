package com.solroren.sw.builders.base;

import android.os.Bundle;

// WIP: Work in progress
public abstract class XFragmentWIP extends XFragment {

    protected final IntentArgs intentArgs = new IntentArgs();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read before super.onCreate, because that calls setActionBar and
        // initActionBar, which may use them. They are read from the saved state when the
        // fragment is recreated, else from the activity's intent extras.
        intentArgs.fromBundle(savedInstanceState != null
                ? savedInstanceState : getActivity().getIntent().getExtras());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the current arguments into the saved state after the base fragment state.
        intentArgs.toBundle(outState);
    }

    protected String getVisitTypeName() {
        return intentArgs.getVisitTypeName();
    }

    protected String getOrganizationID() {
        return intentArgs.getOrganizationID();
    }

    protected void setOrganizationID(String organisationId) {
        intentArgs.setOrganizationID(organisationId);
    }

    protected String getObjectID() {
        return intentArgs.getObjectID();
    }

    protected String getProjectID() {
        return intentArgs.getProjectID();
    }

    public String getEmployeeID() {
        return intentArgs.getEmployeeID();
    }

    public String getTaskID() {
        return intentArgs.getTaskID();
    }

    public boolean isCreateNew() {
        return intentArgs.isCreateNewVisit();
    }

    public String getSWActionBarTitle() {
        return intentArgs.getSWActionBarTitle();
    }
}
