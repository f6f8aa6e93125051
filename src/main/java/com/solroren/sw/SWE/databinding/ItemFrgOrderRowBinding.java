/*
 * Binds the item_frg_order_row layout to typed fields so callers reach each child view without
 * repeated lookups. Either inflate method builds the row view from that layout and passes it to
 * bind. bind looks up thirty-two children by id in a fixed order and stops at the first one that
 * is absent. Only bind calls the private constructor, so every instance holds a non-null reference
 * in every field, fixed for its lifetime. The root LinearLayout is stored twice, as rootView and
 * as fullItemOrder.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;
import com.solroren.sw.core.numpad.CalcButton;
import com.solroren.sw.general.order_promo.ValueChooserView;
import com.solroren.sw.supervisor.distribution.widget.CaptureModeWidget;

/**
 * Instances are immutable holders: all fields are final and are set once in the constructor, with
 * no setters, so a binding always reflects the view tree it was bound to.
 */
public final class ItemFrgOrderRowBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns it typed as LinearLayout rather
   * than View.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CardView cvImage;

  /**
   * Not looked up by id: bind casts the root itself, so this is the same object as rootView and
   * getRoot().
   */
  @NonNull
  public final LinearLayout fullItemOrder;

  @NonNull
  public final WebView itemFrgOrderClientCardData;

  @NonNull
  public final LinearLayout itemFrgOrderClientCardDataContainer;

  @NonNull
  public final LinearLayout itemFrgOrderRowBottomContainer;

  @NonNull
  public final LinearLayout itemFrgOrderRowBottomContainerFull;

  @NonNull
  public final ImageView itemFrgOrderRowContentIndicator;

  @NonNull
  public final TextView itemFrgOrderRowDiscountValue;

  /**
   * Typed lookups like this one fail with a ClassCastException, not the missing-view error, if the
   * view under that id has a different class.
   */
  @NonNull
  public final CaptureModeWidget itemFrgOrderRowDist;

  @NonNull
  public final LinearLayout itemFrgOrderRowDistHolder;

  @NonNull
  public final CalcButton itemFrgOrderRowDistributionValue;

  @NonNull
  public final ImageView itemFrgOrderRowHasAnalogsHolder;

  @NonNull
  public final LinearLayout itemFrgOrderRowIndicatorContainer;

  @NonNull
  public final ImageView itemFrgOrderRowLastSoldIndicator;

  @NonNull
  public final LinearLayout itemFrgOrderRowMiddleContainer;

  @NonNull
  public final CheckBox itemFrgOrderRowMultiselect;

  @NonNull
  public final CalcButton itemFrgOrderRowOrderValueClick;

  @NonNull
  public final TextView itemFrgOrderRowPiecePrice;

  @NonNull
  public final LinearLayout itemFrgOrderRowPriceContainer;

  @NonNull
  public final TextView itemFrgOrderRowPriceValue;

  @NonNull
  public final TextView itemFrgOrderRowProductName;

  @NonNull
  public final ValueChooserView itemFrgOrderRowPromoPriceChooser;

  @NonNull
  public final TextView itemFrgOrderRowRealPriceValue;

  @NonNull
  public final TextView itemFrgOrderRowRecommendedOrderValue;

  @NonNull
  public final TextView itemFrgOrderRowStockValue;

  @NonNull
  public final RelativeLayout itemFrgOrderRowTopContainer;

  @NonNull
  public final ImageView itemFrgOrderRowUplIndicator;

  @NonNull
  public final TextView itemFrgOrderVisitDataLabel;

  @NonNull
  public final LinearLayout itemFrgOrderVisitsDataRow;

  @NonNull
  public final TextView itemFrgOrderVisitsLastItemSpacer;

  @NonNull
  public final ImageView ivImage;

  @NonNull
  public final RelativeLayout orderListItemContainer;

  @NonNull
  public final ImageView rowFrgOrderDetails;

  /**
   * Private, so the only way to get an instance is bind (directly or via inflate), which
   * guarantees every argument has already been null-checked.
   */
  private ItemFrgOrderRowBinding(@NonNull LinearLayout rootView, @NonNull CardView cvImage,
      @NonNull LinearLayout fullItemOrder, @NonNull WebView itemFrgOrderClientCardData,
      @NonNull LinearLayout itemFrgOrderClientCardDataContainer,
      @NonNull LinearLayout itemFrgOrderRowBottomContainer,
      @NonNull LinearLayout itemFrgOrderRowBottomContainerFull,
      @NonNull ImageView itemFrgOrderRowContentIndicator,
      @NonNull TextView itemFrgOrderRowDiscountValue, @NonNull CaptureModeWidget itemFrgOrderRowDist,
      @NonNull LinearLayout itemFrgOrderRowDistHolder,
      @NonNull CalcButton itemFrgOrderRowDistributionValue,
      @NonNull ImageView itemFrgOrderRowHasAnalogsHolder,
      @NonNull LinearLayout itemFrgOrderRowIndicatorContainer,
      @NonNull ImageView itemFrgOrderRowLastSoldIndicator,
      @NonNull LinearLayout itemFrgOrderRowMiddleContainer, @NonNull CheckBox itemFrgOrderRowMultiselect,
      @NonNull CalcButton itemFrgOrderRowOrderValueClick, @NonNull TextView itemFrgOrderRowPiecePrice,
      @NonNull LinearLayout itemFrgOrderRowPriceContainer,
      @NonNull TextView itemFrgOrderRowPriceValue, @NonNull TextView itemFrgOrderRowProductName,
      @NonNull ValueChooserView itemFrgOrderRowPromoPriceChooser,
      @NonNull TextView itemFrgOrderRowRealPriceValue,
      @NonNull TextView itemFrgOrderRowRecommendedOrderValue,
      @NonNull TextView itemFrgOrderRowStockValue,
      @NonNull RelativeLayout itemFrgOrderRowTopContainer,
      @NonNull ImageView itemFrgOrderRowUplIndicator,
      @NonNull TextView itemFrgOrderVisitDataLabel,
      @NonNull LinearLayout itemFrgOrderVisitsDataRow,
      @NonNull TextView itemFrgOrderVisitsLastItemSpacer, @NonNull ImageView ivImage,
      @NonNull RelativeLayout orderListItemContainer, @NonNull ImageView rowFrgOrderDetails) {
    // References are stored as given; nothing is re-resolved later, so views replaced in the tree
    // after binding are not tracked.
    this.rootView = rootView;
    this.cvImage = cvImage;
    this.fullItemOrder = fullItemOrder;
    this.itemFrgOrderClientCardData = itemFrgOrderClientCardData;
    this.itemFrgOrderClientCardDataContainer = itemFrgOrderClientCardDataContainer;
    this.itemFrgOrderRowBottomContainer = itemFrgOrderRowBottomContainer;
    this.itemFrgOrderRowBottomContainerFull = itemFrgOrderRowBottomContainerFull;
    this.itemFrgOrderRowContentIndicator = itemFrgOrderRowContentIndicator;
    this.itemFrgOrderRowDiscountValue = itemFrgOrderRowDiscountValue;
    this.itemFrgOrderRowDist = itemFrgOrderRowDist;
    this.itemFrgOrderRowDistHolder = itemFrgOrderRowDistHolder;
    this.itemFrgOrderRowDistributionValue = itemFrgOrderRowDistributionValue;
    this.itemFrgOrderRowHasAnalogsHolder = itemFrgOrderRowHasAnalogsHolder;
    this.itemFrgOrderRowIndicatorContainer = itemFrgOrderRowIndicatorContainer;
    this.itemFrgOrderRowLastSoldIndicator = itemFrgOrderRowLastSoldIndicator;
    this.itemFrgOrderRowMiddleContainer = itemFrgOrderRowMiddleContainer;
    this.itemFrgOrderRowMultiselect = itemFrgOrderRowMultiselect;
    this.itemFrgOrderRowOrderValueClick = itemFrgOrderRowOrderValueClick;
    this.itemFrgOrderRowPiecePrice = itemFrgOrderRowPiecePrice;
    this.itemFrgOrderRowPriceContainer = itemFrgOrderRowPriceContainer;
    this.itemFrgOrderRowPriceValue = itemFrgOrderRowPriceValue;
    this.itemFrgOrderRowProductName = itemFrgOrderRowProductName;
    this.itemFrgOrderRowPromoPriceChooser = itemFrgOrderRowPromoPriceChooser;
    this.itemFrgOrderRowRealPriceValue = itemFrgOrderRowRealPriceValue;
    this.itemFrgOrderRowRecommendedOrderValue = itemFrgOrderRowRecommendedOrderValue;
    this.itemFrgOrderRowStockValue = itemFrgOrderRowStockValue;
    this.itemFrgOrderRowTopContainer = itemFrgOrderRowTopContainer;
    this.itemFrgOrderRowUplIndicator = itemFrgOrderRowUplIndicator;
    this.itemFrgOrderVisitDataLabel = itemFrgOrderVisitDataLabel;
    this.itemFrgOrderVisitsDataRow = itemFrgOrderVisitsDataRow;
    this.itemFrgOrderVisitsLastItemSpacer = itemFrgOrderVisitsLastItemSpacer;
    this.ivImage = ivImage;
    this.orderListItemContainer = orderListItemContainer;
    this.rowFrgOrderDetails = rowFrgOrderDetails;
  }

  /**
   * Returns the view passed to bind, which for either inflate method is the freshly inflated row,
   * never the parent.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflated root gets no layout params from a container, and the caller must
   * add it to a hierarchy itself.
   */
  @NonNull
  public static ItemFrgOrderRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, or the addView call below throws a
   * NullPointerException after inflation has already happened.
   */
  @NonNull
  public static ItemFrgOrderRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps root as the row view itself, since attaching inside
    // inflate would return the parent instead; passing parent still lets the inflater create
    // layout params for the root from it.
    View root = inflater.inflate(R.layout.item_frg_order_row, parent, false);
    // Attaching manually, after inflation but before binding, adds the row as the last child of
    // parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // Can throw if the layout lacks a required id, in which case a row attached above stays in
    // parent even though no binding is returned.
    return bind(root);
  }

  /**
   * Resolves every required child under rootView and returns a binding, or throws a
   * NullPointerException naming the first missing id. rootView must be a LinearLayout, or the
   * casts below throw a ClassCastException.
   */
  @NonNull
  public static ItemFrgOrderRowBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // Each failed check breaks out of this block, skipping the return, so control reaches the
    // throw only when a view is missing; id then holds that view's resource id.
    missingId: {
      // cv_image is checked before the root cast, so a layout missing it reports the missing id
      // even if the root is not a LinearLayout.
      id = R.id.cv_image;
      CardView cvImage = ViewBindings.findChildViewById(rootView, id);
      if (cvImage == null) {
        break missingId;
      }

      // The root needs no null check because it was passed in; only its type can be wrong.
      LinearLayout fullItemOrder = (LinearLayout) rootView;

      // findChildViewById searches below rootView and returns null when no descendant has the id,
      // which is what each check relies on.
      id = R.id.item_frg_order_client_card_data;
      WebView itemFrgOrderClientCardData = ViewBindings.findChildViewById(rootView, id);
      if (itemFrgOrderClientCardData == null) {
        break missingId;
      }

      id = R.id.item_frg_order_client_card_data_container;
      LinearLayout itemFrgOrderClientCardDataContainer = ViewBindings.findChildViewById(rootView, id);
      if (itemFrgOrderClientCardDataContainer == null) {
        break missingId;
      }

      id = R.id.item_frg_order_row_bottom_container;
      LinearLayout itemFrgOrderRowBottomContainer = ViewBindings.findChildViewById(rootView, id);
      if (itemFrgOrderRowBottomContainer == null) {
        break missingId;
      }

      id = R.id.item_frg_order_row_bottom_container_full;
      LinearLayout itemFrgOrderRowBottomContainerFull = ViewBindings.findChildViewById(rootView, id);
      if (itemFrgOrderRowBottomContainerFull == null) {
        break missingId;
      }

      id = R.id.item_frg_order_row_content_indicator;
      ImageView itemFrgOrderRowContentIndicator = ViewBindings.findChildViewById(rootView, id);
      if (itemFrgOrderRowContentIndicator == null) {
        break missingId;
      }

      id = R.id.item_frg_order_row_discount_value;
      TextView itemFrgOrderRowDiscountValue = ViewBindings.findChildViewById(rootView, id);
      if (itemFrgOrderRowDiscountValue == null) {
        break missingId;
      }

      id = R.id.item_frg_order_row_dist;
      CaptureModeWidget itemFrgOrderRowDist = ViewBindings.findChildViewById(rootView, id);
      if (itemFrgOrderRowDist == null) {
        break missingId;
      }

      id = R.id.item_frg_order_row_dist_holder;
      LinearLayout itemFrgOrderRowDistHolder = ViewBindings.findChildViewById(rootView, id);
      if (itemFrgOrderRowDistHolder == null) {
        break missingId;
      }

      id = R.id.item_frg_order_row_distribution_value;
      CalcButton itemFrgOrderRowDistributionValue = ViewBindings.findChildViewById(rootView, id);
      if (itemFrgOrderRowDistributionValue == null) {
        break missingId;
      }

      id = R.id.item_frg_order_row_has_analogs_holder;
      ImageView itemFrgOrderRowHasAnalogsHolder = ViewBindings.findChildViewById(rootView, id);
      if (itemFrgOrderRowHasAnalogsHolder == null) {
        break missingId;
      }

      id = R.id.item_frg_order_row_indicator_container;
      LinearLayout itemFrgOrderRowIndicatorContainer = ViewBindings.findChildViewById(rootView, id);
      if (itemFrgOrderRowIndicatorContainer == null) {
        break missingId;
      }

      id = R.id.item_frg_order_row_last_sold_indicator;
      ImageView itemFrgOrderRowLastSoldIndicator = ViewBindings.findChildViewById(rootView, id);
      if (itemFrgOrderRowLastSoldIndicator == null) {
        break missingId;
      }

      // The check order decides which id is reported: if both this container and iv_image are
      // absent, the message names item_frg_order_row_middle_container, because the block is left
      // here before iv_image is tried.
      id = R.id.item_frg_order_row_middle_container;
      LinearLayout itemFrgOrderRowMiddleContainer = ViewBindings.findChildViewById(rootView, id);
      if (itemFrgOrderRowMiddleContainer == null) {
        break missingId;
      }

      id = R.id.item_frg_order_row_multiselect;
      CheckBox itemFrgOrderRowMultiselect = ViewBindings.findChildViewById(rootView, id);
      if (itemFrgOrderRowMultiselect == null) {
        break missingId;
      }

      id = R.id.item_frg_order_row_order_value_click;
      CalcButton itemFrgOrderRowOrderValueClick = ViewBindings.findChildViewById(rootView, id);
      if (itemFrgOrderRowOrderValueClick == null) {
        break missingId;
      }

      id = R.id.item_frg_order_row_piece_price;
      TextView itemFrgOrderRowPiecePrice = ViewBindings.findChildViewById(rootView, id);
      if (itemFrgOrderRowPiecePrice == null) {
        break missingId;
      }

      id = R.id.item_frg_order_row_price_container;
      LinearLayout itemFrgOrderRowPriceContainer = ViewBindings.findChildViewById(rootView, id);
      if (itemFrgOrderRowPriceContainer == null) {
        break missingId;
      }

      id = R.id.item_frg_order_row_price_value;
      TextView itemFrgOrderRowPriceValue = ViewBindings.findChildViewById(rootView, id);
      if (itemFrgOrderRowPriceValue == null) {
        break missingId;
      }

      id = R.id.item_frg_order_row_product_name;
      TextView itemFrgOrderRowProductName = ViewBindings.findChildViewById(rootView, id);
      if (itemFrgOrderRowProductName == null) {
        break missingId;
      }

      id = R.id.item_frg_order_row_promo_price_chooser;
      ValueChooserView itemFrgOrderRowPromoPriceChooser = ViewBindings.findChildViewById(rootView, id);
      if (itemFrgOrderRowPromoPriceChooser == null) {
        break missingId;
      }

      id = R.id.item_frg_order_row_real_price_value;
      TextView itemFrgOrderRowRealPriceValue = ViewBindings.findChildViewById(rootView, id);
      if (itemFrgOrderRowRealPriceValue == null) {
        break missingId;
      }

      id = R.id.item_frg_order_row_recommended_order_value;
      TextView itemFrgOrderRowRecommendedOrderValue = ViewBindings.findChildViewById(rootView, id);
      if (itemFrgOrderRowRecommendedOrderValue == null) {
        break missingId;
      }

      id = R.id.item_frg_order_row_stock_value;
      TextView itemFrgOrderRowStockValue = ViewBindings.findChildViewById(rootView, id);
      if (itemFrgOrderRowStockValue == null) {
        break missingId;
      }

      id = R.id.item_frg_order_row_top_container;
      RelativeLayout itemFrgOrderRowTopContainer = ViewBindings.findChildViewById(rootView, id);
      if (itemFrgOrderRowTopContainer == null) {
        break missingId;
      }

      id = R.id.item_frg_order_row_upl_indicator;
      ImageView itemFrgOrderRowUplIndicator = ViewBindings.findChildViewById(rootView, id);
      if (itemFrgOrderRowUplIndicator == null) {
        break missingId;
      }

      id = R.id.item_frg_order_visit_data_label;
      TextView itemFrgOrderVisitDataLabel = ViewBindings.findChildViewById(rootView, id);
      if (itemFrgOrderVisitDataLabel == null) {
        break missingId;
      }

      id = R.id.item_frg_order_visits_data_row;
      LinearLayout itemFrgOrderVisitsDataRow = ViewBindings.findChildViewById(rootView, id);
      if (itemFrgOrderVisitsDataRow == null) {
        break missingId;
      }

      id = R.id.item_frg_order_visits_last_item_spacer;
      TextView itemFrgOrderVisitsLastItemSpacer = ViewBindings.findChildViewById(rootView, id);
      if (itemFrgOrderVisitsLastItemSpacer == null) {
        break missingId;
      }

      id = R.id.iv_image;
      ImageView ivImage = ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
        break missingId;
      }

      id = R.id.order_list_item_container;
      RelativeLayout orderListItemContainer = ViewBindings.findChildViewById(rootView, id);
      if (orderListItemContainer == null) {
        break missingId;
      }

      // Last of the thirty-two lookups; reaching the next statement means every required view was
      // found.
      id = R.id.row_frg_order_details;
      ImageView rowFrgOrderDetails = ViewBindings.findChildViewById(rootView, id);
      if (rowFrgOrderDetails == null) {
        break missingId;
      }

      // rootView is cast again for the root argument; it and fullItemOrder end up as the same
      // LinearLayout.
      return new ItemFrgOrderRowBinding((LinearLayout) rootView, cvImage, fullItemOrder,
          itemFrgOrderClientCardData, itemFrgOrderClientCardDataContainer,
          itemFrgOrderRowBottomContainer, itemFrgOrderRowBottomContainerFull,
          itemFrgOrderRowContentIndicator, itemFrgOrderRowDiscountValue, itemFrgOrderRowDist,
          itemFrgOrderRowDistHolder, itemFrgOrderRowDistributionValue,
          itemFrgOrderRowHasAnalogsHolder, itemFrgOrderRowIndicatorContainer,
          itemFrgOrderRowLastSoldIndicator, itemFrgOrderRowMiddleContainer,
          itemFrgOrderRowMultiselect, itemFrgOrderRowOrderValueClick, itemFrgOrderRowPiecePrice,
          itemFrgOrderRowPriceContainer, itemFrgOrderRowPriceValue, itemFrgOrderRowProductName,
          itemFrgOrderRowPromoPriceChooser, itemFrgOrderRowRealPriceValue,
          itemFrgOrderRowRecommendedOrderValue, itemFrgOrderRowStockValue,
          itemFrgOrderRowTopContainer, itemFrgOrderRowUplIndicator, itemFrgOrderVisitDataLabel,
          itemFrgOrderVisitsDataRow, itemFrgOrderVisitsLastItemSpacer, ivImage,
          orderListItemContainer, rowFrgOrderDetails);
    }
    // Turns the numeric id into its resource name, of the form package:id/entry, so the message
    // shows a readable name rather than an integer.
    String missingId = rootView.getResources().getResourceName(id);
    // For example, a layout without iv_image but with all earlier views fails with "Missing
    // required view with ID: " followed by the resource name of iv_image.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
