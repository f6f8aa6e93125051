/*
 * Binds the frg_order_total_header layout to typed fields. Six of its views use the same ids as
 * the order header binding: last sold list, miniature spacer, priority list, sort, tooltip
 * container and upl list. It adds its own discount, return reason and stock columns and a summary
 * frame. Both inflate methods end in bind, which looks up ten child ids in order and either builds
 * the binding or throws a NullPointerException naming the first id not found. The LinearLayout
 * root is kept as the private root and again as frgOrderTotalRootContainer.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

/**
 * An instance exists only when every one of the ten lookups found a view, because the only
 * constructor is private and bind calls it last.
 */
public final class FrgOrderTotalHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Named after the shared frg_order_header_last_sold_list id, so its prefix differs from this
   * layout's own frgOrderTotal fields.
   */
  @NonNull
  public final LinearLayout frgOrderHeaderLastSoldList;

  @NonNull
  public final TextView frgOrderHeaderMiniatureSpacer;

  @NonNull
  public final ImageView frgOrderHeaderPriorityList;

  @NonNull
  public final ImageView frgOrderHeaderSort;

  @NonNull
  public final LinearLayout frgOrderHeaderTooltipContainer;

  @NonNull
  public final LinearLayout frgOrderHeaderUplList;

  @NonNull
  public final TextView frgOrderTotalHeaderColumnDiscount;

  @NonNull
  public final TextView frgOrderTotalHeaderColumnReturnReason;

  @NonNull
  public final TextView frgOrderTotalHeaderColumnStock;

  @NonNull
  public final FrameLayout frgOrderTotalHeaderSummary;

  /**
   * This is the root LinearLayout itself; bind assigns it without a lookup.
   */
  @NonNull
  public final LinearLayout frgOrderTotalRootContainer;

  private FrgOrderTotalHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout frgOrderHeaderLastSoldList,
      @NonNull TextView frgOrderHeaderMiniatureSpacer, @NonNull ImageView frgOrderHeaderPriorityList,
      @NonNull ImageView frgOrderHeaderSort, @NonNull LinearLayout frgOrderHeaderTooltipContainer,
      @NonNull LinearLayout frgOrderHeaderUplList,
      @NonNull TextView frgOrderTotalHeaderColumnDiscount,
      @NonNull TextView frgOrderTotalHeaderColumnReturnReason,
      @NonNull TextView frgOrderTotalHeaderColumnStock,
      @NonNull FrameLayout frgOrderTotalHeaderSummary,
      @NonNull LinearLayout frgOrderTotalRootContainer) {
    this.rootView = rootView;
    this.frgOrderHeaderLastSoldList = frgOrderHeaderLastSoldList;
    this.frgOrderHeaderMiniatureSpacer = frgOrderHeaderMiniatureSpacer;
    this.frgOrderHeaderPriorityList = frgOrderHeaderPriorityList;
    this.frgOrderHeaderSort = frgOrderHeaderSort;
    this.frgOrderHeaderTooltipContainer = frgOrderHeaderTooltipContainer;
    this.frgOrderHeaderUplList = frgOrderHeaderUplList;
    this.frgOrderTotalHeaderColumnDiscount = frgOrderTotalHeaderColumnDiscount;
    this.frgOrderTotalHeaderColumnReturnReason = frgOrderTotalHeaderColumnReturnReason;
    this.frgOrderTotalHeaderColumnStock = frgOrderTotalHeaderColumnStock;
    this.frgOrderTotalHeaderSummary = frgOrderTotalHeaderSummary;
    this.frgOrderTotalRootContainer = frgOrderTotalRootContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgOrderTotalHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with a null parent and no attachment, so the root gets no parent layout params
    // until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgOrderTotalHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value as the layout root rather than the parent. The parent
    // may be null only when attachToParent is false, since addView is called on it directly.
    View root = inflater.inflate(R.layout.frg_order_total_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgOrderTotalHeaderBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // For example, if the six shared views and the discount column are found but the return reason
    // column is not, the break leaves id at R.id.frg_order_total_header_column_return_reason. The
    // exception then names that resource, and the stock and summary lookups are never tried.
    missingId: {
      id = R.id.frg_order_header_last_sold_list;
      // A null result means no view with this id was found. A view of another class under this id
      // throws ClassCastException at this assignment instead.
      LinearLayout frgOrderHeaderLastSoldList = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderHeaderLastSoldList == null) {
        break missingId;
      }

      id = R.id.frg_order_header_miniature_spacer;
      TextView frgOrderHeaderMiniatureSpacer = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderHeaderMiniatureSpacer == null) {
        break missingId;
      }

      id = R.id.frg_order_header_priority_list;
      ImageView frgOrderHeaderPriorityList = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderHeaderPriorityList == null) {
        break missingId;
      }

      id = R.id.frg_order_header_sort;
      ImageView frgOrderHeaderSort = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderHeaderSort == null) {
        break missingId;
      }

      id = R.id.frg_order_header_tooltip_container;
      LinearLayout frgOrderHeaderTooltipContainer = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderHeaderTooltipContainer == null) {
        break missingId;
      }

      id = R.id.frg_order_header_upl_list;
      LinearLayout frgOrderHeaderUplList = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderHeaderUplList == null) {
        break missingId;
      }

      id = R.id.frg_order_total_header_column_discount;
      TextView frgOrderTotalHeaderColumnDiscount = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderTotalHeaderColumnDiscount == null) {
        break missingId;
      }

      id = R.id.frg_order_total_header_column_return_reason;
      TextView frgOrderTotalHeaderColumnReturnReason = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderTotalHeaderColumnReturnReason == null) {
        break missingId;
      }

      id = R.id.frg_order_total_header_column_stock;
      TextView frgOrderTotalHeaderColumnStock = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderTotalHeaderColumnStock == null) {
        break missingId;
      }

      id = R.id.frg_order_total_header_summary;
      FrameLayout frgOrderTotalHeaderSummary = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderTotalHeaderSummary == null) {
        break missingId;
      }

      // This step runs after all ten lookups, so a root that is not a LinearLayout fails here with
      // ClassCastException rather than with a missing-id message.
      LinearLayout frgOrderTotalRootContainer = (LinearLayout) rootView;

      // The root is cast a second time to fill the private field that getRoot returns.
      return new FrgOrderTotalHeaderBinding((LinearLayout) rootView, frgOrderHeaderLastSoldList,
          frgOrderHeaderMiniatureSpacer, frgOrderHeaderPriorityList, frgOrderHeaderSort,
          frgOrderHeaderTooltipContainer, frgOrderHeaderUplList, frgOrderTotalHeaderColumnDiscount,
          frgOrderTotalHeaderColumnReturnReason, frgOrderTotalHeaderColumnStock,
          frgOrderTotalHeaderSummary, frgOrderTotalRootContainer);
    }
    // getResourceName gives the full package:type/name of the failing id. An id unknown to the
    // root's resources throws Resources.NotFoundException instead of the message below.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
