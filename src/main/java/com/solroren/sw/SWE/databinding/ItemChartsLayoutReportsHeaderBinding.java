package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

/**
 * Typed view holder for item_charts_layout_reports_header. The divider is a plain View, and like
 * the two text views it must exist.
 */
public final class ItemChartsLayoutReportsHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView itemChartsLayoutReportsHeaderDayTo;

  @NonNull
  public final View itemChartsLayoutReportsHeaderDivider;

  @NonNull
  public final TextView itemChartsLayoutReportsHeaderTitle;

  private ItemChartsLayoutReportsHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull TextView itemChartsLayoutReportsHeaderDayTo,
      @NonNull View itemChartsLayoutReportsHeaderDivider,
      @NonNull TextView itemChartsLayoutReportsHeaderTitle) {
    this.rootView = rootView;
    this.itemChartsLayoutReportsHeaderDayTo = itemChartsLayoutReportsHeaderDayTo;
    this.itemChartsLayoutReportsHeaderDivider = itemChartsLayoutReportsHeaderDivider;
    this.itemChartsLayoutReportsHeaderTitle = itemChartsLayoutReportsHeaderTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChartsLayoutReportsHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment, so the caller decides where the row goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChartsLayoutReportsHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false keeps the returned view as the header's own root.
    View root = inflater.inflate(R.layout.item_charts_layout_reports_header, parent, false);
    // With a null parent this throws NullPointerException, despite the @Nullable annotation.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChartsLayoutReportsHeaderBinding bind(@NonNull View rootView) {
    int id;
    // Lookups stop at the first missing view; later IDs are not checked.
    missingId: {
      id = R.id.item_charts_layout_reports_header_day_to;
      TextView itemChartsLayoutReportsHeaderDayTo = ViewBindings.findChildViewById(rootView, id);
      if (itemChartsLayoutReportsHeaderDayTo == null) {
        break missingId;
      }

      id = R.id.item_charts_layout_reports_header_divider;
      View itemChartsLayoutReportsHeaderDivider = ViewBindings.findChildViewById(rootView, id);
      if (itemChartsLayoutReportsHeaderDivider == null) {
        break missingId;
      }

      id = R.id.item_charts_layout_reports_header_title;
      TextView itemChartsLayoutReportsHeaderTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemChartsLayoutReportsHeaderTitle == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other root type throws ClassCastException here.
      return new ItemChartsLayoutReportsHeaderBinding((LinearLayout) rootView,
          itemChartsLayoutReportsHeaderDayTo, itemChartsLayoutReportsHeaderDivider,
          itemChartsLayoutReportsHeaderTitle);
    }
    // The message names only the first missing view, even when several are absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
