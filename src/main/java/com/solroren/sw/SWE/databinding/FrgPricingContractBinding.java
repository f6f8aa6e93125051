/*
 * Binds the frg_pricing_contract layout, whose root is a ScrollView, to typed references for its
 * bonus-info block, earned and estimate texts, product short name, description label, properties
 * container and root container. inflate builds the tree and delegates to bind. bind resolves all
 * seven children by id in a fixed order, and the first miss ends the search with an exception
 * naming that id. Unlike the header bindings, this layout's root container is a separate child
 * found by id, not the root itself, so getRoot and frgPricingContractRootContainer return
 * different views.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class FrgPricingContractBinding implements ViewBinding {
  /**
   * Typed as ScrollView, so getRoot hands callers a ScrollView with no cast needed.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout frgPricingContractContractBonusInfo;

  @NonNull
  public final TextView frgPricingContractContractEarned;

  @NonNull
  public final TextView frgPricingContractContractEstimate;

  @NonNull
  public final TextView frgPricingContractContractProductShortName;

  @NonNull
  public final TextView frgPricingContractDescriptionLabel;

  @NonNull
  public final LinearLayout frgPricingContractProperties;

  @NonNull
  public final LinearLayout frgPricingContractRootContainer;

  /**
   * Private, so instances exist only after bind has found every required child.
   */
  private FrgPricingContractBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout frgPricingContractContractBonusInfo,
      @NonNull TextView frgPricingContractContractEarned,
      @NonNull TextView frgPricingContractContractEstimate,
      @NonNull TextView frgPricingContractContractProductShortName,
      @NonNull TextView frgPricingContractDescriptionLabel,
      @NonNull LinearLayout frgPricingContractProperties,
      @NonNull LinearLayout frgPricingContractRootContainer) {
    this.rootView = rootView;
    this.frgPricingContractContractBonusInfo = frgPricingContractContractBonusInfo;
    this.frgPricingContractContractEarned = frgPricingContractContractEarned;
    this.frgPricingContractContractEstimate = frgPricingContractContractEstimate;
    this.frgPricingContractContractProductShortName = frgPricingContractContractProductShortName;
    this.frgPricingContractDescriptionLabel = frgPricingContractDescriptionLabel;
    this.frgPricingContractProperties = frgPricingContractProperties;
    this.frgPricingContractRootContainer = frgPricingContractRootContainer;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgPricingContractBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is returned detached and without parent-generated layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgPricingContractBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag stays false so the inflater returns the ScrollView root, not parent. parent
    // is still used for layout params.
    View root = inflater.inflate(R.layout.frg_pricing_contract, parent, false);
    if (attachToParent) {
      // Precondition: parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgPricingContractBinding bind(@NonNull View rootView) {
    int id;
    // On a break, id holds the view that failed. Because lookups run in this order, the earliest
    // missing view is the one reported.
    missingId: {
      id = R.id.frg_pricing_contract_contract_bonus_info;
      LinearLayout frgPricingContractContractBonusInfo = ViewBindings.findChildViewById(rootView, id);
      if (frgPricingContractContractBonusInfo == null) {
        break missingId;
      }

      id = R.id.frg_pricing_contract_contract_earned;
      TextView frgPricingContractContractEarned = ViewBindings.findChildViewById(rootView, id);
      if (frgPricingContractContractEarned == null) {
        break missingId;
      }

      id = R.id.frg_pricing_contract_contract_estimate;
      TextView frgPricingContractContractEstimate = ViewBindings.findChildViewById(rootView, id);
      if (frgPricingContractContractEstimate == null) {
        break missingId;
      }

      id = R.id.frg_pricing_contract_contract_product_short_name;
      TextView frgPricingContractContractProductShortName = ViewBindings.findChildViewById(rootView, id);
      if (frgPricingContractContractProductShortName == null) {
        break missingId;
      }

      id = R.id.frg_pricing_contract_description_label;
      TextView frgPricingContractDescriptionLabel = ViewBindings.findChildViewById(rootView, id);
      if (frgPricingContractDescriptionLabel == null) {
        break missingId;
      }

      id = R.id.frg_pricing_contract_properties;
      LinearLayout frgPricingContractProperties = ViewBindings.findChildViewById(rootView, id);
      if (frgPricingContractProperties == null) {
        break missingId;
      }

      // Looked up as a descendant instead of taken from rootView. findChildViewById searches only
      // the root's children, so this id must sit inside the ScrollView, not on the ScrollView
      // itself.
      id = R.id.frg_pricing_contract_root_container;
      LinearLayout frgPricingContractRootContainer = ViewBindings.findChildViewById(rootView, id);
      if (frgPricingContractRootContainer == null) {
        break missingId;
      }

      // The root is cast last, so a root that is not a ScrollView throws ClassCastException even
      // after all children are found.
      return new FrgPricingContractBinding((ScrollView) rootView,
          frgPricingContractContractBonusInfo, frgPricingContractContractEarned,
          frgPricingContractContractEstimate, frgPricingContractContractProductShortName,
          frgPricingContractDescriptionLabel, frgPricingContractProperties,
          frgPricingContractRootContainer);
    }
    // getResourceName turns the failing id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
