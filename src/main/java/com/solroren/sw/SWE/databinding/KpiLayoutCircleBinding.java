/*
 * Binds the kpi_layout_circle layout, which holds two parallel panels suffixed 1 and 2, to typed
 * fields. Each panel has seven views: a card, a DecoView chart, an image and four text views,
 * giving fourteen required children. inflate produces the detached root and passes it to bind,
 * which looks the children up in a fixed order and either builds the binding through the private
 * constructor or throws naming the first absent id. Callers fill panel 1 and panel 2 through
 * separate fields; nothing here links them.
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

import com.hookedonplay.decoviewlib.DecoView;
import com.solroren.sw.SWE.R;

public final class KpiLayoutCircleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The fields come in pairs: a suffix of 1 or 2 marks which panel a view belongs to, and the two
   * sets have the same types.
   */
  @NonNull
  public final CardView kpiCircleCard1;

  @NonNull
  public final CardView kpiCircleCard2;

  @NonNull
  public final DecoView kpiCircleChart1;

  @NonNull
  public final DecoView kpiCircleChart2;

  @NonNull
  public final TextView kpiCircleCompletion1;

  @NonNull
  public final TextView kpiCircleCompletion2;

  @NonNull
  public final TextView kpiCircleName1;

  @NonNull
  public final TextView kpiCircleName2;

  @NonNull
  public final TextView kpiCirclePlan1;

  @NonNull
  public final TextView kpiCirclePlan2;

  /**
   * The planFact ids keep a camel-case segment (kpi_circle_planFact1), unlike the other snake_case
   * ids, so a layout rename must match that spelling.
   */
  @NonNull
  public final TextView kpiCirclePlanFact1;

  @NonNull
  public final TextView kpiCirclePlanFact2;

  @NonNull
  public final ImageView kpiCirclePointer1;

  @NonNull
  public final ImageView kpiCirclePointer2;

  /**
   * Private; bind is the only caller and passes all fourteen views in the order the fields are
   * declared.
   */
  private KpiLayoutCircleBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView kpiCircleCard1, @NonNull CardView kpiCircleCard2,
      @NonNull DecoView kpiCircleChart1, @NonNull DecoView kpiCircleChart2,
      @NonNull TextView kpiCircleCompletion1, @NonNull TextView kpiCircleCompletion2,
      @NonNull TextView kpiCircleName1, @NonNull TextView kpiCircleName2,
      @NonNull TextView kpiCirclePlan1, @NonNull TextView kpiCirclePlan2,
      @NonNull TextView kpiCirclePlanFact1, @NonNull TextView kpiCirclePlanFact2,
      @NonNull ImageView kpiCirclePointer1, @NonNull ImageView kpiCirclePointer2) {
    // Stores references only; no view state is read or changed, so building the binding has no
    // visible effect on the layout.
    this.rootView = rootView;
    this.kpiCircleCard1 = kpiCircleCard1;
    this.kpiCircleCard2 = kpiCircleCard2;
    this.kpiCircleChart1 = kpiCircleChart1;
    this.kpiCircleChart2 = kpiCircleChart2;
    this.kpiCircleCompletion1 = kpiCircleCompletion1;
    this.kpiCircleCompletion2 = kpiCircleCompletion2;
    this.kpiCircleName1 = kpiCircleName1;
    this.kpiCircleName2 = kpiCircleName2;
    this.kpiCirclePlan1 = kpiCirclePlan1;
    this.kpiCirclePlan2 = kpiCirclePlan2;
    this.kpiCirclePlanFact1 = kpiCirclePlanFact1;
    this.kpiCirclePlanFact2 = kpiCirclePlanFact2;
    this.kpiCirclePointer1 = kpiCirclePointer1;
    this.kpiCirclePointer2 = kpiCirclePointer2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KpiLayoutCircleBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates the root with no parent, so the layout params on the root tag are not applied until
    // the caller attaches it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KpiLayoutCircleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the returned view is the layout root that bind casts;
    // parent is used here only to build layout params.
    View root = inflater.inflate(R.layout.kpi_layout_circle, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KpiLayoutCircleBinding bind(@NonNull View rootView) {
    // On the first missing child, break out with its id for the error below.
    int id;
    missingId: {
      // The lookups run card, chart, completion, name, plan, planFact, pointer, each for panel 1
      // and then panel 2; this order decides which id an error names.
      id = R.id.kpi_circle_card1;
      CardView kpiCircleCard1 = ViewBindings.findChildViewById(rootView, id);
      if (kpiCircleCard1 == null) {
        break missingId;
      }

      id = R.id.kpi_circle_card2;
      CardView kpiCircleCard2 = ViewBindings.findChildViewById(rootView, id);
      if (kpiCircleCard2 == null) {
        break missingId;
      }

      id = R.id.kpi_circle_chart1;
      DecoView kpiCircleChart1 = ViewBindings.findChildViewById(rootView, id);
      if (kpiCircleChart1 == null) {
        break missingId;
      }

      id = R.id.kpi_circle_chart2;
      DecoView kpiCircleChart2 = ViewBindings.findChildViewById(rootView, id);
      if (kpiCircleChart2 == null) {
        break missingId;
      }

      id = R.id.kpi_circle_completion1;
      TextView kpiCircleCompletion1 = ViewBindings.findChildViewById(rootView, id);
      if (kpiCircleCompletion1 == null) {
        break missingId;
      }

      id = R.id.kpi_circle_completion2;
      TextView kpiCircleCompletion2 = ViewBindings.findChildViewById(rootView, id);
      if (kpiCircleCompletion2 == null) {
        break missingId;
      }

      id = R.id.kpi_circle_name1;
      TextView kpiCircleName1 = ViewBindings.findChildViewById(rootView, id);
      if (kpiCircleName1 == null) {
        break missingId;
      }

      id = R.id.kpi_circle_name2;
      TextView kpiCircleName2 = ViewBindings.findChildViewById(rootView, id);
      if (kpiCircleName2 == null) {
        break missingId;
      }

      id = R.id.kpi_circle_plan1;
      TextView kpiCirclePlan1 = ViewBindings.findChildViewById(rootView, id);
      if (kpiCirclePlan1 == null) {
        break missingId;
      }

      id = R.id.kpi_circle_plan2;
      TextView kpiCirclePlan2 = ViewBindings.findChildViewById(rootView, id);
      if (kpiCirclePlan2 == null) {
        break missingId;
      }

      id = R.id.kpi_circle_planFact1;
      TextView kpiCirclePlanFact1 = ViewBindings.findChildViewById(rootView, id);
      if (kpiCirclePlanFact1 == null) {
        break missingId;
      }

      id = R.id.kpi_circle_planFact2;
      TextView kpiCirclePlanFact2 = ViewBindings.findChildViewById(rootView, id);
      if (kpiCirclePlanFact2 == null) {
        break missingId;
      }

      id = R.id.kpi_circle_pointer1;
      ImageView kpiCirclePointer1 = ViewBindings.findChildViewById(rootView, id);
      if (kpiCirclePointer1 == null) {
        break missingId;
      }

      id = R.id.kpi_circle_pointer2;
      ImageView kpiCirclePointer2 = ViewBindings.findChildViewById(rootView, id);
      if (kpiCirclePointer2 == null) {
        break missingId;
      }

      // Reached only after all fourteen lookups succeed; the root must be a ConstraintLayout for
      // the cast.
      return new KpiLayoutCircleBinding((ConstraintLayout) rootView, kpiCircleCard1, kpiCircleCard2,
          kpiCircleChart1, kpiCircleChart2, kpiCircleCompletion1, kpiCircleCompletion2,
          kpiCircleName1, kpiCircleName2, kpiCirclePlan1, kpiCirclePlan2, kpiCirclePlanFact1,
          kpiCirclePlanFact2, kpiCirclePointer1, kpiCirclePointer2);
    }
    // For example, if kpi_circle_planFact2 is absent, the eleven earlier lookups succeed and the
    // twelfth breaks out, so the message ends in :id/kpi_circle_planFact2.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
