/*
 * Binds the simple date filter layout with a clean button: a RelativeLayout root holding a
 * LinearLayout and two AppCompatButtons. The inflate overloads create the tree and pass it to
 * bind. bind resolves the three children in a fixed order and fails on the first absent one,
 * naming its id. The resulting holder gives typed access to both buttons, so a caller can attach
 * listeners without further lookups.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class DateFilterSimpleCleanLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * All three child fields are final and non-null once bind returns, and they refer only to views
   * in the tree passed to bind.
   */
  @NonNull
  public final LinearLayout dateFilterCalendarFrame;

  @NonNull
  public final AppCompatButton dateFilterDateButton;

  @NonNull
  public final AppCompatButton dateFilterDateCleanButton;

  private DateFilterSimpleCleanLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout dateFilterCalendarFrame,
      @NonNull AppCompatButton dateFilterDateButton,
      @NonNull AppCompatButton dateFilterDateCleanButton) {
    this.rootView = rootView;
    this.dateFilterCalendarFrame = dateFilterCalendarFrame;
    this.dateFilterDateButton = dateFilterDateButton;
    this.dateFilterDateCleanButton = dateFilterDateCleanButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DateFilterSimpleCleanLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DateFilterSimpleCleanLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the inflater returns this layout's root, which bind casts to
    // RelativeLayout; passing parent here only affects layout params.
    View root = inflater.inflate(R.layout.date_filter_simple_clean_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DateFilterSimpleCleanLayoutBinding bind(@NonNull View rootView) {
    // id keeps the value of the lookup in progress. For example, if the frame and the date button
    // exist but the clean button does not, the break leaves id at date_filter_date_clean_button
    // and the message names it.
    int id;
    missingId: {
      id = R.id.date_filter_calendar_frame;
      LinearLayout dateFilterCalendarFrame = ViewBindings.findChildViewById(rootView, id);
      if (dateFilterCalendarFrame == null) {
        break missingId;
      }

      id = R.id.date_filter_date_button;
      AppCompatButton dateFilterDateButton = ViewBindings.findChildViewById(rootView, id);
      if (dateFilterDateButton == null) {
        break missingId;
      }

      id = R.id.date_filter_date_clean_button;
      AppCompatButton dateFilterDateCleanButton = ViewBindings.findChildViewById(rootView, id);
      if (dateFilterDateCleanButton == null) {
        break missingId;
      }

      // The root must be a RelativeLayout; a root of another class throws a ClassCastException
      // after all three lookups succeed.
      return new DateFilterSimpleCleanLayoutBinding((RelativeLayout) rootView,
          dateFilterCalendarFrame, dateFilterDateButton, dateFilterDateCleanButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
