/*
 * Mutable holder for one attendee record, every field a nullable string filled by AttendeeDao_Impl
 * from a database row.
 */
package com.solroren.dbProviders.mainDb.supervisor.attendees;

public class AttendeeModel {
    public String mId;

    public String mFullName;

    public String mShortName;

    public String mPhone;

    public String mMobilePhone;

    public String mEmail;

    public String mAddress;

    public String mBirthday;

    public String mClassification;

    public String mWorkingDays;

    public String mStereotype;

    public String mSpeciality;

    public String mRole;

    public String mCategory;

    public String mSegment;

    public String mProfessionalNeeds;

    public String mWorkingTimeBegin;

    public String mWorkingTimeEnd;

    public String mComments;


    /**
     * Widens Object.clone to public and narrows the return type to AttendeeModel. It copies all
     * nineteen fields into a new instance without calling super.clone, so no Cloneable check or
     * CloneNotSupportedException applies. Because Strings are immutable, reassigning a field on
     * the copy leaves the original untouched.
     */
    @Override
    public AttendeeModel clone(){
        AttendeeModel attendee = new AttendeeModel();
        attendee.mId = mId;
        attendee.mFullName = mFullName;
        attendee.mShortName = mShortName;
        attendee.mPhone = mPhone;
        attendee.mMobilePhone = mMobilePhone;
        attendee.mEmail = mEmail;
        attendee.mAddress = mAddress;
        attendee.mBirthday = mBirthday;
        attendee.mClassification = mClassification;
        attendee.mWorkingDays = mWorkingDays;
        attendee.mStereotype = mStereotype;
        attendee.mSpeciality = mSpeciality;
        attendee.mRole = mRole;
        attendee.mCategory = mCategory;
        attendee.mSegment = mSegment;
        attendee.mProfessionalNeeds = mProfessionalNeeds;
        attendee.mWorkingTimeBegin = mWorkingTimeBegin;
        attendee.mWorkingTimeEnd = mWorkingTimeEnd;
        attendee.mComments = mComments;

        return attendee;
    }

}
