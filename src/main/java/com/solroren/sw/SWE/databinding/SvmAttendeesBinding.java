/*
 * Holds typed references to the views of the attendee form layout: a ScrollView root and
 * twenty-nine children, so form code can read and fill fields without looking up ids itself.
 * Either inflate overload inflates the layout and hands the root to bind, and bind can also be
 * called on a view inflated elsewhere. bind checks the children one at a time in a fixed order. It
 * returns a binding only if all of them are present; otherwise it throws, naming the first missing
 * id. All fields are final and are assigned once by the private constructor.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class SvmAttendeesBinding implements ViewBinding {
  /**
   * The same object passed to bind, cast to ScrollView. Every child field below was found by
   * searching beneath this view.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Most entries here are pairs: an EditText and a TextView whose name ends in Label. Twelve such
   * pairs are bound in this class.
   */
  @NonNull
  public final EditText svmAttendeesBirthday;

  @NonNull
  public final TextView svmAttendeesBirthdayLabel;

  @NonNull
  public final EditText svmAttendeesCategory;

  @NonNull
  public final TextView svmAttendeesCategoryLabel;

  /**
   * Classification and name are the two EditTexts with no Label partner bound in this class.
   */
  @NonNull
  public final EditText svmAttendeesClassification;

  @NonNull
  public final EditText svmAttendeesComments;

  @NonNull
  public final TextView svmAttendeesCommentsLabel;

  @NonNull
  public final EditText svmAttendeesEmail;

  @NonNull
  public final TextView svmAttendeesEmailLabel;

  @NonNull
  public final EditText svmAttendeesMobPhone;

  @NonNull
  public final TextView svmAttendeesMobPhoneLabel;

  @NonNull
  public final EditText svmAttendeesName;

  @NonNull
  public final EditText svmAttendeesProffesionalNeeds;

  @NonNull
  public final TextView svmAttendeesProffesionalNeedsLabel;

  @NonNull
  public final EditText svmAttendeesRole;

  @NonNull
  public final TextView svmAttendeesRoleLabel;

  @NonNull
  public final EditText svmAttendeesSegment;

  @NonNull
  public final TextView svmAttendeesSegmentLabel;

  @NonNull
  public final EditText svmAttendeesSpeciality;

  @NonNull
  public final TextView svmAttendeesSpecialityLabel;

  @NonNull
  public final EditText svmAttendeesStereotype;

  @NonNull
  public final TextView svmAttendeesStereotypeLabel;

  /**
   * The time ends are bound as AppCompatButtons, not EditTexts, and a LinearLayout holder is bound
   * beside them. These declared types must match the layout's classes, or bind fails at the
   * assignment.
   */
  @NonNull
  public final AppCompatButton svmAttendeesTimeFrom;

  @NonNull
  public final LinearLayout svmAttendeesTimeHolder;

  @NonNull
  public final AppCompatButton svmAttendeesTimeTo;

  @NonNull
  public final EditText svmAttendeesWorkPhone;

  @NonNull
  public final TextView svmAttendeesWorkPhoneLabel;

  @NonNull
  public final EditText svmAttendeesWorkingDays;

  @NonNull
  public final TextView svmAttendeesWorkingDaysLabel;

  /**
   * Parameters arrive in the same order bind finds the views. Many of them share a type, so
   * swapping two EditText arguments would still compile but would bind the fields to the wrong
   * views.
   */
  private SvmAttendeesBinding(@NonNull ScrollView rootView,
      @NonNull EditText svmAttendeesBirthday, @NonNull TextView svmAttendeesBirthdayLabel,
      @NonNull EditText svmAttendeesCategory, @NonNull TextView svmAttendeesCategoryLabel,
      @NonNull EditText svmAttendeesClassification, @NonNull EditText svmAttendeesComments,
      @NonNull TextView svmAttendeesCommentsLabel, @NonNull EditText svmAttendeesEmail,
      @NonNull TextView svmAttendeesEmailLabel, @NonNull EditText svmAttendeesMobPhone,
      @NonNull TextView svmAttendeesMobPhoneLabel, @NonNull EditText svmAttendeesName,
      @NonNull EditText svmAttendeesProffesionalNeeds,
      @NonNull TextView svmAttendeesProffesionalNeedsLabel, @NonNull EditText svmAttendeesRole,
      @NonNull TextView svmAttendeesRoleLabel, @NonNull EditText svmAttendeesSegment,
      @NonNull TextView svmAttendeesSegmentLabel, @NonNull EditText svmAttendeesSpeciality,
      @NonNull TextView svmAttendeesSpecialityLabel, @NonNull EditText svmAttendeesStereotype,
      @NonNull TextView svmAttendeesStereotypeLabel,
      @NonNull AppCompatButton svmAttendeesTimeFrom,
      @NonNull LinearLayout svmAttendeesTimeHolder, @NonNull AppCompatButton svmAttendeesTimeTo,
      @NonNull EditText svmAttendeesWorkPhone, @NonNull TextView svmAttendeesWorkPhoneLabel,
      @NonNull EditText svmAttendeesWorkingDays, @NonNull TextView svmAttendeesWorkingDaysLabel) {
    this.rootView = rootView;
    this.svmAttendeesBirthday = svmAttendeesBirthday;
    this.svmAttendeesBirthdayLabel = svmAttendeesBirthdayLabel;
    this.svmAttendeesCategory = svmAttendeesCategory;
    this.svmAttendeesCategoryLabel = svmAttendeesCategoryLabel;
    this.svmAttendeesClassification = svmAttendeesClassification;
    this.svmAttendeesComments = svmAttendeesComments;
    this.svmAttendeesCommentsLabel = svmAttendeesCommentsLabel;
    this.svmAttendeesEmail = svmAttendeesEmail;
    this.svmAttendeesEmailLabel = svmAttendeesEmailLabel;
    this.svmAttendeesMobPhone = svmAttendeesMobPhone;
    this.svmAttendeesMobPhoneLabel = svmAttendeesMobPhoneLabel;
    this.svmAttendeesName = svmAttendeesName;
    this.svmAttendeesProffesionalNeeds = svmAttendeesProffesionalNeeds;
    this.svmAttendeesProffesionalNeedsLabel = svmAttendeesProffesionalNeedsLabel;
    this.svmAttendeesRole = svmAttendeesRole;
    this.svmAttendeesRoleLabel = svmAttendeesRoleLabel;
    this.svmAttendeesSegment = svmAttendeesSegment;
    this.svmAttendeesSegmentLabel = svmAttendeesSegmentLabel;
    this.svmAttendeesSpeciality = svmAttendeesSpeciality;
    this.svmAttendeesSpecialityLabel = svmAttendeesSpecialityLabel;
    this.svmAttendeesStereotype = svmAttendeesStereotype;
    this.svmAttendeesStereotypeLabel = svmAttendeesStereotypeLabel;
    this.svmAttendeesTimeFrom = svmAttendeesTimeFrom;
    this.svmAttendeesTimeHolder = svmAttendeesTimeHolder;
    this.svmAttendeesTimeTo = svmAttendeesTimeTo;
    this.svmAttendeesWorkPhone = svmAttendeesWorkPhone;
    this.svmAttendeesWorkPhoneLabel = svmAttendeesWorkPhoneLabel;
    this.svmAttendeesWorkingDays = svmAttendeesWorkingDays;
    this.svmAttendeesWorkingDaysLabel = svmAttendeesWorkingDaysLabel;
  }

  /**
   * Returns the stored root itself, the ScrollView under which every bound child was found.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmAttendeesBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params built by a parent and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmAttendeesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns the ScrollView itself, which bind must
    // cast. If it were true, inflate would return the parent instead.
    View root = inflater.inflate(R.layout.svm_attendees, parent, false);
    if (attachToParent) {
      // Runs without a null check, so passing attachToParent true requires a non-null parent, or a
      // NullPointerException follows.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmAttendeesBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id, which is then reported.
    int id;
    // The return inside this block is its only normal exit. Execution reaches the lines after it
    // only through a break, with id still holding the lookup that failed.
    missingId: {
      // Lookups run in alphabetical order of id name, and each sets id before searching. So the
      // first absent view in that order is the one reported.
      id = R.id.svm_attendees_birthday;
      EditText svmAttendeesBirthday = ViewBindings.findChildViewById(rootView, id);
      if (svmAttendeesBirthday == null) {
        break missingId;
      }

      id = R.id.svm_attendees_birthday_label;
      TextView svmAttendeesBirthdayLabel = ViewBindings.findChildViewById(rootView, id);
      if (svmAttendeesBirthdayLabel == null) {
        break missingId;
      }

      id = R.id.svm_attendees_category;
      EditText svmAttendeesCategory = ViewBindings.findChildViewById(rootView, id);
      if (svmAttendeesCategory == null) {
        break missingId;
      }

      id = R.id.svm_attendees_category_label;
      TextView svmAttendeesCategoryLabel = ViewBindings.findChildViewById(rootView, id);
      if (svmAttendeesCategoryLabel == null) {
        break missingId;
      }

      id = R.id.svm_attendees_classification;
      EditText svmAttendeesClassification = ViewBindings.findChildViewById(rootView, id);
      if (svmAttendeesClassification == null) {
        break missingId;
      }

      id = R.id.svm_attendees_comments;
      EditText svmAttendeesComments = ViewBindings.findChildViewById(rootView, id);
      if (svmAttendeesComments == null) {
        break missingId;
      }

      id = R.id.svm_attendees_comments_label;
      TextView svmAttendeesCommentsLabel = ViewBindings.findChildViewById(rootView, id);
      if (svmAttendeesCommentsLabel == null) {
        break missingId;
      }

      id = R.id.svm_attendees_email;
      EditText svmAttendeesEmail = ViewBindings.findChildViewById(rootView, id);
      if (svmAttendeesEmail == null) {
        break missingId;
      }

      id = R.id.svm_attendees_email_label;
      TextView svmAttendeesEmailLabel = ViewBindings.findChildViewById(rootView, id);
      if (svmAttendeesEmailLabel == null) {
        break missingId;
      }

      id = R.id.svm_attendees_mob_phone;
      EditText svmAttendeesMobPhone = ViewBindings.findChildViewById(rootView, id);
      if (svmAttendeesMobPhone == null) {
        break missingId;
      }

      id = R.id.svm_attendees_mob_phone_label;
      TextView svmAttendeesMobPhoneLabel = ViewBindings.findChildViewById(rootView, id);
      if (svmAttendeesMobPhoneLabel == null) {
        break missingId;
      }

      id = R.id.svm_attendees_name;
      EditText svmAttendeesName = ViewBindings.findChildViewById(rootView, id);
      if (svmAttendeesName == null) {
        break missingId;
      }

      id = R.id.svm_attendees_proffesional_needs;
      EditText svmAttendeesProffesionalNeeds = ViewBindings.findChildViewById(rootView, id);
      if (svmAttendeesProffesionalNeeds == null) {
        break missingId;
      }

      id = R.id.svm_attendees_proffesional_needs_label;
      TextView svmAttendeesProffesionalNeedsLabel = ViewBindings.findChildViewById(rootView, id);
      if (svmAttendeesProffesionalNeedsLabel == null) {
        break missingId;
      }

      // Example: if both svm_attendees_email_label and svm_attendees_role are absent, the search
      // breaks at the email label with id set to that label. The exception names only that id, and
      // this role lookup is never reached, so fixing one missing view can reveal the next.
      id = R.id.svm_attendees_role;
      EditText svmAttendeesRole = ViewBindings.findChildViewById(rootView, id);
      if (svmAttendeesRole == null) {
        break missingId;
      }

      id = R.id.svm_attendees_role_label;
      TextView svmAttendeesRoleLabel = ViewBindings.findChildViewById(rootView, id);
      if (svmAttendeesRoleLabel == null) {
        break missingId;
      }

      id = R.id.svm_attendees_segment;
      EditText svmAttendeesSegment = ViewBindings.findChildViewById(rootView, id);
      if (svmAttendeesSegment == null) {
        break missingId;
      }

      id = R.id.svm_attendees_segment_label;
      TextView svmAttendeesSegmentLabel = ViewBindings.findChildViewById(rootView, id);
      if (svmAttendeesSegmentLabel == null) {
        break missingId;
      }

      id = R.id.svm_attendees_speciality;
      EditText svmAttendeesSpeciality = ViewBindings.findChildViewById(rootView, id);
      if (svmAttendeesSpeciality == null) {
        break missingId;
      }

      id = R.id.svm_attendees_speciality_label;
      TextView svmAttendeesSpecialityLabel = ViewBindings.findChildViewById(rootView, id);
      if (svmAttendeesSpecialityLabel == null) {
        break missingId;
      }

      id = R.id.svm_attendees_stereotype;
      EditText svmAttendeesStereotype = ViewBindings.findChildViewById(rootView, id);
      if (svmAttendeesStereotype == null) {
        break missingId;
      }

      id = R.id.svm_attendees_stereotype_label;
      TextView svmAttendeesStereotypeLabel = ViewBindings.findChildViewById(rootView, id);
      if (svmAttendeesStereotypeLabel == null) {
        break missingId;
      }

      id = R.id.svm_attendees_time_from;
      // The local's declared type fixes the generic return type of findChildViewById. A view of
      // another class under this id fails with ClassCastException at this assignment, not with the
      // missing-view message.
      AppCompatButton svmAttendeesTimeFrom = ViewBindings.findChildViewById(rootView, id);
      if (svmAttendeesTimeFrom == null) {
        break missingId;
      }

      // The holder is looked up between the two time buttons only because lookups follow id names
      // alphabetically. Nothing here checks that the buttons sit inside it.
      id = R.id.svm_attendees_time_holder;
      LinearLayout svmAttendeesTimeHolder = ViewBindings.findChildViewById(rootView, id);
      if (svmAttendeesTimeHolder == null) {
        break missingId;
      }

      id = R.id.svm_attendees_time_to;
      AppCompatButton svmAttendeesTimeTo = ViewBindings.findChildViewById(rootView, id);
      if (svmAttendeesTimeTo == null) {
        break missingId;
      }

      id = R.id.svm_attendees_work_phone;
      EditText svmAttendeesWorkPhone = ViewBindings.findChildViewById(rootView, id);
      if (svmAttendeesWorkPhone == null) {
        break missingId;
      }

      id = R.id.svm_attendees_work_phone_label;
      TextView svmAttendeesWorkPhoneLabel = ViewBindings.findChildViewById(rootView, id);
      if (svmAttendeesWorkPhoneLabel == null) {
        break missingId;
      }

      id = R.id.svm_attendees_working_days;
      EditText svmAttendeesWorkingDays = ViewBindings.findChildViewById(rootView, id);
      if (svmAttendeesWorkingDays == null) {
        break missingId;
      }

      id = R.id.svm_attendees_working_days_label;
      TextView svmAttendeesWorkingDaysLabel = ViewBindings.findChildViewById(rootView, id);
      if (svmAttendeesWorkingDaysLabel == null) {
        break missingId;
      }

      // Runs only after all twenty-nine lookups succeeded; a root that is not a ScrollView throws
      // ClassCastException here instead.
      return new SvmAttendeesBinding((ScrollView) rootView, svmAttendeesBirthday,
          svmAttendeesBirthdayLabel, svmAttendeesCategory, svmAttendeesCategoryLabel,
          svmAttendeesClassification, svmAttendeesComments, svmAttendeesCommentsLabel,
          svmAttendeesEmail, svmAttendeesEmailLabel, svmAttendeesMobPhone,
          svmAttendeesMobPhoneLabel, svmAttendeesName, svmAttendeesProffesionalNeeds,
          svmAttendeesProffesionalNeedsLabel, svmAttendeesRole, svmAttendeesRoleLabel,
          svmAttendeesSegment, svmAttendeesSegmentLabel, svmAttendeesSpeciality,
          svmAttendeesSpecialityLabel, svmAttendeesStereotype, svmAttendeesStereotypeLabel,
          svmAttendeesTimeFrom, svmAttendeesTimeHolder, svmAttendeesTimeTo,
          svmAttendeesWorkPhone, svmAttendeesWorkPhoneLabel, svmAttendeesWorkingDays,
          svmAttendeesWorkingDaysLabel);
    }
    // getResourceName turns the numeric id into its full package:type/name form for the message.
    // An id unknown to these resources would throw from this call before the NullPointerException
    // is built.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
