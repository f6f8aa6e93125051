/*
 * Gives typed access to the five views of the part_reccurrence_range layout, whose root is a
 * RelativeLayout. The inflate methods build that layout and pass the root to bind. bind looks up
 * rangeContainer, rangeDate, rangeNumber, rangeNumberContainer and rangeSpinner in that order, and
 * builds the holder only if all five are found. Otherwise it throws a NullPointerException naming
 * the first missing id.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class PartReccurrenceRangeBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout rangeContainer;

  @NonNull
  public final AppCompatButton rangeDate;

  @NonNull
  public final EditText rangeNumber;

  @NonNull
  public final LinearLayout rangeNumberContainer;

  @NonNull
  public final Spinner rangeSpinner;

  private PartReccurrenceRangeBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout rangeContainer, @NonNull AppCompatButton rangeDate,
      @NonNull EditText rangeNumber, @NonNull LinearLayout rangeNumberContainer,
      @NonNull Spinner rangeSpinner) {
    this.rootView = rootView;
    this.rangeContainer = rangeContainer;
    this.rangeDate = rangeDate;
    this.rangeNumber = rangeNumber;
    this.rangeNumberContainer = rangeNumberContainer;
    this.rangeSpinner = rangeSpinner;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PartReccurrenceRangeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing true with a null parent throws when addView is reached. Passing false leaves placing
   * getRoot() to the caller.
   */
  @NonNull
  public static PartReccurrenceRangeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can create layout params for the root. The third
    // argument is always false, and attaching is done by the branch below.
    View root = inflater.inflate(R.layout.part_reccurrence_range, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PartReccurrenceRangeBinding bind(@NonNull View rootView) {
    int id;
    // A break out of this block leaves id set to the lookup that failed. Execution then falls to
    // the throw after the block instead of the return.
    missingId: {
      id = R.id.range_container;
      FrameLayout rangeContainer = ViewBindings.findChildViewById(rootView, id);
      if (rangeContainer == null) {
        break missingId;
      }

      id = R.id.range_date;
      AppCompatButton rangeDate = ViewBindings.findChildViewById(rootView, id);
      if (rangeDate == null) {
        break missingId;
      }

      id = R.id.range_number;
      EditText rangeNumber = ViewBindings.findChildViewById(rootView, id);
      if (rangeNumber == null) {
        break missingId;
      }

      id = R.id.range_number_container;
      LinearLayout rangeNumberContainer = ViewBindings.findChildViewById(rootView, id);
      if (rangeNumberContainer == null) {
        break missingId;
      }

      id = R.id.range_spinner;
      Spinner rangeSpinner = ViewBindings.findChildViewById(rootView, id);
      if (rangeSpinner == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, otherwise this cast throws a ClassCastException even
      // though every child was found.
      return new PartReccurrenceRangeBinding((RelativeLayout) rootView, rangeContainer, rangeDate,
          rangeNumber, rangeNumberContainer, rangeSpinner);
    }
    // Turns the failed id into its package:id/entry name. For example, a layout without
    // range_spinner produces a message ending in id/range_spinner.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
