/*
 * Holds one attendee record whose public fields are bound to database columns through @Column, and
 * can produce a field-by-field copy of itself.
 */
package com.solroren.sw.supervisor.attendees.db;

import com.solroren.sw.corelib.db.collection.Column;

public class AttendeeModel {

    /**
     * Several field names differ from their column names: mId reads DecisionMakerId, mPhone reads
     * WorkPhone, mAddress reads HomeAddress and mProfessionalNeeds reads ProfessionalNeed.
     */
    @Column(name = "DecisionMakerId")
    public String mId;
    @Column(name = "Name")
    public String mFullName;
    @Column(name = "ShortName")
    public String mShortName;
    @Column(name = "WorkPhone")
    public String mPhone;
    @Column(name = "MobilePhone")
    public String mMobilePhone;
    @Column(name = "Email")
    public String mEmail;
    @Column(name = "HomeAddress")
    public String mAddress;
    @Column(name = "Birthday")
    public String mBirthday;
    @Column(name = "Classification")
    public String mClassification;
    @Column(name = "WorkingDays")
    public String mWorkingDays;
    @Column(name = "Stereotype")
    public String mStereotype;
    @Column(name = "Speciality")
    public String mSpeciality;
    @Column(name = "Role")
    public String mRole;
    @Column(name = "Category")
    public String mCategory;
    @Column(name = "Segment")
    public String mSegment;
    @Column(name = "ProfessionalNeed")
    public String mProfessionalNeeds;
    @Column(name = "WorkingTimeBegin")
    public String mWorkingTimeBegin;
    @Column(name = "WorkingTimeEnd")
    public String mWorkingTimeEnd;
    @Column(name = "Comments")
    public String mComments;

    /**
     * Builds a fresh instance without super.clone and assigns each of the 19 fields by hand. Since
     * every field is an immutable String, copying references is enough for an independent copy. A
     * field added to the class must also be copied here, or the clone will leave it null.
     */
    @Override
    public AttendeeModel clone() {
        AttendeeModel model = new AttendeeModel();
        model.mId = mId;
        model.mFullName = mFullName;
        model.mShortName = mShortName;
        model.mPhone = mPhone;
        model.mMobilePhone = mMobilePhone;
        model.mEmail = mEmail;
        model.mAddress = mAddress;
        model.mBirthday = mBirthday;
        model.mClassification = mClassification;
        model.mWorkingDays = mWorkingDays;
        model.mStereotype = mStereotype;
        model.mSpeciality = mSpeciality;
        model.mRole = mRole;
        model.mCategory = mCategory;
        model.mSegment = mSegment;
        model.mProfessionalNeeds = mProfessionalNeeds;
        model.mWorkingTimeBegin = mWorkingTimeBegin;
        model.mWorkingTimeEnd = mWorkingTimeEnd;
        model.mComments = mComments;
        return model;
    }

}
