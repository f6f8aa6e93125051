/*
 * Binds the svm_investment_frg_header layout: price and quantity headers, each with a TextView, an
 * ImageView and a LinearLayout container, under a LinearLayout root. inflate creates the tree
 * without attaching it, adds it to the parent when asked, and calls bind. bind resolves six
 * children by id in a fixed order and hands them, with the root, to the private constructor. The
 * root fills two fields, rootView and svmInvestmentFrgHeaderColumns, and a missing child aborts
 * with a NullPointerException naming the first id not found.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class SvmInvestmentFrgHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView; bind never looks it up by id.
   */
  @NonNull
  public final LinearLayout svmInvestmentFrgHeaderColumns;

  @NonNull
  public final TextView svmInvestmentFrgHeaderPrice;

  @NonNull
  public final LinearLayout svmInvestmentFrgHeaderPriceContainer;

  @NonNull
  public final ImageView svmInvestmentFrgHeaderPriceImage;

  @NonNull
  public final TextView svmInvestmentFrgHeaderQuantity;

  @NonNull
  public final LinearLayout svmInvestmentFrgHeaderQuantityContainer;

  @NonNull
  public final ImageView svmInvestmentFrgHeaderQuantityImage;

  private SvmInvestmentFrgHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout svmInvestmentFrgHeaderColumns,
      @NonNull TextView svmInvestmentFrgHeaderPrice,
      @NonNull LinearLayout svmInvestmentFrgHeaderPriceContainer,
      @NonNull ImageView svmInvestmentFrgHeaderPriceImage,
      @NonNull TextView svmInvestmentFrgHeaderQuantity,
      @NonNull LinearLayout svmInvestmentFrgHeaderQuantityContainer,
      @NonNull ImageView svmInvestmentFrgHeaderQuantityImage) {
    this.rootView = rootView;
    this.svmInvestmentFrgHeaderColumns = svmInvestmentFrgHeaderColumns;
    this.svmInvestmentFrgHeaderPrice = svmInvestmentFrgHeaderPrice;
    this.svmInvestmentFrgHeaderPriceContainer = svmInvestmentFrgHeaderPriceContainer;
    this.svmInvestmentFrgHeaderPriceImage = svmInvestmentFrgHeaderPriceImage;
    this.svmInvestmentFrgHeaderQuantity = svmInvestmentFrgHeaderQuantity;
    this.svmInvestmentFrgHeaderQuantityContainer = svmInvestmentFrgHeaderQuantityContainer;
    this.svmInvestmentFrgHeaderQuantityImage = svmInvestmentFrgHeaderQuantityImage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmInvestmentFrgHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and a false flag, so the result is detached and the root's
    // layout attributes wait for whatever container it is later added to.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmInvestmentFrgHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.svm_investment_frg_header, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmInvestmentFrgHeaderBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // This line casts rootView itself before any id is assigned, so a non-LinearLayout root
      // throws ClassCastException here. The throw path below still always has an id, because every
      // break follows an assignment.
      LinearLayout svmInvestmentFrgHeaderColumns = (LinearLayout) rootView;

      // Price is checked before quantity: with both price and quantity views absent, the message
      // names svm_investment_frg_header_price.
      id = R.id.svm_investment_frg_header_price;
      TextView svmInvestmentFrgHeaderPrice = ViewBindings.findChildViewById(rootView, id);
      if (svmInvestmentFrgHeaderPrice == null) {
        break missingId;
      }

      id = R.id.svm_investment_frg_header_price_container;
      LinearLayout svmInvestmentFrgHeaderPriceContainer = ViewBindings.findChildViewById(rootView, id);
      if (svmInvestmentFrgHeaderPriceContainer == null) {
        break missingId;
      }

      id = R.id.svm_investment_frg_header_price_image;
      ImageView svmInvestmentFrgHeaderPriceImage = ViewBindings.findChildViewById(rootView, id);
      if (svmInvestmentFrgHeaderPriceImage == null) {
        break missingId;
      }

      id = R.id.svm_investment_frg_header_quantity;
      TextView svmInvestmentFrgHeaderQuantity = ViewBindings.findChildViewById(rootView, id);
      if (svmInvestmentFrgHeaderQuantity == null) {
        break missingId;
      }

      id = R.id.svm_investment_frg_header_quantity_container;
      LinearLayout svmInvestmentFrgHeaderQuantityContainer = ViewBindings.findChildViewById(rootView, id);
      if (svmInvestmentFrgHeaderQuantityContainer == null) {
        break missingId;
      }

      id = R.id.svm_investment_frg_header_quantity_image;
      ImageView svmInvestmentFrgHeaderQuantityImage = ViewBindings.findChildViewById(rootView, id);
      if (svmInvestmentFrgHeaderQuantityImage == null) {
        break missingId;
      }

      return new SvmInvestmentFrgHeaderBinding((LinearLayout) rootView,
          svmInvestmentFrgHeaderColumns, svmInvestmentFrgHeaderPrice,
          svmInvestmentFrgHeaderPriceContainer, svmInvestmentFrgHeaderPriceImage,
          svmInvestmentFrgHeaderQuantity, svmInvestmentFrgHeaderQuantityContainer,
          svmInvestmentFrgHeaderQuantityImage);
    }
    // Converts the failing int id into its readable resource name, so the exception shows which
    // view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
