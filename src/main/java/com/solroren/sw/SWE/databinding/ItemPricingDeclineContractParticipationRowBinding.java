/*
 * Wraps a row that holds a single text view inside a RelativeLayout root, giving callers
 * rowTextView without an ID lookup. inflate builds the row and calls bind. bind checks for the one
 * required child and either returns the holder or throws a NullPointerException naming
 * R.id.rowTextView.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class ItemPricingDeclineContractParticipationRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView rowTextView;

  private ItemPricingDeclineContractParticipationRowBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView rowTextView) {
    this.rootView = rootView;
    this.rowTextView = rowTextView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPricingDeclineContractParticipationRowBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPricingDeclineContractParticipationRowBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params for the root while attachToRoot stays false. Adding the
    // view to the parent happens next, and only if attachToParent is set.
    View root = inflater.inflate(R.layout.item_pricing_decline_contract_participation_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPricingDeclineContractParticipationRowBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.rowTextView;
      TextView rowTextView = ViewBindings.findChildViewById(rootView, id);
      if (rowTextView == null) {
        break missingId;
      }

      // Casts the root, so a root that is not a RelativeLayout fails here with ClassCastException.
      return new ItemPricingDeclineContractParticipationRowBinding((RelativeLayout) rootView,
          rowTextView);
    }
    // Because there is only one lookup, id can only be R.id.rowTextView when this line runs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
