/*
 * Binds the frg_order_total layout to typed fields: a ConstraintLayout root holding a Guideline, a
 * ListViewEmpty and an ImageView. Both inflate methods end in bind, which looks up each child id
 * in order. If any is not found, bind throws a NullPointerException naming the first missing id;
 * otherwise it builds the binding. The root is stored both as the private root and as
 * frgOrderTotalListviewHolder.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.widget.ListViewEmpty;

public final class FrgOrderTotalBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline frgOrderTotalGuideline;

  @NonNull
  public final ListViewEmpty frgOrderTotalListview;

  /**
   * Refers to the root ConstraintLayout itself, not to a child found by id.
   */
  @NonNull
  public final ConstraintLayout frgOrderTotalListviewHolder;

  @NonNull
  public final ImageView frgOrderTotalPromo;

  private FrgOrderTotalBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline frgOrderTotalGuideline, @NonNull ListViewEmpty frgOrderTotalListview,
      @NonNull ConstraintLayout frgOrderTotalListviewHolder,
      @NonNull ImageView frgOrderTotalPromo) {
    this.rootView = rootView;
    this.frgOrderTotalGuideline = frgOrderTotalGuideline;
    this.frgOrderTotalListview = frgOrderTotalListview;
    this.frgOrderTotalListviewHolder = frgOrderTotalListviewHolder;
    this.frgOrderTotalPromo = frgOrderTotalPromo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgOrderTotalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgOrderTotalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the returned view as the layout root, which bind casts to
    // ConstraintLayout. When attachToParent is true, the parent must not be null.
    View root = inflater.inflate(R.layout.frg_order_total, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgOrderTotalBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.frg_order_total_guideline;
      Guideline frgOrderTotalGuideline = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderTotalGuideline == null) {
        break missingId;
      }

      id = R.id.frg_order_total_listview;
      ListViewEmpty frgOrderTotalListview = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderTotalListview == null) {
        break missingId;
      }

      // The holder needs no lookup because the root is reused. The cast throws ClassCastException
      // if the root is not a ConstraintLayout, and this happens before the promo id is checked.
      ConstraintLayout frgOrderTotalListviewHolder = (ConstraintLayout) rootView;

      id = R.id.frg_order_total_promo;
      ImageView frgOrderTotalPromo = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderTotalPromo == null) {
        break missingId;
      }

      // Reached only after the guideline, list and promo lookups have all found views.
      return new FrgOrderTotalBinding((ConstraintLayout) rootView, frgOrderTotalGuideline,
          frgOrderTotalListview, frgOrderTotalListviewHolder, frgOrderTotalPromo);
    }
    // The message names whichever of the three ids was left in id by the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
