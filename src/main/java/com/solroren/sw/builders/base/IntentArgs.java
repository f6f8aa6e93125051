/*
 * Carries the arguments of a visit screen and copies them into and out of a Bundle through
 * DataRetainer. These are the visit, organization, object, project, employee and task IDs, the
 * visit type label, three flags and an action bar title. DataRetainer is handed this object with
 * its @Retain-marked fields. VisitHelper fills one and sends toBundle() as intent extras.
 * XFragmentWIP reads them back with fromBundle and writes them to its saved state with
 * toBundle(Bundle).
 */
package com.solroren.sw.builders.base;

import android.os.Bundle;

import ra.retainer.DataRetainer;
import ra.retainer.Retain;

public class IntentArgs {

    @Retain
    protected String mOrganizationID;
    @Retain
    protected String mObjectID;
    @Retain
    protected String mProjectID;
    @Retain
    protected String mVisitTypeName;
    @Retain
    protected String mEmployeeID;
    @Retain
    protected String mTaskID;
    /**
     * The three flags are boxed Booleans that start as false, and the boolean setters autobox into
     * them.
     */
    @Retain
    protected Boolean mCreateNewVisit = false;
    @Retain
    protected Boolean mIsNew = false;
    @Retain
    protected Boolean mDataRestored = false;
    @Retain
    protected String mSWActionBarTitle;
    @Retain
    private String mVisitID;


    public IntentArgs() {
    }

    /**
     * Starts from a new instance, so the flags begin as false before restore runs on it.
     */
    public static IntentArgs createFromBundle(Bundle bundle) {
        IntentArgs ia = new IntentArgs();
        DataRetainer.restore(ia, bundle, null);
        return ia;
    }

    public Bundle toBundle() {
        Bundle b = new Bundle();
        toBundle(b);
        return b;
    }

    public void fromBundle(Bundle bundle) {
        DataRetainer.restore(this, bundle, null);
    }

    /**
     * Writes into a caller's bundle, as XFragmentWIP does with its saved-state bundle; toBundle()
     * uses it on a fresh one.
     */
    public void toBundle(Bundle bundle) {
        DataRetainer.retain(this, bundle);
    }

    public String getVisitID() {
        return mVisitID;
    }

    public void setVisitID(String visitID) {
        this.mVisitID = visitID;
    }

    public void setVisitTypeName(String visitTypeName) {
        mVisitTypeName = visitTypeName;
    }

    public String getVisitTypeName() {
        return mVisitTypeName;
    }

    public String getOrganizationID() {
        return mOrganizationID;
    }

    public void setOrganizationID(String organizationID) {
        mOrganizationID = organizationID;
    }

    public String getObjectID() {
        return mObjectID;
    }

    public void setObjectID(String objectID) {
        mObjectID = objectID;
    }

    public String getProjectID() {
        return mProjectID;
    }

    public void setProjectID(String projectID) {
        mProjectID = projectID;
    }

    public String getTaskID() {
        return mTaskID;
    }

    public void setTaskID(String taskID) {
        mTaskID = taskID;
    }

    public String getEmployeeID() {
        return mEmployeeID;
    }

    public void setEmployeeID(String employeeID) {
        mEmployeeID = employeeID;
    }

    public boolean isCreateNewVisit() {
        return mCreateNewVisit;
    }

    public void setCreateNewVisit(boolean createNewVisit) {
        mCreateNewVisit = createNewVisit;
    }

    /**
     * Unlike the other flag getters, treats a null field as false.
     */
    public boolean isNew() {
        return mIsNew == null ? false : mIsNew.booleanValue();
    }

    public void setIsNew(boolean isNew) {
        mIsNew = isNew;
    }

    public boolean isDataRestored() {
        return mDataRestored;
    }

    public void setDataRestored(boolean dataRestored) {
        mDataRestored = dataRestored;
    }

    public String getSWActionBarTitle() {
        return mSWActionBarTitle;
    }

    public void setSWActionBarTitle(String SWActionBarTitle) {
        this.mSWActionBarTitle = SWActionBarTitle;
    }

    @Override
    public String toString() {
        StringBuilder output = new StringBuilder();
        // super.toString gives the class name and hash code. Then each of the eleven fields
        // follows on its own line as name: value, with null written as null.
        output.append(super.toString());
        output.append("\n");
        output.append("mVisitID: ").append(mVisitID).append("\n");
        output.append("mVisitTypeName: ").append(mVisitTypeName).append("\n");
        output.append("mOrganizationID: ").append(mOrganizationID).append("\n");
        output.append("mObjectID: ").append(mObjectID).append("\n");
        output.append("mProjectID: ").append(mProjectID).append("\n");
        output.append("mEmployeeID: ").append(mEmployeeID).append("\n");
        output.append("mTaskID: ").append(mTaskID).append("\n");
        output.append("mCreateNewVisit: ").append(mCreateNewVisit).append("\n");
        output.append("mIsNew: ").append(mIsNew).append("\n");
        output.append("mDataRestored: ").append(mDataRestored).append("\n");
        output.append("mSWActionBarTitle: ").append(mSWActionBarTitle).append("\n");
        return output.toString();
    }
}
