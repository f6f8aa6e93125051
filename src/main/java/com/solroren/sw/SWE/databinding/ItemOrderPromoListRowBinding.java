/*
 * Binds a promo list row laid out in a ConstraintLayout. It exposes eight child views, namely a
 * CalcButton, TextViews for the count label, mechanic, name and period, a check box, an info image
 * and a plain selector view, and it exposes the root again as the row layout field. Both inflate
 * overloads end in bind. bind resolves the children one at a time, in the same alphabetical order
 * as the fields, and fails fast on the first ID it cannot find. A holder therefore exists only
 * when every view was found.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;
import com.solroren.sw.core.numpad.CalcButton;

public final class ItemOrderPromoListRowBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CalcButton itemOrderPromoRowActCnt;

  @NonNull
  public final TextView itemOrderPromoRowActCntLabel;

  @NonNull
  public final CheckBox itemOrderPromoRowCheck;

  @NonNull
  public final ImageView itemOrderPromoRowInfo;

  @NonNull
  public final View itemOrderPromoRowItemSelector;

  @NonNull
  public final ConstraintLayout itemOrderPromoRowLayout;

  @NonNull
  public final TextView itemOrderPromoRowMechanic;

  @NonNull
  public final TextView itemOrderPromoRowName;

  @NonNull
  public final TextView itemOrderPromoRowPeriod;

  /**
   * Only bind calls this constructor, after every lookup has succeeded, so each argument is
   * non-null and every view comes from the same row tree.
   */
  private ItemOrderPromoListRowBinding(@NonNull ConstraintLayout rootView,
      @NonNull CalcButton itemOrderPromoRowActCnt,
      @NonNull TextView itemOrderPromoRowActCntLabel, @NonNull CheckBox itemOrderPromoRowCheck,
      @NonNull ImageView itemOrderPromoRowInfo, @NonNull View itemOrderPromoRowItemSelector,
      @NonNull ConstraintLayout itemOrderPromoRowLayout,
      @NonNull TextView itemOrderPromoRowMechanic, @NonNull TextView itemOrderPromoRowName,
      @NonNull TextView itemOrderPromoRowPeriod) {
    this.rootView = rootView;
    this.itemOrderPromoRowActCnt = itemOrderPromoRowActCnt;
    this.itemOrderPromoRowActCntLabel = itemOrderPromoRowActCntLabel;
    this.itemOrderPromoRowCheck = itemOrderPromoRowCheck;
    this.itemOrderPromoRowInfo = itemOrderPromoRowInfo;
    this.itemOrderPromoRowItemSelector = itemOrderPromoRowItemSelector;
    this.itemOrderPromoRowLayout = itemOrderPromoRowLayout;
    this.itemOrderPromoRowMechanic = itemOrderPromoRowMechanic;
    this.itemOrderPromoRowName = itemOrderPromoRowName;
    this.itemOrderPromoRowPeriod = itemOrderPromoRowPeriod;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOrderPromoListRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemOrderPromoListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but without attaching gives the root layout params sized for that
    // parent. Attaching later keeps the returned view the row root, because an attaching inflate
    // would return the parent instead.
    View root = inflater.inflate(R.layout.item_order_promo_list_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOrderPromoListRowBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.item_order_promo_row_act_cnt;
      // The target type is inferred from this declaration, so the view under this ID must be a
      // CalcButton or a subclass; any other class throws ClassCastException here.
      CalcButton itemOrderPromoRowActCnt = ViewBindings.findChildViewById(rootView, id);
      if (itemOrderPromoRowActCnt == null) {
        break missingId;
      }

      id = R.id.item_order_promo_row_act_cnt_label;
      TextView itemOrderPromoRowActCntLabel = ViewBindings.findChildViewById(rootView, id);
      if (itemOrderPromoRowActCntLabel == null) {
        break missingId;
      }

      id = R.id.item_order_promo_row_check;
      CheckBox itemOrderPromoRowCheck = ViewBindings.findChildViewById(rootView, id);
      if (itemOrderPromoRowCheck == null) {
        break missingId;
      }

      id = R.id.item_order_promo_row_info;
      ImageView itemOrderPromoRowInfo = ViewBindings.findChildViewById(rootView, id);
      if (itemOrderPromoRowInfo == null) {
        break missingId;
      }

      id = R.id.item_order_promo_row_item_selector;
      // The selector is typed as plain View, so any view class is accepted under this ID.
      View itemOrderPromoRowItemSelector = ViewBindings.findChildViewById(rootView, id);
      if (itemOrderPromoRowItemSelector == null) {
        break missingId;
      }

      // The root view plays the row layout role, so no lookup is done; the search covers only the
      // root's descendants.
      ConstraintLayout itemOrderPromoRowLayout = (ConstraintLayout) rootView;

      id = R.id.item_order_promo_row_mechanic;
      TextView itemOrderPromoRowMechanic = ViewBindings.findChildViewById(rootView, id);
      if (itemOrderPromoRowMechanic == null) {
        break missingId;
      }

      id = R.id.item_order_promo_row_name;
      TextView itemOrderPromoRowName = ViewBindings.findChildViewById(rootView, id);
      if (itemOrderPromoRowName == null) {
        break missingId;
      }

      id = R.id.item_order_promo_row_period;
      TextView itemOrderPromoRowPeriod = ViewBindings.findChildViewById(rootView, id);
      if (itemOrderPromoRowPeriod == null) {
        break missingId;
      }

      // The arguments follow the constructor's alphabetical field order. Several are TextViews, so
      // swapping two of them would still compile but would bind the wrong views.
      return new ItemOrderPromoListRowBinding((ConstraintLayout) rootView, itemOrderPromoRowActCnt,
          itemOrderPromoRowActCntLabel, itemOrderPromoRowCheck, itemOrderPromoRowInfo,
          itemOrderPromoRowItemSelector, itemOrderPromoRowLayout, itemOrderPromoRowMechanic,
          itemOrderPromoRowName, itemOrderPromoRowPeriod);
    }
    // For example, if only the period label is absent, all earlier lookups pass and id is
    // item_order_promo_row_period when this line runs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
