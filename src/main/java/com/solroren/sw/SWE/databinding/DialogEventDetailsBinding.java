/*
 * Maps the dialog_event_details layout onto seventeen typed, final fields: TextViews for event
 * values, an ImageView, a RelativeLayout with a ListView for sessions, and two LinearLayout
 * containers. Either inflate overload inflates the layout without attaching it, attaches it only
 * on request, and hands the root to bind. bind searches for each child in the order the fields are
 * declared and throws NullPointerException for the first one it does not find. When all lookups
 * succeed, the views go to the private constructor in that same order and become the public
 * fields.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class DialogEventDetailsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView calendarEventInfoOutletSessionDate;

  /**
   * The one ImageView in the binding; its layout view must be an ImageView or a subclass, or the
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final ImageView calendarEventInfoOutletSessionEdit;

  @NonNull
  public final TextView calendarEventInfoOutletSessionLayout;

  /**
   * Typed as RelativeLayout, so the view with id sessions_layout must be a RelativeLayout or a
   * subclass.
   */
  @NonNull
  public final RelativeLayout sessionsLayout;

  /**
   * A plain ListView reference; this binding sets no adapter on it.
   */
  @NonNull
  public final ListView sessionsList;

  @NonNull
  public final TextView valueSvmEventCategory;

  @NonNull
  public final TextView valueSvmEventConnectedEmployees;

  /**
   * A LinearLayout held separately from the TextView valueSvmEventConnectedEmployees; both must
   * exist for bind to succeed.
   */
  @NonNull
  public final LinearLayout valueSvmEventConnectedEmployeesContainer;

  @NonNull
  public final TextView valueSvmEventDate;

  @NonNull
  public final TextView valueSvmEventDescription;

  @NonNull
  public final TextView valueSvmEventEmployees;

  @NonNull
  public final TextView valueSvmEventInfoStaffType;

  @NonNull
  public final TextView valueSvmEventJoinedSupervisors;

  /**
   * Held separately from the TextView valueSvmEventJoinedSupervisors, in the same way as the
   * connected-employees container.
   */
  @NonNull
  public final LinearLayout valueSvmEventJoinedSupervisorsContainer;

  @NonNull
  public final TextView valueSvmEventName;

  @NonNull
  public final TextView valueSvmEventRecurrence;

  @NonNull
  public final TextView valueSvmEventType;

  /**
   * Private, so instances come only from bind, which guarantees every argument is non-null.
   */
  private DialogEventDetailsBinding(@NonNull LinearLayout rootView,
      @NonNull TextView calendarEventInfoOutletSessionDate,
      @NonNull ImageView calendarEventInfoOutletSessionEdit,
      @NonNull TextView calendarEventInfoOutletSessionLayout,
      @NonNull RelativeLayout sessionsLayout, @NonNull ListView sessionsList,
      @NonNull TextView valueSvmEventCategory, @NonNull TextView valueSvmEventConnectedEmployees,
      @NonNull LinearLayout valueSvmEventConnectedEmployeesContainer,
      @NonNull TextView valueSvmEventDate, @NonNull TextView valueSvmEventDescription,
      @NonNull TextView valueSvmEventEmployees, @NonNull TextView valueSvmEventInfoStaffType,
      @NonNull TextView valueSvmEventJoinedSupervisors,
      @NonNull LinearLayout valueSvmEventJoinedSupervisorsContainer,
      @NonNull TextView valueSvmEventName, @NonNull TextView valueSvmEventRecurrence,
      @NonNull TextView valueSvmEventType) {
    this.rootView = rootView;
    this.calendarEventInfoOutletSessionDate = calendarEventInfoOutletSessionDate;
    this.calendarEventInfoOutletSessionEdit = calendarEventInfoOutletSessionEdit;
    this.calendarEventInfoOutletSessionLayout = calendarEventInfoOutletSessionLayout;
    this.sessionsLayout = sessionsLayout;
    this.sessionsList = sessionsList;
    this.valueSvmEventCategory = valueSvmEventCategory;
    this.valueSvmEventConnectedEmployees = valueSvmEventConnectedEmployees;
    this.valueSvmEventConnectedEmployeesContainer = valueSvmEventConnectedEmployeesContainer;
    this.valueSvmEventDate = valueSvmEventDate;
    this.valueSvmEventDescription = valueSvmEventDescription;
    this.valueSvmEventEmployees = valueSvmEventEmployees;
    this.valueSvmEventInfoStaffType = valueSvmEventInfoStaffType;
    this.valueSvmEventJoinedSupervisors = valueSvmEventJoinedSupervisors;
    this.valueSvmEventJoinedSupervisorsContainer = valueSvmEventJoinedSupervisorsContainer;
    this.valueSvmEventName = valueSvmEventName;
    this.valueSvmEventRecurrence = valueSvmEventRecurrence;
    this.valueSvmEventType = valueSvmEventType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEventDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with a null parent and no attaching; the caller owns where the returned root goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEventDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the inflater does not attach the view; the parent only
    // supplies layout params.
    View root = inflater.inflate(R.layout.dialog_event_details, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEventDetailsBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its id.
    int id;
    missingId: {
      // The first lookup; if calendar_event_info_outlet_session_date is absent, none of the other
      // sixteen lookups run.
      id = R.id.calendar_event_info_outlet_session_date;
      TextView calendarEventInfoOutletSessionDate = ViewBindings.findChildViewById(rootView, id);
      if (calendarEventInfoOutletSessionDate == null) {
        break missingId;
      }

      id = R.id.calendar_event_info_outlet_session_edit;
      // The generic lookup returns whatever type the assignment asks for, so a view of the wrong
      // type fails here with ClassCastException, not with the missing-view message.
      ImageView calendarEventInfoOutletSessionEdit = ViewBindings.findChildViewById(rootView, id);
      if (calendarEventInfoOutletSessionEdit == null) {
        break missingId;
      }

      id = R.id.calendar_event_info_outlet_session_layout;
      TextView calendarEventInfoOutletSessionLayout = ViewBindings.findChildViewById(rootView, id);
      if (calendarEventInfoOutletSessionLayout == null) {
        break missingId;
      }

      // If both sessions_layout and sessions_list were absent, this lookup breaks first and the
      // error names sessions_layout.
      id = R.id.sessions_layout;
      RelativeLayout sessionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (sessionsLayout == null) {
        break missingId;
      }

      id = R.id.sessions_list;
      ListView sessionsList = ViewBindings.findChildViewById(rootView, id);
      if (sessionsList == null) {
        break missingId;
      }

      id = R.id.value_svm_event_category;
      TextView valueSvmEventCategory = ViewBindings.findChildViewById(rootView, id);
      if (valueSvmEventCategory == null) {
        break missingId;
      }

      id = R.id.value_svm_event_connected_employees;
      TextView valueSvmEventConnectedEmployees = ViewBindings.findChildViewById(rootView, id);
      if (valueSvmEventConnectedEmployees == null) {
        break missingId;
      }

      id = R.id.value_svm_event_connected_employees_container;
      // The containers are checked right after their TextViews, so a missing container is reported
      // only when its TextView was found.
      LinearLayout valueSvmEventConnectedEmployeesContainer = ViewBindings.findChildViewById(rootView, id);
      if (valueSvmEventConnectedEmployeesContainer == null) {
        break missingId;
      }

      id = R.id.value_svm_event_date;
      TextView valueSvmEventDate = ViewBindings.findChildViewById(rootView, id);
      if (valueSvmEventDate == null) {
        break missingId;
      }

      id = R.id.value_svm_event_description;
      TextView valueSvmEventDescription = ViewBindings.findChildViewById(rootView, id);
      if (valueSvmEventDescription == null) {
        break missingId;
      }

      id = R.id.value_svm_event_employees;
      TextView valueSvmEventEmployees = ViewBindings.findChildViewById(rootView, id);
      if (valueSvmEventEmployees == null) {
        break missingId;
      }

      id = R.id.value_svm_event_info_staff_type;
      TextView valueSvmEventInfoStaffType = ViewBindings.findChildViewById(rootView, id);
      if (valueSvmEventInfoStaffType == null) {
        break missingId;
      }

      id = R.id.value_svm_event_joined_supervisors;
      TextView valueSvmEventJoinedSupervisors = ViewBindings.findChildViewById(rootView, id);
      if (valueSvmEventJoinedSupervisors == null) {
        break missingId;
      }

      id = R.id.value_svm_event_joined_supervisors_container;
      LinearLayout valueSvmEventJoinedSupervisorsContainer = ViewBindings.findChildViewById(rootView, id);
      if (valueSvmEventJoinedSupervisorsContainer == null) {
        break missingId;
      }

      id = R.id.value_svm_event_name;
      TextView valueSvmEventName = ViewBindings.findChildViewById(rootView, id);
      if (valueSvmEventName == null) {
        break missingId;
      }

      id = R.id.value_svm_event_recurrence;
      TextView valueSvmEventRecurrence = ViewBindings.findChildViewById(rootView, id);
      if (valueSvmEventRecurrence == null) {
        break missingId;
      }

      // The last of the seventeen lookups; passing it means every required view exists under
      // rootView.
      id = R.id.value_svm_event_type;
      TextView valueSvmEventType = ViewBindings.findChildViewById(rootView, id);
      if (valueSvmEventType == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order; many are TextViews, so swapping
      // two of them would still compile but bind fields to the wrong views.
      return new DialogEventDetailsBinding((LinearLayout) rootView, calendarEventInfoOutletSessionDate,
          calendarEventInfoOutletSessionEdit, calendarEventInfoOutletSessionLayout, sessionsLayout,
          sessionsList, valueSvmEventCategory, valueSvmEventConnectedEmployees,
          valueSvmEventConnectedEmployeesContainer, valueSvmEventDate, valueSvmEventDescription,
          valueSvmEventEmployees, valueSvmEventInfoStaffType, valueSvmEventJoinedSupervisors,
          valueSvmEventJoinedSupervisorsContainer, valueSvmEventName, valueSvmEventRecurrence,
          valueSvmEventType);
    }
    // id still holds the id from the lookup that broke out of the block, so this resolves the name
    // of the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    // The message joins the fixed prefix with the full resource name, in package:type/entry form.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
