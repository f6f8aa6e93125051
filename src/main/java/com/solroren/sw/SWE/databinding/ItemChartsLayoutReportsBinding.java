package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

/**
 * Typed view holder for item_charts_layout_reports: four text views and a progress bar. The names,
 * including itemChartsLayoutReportsProgressComletion, mirror the layout IDs, so renaming a field
 * means renaming the XML ID.
 */
public final class ItemChartsLayoutReportsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView itemChartsLayoutReportsActualValue;

  @NonNull
  public final TextView itemChartsLayoutReportsNameReport;

  @NonNull
  public final TextView itemChartsLayoutReportsPercentCompletionPlan;

  @NonNull
  public final TextView itemChartsLayoutReportsPlannedValue;

  @NonNull
  public final ProgressBar itemChartsLayoutReportsProgressComletion;

  private ItemChartsLayoutReportsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView itemChartsLayoutReportsActualValue,
      @NonNull TextView itemChartsLayoutReportsNameReport,
      @NonNull TextView itemChartsLayoutReportsPercentCompletionPlan,
      @NonNull TextView itemChartsLayoutReportsPlannedValue,
      @NonNull ProgressBar itemChartsLayoutReportsProgressComletion) {
    this.rootView = rootView;
    this.itemChartsLayoutReportsActualValue = itemChartsLayoutReportsActualValue;
    this.itemChartsLayoutReportsNameReport = itemChartsLayoutReportsNameReport;
    this.itemChartsLayoutReportsPercentCompletionPlan = itemChartsLayoutReportsPercentCompletionPlan;
    this.itemChartsLayoutReportsPlannedValue = itemChartsLayoutReportsPlannedValue;
    this.itemChartsLayoutReportsProgressComletion = itemChartsLayoutReportsProgressComletion;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChartsLayoutReportsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with a null parent, so the root's layout_* attributes are not applied until the
    // view is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChartsLayoutReportsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is false here so that bind always receives the inflated root itself.
    View root = inflater.inflate(R.layout.item_charts_layout_reports, parent, false);
    // A null parent combined with true fails at addView with NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChartsLayoutReportsBinding bind(@NonNull View rootView) {
    // Left set to the last ID tried, which is the one reported if a lookup fails.
    int id;
    // Any missing view skips the constructor call and falls through to the exception below.
    missingId: {
      id = R.id.item_charts_layout_reports_actual_value;
      TextView itemChartsLayoutReportsActualValue = ViewBindings.findChildViewById(rootView, id);
      if (itemChartsLayoutReportsActualValue == null) {
        break missingId;
      }

      id = R.id.item_charts_layout_reports_name_report;
      TextView itemChartsLayoutReportsNameReport = ViewBindings.findChildViewById(rootView, id);
      if (itemChartsLayoutReportsNameReport == null) {
        break missingId;
      }

      id = R.id.item_charts_layout_reports_percent_completion_plan;
      TextView itemChartsLayoutReportsPercentCompletionPlan = ViewBindings.findChildViewById(rootView, id);
      if (itemChartsLayoutReportsPercentCompletionPlan == null) {
        break missingId;
      }

      id = R.id.item_charts_layout_reports_planned_value;
      TextView itemChartsLayoutReportsPlannedValue = ViewBindings.findChildViewById(rootView, id);
      if (itemChartsLayoutReportsPlannedValue == null) {
        break missingId;
      }

      // The ID spelling must match the layout exactly, or this lookup returns null and bind
      // throws.
      id = R.id.item_charts_layout_reports_progress_comletion;
      ProgressBar itemChartsLayoutReportsProgressComletion = ViewBindings.findChildViewById(rootView, id);
      if (itemChartsLayoutReportsProgressComletion == null) {
        break missingId;
      }

      // Unchecked cast: the layout root must be a ConstraintLayout, or this throws
      // ClassCastException.
      return new ItemChartsLayoutReportsBinding((ConstraintLayout) rootView,
          itemChartsLayoutReportsActualValue, itemChartsLayoutReportsNameReport,
          itemChartsLayoutReportsPercentCompletionPlan, itemChartsLayoutReportsPlannedValue,
          itemChartsLayoutReportsProgressComletion);
    }
    // Converts the failing ID to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
