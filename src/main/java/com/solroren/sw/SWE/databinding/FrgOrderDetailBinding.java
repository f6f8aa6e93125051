/*
 * Wraps the view tree of the frg_order_detail layout in one object whose final fields give typed
 * access to each view the layout must contain. Callers either inflate the layout through one of
 * the two inflate methods, which both end in bind, or call bind on a view tree they already have.
 * bind looks up each required id in turn, stops at the first one it cannot find and throws naming
 * that id, and passes the found views to the private constructor only when all are present. After
 * that the binding only holds references and does not change them.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;
import com.solroren.sw.core.numpad.CalcButton;
import com.solroren.sw.supervisor.distribution.widget.CaptureModeWidget;

public final class FrgOrderDetailBinding implements ViewBinding {
  /**
   * Exposed only through getRoot; bind passes the same object here and into
   * frgOrderDetailRootContainer, so both fields refer to one view.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Bound to R.id.btn_visit_details_copy, the first id bind checks, so a layout missing it fails
   * before any other lookup is tried.
   */
  @NonNull
  public final AppCompatButton btnVisitDetailsCopy;

  /**
   * The barcode text and its container below are looked up under separate ids, so each is a
   * distinct view that can be changed on its own.
   */
  @NonNull
  public final TextView frgOrderDetailBarcode;

  @NonNull
  public final LinearLayout frgOrderDetailBarcodeContainer;

  @NonNull
  public final LinearLayout frgOrderDetailCustomerCard;

  /**
   * Each chevron ImageButton and its matching data area are stored as independent fields; nothing
   * in this class links a chevron to the area it sits beside.
   */
  @NonNull
  public final ImageButton frgOrderDetailCustomerCardChevron;

  @NonNull
  public final LinearLayout frgOrderDetailCustomerCardContainer;

  @NonNull
  public final LinearLayout frgOrderDetailCustomerCardDataArea;

  /**
   * The five header column TextViews are each required by bind; a layout lacking any one of them
   * makes bind throw, even if the others exist.
   */
  @NonNull
  public final TextView frgOrderDetailCustomerCardHeaderColumnDistribution;

  @NonNull
  public final TextView frgOrderDetailCustomerCardHeaderColumnEstimate;

  @NonNull
  public final TextView frgOrderDetailCustomerCardHeaderColumnOrdered;

  @NonNull
  public final TextView frgOrderDetailCustomerCardHeaderColumnSale;

  @NonNull
  public final TextView frgOrderDetailCustomerCardHeaderColumnShipment;

  /**
   * Typed as the project's CalcButton; because the lookup in bind is generic, a view of another
   * class under this id would fail with ClassCastException at the assignment, not with the
   * missing-view exception.
   */
  @NonNull
  public final CalcButton frgOrderDetailEstimate;

  @NonNull
  public final LinearLayout frgOrderDetailEstimateArea;

  @NonNull
  public final LinearLayout frgOrderDetailFullAnalogsList;

  @NonNull
  public final LinearLayout frgOrderDetailFullAnalogsListArea;

  @NonNull
  public final TextView frgOrderDetailHlcode;

  @NonNull
  public final ImageButton frgOrderDetailInformationChevron;

  @NonNull
  public final LinearLayout frgOrderDetailInformationDataArea;

  @NonNull
  public final LinearLayout frgOrderDetailLastSoldList;

  @NonNull
  public final TextView frgOrderDetailLocalMix;

  @NonNull
  public final LinearLayout frgOrderDetailLocalMixContainer;

  @NonNull
  public final TextView frgOrderDetailLocalProductCode;

  @NonNull
  public final LinearLayout frgOrderDetailLocalProductCodeContainer;

  /**
   * An AppCompatButton rather than a TextView, bound to R.id.frg_order_detail_manufacture_date;
   * the clear ImageView and the container that follow are looked up separately.
   */
  @NonNull
  public final AppCompatButton frgOrderDetailManufactureDate;

  @NonNull
  public final ImageView frgOrderDetailManufactureDateClear;

  @NonNull
  public final LinearLayout frgOrderDetailManufactureDateContainer;

  @NonNull
  public final ImageButton frgOrderDetailOrderChevron;

  @NonNull
  public final LinearLayout frgOrderDetailOrderDataArea;

  @NonNull
  public final CalcButton frgOrderDetailOrderDiscount;

  @NonNull
  public final TextView frgOrderDetailOrderPrice;

  /**
   * The only Spinner in the binding, bound to R.id.frg_order_detail_order_promo_id; its adapter
   * and selection are left to the caller.
   */
  @NonNull
  public final Spinner frgOrderDetailOrderPromoId;

  @NonNull
  public final LinearLayout frgOrderDetailOrderPromoIdArea;

  @NonNull
  public final LinearLayout frgOrderDetailOrderRecommendedDataArea;

  @NonNull
  public final TextView frgOrderDetailOrderStock;

  @NonNull
  public final TextView frgOrderDetailPackageQty;

  @NonNull
  public final LinearLayout frgOrderDetailPartialAnalogsList;

  @NonNull
  public final LinearLayout frgOrderDetailPartialAnalogsListArea;

  @NonNull
  public final TextView frgOrderDetailPreviousEstimate;

  @NonNull
  public final LinearLayout frgOrderDetailPreviousEstimateArea;

  @NonNull
  public final TextView frgOrderDetailProductBrand;

  @NonNull
  public final TextView frgOrderDetailProductCategory;

  @NonNull
  public final TextView frgOrderDetailProductCode;

  @NonNull
  public final TextView frgOrderDetailProductGroup;

  @NonNull
  public final TextView frgOrderDetailProductName;

  @NonNull
  public final TextView frgOrderDetailProductPackageQty;

  @NonNull
  public final TextView frgOrderDetailProductPluCode;

  @NonNull
  public final LinearLayout frgOrderDetailProductPluCodeContainer;

  @NonNull
  public final TextView frgOrderDetailProductType;

  @NonNull
  public final TextView frgOrderDetailProductVolume;

  @NonNull
  public final TextView frgOrderDetailProductWeight;

  @NonNull
  public final ImageButton frgOrderDetailPromoChevron;

  @NonNull
  public final LinearLayout frgOrderDetailPromoDataArea;

  @NonNull
  public final LinearLayout frgOrderDetailPromoHolder;

  @NonNull
  public final TextView frgOrderDetailQuantQty;

  /**
   * Bound to R.id.frg_order_detail_recommended_l_value; the O and S value fields below follow the
   * same pattern with their own ids.
   */
  @NonNull
  public final TextView frgOrderDetailRecommendedLValue;

  @NonNull
  public final TextView frgOrderDetailRecommendedLastModifiedDateValue;

  @NonNull
  public final TextView frgOrderDetailRecommendedOValue;

  @NonNull
  public final TextView frgOrderDetailRecommendedPrice;

  @NonNull
  public final TextView frgOrderDetailRecommendedSValue;

  @NonNull
  public final TextView frgOrderDetailRecommendedTitle;

  @NonNull
  public final LinearLayout frgOrderDetailReturnableArea;

  @NonNull
  public final CalcButton frgOrderDetailReturnableValue;

  /**
   * Not looked up by id: bind casts the root view itself into this field, so it is the same object
   * that getRoot returns.
   */
  @NonNull
  public final LinearLayout frgOrderDetailRootContainer;

  @NonNull
  public final LinearLayout frgOrderDetailUplContainer;

  @NonNull
  public final ImageView frgOrderDetailUplIndicator;

  @NonNull
  public final LinearLayout frgOrderDetailUplList;

  @NonNull
  public final TextView frgOrderDetailWholesalePrice;

  /**
   * Named with a holder prefix but bound like the other fields, to
   * R.id.holder_frg_order_detail_order_value, and typed as CalcButton.
   */
  @NonNull
  public final CalcButton holderFrgOrderDetailOrderValue;

  /**
   * Typed as CaptureModeWidget from another package; with the holder and value fields below it
   * makes up the item_frg_order_row_facing group of ids, the last ones bind checks.
   */
  @NonNull
  public final CaptureModeWidget itemFrgOrderRowFacing;

  @NonNull
  public final LinearLayout itemFrgOrderRowFacingHolder;

  @NonNull
  public final CalcButton itemFrgOrderRowFacingValue;

  /**
   * Private, so bind is the only way to build an instance. It copies each argument into the field
   * of the same name without checking it; the NonNull annotations are not enforced at run time, so
   * non-null fields depend on bind having rejected every missing view first.
   */
  private FrgOrderDetailBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton btnVisitDetailsCopy, @NonNull TextView frgOrderDetailBarcode,
      @NonNull LinearLayout frgOrderDetailBarcodeContainer,
      @NonNull LinearLayout frgOrderDetailCustomerCard,
      @NonNull ImageButton frgOrderDetailCustomerCardChevron,
      @NonNull LinearLayout frgOrderDetailCustomerCardContainer,
      @NonNull LinearLayout frgOrderDetailCustomerCardDataArea,
      @NonNull TextView frgOrderDetailCustomerCardHeaderColumnDistribution,
      @NonNull TextView frgOrderDetailCustomerCardHeaderColumnEstimate,
      @NonNull TextView frgOrderDetailCustomerCardHeaderColumnOrdered,
      @NonNull TextView frgOrderDetailCustomerCardHeaderColumnSale,
      @NonNull TextView frgOrderDetailCustomerCardHeaderColumnShipment,
      @NonNull CalcButton frgOrderDetailEstimate, @NonNull LinearLayout frgOrderDetailEstimateArea,
      @NonNull LinearLayout frgOrderDetailFullAnalogsList,
      @NonNull LinearLayout frgOrderDetailFullAnalogsListArea, @NonNull TextView frgOrderDetailHlcode,
      @NonNull ImageButton frgOrderDetailInformationChevron,
      @NonNull LinearLayout frgOrderDetailInformationDataArea,
      @NonNull LinearLayout frgOrderDetailLastSoldList, @NonNull TextView frgOrderDetailLocalMix,
      @NonNull LinearLayout frgOrderDetailLocalMixContainer,
      @NonNull TextView frgOrderDetailLocalProductCode,
      @NonNull LinearLayout frgOrderDetailLocalProductCodeContainer,
      @NonNull AppCompatButton frgOrderDetailManufactureDate,
      @NonNull ImageView frgOrderDetailManufactureDateClear,
      @NonNull LinearLayout frgOrderDetailManufactureDateContainer,
      @NonNull ImageButton frgOrderDetailOrderChevron,
      @NonNull LinearLayout frgOrderDetailOrderDataArea,
      @NonNull CalcButton frgOrderDetailOrderDiscount, @NonNull TextView frgOrderDetailOrderPrice,
      @NonNull Spinner frgOrderDetailOrderPromoId,
      @NonNull LinearLayout frgOrderDetailOrderPromoIdArea,
      @NonNull LinearLayout frgOrderDetailOrderRecommendedDataArea,
      @NonNull TextView frgOrderDetailOrderStock, @NonNull TextView frgOrderDetailPackageQty,
      @NonNull LinearLayout frgOrderDetailPartialAnalogsList,
      @NonNull LinearLayout frgOrderDetailPartialAnalogsListArea,
      @NonNull TextView frgOrderDetailPreviousEstimate,
      @NonNull LinearLayout frgOrderDetailPreviousEstimateArea,
      @NonNull TextView frgOrderDetailProductBrand,
      @NonNull TextView frgOrderDetailProductCategory, @NonNull TextView frgOrderDetailProductCode,
      @NonNull TextView frgOrderDetailProductGroup, @NonNull TextView frgOrderDetailProductName,
      @NonNull TextView frgOrderDetailProductPackageQty,
      @NonNull TextView frgOrderDetailProductPluCode,
      @NonNull LinearLayout frgOrderDetailProductPluCodeContainer,
      @NonNull TextView frgOrderDetailProductType,
      @NonNull TextView frgOrderDetailProductVolume,
      @NonNull TextView frgOrderDetailProductWeight,
      @NonNull ImageButton frgOrderDetailPromoChevron,
      @NonNull LinearLayout frgOrderDetailPromoDataArea,
      @NonNull LinearLayout frgOrderDetailPromoHolder, @NonNull TextView frgOrderDetailQuantQty,
      @NonNull TextView frgOrderDetailRecommendedLValue,
      @NonNull TextView frgOrderDetailRecommendedLastModifiedDateValue,
      @NonNull TextView frgOrderDetailRecommendedOValue,
      @NonNull TextView frgOrderDetailRecommendedPrice,
      @NonNull TextView frgOrderDetailRecommendedSValue,
      @NonNull TextView frgOrderDetailRecommendedTitle,
      @NonNull LinearLayout frgOrderDetailReturnableArea,
      @NonNull CalcButton frgOrderDetailReturnableValue,
      @NonNull LinearLayout frgOrderDetailRootContainer,
      @NonNull LinearLayout frgOrderDetailUplContainer,
      @NonNull ImageView frgOrderDetailUplIndicator, @NonNull LinearLayout frgOrderDetailUplList,
      @NonNull TextView frgOrderDetailWholesalePrice,
      @NonNull CalcButton holderFrgOrderDetailOrderValue,
      @NonNull CaptureModeWidget itemFrgOrderRowFacing,
      @NonNull LinearLayout itemFrgOrderRowFacingHolder,
      @NonNull CalcButton itemFrgOrderRowFacingValue) {
    // Assignment order has no effect, since no field is read during construction; every field is
    // final and set exactly once here.
    this.rootView = rootView;
    this.btnVisitDetailsCopy = btnVisitDetailsCopy;
    this.frgOrderDetailBarcode = frgOrderDetailBarcode;
    this.frgOrderDetailBarcodeContainer = frgOrderDetailBarcodeContainer;
    this.frgOrderDetailCustomerCard = frgOrderDetailCustomerCard;
    this.frgOrderDetailCustomerCardChevron = frgOrderDetailCustomerCardChevron;
    this.frgOrderDetailCustomerCardContainer = frgOrderDetailCustomerCardContainer;
    this.frgOrderDetailCustomerCardDataArea = frgOrderDetailCustomerCardDataArea;
    this.frgOrderDetailCustomerCardHeaderColumnDistribution = frgOrderDetailCustomerCardHeaderColumnDistribution;
    this.frgOrderDetailCustomerCardHeaderColumnEstimate = frgOrderDetailCustomerCardHeaderColumnEstimate;
    this.frgOrderDetailCustomerCardHeaderColumnOrdered = frgOrderDetailCustomerCardHeaderColumnOrdered;
    this.frgOrderDetailCustomerCardHeaderColumnSale = frgOrderDetailCustomerCardHeaderColumnSale;
    this.frgOrderDetailCustomerCardHeaderColumnShipment = frgOrderDetailCustomerCardHeaderColumnShipment;
    this.frgOrderDetailEstimate = frgOrderDetailEstimate;
    this.frgOrderDetailEstimateArea = frgOrderDetailEstimateArea;
    this.frgOrderDetailFullAnalogsList = frgOrderDetailFullAnalogsList;
    this.frgOrderDetailFullAnalogsListArea = frgOrderDetailFullAnalogsListArea;
    this.frgOrderDetailHlcode = frgOrderDetailHlcode;
    this.frgOrderDetailInformationChevron = frgOrderDetailInformationChevron;
    this.frgOrderDetailInformationDataArea = frgOrderDetailInformationDataArea;
    this.frgOrderDetailLastSoldList = frgOrderDetailLastSoldList;
    this.frgOrderDetailLocalMix = frgOrderDetailLocalMix;
    this.frgOrderDetailLocalMixContainer = frgOrderDetailLocalMixContainer;
    this.frgOrderDetailLocalProductCode = frgOrderDetailLocalProductCode;
    this.frgOrderDetailLocalProductCodeContainer = frgOrderDetailLocalProductCodeContainer;
    this.frgOrderDetailManufactureDate = frgOrderDetailManufactureDate;
    this.frgOrderDetailManufactureDateClear = frgOrderDetailManufactureDateClear;
    this.frgOrderDetailManufactureDateContainer = frgOrderDetailManufactureDateContainer;
    this.frgOrderDetailOrderChevron = frgOrderDetailOrderChevron;
    this.frgOrderDetailOrderDataArea = frgOrderDetailOrderDataArea;
    this.frgOrderDetailOrderDiscount = frgOrderDetailOrderDiscount;
    this.frgOrderDetailOrderPrice = frgOrderDetailOrderPrice;
    this.frgOrderDetailOrderPromoId = frgOrderDetailOrderPromoId;
    this.frgOrderDetailOrderPromoIdArea = frgOrderDetailOrderPromoIdArea;
    this.frgOrderDetailOrderRecommendedDataArea = frgOrderDetailOrderRecommendedDataArea;
    this.frgOrderDetailOrderStock = frgOrderDetailOrderStock;
    this.frgOrderDetailPackageQty = frgOrderDetailPackageQty;
    this.frgOrderDetailPartialAnalogsList = frgOrderDetailPartialAnalogsList;
    this.frgOrderDetailPartialAnalogsListArea = frgOrderDetailPartialAnalogsListArea;
    this.frgOrderDetailPreviousEstimate = frgOrderDetailPreviousEstimate;
    this.frgOrderDetailPreviousEstimateArea = frgOrderDetailPreviousEstimateArea;
    this.frgOrderDetailProductBrand = frgOrderDetailProductBrand;
    this.frgOrderDetailProductCategory = frgOrderDetailProductCategory;
    this.frgOrderDetailProductCode = frgOrderDetailProductCode;
    this.frgOrderDetailProductGroup = frgOrderDetailProductGroup;
    this.frgOrderDetailProductName = frgOrderDetailProductName;
    this.frgOrderDetailProductPackageQty = frgOrderDetailProductPackageQty;
    this.frgOrderDetailProductPluCode = frgOrderDetailProductPluCode;
    this.frgOrderDetailProductPluCodeContainer = frgOrderDetailProductPluCodeContainer;
    this.frgOrderDetailProductType = frgOrderDetailProductType;
    this.frgOrderDetailProductVolume = frgOrderDetailProductVolume;
    this.frgOrderDetailProductWeight = frgOrderDetailProductWeight;
    this.frgOrderDetailPromoChevron = frgOrderDetailPromoChevron;
    this.frgOrderDetailPromoDataArea = frgOrderDetailPromoDataArea;
    this.frgOrderDetailPromoHolder = frgOrderDetailPromoHolder;
    this.frgOrderDetailQuantQty = frgOrderDetailQuantQty;
    this.frgOrderDetailRecommendedLValue = frgOrderDetailRecommendedLValue;
    this.frgOrderDetailRecommendedLastModifiedDateValue = frgOrderDetailRecommendedLastModifiedDateValue;
    this.frgOrderDetailRecommendedOValue = frgOrderDetailRecommendedOValue;
    this.frgOrderDetailRecommendedPrice = frgOrderDetailRecommendedPrice;
    this.frgOrderDetailRecommendedSValue = frgOrderDetailRecommendedSValue;
    this.frgOrderDetailRecommendedTitle = frgOrderDetailRecommendedTitle;
    this.frgOrderDetailReturnableArea = frgOrderDetailReturnableArea;
    this.frgOrderDetailReturnableValue = frgOrderDetailReturnableValue;
    this.frgOrderDetailRootContainer = frgOrderDetailRootContainer;
    this.frgOrderDetailUplContainer = frgOrderDetailUplContainer;
    this.frgOrderDetailUplIndicator = frgOrderDetailUplIndicator;
    this.frgOrderDetailUplList = frgOrderDetailUplList;
    this.frgOrderDetailWholesalePrice = frgOrderDetailWholesalePrice;
    this.holderFrgOrderDetailOrderValue = holderFrgOrderDetailOrderValue;
    this.itemFrgOrderRowFacing = itemFrgOrderRowFacing;
    this.itemFrgOrderRowFacingHolder = itemFrgOrderRowFacingHolder;
    this.itemFrgOrderRowFacingValue = itemFrgOrderRowFacingValue;
  }

  /**
   * Fulfils the ViewBinding contract; the return type is narrowed from View to LinearLayout so
   * callers can use the root as a LinearLayout without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with no parent and attachToParent false; with a null parent, LayoutInflater drops
   * the layout_* attributes of the root element, so the caller must set layout params when it
   * later adds the root to a container.
   */
  @NonNull
  public static FrgOrderDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because the method calls addView on it;
   * when it is false, parent may be null and only affects the layout params built for the root.
   */
  @NonNull
  public static FrgOrderDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, even when attachment is asked for, so the result is
    // the inflated root itself rather than the parent; passing parent still lets the inflater
    // build layout params suited to it.
    View root = inflater.inflate(R.layout.frg_order_detail, parent, false);
    // Attaching happens here by hand, after inflation and before binding, so the returned
    // binding's root is already a child of parent when this branch runs.
    if (attachToParent) {
      parent.addView(root);
    }
    // Both inflate paths end here, so a layout missing a required view fails in bind with the same
    // exception no matter how it was inflated.
    return bind(root);
  }

  /**
   * Resolves every required child id under rootView in a fixed order, keeping each result in a
   * local variable, and builds the binding only if all were found. The first null lookup breaks
   * out of the labelled block to the throw at its end. For example, if the layout lacks
   * frg_order_detail_order_stock, every lookup before it succeeds, that one returns null, the
   * break skips all later lookups and the constructor, and the exception names
   * frg_order_detail_order_stock.
   */
  @NonNull
  public static FrgOrderDetailBinding bind(@NonNull View rootView) {
    // Declared outside the labelled block so that, after a break, it still holds the id whose
    // lookup failed and the error message can name it.
    int id;
    // The label lets any failed check jump straight past the rest of the block with one break,
    // instead of nesting every later lookup inside the previous check.
    missingId: {
      // Each step assigns id before the lookup; if that assignment were skipped, a failure would
      // report the id of the previous step instead of the missing one.
      id = R.id.btn_visit_details_copy;
      // findChildViewById returns null when no child matches, which the check below turns into a
      // break; the declared type fixes the class the found view must have.
      AppCompatButton btnVisitDetailsCopy = ViewBindings.findChildViewById(rootView, id);
      if (btnVisitDetailsCopy == null) {
        break missingId;
      }

      id = R.id.frg_order_detail_barcode;
      TextView frgOrderDetailBarcode = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailBarcode == null) {
        break missingId;
      }

      id = R.id.frg_order_detail_barcode_container;
      LinearLayout frgOrderDetailBarcodeContainer = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailBarcodeContainer == null) {
        break missingId;
      }

      id = R.id.frg_order_detail_customer_card;
      LinearLayout frgOrderDetailCustomerCard = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailCustomerCard == null) {
        break missingId;
      }

      id = R.id.frg_order_detail_customer_card_chevron;
      ImageButton frgOrderDetailCustomerCardChevron = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailCustomerCardChevron == null) {
        break missingId;
      }

      id = R.id.frg_order_detail_customer_card_container;
      LinearLayout frgOrderDetailCustomerCardContainer = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailCustomerCardContainer == null) {
        break missingId;
      }

      id = R.id.frg_order_detail_customer_card_data_area;
      LinearLayout frgOrderDetailCustomerCardDataArea = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailCustomerCardDataArea == null) {
        break missingId;
      }

      id = R.id.frg_order_detail_customer_card_header_column_distribution;
      TextView frgOrderDetailCustomerCardHeaderColumnDistribution = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailCustomerCardHeaderColumnDistribution == null) {
        break missingId;
      }

      id = R.id.frg_order_detail_customer_card_header_column_estimate;
      TextView frgOrderDetailCustomerCardHeaderColumnEstimate = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailCustomerCardHeaderColumnEstimate == null) {
        break missingId;
      }

      id = R.id.frg_order_detail_customer_card_header_column_ordered;
      TextView frgOrderDetailCustomerCardHeaderColumnOrdered = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailCustomerCardHeaderColumnOrdered == null) {
        break missingId;
      }

      id = R.id.frg_order_detail_customer_card_header_column_sale;
      TextView frgOrderDetailCustomerCardHeaderColumnSale = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailCustomerCardHeaderColumnSale == null) {
        break missingId;
      }

      id = R.id.frg_order_detail_customer_card_header_column_shipment;
      TextView frgOrderDetailCustomerCardHeaderColumnShipment = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailCustomerCardHeaderColumnShipment == null) {
        break missingId;
      }

      // The first CalcButton lookup; if a view exists under this id but is not a CalcButton, the
      // assignment throws ClassCastException and the missingId path is not taken.
      id = R.id.frg_order_detail_estimate;
      CalcButton frgOrderDetailEstimate = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailEstimate == null) {
        break missingId;
      }

      id = R.id.frg_order_detail_estimate_area;
      LinearLayout frgOrderDetailEstimateArea = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailEstimateArea == null) {
        break missingId;
      }

      id = R.id.frg_order_detail_full_analogs_list;
      LinearLayout frgOrderDetailFullAnalogsList = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailFullAnalogsList == null) {
        break missingId;
      }

      id = R.id.frg_order_detail_full_analogs_list_area;
      LinearLayout frgOrderDetailFullAnalogsListArea = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailFullAnalogsListArea == null) {
        break missingId;
      }

      id = R.id.frg_order_detail_hlcode;
      TextView frgOrderDetailHlcode = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailHlcode == null) {
        break missingId;
      }

      id = R.id.frg_order_detail_information_chevron;
      ImageButton frgOrderDetailInformationChevron = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailInformationChevron == null) {
        break missingId;
      }

      id = R.id.frg_order_detail_information_data_area;
      LinearLayout frgOrderDetailInformationDataArea = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailInformationDataArea == null) {
        break missingId;
      }

      id = R.id.frg_order_detail_last_sold_list;
      LinearLayout frgOrderDetailLastSoldList = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailLastSoldList == null) {
        break missingId;
      }

      id = R.id.frg_order_detail_local_mix;
      TextView frgOrderDetailLocalMix = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailLocalMix == null) {
        break missingId;
      }

      id = R.id.frg_order_detail_local_mix_container;
      LinearLayout frgOrderDetailLocalMixContainer = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailLocalMixContainer == null) {
        break missingId;
      }

      id = R.id.frg_order_detail_local_product_code;
      TextView frgOrderDetailLocalProductCode = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailLocalProductCode == null) {
        break missingId;
      }

      id = R.id.frg_order_detail_local_product_code_container;
      LinearLayout frgOrderDetailLocalProductCodeContainer = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailLocalProductCodeContainer == null) {
        break missingId;
      }

      id = R.id.frg_order_detail_manufacture_date;
      AppCompatButton frgOrderDetailManufactureDate = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailManufactureDate == null) {
        break missingId;
      }

      id = R.id.frg_order_detail_manufacture_date_clear;
      ImageView frgOrderDetailManufactureDateClear = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailManufactureDateClear == null) {
        break missingId;
      }

      id = R.id.frg_order_detail_manufacture_date_container;
      LinearLayout frgOrderDetailManufactureDateContainer = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailManufactureDateContainer == null) {
        break missingId;
      }

      id = R.id.frg_order_detail_order_chevron;
      ImageButton frgOrderDetailOrderChevron = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailOrderChevron == null) {
        break missingId;
      }

      id = R.id.frg_order_detail_order_data_area;
      LinearLayout frgOrderDetailOrderDataArea = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailOrderDataArea == null) {
        break missingId;
      }

      id = R.id.frg_order_detail_order_discount;
      CalcButton frgOrderDetailOrderDiscount = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailOrderDiscount == null) {
        break missingId;
      }

      id = R.id.frg_order_detail_order_price;
      TextView frgOrderDetailOrderPrice = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailOrderPrice == null) {
        break missingId;
      }

      // Same pattern for the Spinner; a missing promo id view stops binding here even though the
      // promo id area below has not been checked yet.
      id = R.id.frg_order_detail_order_promo_id;
      Spinner frgOrderDetailOrderPromoId = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailOrderPromoId == null) {
        break missingId;
      }

      id = R.id.frg_order_detail_order_promo_id_area;
      LinearLayout frgOrderDetailOrderPromoIdArea = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailOrderPromoIdArea == null) {
        break missingId;
      }

      id = R.id.frg_order_detail_order_recommended_data_area;
      LinearLayout frgOrderDetailOrderRecommendedDataArea = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailOrderRecommendedDataArea == null) {
        break missingId;
      }

      id = R.id.frg_order_detail_order_stock;
      TextView frgOrderDetailOrderStock = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailOrderStock == null) {
        break missingId;
      }

      id = R.id.frg_order_detail_package_qty;
      TextView frgOrderDetailPackageQty = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailPackageQty == null) {
        break missingId;
      }

      id = R.id.frg_order_detail_partial_analogs_list;
      LinearLayout frgOrderDetailPartialAnalogsList = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailPartialAnalogsList == null) {
        break missingId;
      }

      id = R.id.frg_order_detail_partial_analogs_list_area;
      LinearLayout frgOrderDetailPartialAnalogsListArea = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailPartialAnalogsListArea == null) {
        break missingId;
      }

      id = R.id.frg_order_detail_previous_estimate;
      TextView frgOrderDetailPreviousEstimate = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailPreviousEstimate == null) {
        break missingId;
      }

      id = R.id.frg_order_detail_previous_estimate_area;
      LinearLayout frgOrderDetailPreviousEstimateArea = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailPreviousEstimateArea == null) {
        break missingId;
      }

      id = R.id.frg_order_detail_product_brand;
      TextView frgOrderDetailProductBrand = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailProductBrand == null) {
        break missingId;
      }

      id = R.id.frg_order_detail_product_category;
      TextView frgOrderDetailProductCategory = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailProductCategory == null) {
        break missingId;
      }

      id = R.id.frg_order_detail_product_code;
      TextView frgOrderDetailProductCode = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailProductCode == null) {
        break missingId;
      }

      id = R.id.frg_order_detail_product_group;
      TextView frgOrderDetailProductGroup = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailProductGroup == null) {
        break missingId;
      }

      id = R.id.frg_order_detail_product_name;
      TextView frgOrderDetailProductName = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailProductName == null) {
        break missingId;
      }

      id = R.id.frg_order_detail_product_package_qty;
      TextView frgOrderDetailProductPackageQty = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailProductPackageQty == null) {
        break missingId;
      }

      id = R.id.frg_order_detail_product_plu_code;
      TextView frgOrderDetailProductPluCode = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailProductPluCode == null) {
        break missingId;
      }

      id = R.id.frg_order_detail_product_plu_code_container;
      LinearLayout frgOrderDetailProductPluCodeContainer = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailProductPluCodeContainer == null) {
        break missingId;
      }

      id = R.id.frg_order_detail_product_type;
      TextView frgOrderDetailProductType = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailProductType == null) {
        break missingId;
      }

      id = R.id.frg_order_detail_product_volume;
      TextView frgOrderDetailProductVolume = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailProductVolume == null) {
        break missingId;
      }

      id = R.id.frg_order_detail_product_weight;
      TextView frgOrderDetailProductWeight = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailProductWeight == null) {
        break missingId;
      }

      id = R.id.frg_order_detail_promo_chevron;
      ImageButton frgOrderDetailPromoChevron = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailPromoChevron == null) {
        break missingId;
      }

      id = R.id.frg_order_detail_promo_data_area;
      LinearLayout frgOrderDetailPromoDataArea = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailPromoDataArea == null) {
        break missingId;
      }

      id = R.id.frg_order_detail_promo_holder;
      LinearLayout frgOrderDetailPromoHolder = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailPromoHolder == null) {
        break missingId;
      }

      id = R.id.frg_order_detail_quant_qty;
      TextView frgOrderDetailQuantQty = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailQuantQty == null) {
        break missingId;
      }

      id = R.id.frg_order_detail_recommended_l_value;
      TextView frgOrderDetailRecommendedLValue = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailRecommendedLValue == null) {
        break missingId;
      }

      id = R.id.frg_order_detail_recommended_last_modified_date_value;
      TextView frgOrderDetailRecommendedLastModifiedDateValue = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailRecommendedLastModifiedDateValue == null) {
        break missingId;
      }

      id = R.id.frg_order_detail_recommended_o_value;
      TextView frgOrderDetailRecommendedOValue = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailRecommendedOValue == null) {
        break missingId;
      }

      id = R.id.frg_order_detail_recommended_price;
      TextView frgOrderDetailRecommendedPrice = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailRecommendedPrice == null) {
        break missingId;
      }

      id = R.id.frg_order_detail_recommended_s_value;
      TextView frgOrderDetailRecommendedSValue = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailRecommendedSValue == null) {
        break missingId;
      }

      id = R.id.frg_order_detail_recommended_title;
      TextView frgOrderDetailRecommendedTitle = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailRecommendedTitle == null) {
        break missingId;
      }

      id = R.id.frg_order_detail_returnable_area;
      LinearLayout frgOrderDetailReturnableArea = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailReturnableArea == null) {
        break missingId;
      }

      id = R.id.frg_order_detail_returnable_value;
      CalcButton frgOrderDetailReturnableValue = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailReturnableValue == null) {
        break missingId;
      }

      // The root is taken by casting rootView instead of searching for an id, so this step cannot
      // break out; if the root is not a LinearLayout the cast throws ClassCastException rather
      // than the missing-view exception.
      LinearLayout frgOrderDetailRootContainer = (LinearLayout) rootView;

      // Lookups continue after the root cast in the same order as the fields, with the upl
      // container, indicator and list each required on their own.
      id = R.id.frg_order_detail_upl_container;
      LinearLayout frgOrderDetailUplContainer = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailUplContainer == null) {
        break missingId;
      }

      id = R.id.frg_order_detail_upl_indicator;
      ImageView frgOrderDetailUplIndicator = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailUplIndicator == null) {
        break missingId;
      }

      id = R.id.frg_order_detail_upl_list;
      LinearLayout frgOrderDetailUplList = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailUplList == null) {
        break missingId;
      }

      id = R.id.frg_order_detail_wholesale_price;
      TextView frgOrderDetailWholesalePrice = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailWholesalePrice == null) {
        break missingId;
      }

      id = R.id.holder_frg_order_detail_order_value;
      CalcButton holderFrgOrderDetailOrderValue = ViewBindings.findChildViewById(rootView, id);
      if (holderFrgOrderDetailOrderValue == null) {
        break missingId;
      }

      // The item_frg_order_row_facing group is checked last; a layout that has every
      // frg_order_detail view but lacks one of these still fails and produces no binding.
      id = R.id.item_frg_order_row_facing;
      CaptureModeWidget itemFrgOrderRowFacing = ViewBindings.findChildViewById(rootView, id);
      if (itemFrgOrderRowFacing == null) {
        break missingId;
      }

      id = R.id.item_frg_order_row_facing_holder;
      LinearLayout itemFrgOrderRowFacingHolder = ViewBindings.findChildViewById(rootView, id);
      if (itemFrgOrderRowFacingHolder == null) {
        break missingId;
      }

      // Last lookup; passing its check means every required view was found and the constructor
      // call below can run.
      id = R.id.item_frg_order_row_facing_value;
      CalcButton itemFrgOrderRowFacingValue = ViewBindings.findChildViewById(rootView, id);
      if (itemFrgOrderRowFacingValue == null) {
        break missingId;
      }

      // rootView is cast to LinearLayout again for the private root field, so the root argument
      // and frgOrderDetailRootContainer are the same object.
      return new FrgOrderDetailBinding((LinearLayout) rootView, btnVisitDetailsCopy,
          frgOrderDetailBarcode, frgOrderDetailBarcodeContainer, frgOrderDetailCustomerCard,
          frgOrderDetailCustomerCardChevron, frgOrderDetailCustomerCardContainer,
          frgOrderDetailCustomerCardDataArea,
          frgOrderDetailCustomerCardHeaderColumnDistribution,
          frgOrderDetailCustomerCardHeaderColumnEstimate,
          frgOrderDetailCustomerCardHeaderColumnOrdered,
          frgOrderDetailCustomerCardHeaderColumnSale,
          frgOrderDetailCustomerCardHeaderColumnShipment, frgOrderDetailEstimate,
          frgOrderDetailEstimateArea, frgOrderDetailFullAnalogsList,
          frgOrderDetailFullAnalogsListArea, frgOrderDetailHlcode,
          frgOrderDetailInformationChevron, frgOrderDetailInformationDataArea,
          frgOrderDetailLastSoldList, frgOrderDetailLocalMix, frgOrderDetailLocalMixContainer,
          frgOrderDetailLocalProductCode, frgOrderDetailLocalProductCodeContainer,
          frgOrderDetailManufactureDate, frgOrderDetailManufactureDateClear,
          frgOrderDetailManufactureDateContainer, frgOrderDetailOrderChevron,
          frgOrderDetailOrderDataArea, frgOrderDetailOrderDiscount, frgOrderDetailOrderPrice,
          frgOrderDetailOrderPromoId, frgOrderDetailOrderPromoIdArea,
          frgOrderDetailOrderRecommendedDataArea, frgOrderDetailOrderStock,
          frgOrderDetailPackageQty, frgOrderDetailPartialAnalogsList,
          frgOrderDetailPartialAnalogsListArea, frgOrderDetailPreviousEstimate,
          frgOrderDetailPreviousEstimateArea, frgOrderDetailProductBrand,
          frgOrderDetailProductCategory, frgOrderDetailProductCode, frgOrderDetailProductGroup,
          frgOrderDetailProductName, frgOrderDetailProductPackageQty,
          frgOrderDetailProductPluCode, frgOrderDetailProductPluCodeContainer,
          frgOrderDetailProductType, frgOrderDetailProductVolume, frgOrderDetailProductWeight,
          frgOrderDetailPromoChevron, frgOrderDetailPromoDataArea, frgOrderDetailPromoHolder,
          frgOrderDetailQuantQty, frgOrderDetailRecommendedLValue,
          frgOrderDetailRecommendedLastModifiedDateValue, frgOrderDetailRecommendedOValue,
          frgOrderDetailRecommendedPrice, frgOrderDetailRecommendedSValue,
          frgOrderDetailRecommendedTitle, frgOrderDetailReturnableArea,
          frgOrderDetailReturnableValue, frgOrderDetailRootContainer, frgOrderDetailUplContainer,
          frgOrderDetailUplIndicator, frgOrderDetailUplList, frgOrderDetailWholesalePrice,
          holderFrgOrderDetailOrderValue, itemFrgOrderRowFacing, itemFrgOrderRowFacingHolder,
          itemFrgOrderRowFacingValue);
    }
    // Reached only by a break; getResourceName turns the numeric id into its full resource name,
    // of the form package:id/entry, so the message shows which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as an unchecked NullPointerException, so bind and both inflate methods declare no
    // checked exceptions and callers need no try block.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
