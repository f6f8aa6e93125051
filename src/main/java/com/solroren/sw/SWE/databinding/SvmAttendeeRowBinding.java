/*
 * Holds typed references to the views of the attendee-row layout, so callers can reach them
 * without looking up ids themselves. An instance comes from either inflate overload, which
 * inflates the layout and passes its root to bind. It can also come from calling bind directly on
 * a view inflated elsewhere. bind searches for eight child ids in a fixed order and either builds
 * the holder or throws, naming the first id it could not find.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class SvmAttendeeRowBinding implements ViewBinding {
  /**
   * The same view object passed to bind, cast to RelativeLayout; getRoot hands it back unchanged.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout svmAttendeeItemMarkers;

  @NonNull
  public final CheckBox svmAttendeeRowCheckBox;

  @NonNull
  public final TextView svmAttendeeRowClassification;

  @NonNull
  public final TextView svmAttendeeRowMobilePhone;

  @NonNull
  public final TextView svmAttendeeRowName;

  @NonNull
  public final RadioButton svmAttendeeRowRadioButton;

  @NonNull
  public final TextView svmAttendeeRowWorkingDays;

  @NonNull
  public final TextView svmAttendeeShowMore;

  /**
   * Private, so bind is the only way to build one, and bind passes only views it has already
   * checked against null.
   */
  private SvmAttendeeRowBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout svmAttendeeItemMarkers, @NonNull CheckBox svmAttendeeRowCheckBox,
      @NonNull TextView svmAttendeeRowClassification, @NonNull TextView svmAttendeeRowMobilePhone,
      @NonNull TextView svmAttendeeRowName, @NonNull RadioButton svmAttendeeRowRadioButton,
      @NonNull TextView svmAttendeeRowWorkingDays, @NonNull TextView svmAttendeeShowMore) {
    this.rootView = rootView;
    this.svmAttendeeItemMarkers = svmAttendeeItemMarkers;
    this.svmAttendeeRowCheckBox = svmAttendeeRowCheckBox;
    this.svmAttendeeRowClassification = svmAttendeeRowClassification;
    this.svmAttendeeRowMobilePhone = svmAttendeeRowMobilePhone;
    this.svmAttendeeRowName = svmAttendeeRowName;
    this.svmAttendeeRowRadioButton = svmAttendeeRowRadioButton;
    this.svmAttendeeRowWorkingDays = svmAttendeeRowWorkingDays;
    this.svmAttendeeShowMore = svmAttendeeShowMore;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmAttendeeRowBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so no parent builds layout params for the root and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmAttendeeRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns the layout's own root rather than the
    // parent, which bind needs. The parent still lets the inflater build matching layout params,
    // and any attaching is done below.
    View root = inflater.inflate(R.layout.svm_attendee_row, parent, false);
    if (attachToParent) {
      // Runs without a null check, so passing attachToParent true with a null parent fails with a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmAttendeeRowBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id, which is then reported.
    int id;
    missingId: {
      id = R.id.svm_attendee_item_markers;
      LinearLayout svmAttendeeItemMarkers = ViewBindings.findChildViewById(rootView, id);
      if (svmAttendeeItemMarkers == null) {
        break missingId;
      }

      id = R.id.svm_attendee_row_check_box;
      CheckBox svmAttendeeRowCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (svmAttendeeRowCheckBox == null) {
        break missingId;
      }

      id = R.id.svm_attendee_row_classification;
      TextView svmAttendeeRowClassification = ViewBindings.findChildViewById(rootView, id);
      if (svmAttendeeRowClassification == null) {
        break missingId;
      }

      id = R.id.svm_attendee_row_mobile_phone;
      TextView svmAttendeeRowMobilePhone = ViewBindings.findChildViewById(rootView, id);
      if (svmAttendeeRowMobilePhone == null) {
        break missingId;
      }

      // Example: if only the name view is absent, the four lookups above succeed, id becomes
      // R.id.svm_attendee_row_name, and the break leaves the block. The exception then names that
      // id, and the radio button and later views are never searched.
      id = R.id.svm_attendee_row_name;
      TextView svmAttendeeRowName = ViewBindings.findChildViewById(rootView, id);
      if (svmAttendeeRowName == null) {
        break missingId;
      }

      id = R.id.svm_attendee_row_radio_button;
      RadioButton svmAttendeeRowRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (svmAttendeeRowRadioButton == null) {
        break missingId;
      }

      id = R.id.svm_attendee_row_working_days;
      TextView svmAttendeeRowWorkingDays = ViewBindings.findChildViewById(rootView, id);
      if (svmAttendeeRowWorkingDays == null) {
        break missingId;
      }

      id = R.id.svm_attendee_show_more;
      TextView svmAttendeeShowMore = ViewBindings.findChildViewById(rootView, id);
      if (svmAttendeeShowMore == null) {
        break missingId;
      }

      // Reached only once all eight views were found; a root that is not a RelativeLayout throws
      // ClassCastException here rather than the missing-view error.
      return new SvmAttendeeRowBinding((RelativeLayout) rootView, svmAttendeeItemMarkers,
          svmAttendeeRowCheckBox, svmAttendeeRowClassification, svmAttendeeRowMobilePhone,
          svmAttendeeRowName, svmAttendeeRowRadioButton, svmAttendeeRowWorkingDays,
          svmAttendeeShowMore);
    }
    // Code after the block runs only after a break, because success returns inside it. The local
    // missingId does not clash with the label, since Java keeps labels and variables apart.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
