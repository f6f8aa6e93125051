/*
 * Inflates the date_filter_simple layout, or wraps one already inflated, and holds typed
 * references to its RelativeLayout root, a LinearLayout frame and three buttons. Both inflate
 * overloads lead into bind, which resolves every child by id once. If any child is absent, bind
 * throws a NullPointerException naming the first id it could not find, so a returned binding has
 * all four references set. Callers use getRoot for the view to display and the public fields to
 * attach behaviour.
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

public final class DateFilterSimpleLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout dateFilterCalendarFrame;

  @NonNull
  public final AppCompatButton dateFilterDateApplyButton;

  @NonNull
  public final AppCompatButton dateFilterDateButton;

  @NonNull
  public final AppCompatButton dateFilterDateCleanButton;

  private DateFilterSimpleLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout dateFilterCalendarFrame,
      @NonNull AppCompatButton dateFilterDateApplyButton,
      @NonNull AppCompatButton dateFilterDateButton,
      @NonNull AppCompatButton dateFilterDateCleanButton) {
    this.rootView = rootView;
    this.dateFilterCalendarFrame = dateFilterCalendarFrame;
    this.dateFilterDateApplyButton = dateFilterDateApplyButton;
    this.dateFilterDateButton = dateFilterDateButton;
    this.dateFilterDateCleanButton = dateFilterDateCleanButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DateFilterSimpleLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DateFilterSimpleLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root. Attaching is
    // left to the explicit addView below, so the same path serves both the attached and the
    // detached case.
    View root = inflater.inflate(R.layout.date_filter_simple_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DateFilterSimpleLayoutBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; `id` holds the one reported when missing.
    int id;
    // Any failed lookup breaks out of this labeled block past the return and lands on the throw,
    // with id still holding the view that was missing. For example, if the frame and apply button
    // are found but date_filter_date_button is not, the message names that id and the clean button
    // is never searched.
    missingId: {
      id = R.id.date_filter_calendar_frame;
      LinearLayout dateFilterCalendarFrame = ViewBindings.findChildViewById(rootView, id);
      if (dateFilterCalendarFrame == null) {
        break missingId;
      }

      id = R.id.date_filter_date_apply_button;
      AppCompatButton dateFilterDateApplyButton = ViewBindings.findChildViewById(rootView, id);
      if (dateFilterDateApplyButton == null) {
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

      // Throws ClassCastException if the given root is not a RelativeLayout.
      return new DateFilterSimpleLayoutBinding((RelativeLayout) rootView, dateFilterCalendarFrame,
          dateFilterDateApplyButton, dateFilterDateButton, dateFilterDateCleanButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
