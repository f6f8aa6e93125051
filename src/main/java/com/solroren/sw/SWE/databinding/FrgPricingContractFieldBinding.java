/*
 * Binds the frg_pricing_contract_field layout: a LinearLayout root holding a label TextView and a
 * value view declared as CalcButton. inflate creates the tree and delegates to bind. bind resolves
 * the label first and the value second, and throws with the resource name of the first one
 * missing.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;
import com.solroren.sw.core.numpad.CalcButton;

public final class FrgPricingContractFieldBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView frgPricingContractTextLabel;

  /**
   * Declared as CalcButton, so the view under this id in the layout must be that class or a
   * subclass. Any other class makes bind throw ClassCastException.
   */
  @NonNull
  public final CalcButton frgPricingContractTextValue;

  /**
   * Private, so both references are non-null whenever an instance exists.
   */
  private FrgPricingContractFieldBinding(@NonNull LinearLayout rootView,
      @NonNull TextView frgPricingContractTextLabel,
      @NonNull CalcButton frgPricingContractTextValue) {
    this.rootView = rootView;
    this.frgPricingContractTextLabel = frgPricingContractTextLabel;
    this.frgPricingContractTextValue = frgPricingContractTextValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgPricingContractFieldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgPricingContractFieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag stays false so the inflater returns this row's root, not parent. The later
    // addView needs parent non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.frg_pricing_contract_field, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgPricingContractFieldBinding bind(@NonNull View rootView) {
    int id;
    // A miss breaks out with id still set to the failing lookup. If the label is missing, the
    // value is never looked up.
    missingId: {
      id = R.id.frg_pricing_contract_text_label;
      TextView frgPricingContractTextLabel = ViewBindings.findChildViewById(rootView, id);
      if (frgPricingContractTextLabel == null) {
        break missingId;
      }

      id = R.id.frg_pricing_contract_text_value;
      CalcButton frgPricingContractTextValue = ViewBindings.findChildViewById(rootView, id);
      if (frgPricingContractTextValue == null) {
        break missingId;
      }

      // The root cast comes after both lookups, so a root that is not a LinearLayout fails with
      // ClassCastException here.
      return new FrgPricingContractFieldBinding((LinearLayout) rootView,
          frgPricingContractTextLabel, frgPricingContractTextValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
