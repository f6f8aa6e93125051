/*
 * Binds the views of the frg_order_header layout to typed, non-null fields so callers reach them
 * without repeated lookups. Both inflate methods end in bind, and a caller holding an already
 * inflated root can call bind directly. bind looks up each required child id in a fixed order and
 * builds the object only when every lookup finds a view. The root must be a LinearLayout, and it
 * is stored twice: once as the private root returned by getRoot and once as the public
 * frgOrderRootContainer field. All fields are final, so a binding keeps the same views for its
 * whole life.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

/**
 * Holds one reference per required view of the order header. Only the private constructor sets the
 * fields, and only bind calls it, so an instance exists only after every lookup has succeeded.
 */
public final class FrgOrderHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView frgOrderHeaderColumnDiscount;

  @NonNull
  public final TextView frgOrderHeaderColumnDistribution;

  @NonNull
  public final TextView frgOrderHeaderColumnOrder;

  @NonNull
  public final LinearLayout frgOrderHeaderColumnOrderContainer;

  @NonNull
  public final ImageView frgOrderHeaderColumnOrderIcon;

  @NonNull
  public final TextView frgOrderHeaderColumnPiecePrice;

  @NonNull
  public final TextView frgOrderHeaderColumnPrice;

  @NonNull
  public final TextView frgOrderHeaderColumnRecommendedOrder;

  @NonNull
  public final LinearLayout frgOrderHeaderColumnRecommendedOrderContainer;

  @NonNull
  public final ImageView frgOrderHeaderColumnRecommendedOrderIcon;

  @NonNull
  public final TextView frgOrderHeaderColumnStock;

  @NonNull
  public final LinearLayout frgOrderHeaderColumnStockContainer;

  @NonNull
  public final ImageView frgOrderHeaderColumnStockIcon;

  @NonNull
  public final LinearLayout frgOrderHeaderLastSoldList;

  @NonNull
  public final TextView frgOrderHeaderMiniatureSpacer;

  @NonNull
  public final ImageView frgOrderHeaderPriorityList;

  @NonNull
  public final ImageView frgOrderHeaderSort;

  @NonNull
  public final FrameLayout frgOrderHeaderSummary;

  @NonNull
  public final LinearLayout frgOrderHeaderTooltipContainer;

  @NonNull
  public final LinearLayout frgOrderHeaderUplList;

  /**
   * This field is not found by id: bind fills it with the root view itself, so it and getRoot
   * return the same LinearLayout.
   */
  @NonNull
  public final LinearLayout frgOrderRootContainer;

  @NonNull
  public final LinearLayout linearLayoutContainerBottomHeader;

  @NonNull
  public final ScrollView scrollViewUplSoldLists;

  /**
   * Only stores its arguments and does no checks, because bind has already turned every null
   * lookup into an exception before calling it.
   */
  private FrgOrderHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull TextView frgOrderHeaderColumnDiscount,
      @NonNull TextView frgOrderHeaderColumnDistribution,
      @NonNull TextView frgOrderHeaderColumnOrder,
      @NonNull LinearLayout frgOrderHeaderColumnOrderContainer,
      @NonNull ImageView frgOrderHeaderColumnOrderIcon,
      @NonNull TextView frgOrderHeaderColumnPiecePrice, @NonNull TextView frgOrderHeaderColumnPrice,
      @NonNull TextView frgOrderHeaderColumnRecommendedOrder,
      @NonNull LinearLayout frgOrderHeaderColumnRecommendedOrderContainer,
      @NonNull ImageView frgOrderHeaderColumnRecommendedOrderIcon,
      @NonNull TextView frgOrderHeaderColumnStock,
      @NonNull LinearLayout frgOrderHeaderColumnStockContainer,
      @NonNull ImageView frgOrderHeaderColumnStockIcon,
      @NonNull LinearLayout frgOrderHeaderLastSoldList,
      @NonNull TextView frgOrderHeaderMiniatureSpacer, @NonNull ImageView frgOrderHeaderPriorityList,
      @NonNull ImageView frgOrderHeaderSort, @NonNull FrameLayout frgOrderHeaderSummary,
      @NonNull LinearLayout frgOrderHeaderTooltipContainer,
      @NonNull LinearLayout frgOrderHeaderUplList, @NonNull LinearLayout frgOrderRootContainer,
      @NonNull LinearLayout linearLayoutContainerBottomHeader,
      @NonNull ScrollView scrollViewUplSoldLists) {
    this.rootView = rootView;
    this.frgOrderHeaderColumnDiscount = frgOrderHeaderColumnDiscount;
    this.frgOrderHeaderColumnDistribution = frgOrderHeaderColumnDistribution;
    this.frgOrderHeaderColumnOrder = frgOrderHeaderColumnOrder;
    this.frgOrderHeaderColumnOrderContainer = frgOrderHeaderColumnOrderContainer;
    this.frgOrderHeaderColumnOrderIcon = frgOrderHeaderColumnOrderIcon;
    this.frgOrderHeaderColumnPiecePrice = frgOrderHeaderColumnPiecePrice;
    this.frgOrderHeaderColumnPrice = frgOrderHeaderColumnPrice;
    this.frgOrderHeaderColumnRecommendedOrder = frgOrderHeaderColumnRecommendedOrder;
    this.frgOrderHeaderColumnRecommendedOrderContainer = frgOrderHeaderColumnRecommendedOrderContainer;
    this.frgOrderHeaderColumnRecommendedOrderIcon = frgOrderHeaderColumnRecommendedOrderIcon;
    this.frgOrderHeaderColumnStock = frgOrderHeaderColumnStock;
    this.frgOrderHeaderColumnStockContainer = frgOrderHeaderColumnStockContainer;
    this.frgOrderHeaderColumnStockIcon = frgOrderHeaderColumnStockIcon;
    this.frgOrderHeaderLastSoldList = frgOrderHeaderLastSoldList;
    this.frgOrderHeaderMiniatureSpacer = frgOrderHeaderMiniatureSpacer;
    this.frgOrderHeaderPriorityList = frgOrderHeaderPriorityList;
    this.frgOrderHeaderSort = frgOrderHeaderSort;
    this.frgOrderHeaderSummary = frgOrderHeaderSummary;
    this.frgOrderHeaderTooltipContainer = frgOrderHeaderTooltipContainer;
    this.frgOrderHeaderUplList = frgOrderHeaderUplList;
    this.frgOrderRootContainer = frgOrderRootContainer;
    this.linearLayoutContainerBottomHeader = linearLayoutContainerBottomHeader;
    this.scrollViewUplSoldLists = scrollViewUplSoldLists;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the LinearLayout that was passed to bind, which is the same instance held in
    // frgOrderRootContainer.
    return rootView;
  }

  @NonNull
  public static FrgOrderHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the root gets no layout params from a parent
    // until the caller adds it to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgOrderHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout's own root rather than the parent, and bind
    // needs that root to cast it to LinearLayout.
    View root = inflater.inflate(R.layout.frg_order_header, parent, false);
    // When attachToParent is true the parent must not be null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgOrderHeaderBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Every failed lookup breaks to the same error code after this block, and id still holds the
    // id that failed. For example, if the discount view is found but the distribution view is not,
    // id equals R.id.frg_order_header_column_distribution when the break runs, and the exception
    // names that resource.
    missingId: {
      id = R.id.frg_order_header_column_discount;
      // findChildViewById returns null when no view has this id. If the view under this id is of a
      // different class, this assignment throws ClassCastException instead.
      TextView frgOrderHeaderColumnDiscount = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderHeaderColumnDiscount == null) {
        break missingId;
      }

      id = R.id.frg_order_header_column_distribution;
      TextView frgOrderHeaderColumnDistribution = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderHeaderColumnDistribution == null) {
        break missingId;
      }

      id = R.id.frg_order_header_column_order;
      TextView frgOrderHeaderColumnOrder = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderHeaderColumnOrder == null) {
        break missingId;
      }

      id = R.id.frg_order_header_column_order_container;
      LinearLayout frgOrderHeaderColumnOrderContainer = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderHeaderColumnOrderContainer == null) {
        break missingId;
      }

      id = R.id.frg_order_header_column_order_icon;
      ImageView frgOrderHeaderColumnOrderIcon = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderHeaderColumnOrderIcon == null) {
        break missingId;
      }

      id = R.id.frg_order_header_column_piece_price;
      TextView frgOrderHeaderColumnPiecePrice = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderHeaderColumnPiecePrice == null) {
        break missingId;
      }

      id = R.id.frg_order_header_column_price;
      TextView frgOrderHeaderColumnPrice = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderHeaderColumnPrice == null) {
        break missingId;
      }

      id = R.id.frg_order_header_column_recommended_order;
      TextView frgOrderHeaderColumnRecommendedOrder = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderHeaderColumnRecommendedOrder == null) {
        break missingId;
      }

      id = R.id.frg_order_header_column_recommended_order_container;
      LinearLayout frgOrderHeaderColumnRecommendedOrderContainer = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderHeaderColumnRecommendedOrderContainer == null) {
        break missingId;
      }

      id = R.id.frg_order_header_column_recommended_order_icon;
      ImageView frgOrderHeaderColumnRecommendedOrderIcon = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderHeaderColumnRecommendedOrderIcon == null) {
        break missingId;
      }

      id = R.id.frg_order_header_column_stock;
      TextView frgOrderHeaderColumnStock = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderHeaderColumnStock == null) {
        break missingId;
      }

      id = R.id.frg_order_header_column_stock_container;
      LinearLayout frgOrderHeaderColumnStockContainer = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderHeaderColumnStockContainer == null) {
        break missingId;
      }

      id = R.id.frg_order_header_column_stock_icon;
      ImageView frgOrderHeaderColumnStockIcon = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderHeaderColumnStockIcon == null) {
        break missingId;
      }

      id = R.id.frg_order_header_last_sold_list;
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

      id = R.id.frg_order_header_summary;
      FrameLayout frgOrderHeaderSummary = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderHeaderSummary == null) {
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

      // The root itself serves as the root container, so there is no lookup and no null check
      // here. The cast throws ClassCastException if the layout root is not a LinearLayout. Because
      // this step sits among the lookups, a failure here comes before the last two ids are
      // checked.
      LinearLayout frgOrderRootContainer = (LinearLayout) rootView;

      id = R.id.linear_layout_container_bottom_header;
      LinearLayout linearLayoutContainerBottomHeader = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutContainerBottomHeader == null) {
        break missingId;
      }

      id = R.id.scroll_view_upl_sold_lists;
      ScrollView scrollViewUplSoldLists = ViewBindings.findChildViewById(rootView, id);
      if (scrollViewUplSoldLists == null) {
        break missingId;
      }

      // Reached only when all twenty-two lookups have returned views; the root is cast again to
      // fill the private field.
      return new FrgOrderHeaderBinding((LinearLayout) rootView, frgOrderHeaderColumnDiscount,
          frgOrderHeaderColumnDistribution, frgOrderHeaderColumnOrder,
          frgOrderHeaderColumnOrderContainer, frgOrderHeaderColumnOrderIcon,
          frgOrderHeaderColumnPiecePrice, frgOrderHeaderColumnPrice,
          frgOrderHeaderColumnRecommendedOrder, frgOrderHeaderColumnRecommendedOrderContainer,
          frgOrderHeaderColumnRecommendedOrderIcon, frgOrderHeaderColumnStock,
          frgOrderHeaderColumnStockContainer, frgOrderHeaderColumnStockIcon,
          frgOrderHeaderLastSoldList, frgOrderHeaderMiniatureSpacer, frgOrderHeaderPriorityList,
          frgOrderHeaderSort, frgOrderHeaderSummary, frgOrderHeaderTooltipContainer,
          frgOrderHeaderUplList, frgOrderRootContainer, linearLayoutContainerBottomHeader,
          scrollViewUplSoldLists);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message. If the
    // id is unknown to these resources, it throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view shows up here at bind time as a NullPointerException naming the id, rather
    // than later as a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
