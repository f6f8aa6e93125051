/*
 * Binds the svm_investment_frg_row layout: two TextViews for name and price and a CalcButton for
 * quantity, under a LinearLayout root. inflate builds the tree, optionally attaches it, and calls
 * bind. bind finds the three children by id in name, price, qty order and constructs the instance.
 * The first child missing stops binding with a NullPointerException naming its id.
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

public final class SvmInvestmentFrgRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView svmInvestmentFrgRowName;

  @NonNull
  public final TextView svmInvestmentFrgRowPrice;

  /**
   * bind's assignment casts the found view to CalcButton. A view of another class under
   * svm_investment_frg_row_qty therefore throws ClassCastException rather than the missing-view
   * exception.
   */
  @NonNull
  public final CalcButton svmInvestmentFrgRowQty;

  private SvmInvestmentFrgRowBinding(@NonNull LinearLayout rootView,
      @NonNull TextView svmInvestmentFrgRowName, @NonNull TextView svmInvestmentFrgRowPrice,
      @NonNull CalcButton svmInvestmentFrgRowQty) {
    this.rootView = rootView;
    this.svmInvestmentFrgRowName = svmInvestmentFrgRowName;
    this.svmInvestmentFrgRowPrice = svmInvestmentFrgRowPrice;
    this.svmInvestmentFrgRowQty = svmInvestmentFrgRowQty;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmInvestmentFrgRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmInvestmentFrgRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, and the parent only informs layout parameters. When
    // attachToParent is true, the explicit addView below attaches the root, and a null parent then
    // fails with NullPointerException.
    View root = inflater.inflate(R.layout.svm_investment_frg_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmInvestmentFrgRowBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.svm_investment_frg_row_name;
      TextView svmInvestmentFrgRowName = ViewBindings.findChildViewById(rootView, id);
      if (svmInvestmentFrgRowName == null) {
        break missingId;
      }

      id = R.id.svm_investment_frg_row_price;
      TextView svmInvestmentFrgRowPrice = ViewBindings.findChildViewById(rootView, id);
      if (svmInvestmentFrgRowPrice == null) {
        break missingId;
      }

      id = R.id.svm_investment_frg_row_qty;
      CalcButton svmInvestmentFrgRowQty = ViewBindings.findChildViewById(rootView, id);
      if (svmInvestmentFrgRowQty == null) {
        break missingId;
      }

      return new SvmInvestmentFrgRowBinding((LinearLayout) rootView, svmInvestmentFrgRowName,
          svmInvestmentFrgRowPrice, svmInvestmentFrgRowQty);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
