/*
 * Shows the details of one attendee. onCreate looks the attendee up through DbAttendees, using the
 * id found in the hosting activity's intent extras, and onCreateView inflates the layout and fills
 * it from that model. The name is always set. Every other field, together with its label, is made
 * visible and filled only when the model's value is non-empty; otherwise the row keeps the state
 * the layout gives it. Create and open events are logged under the attendee event.
 */
package com.solroren.sw.supervisor.attendees;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.solroren.dbProviders.mainDb.supervisor.attendees.AttendeeModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.SWFragment;
import com.solroren.sw.supervisor.attendees.db.DbAttendees;

public class AttendeesFragment extends SWFragment
{
    /**
     * Intent extra key whose String value is the attendee id passed to DbAttendees.getAttendee.
     */
    public static final String EXTRA_DATA_ATTENDEES_ID = "ATTENDEES_ID";
    /**
     * Loaded in onCreate from the intent id and read throughout initiViews, so the screen relies
     * on that extra being present when the hosting activity starts.
     */
    private AttendeeModel mModel;
    
    /**
     * These view fields are assigned in initiViews only for the sections that get shown; fields
     * for empty values stay null.
     */
    private EditText mName;
    private EditText mComments;
    private EditText mClassification;
    private EditText mWorkPhone;
    private EditText mMobilePhone;
    private EditText mEmail;
    private EditText mWorkingDays;
    private Button mTimeFrom;
    private Button mTimeTo;
    private EditText mBirthday;
    private EditText mStereotype;
    private EditText mRole;
    private EditText mSpeciality;
    private EditText mCategory;
    private EditText mSegment;
    private EditText mProfessionalNeeds;

    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The id is read from the activity's intent rather than from fragment arguments, so
        // whoever starts the hosting activity has to supply it.
        Intent intent = getActivity().getIntent();
        Bundle b = intent.getExtras();
        if (b != null && b.containsKey(EXTRA_DATA_ATTENDEES_ID))
            mModel = DbAttendees.getAttendee(b.getString(EXTRA_DATA_ATTENDEES_ID));

        Logger.log(Event.Attendees, Activity.Create);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated with a null parent, so layout parameters declared on the layout's root are not
        // applied at inflation.
        final View root = inflater.inflate(R.layout.svm_attendees, null);
        initiViews(root);
        return root;
    }
    
    private void initiViews(View root) {
        mName = (EditText)root.findViewById(R.id.svm_attendees_name);
        // The name is set unconditionally, unlike every field below it.
        mName.setText(mModel.mFullName);
        
        // Pattern repeated for each optional field: TextUtils.isEmpty treats null and "" alike, so
        // either one leaves the label and field untouched; otherwise both become visible and the
        // field receives the value.
        if (!TextUtils.isEmpty(mModel.mComments)) {
            root.findViewById(R.id.svm_attendees_comments_label).setVisibility(View.VISIBLE);
            mComments = (EditText)root.findViewById(R.id.svm_attendees_comments);
            mComments.setVisibility(View.VISIBLE);
            mComments.setText(mModel.mComments);
        }
        
        if (!TextUtils.isEmpty(mModel.mClassification)) {
            root.findViewById(R.id.svm_attendees_classification).setVisibility(View.VISIBLE);
            mClassification = (EditText)root.findViewById(R.id.svm_attendees_classification);
            mClassification.setVisibility(View.VISIBLE);
            mClassification.setText(mModel.mClassification);
        }
        
        if (!TextUtils.isEmpty(mModel.mPhone)) {
            root.findViewById(R.id.svm_attendees_work_phone_label).setVisibility(View.VISIBLE);
            mWorkPhone = (EditText)root.findViewById(R.id.svm_attendees_work_phone);
            mWorkPhone.setVisibility(View.VISIBLE);
            mWorkPhone.setText(mModel.mPhone);
        }
        
        if (!TextUtils.isEmpty(mModel.mMobilePhone)) {
            root.findViewById(R.id.svm_attendees_mob_phone_label).setVisibility(View.VISIBLE);
            mMobilePhone = (EditText)root.findViewById(R.id.svm_attendees_mob_phone);
            mMobilePhone.setVisibility(View.VISIBLE);
            mMobilePhone.setText(mModel.mMobilePhone);
        }
        
        if (!TextUtils.isEmpty(mModel.mEmail)) {
            root.findViewById(R.id.svm_attendees_email_label).setVisibility(View.VISIBLE);
            mEmail = (EditText)root.findViewById(R.id.svm_attendees_email);
            mEmail.setVisibility(View.VISIBLE);
            mEmail.setText(mModel.mEmail);
        }
        
        // The working-hours label appears when there are working days or a complete time range,
        // and a time range needs both a begin and an end. For example, days "Mon-Fri" with an
        // empty end time shows the label and the days but not the time holder.
        boolean showWorkingDays = !TextUtils.isEmpty(mModel.mWorkingDays);
        boolean showTime = !TextUtils.isEmpty(mModel.mWorkingTimeBegin) && !TextUtils.isEmpty(mModel.mWorkingTimeEnd);
        
        if (showWorkingDays || showTime) {
            root.findViewById(R.id.svm_attendees_working_days_label).setVisibility(View.VISIBLE);
            if (showWorkingDays) {
                mWorkingDays = (EditText)root.findViewById(R.id.svm_attendees_working_days);
                mWorkingDays.setVisibility(View.VISIBLE);
                mWorkingDays.setText(mModel.mWorkingDays);
            }
            if (showTime) {
                // The two time buttons are revealed through their holder container instead of
                // individually.
                root.findViewById(R.id.svm_attendees_time_holder).setVisibility(View.VISIBLE);
                mTimeFrom = (Button)root.findViewById(R.id.svm_attendees_time_from);
                mTimeFrom.setText(mModel.mWorkingTimeBegin);
                mTimeTo = (Button)root.findViewById(R.id.svm_attendees_time_to);
                mTimeTo.setText(mModel.mWorkingTimeEnd);
            }
        }
        
        if (!TextUtils.isEmpty(mModel.mBirthday)) {
            root.findViewById(R.id.svm_attendees_birthday_label).setVisibility(View.VISIBLE);
            mBirthday = (EditText)root.findViewById(R.id.svm_attendees_birthday);
            mBirthday.setVisibility(View.VISIBLE);
            mBirthday.setText(mModel.mBirthday);
        }
        
        if (!TextUtils.isEmpty(mModel.mStereotype)) {
            root.findViewById(R.id.svm_attendees_stereotype_label).setVisibility(View.VISIBLE);
            mStereotype = (EditText)root.findViewById(R.id.svm_attendees_stereotype);
            mStereotype.setVisibility(View.VISIBLE);
            mStereotype.setText(mModel.mStereotype);
        }
        
        if (!TextUtils.isEmpty(mModel.mRole)) {
            root.findViewById(R.id.svm_attendees_role_label).setVisibility(View.VISIBLE);
            mRole = (EditText)root.findViewById(R.id.svm_attendees_role);
            mRole.setVisibility(View.VISIBLE);
            mRole.setText(mModel.mRole);
        }
        
        if (!TextUtils.isEmpty(mModel.mSpeciality)) {
            root.findViewById(R.id.svm_attendees_speciality_label).setVisibility(View.VISIBLE);
            mSpeciality = (EditText)root.findViewById(R.id.svm_attendees_speciality);
            mSpeciality.setVisibility(View.VISIBLE);
            mSpeciality.setText(mModel.mSpeciality);
        }
        
        if (!TextUtils.isEmpty(mModel.mCategory)) {
            root.findViewById(R.id.svm_attendees_category_label).setVisibility(View.VISIBLE);
            mCategory = (EditText)root.findViewById(R.id.svm_attendees_category);
            mCategory.setVisibility(View.VISIBLE);
            mCategory.setText(mModel.mCategory);
        }
        
        if (!TextUtils.isEmpty(mModel.mSegment)) {
            root.findViewById(R.id.svm_attendees_segment_label).setVisibility(View.VISIBLE);
            mSegment = (EditText)root.findViewById(R.id.svm_attendees_segment);
            mSegment.setVisibility(View.VISIBLE);
            mSegment.setText(mModel.mSegment);
        }
        
        if (!TextUtils.isEmpty(mModel.mProfessionalNeeds)) {
            root.findViewById(R.id.svm_attendees_proffesional_needs_label).setVisibility(View.VISIBLE);
            mProfessionalNeeds = (EditText)root.findViewById(R.id.svm_attendees_proffesional_needs);
            mProfessionalNeeds.setVisibility(View.VISIBLE);
            mProfessionalNeeds.setText(mModel.mProfessionalNeeds);
        }
                
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
        // Logged each time the fragment starts, whereas the create event in onCreate is logged
        // once per fragment instance.
        Logger.log(Event.Attendees, Activity.Open);
    }

    @Override
    public Integer getFragmentName()
    {
        // The same title resource the hosting AttendeesActivity reports.
        return R.string.svm_attendee_title;
    }
}
