/*
 * Binds the frg_supervisor_visit_pref layout, whose ScrollView root holds a Spinner and four
 * TextViews, to typed final fields. Both inflate overloads inflate the layout and pass the tree to
 * bind, which looks up the five children one by one in a fixed order. The first lookup that
 * returns null ends the search and becomes a NullPointerException naming that id. Otherwise every
 * field is filled, so callers can use the fields without null checks.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class FrgSupervisorVisitPrefBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Spinner frgSupervisorVisitPreferencesAvailability;

  @NonNull
  public final TextView frgSupervisorVisitPreferencesOutletAddress;

  @NonNull
  public final TextView frgSupervisorVisitPreferencesOutletName;

  @NonNull
  public final TextView frgSupervisorVisitPreferencesVisitName;

  @NonNull
  public final TextView frgSupervisorVisitPreferencesVisitType;

  /**
   * Private, so bind is the only way to build an instance, and each argument has already been
   * checked to be non-null.
   */
  private FrgSupervisorVisitPrefBinding(@NonNull ScrollView rootView,
      @NonNull Spinner frgSupervisorVisitPreferencesAvailability,
      @NonNull TextView frgSupervisorVisitPreferencesOutletAddress,
      @NonNull TextView frgSupervisorVisitPreferencesOutletName,
      @NonNull TextView frgSupervisorVisitPreferencesVisitName,
      @NonNull TextView frgSupervisorVisitPreferencesVisitType) {
    this.rootView = rootView;
    this.frgSupervisorVisitPreferencesAvailability = frgSupervisorVisitPreferencesAvailability;
    this.frgSupervisorVisitPreferencesOutletAddress = frgSupervisorVisitPreferencesOutletAddress;
    this.frgSupervisorVisitPreferencesOutletName = frgSupervisorVisitPreferencesOutletName;
    this.frgSupervisorVisitPreferencesVisitName = frgSupervisorVisitPreferencesVisitName;
    this.frgSupervisorVisitPreferencesVisitType = frgSupervisorVisitPreferencesVisitType;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgSupervisorVisitPrefBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgSupervisorVisitPrefBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater make layout params for the root
    // from the parent while leaving it unattached.
    View root = inflater.inflate(R.layout.frg_supervisor_visit_pref, parent, false);
    // Requires a non-null parent when true; addView on a null parent throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgSupervisorVisitPrefBinding bind(@NonNull View rootView) {
    int id;
    // Each break leaves id set to the failed lookup, so the exception names the first missing view
    // in the order availability, outlet address, outlet name, visit name, visit type.
    missingId: {
      id = R.id.frg_supervisor_visit_preferences_availability;
      // The generic result is cast to Spinner at this assignment, so a view of another type under
      // this id throws ClassCastException.
      Spinner frgSupervisorVisitPreferencesAvailability = ViewBindings.findChildViewById(rootView, id);
      if (frgSupervisorVisitPreferencesAvailability == null) {
        break missingId;
      }

      id = R.id.frg_supervisor_visit_preferences_outlet_address;
      TextView frgSupervisorVisitPreferencesOutletAddress = ViewBindings.findChildViewById(rootView, id);
      if (frgSupervisorVisitPreferencesOutletAddress == null) {
        break missingId;
      }

      id = R.id.frg_supervisor_visit_preferences_outlet_name;
      TextView frgSupervisorVisitPreferencesOutletName = ViewBindings.findChildViewById(rootView, id);
      if (frgSupervisorVisitPreferencesOutletName == null) {
        break missingId;
      }

      id = R.id.frg_supervisor_visit_preferences_visit_name;
      TextView frgSupervisorVisitPreferencesVisitName = ViewBindings.findChildViewById(rootView, id);
      if (frgSupervisorVisitPreferencesVisitName == null) {
        break missingId;
      }

      id = R.id.frg_supervisor_visit_preferences_visit_type;
      TextView frgSupervisorVisitPreferencesVisitType = ViewBindings.findChildViewById(rootView, id);
      if (frgSupervisorVisitPreferencesVisitType == null) {
        break missingId;
      }

      // The root must be a ScrollView for this cast to succeed.
      return new FrgSupervisorVisitPrefBinding((ScrollView) rootView,
          frgSupervisorVisitPreferencesAvailability, frgSupervisorVisitPreferencesOutletAddress,
          frgSupervisorVisitPreferencesOutletName, frgSupervisorVisitPreferencesVisitName,
          frgSupervisorVisitPreferencesVisitType);
    }
    // Example: availability and outlet address are found but outlet name is missing, so id is
    // R.id.frg_supervisor_visit_preferences_outlet_name and visit name and visit type are never
    // searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
