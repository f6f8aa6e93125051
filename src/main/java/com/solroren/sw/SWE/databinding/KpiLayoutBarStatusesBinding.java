/*
 * Binds the kpi_layout_bar_statuses layout to typed fields for its card, its bar chart from the
 * imported MPAndroidChart package, its label and its image. Inflating routes the root through
 * bind, which requires all four children and throws naming the first absent id. The private
 * constructor then stores the references.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.mikephil.charting.charts.BarChart;
import com.solroren.sw.SWE.R;

public final class KpiLayoutBarStatusesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView kpiBarStatusesCard;

  @NonNull
  public final BarChart kpiBarStatusesChart;

  @NonNull
  public final TextView kpiBarStatusesName;

  @NonNull
  public final ImageView kpiBarStatusesPointer;

  /**
   * Called only from bind, once all four children are found.
   */
  private KpiLayoutBarStatusesBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView kpiBarStatusesCard, @NonNull BarChart kpiBarStatusesChart,
      @NonNull TextView kpiBarStatusesName, @NonNull ImageView kpiBarStatusesPointer) {
    this.rootView = rootView;
    this.kpiBarStatusesCard = kpiBarStatusesCard;
    this.kpiBarStatusesChart = kpiBarStatusesChart;
    this.kpiBarStatusesName = kpiBarStatusesName;
    this.kpiBarStatusesPointer = kpiBarStatusesPointer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KpiLayoutBarStatusesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KpiLayoutBarStatusesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false here, so the inflater returns the layout root itself rather than parent,
    // which is what bind must receive for its ConstraintLayout cast.
    View root = inflater.inflate(R.layout.kpi_layout_bar_statuses, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KpiLayoutBarStatusesBinding bind(@NonNull View rootView) {
    // On the first missing child, break out with its id for the error below.
    int id;
    missingId: {
      id = R.id.kpi_bar_statuses_card;
      CardView kpiBarStatusesCard = ViewBindings.findChildViewById(rootView, id);
      if (kpiBarStatusesCard == null) {
        break missingId;
      }

      id = R.id.kpi_bar_statuses_chart;
      BarChart kpiBarStatusesChart = ViewBindings.findChildViewById(rootView, id);
      if (kpiBarStatusesChart == null) {
        break missingId;
      }

      id = R.id.kpi_bar_statuses_name;
      TextView kpiBarStatusesName = ViewBindings.findChildViewById(rootView, id);
      if (kpiBarStatusesName == null) {
        break missingId;
      }

      id = R.id.kpi_bar_statuses_pointer;
      ImageView kpiBarStatusesPointer = ViewBindings.findChildViewById(rootView, id);
      if (kpiBarStatusesPointer == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout; otherwise it throws
      // ClassCastException.
      return new KpiLayoutBarStatusesBinding((ConstraintLayout) rootView, kpiBarStatusesCard,
          kpiBarStatusesChart, kpiBarStatusesName, kpiBarStatusesPointer);
    }
    // For example, with the chart missing, the card check passes, id is left as
    // kpi_bar_statuses_chart, and the thrown message ends with :id/kpi_bar_statuses_chart.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
