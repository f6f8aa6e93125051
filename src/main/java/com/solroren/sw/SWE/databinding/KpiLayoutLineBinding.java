/*
 * Binds the nine required children of the kpi_layout_line layout to typed fields: a card, a
 * progress bar, two images and five text views. inflate creates the root detached, optionally adds
 * it to a parent, and hands it to bind. bind looks the children up in a fixed order and either
 * builds the binding or throws with the resource name of the first id it could not find. The
 * binding only stores references, so setting the texts, the progress and the images is left to the
 * caller.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class KpiLayoutLineBinding implements ViewBinding {
  /**
   * Typed as ConstraintLayout so getRoot returns it without a cast; bind enforces that type when
   * it casts the view it receives.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView kpiLineCard;

  @NonNull
  public final TextView kpiLineCompletion;

  @NonNull
  public final TextView kpiLineFact;

  @NonNull
  public final TextView kpiLineName;

  @NonNull
  public final TextView kpiLinePlan;

  @NonNull
  public final ImageView kpiLinePointer;

  /**
   * The only ProgressBar in the layout; its lookup is the seventh of the nine.
   */
  @NonNull
  public final ProgressBar kpiLineProgressCompletion;

  @NonNull
  public final TextView kpiLineTrend;

  @NonNull
  public final ImageView kpiLineTrendIco;

  /**
   * Private; reached from bind only after all nine children are found, so no field is ever null.
   */
  private KpiLayoutLineBinding(@NonNull ConstraintLayout rootView, @NonNull CardView kpiLineCard,
      @NonNull TextView kpiLineCompletion, @NonNull TextView kpiLineFact,
      @NonNull TextView kpiLineName, @NonNull TextView kpiLinePlan,
      @NonNull ImageView kpiLinePointer, @NonNull ProgressBar kpiLineProgressCompletion,
      @NonNull TextView kpiLineTrend, @NonNull ImageView kpiLineTrendIco) {
    this.rootView = rootView;
    this.kpiLineCard = kpiLineCard;
    this.kpiLineCompletion = kpiLineCompletion;
    this.kpiLineFact = kpiLineFact;
    this.kpiLineName = kpiLineName;
    this.kpiLinePlan = kpiLinePlan;
    this.kpiLinePointer = kpiLinePointer;
    this.kpiLineProgressCompletion = kpiLineProgressCompletion;
    this.kpiLineTrend = kpiLineTrend;
    this.kpiLineTrendIco = kpiLineTrendIco;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KpiLayoutLineBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation: no parent supplies layout params, and the caller must add the root
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KpiLayoutLineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so the inflater returns this layout's root rather than parent,
    // which keeps bind's cast valid.
    View root = inflater.inflate(R.layout.kpi_layout_line, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KpiLayoutLineBinding bind(@NonNull View rootView) {
    // On the first missing child, break out with its id for the error below.
    int id;
    missingId: {
      id = R.id.kpi_line_card;
      CardView kpiLineCard = ViewBindings.findChildViewById(rootView, id);
      if (kpiLineCard == null) {
        break missingId;
      }

      id = R.id.kpi_line_completion;
      TextView kpiLineCompletion = ViewBindings.findChildViewById(rootView, id);
      if (kpiLineCompletion == null) {
        break missingId;
      }

      id = R.id.kpi_line_fact;
      TextView kpiLineFact = ViewBindings.findChildViewById(rootView, id);
      if (kpiLineFact == null) {
        break missingId;
      }

      id = R.id.kpi_line_name;
      TextView kpiLineName = ViewBindings.findChildViewById(rootView, id);
      if (kpiLineName == null) {
        break missingId;
      }

      id = R.id.kpi_line_plan;
      TextView kpiLinePlan = ViewBindings.findChildViewById(rootView, id);
      if (kpiLinePlan == null) {
        break missingId;
      }

      id = R.id.kpi_line_pointer;
      ImageView kpiLinePointer = ViewBindings.findChildViewById(rootView, id);
      if (kpiLinePointer == null) {
        break missingId;
      }

      id = R.id.kpi_line_progress_completion;
      ProgressBar kpiLineProgressCompletion = ViewBindings.findChildViewById(rootView, id);
      if (kpiLineProgressCompletion == null) {
        break missingId;
      }

      id = R.id.kpi_line_trend;
      TextView kpiLineTrend = ViewBindings.findChildViewById(rootView, id);
      if (kpiLineTrend == null) {
        break missingId;
      }

      id = R.id.kpi_line_trend_ico;
      ImageView kpiLineTrendIco = ViewBindings.findChildViewById(rootView, id);
      if (kpiLineTrendIco == null) {
        break missingId;
      }

      // The ConstraintLayout cast throws ClassCastException if the inflated or supplied root has
      // another type.
      return new KpiLayoutLineBinding((ConstraintLayout) rootView, kpiLineCard, kpiLineCompletion,
          kpiLineFact, kpiLineName, kpiLinePlan, kpiLinePointer, kpiLineProgressCompletion,
          kpiLineTrend, kpiLineTrendIco);
    }
    // For example, if only kpi_line_trend_ico is missing, eight lookups succeed, id is left on the
    // last one, and the message ends in :id/kpi_line_trend_ico.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
