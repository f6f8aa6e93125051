/*
 * Binds a summary item made of a header text and a value text under a LinearLayout root. inflate
 * creates the view and forwards it to bind. bind checks both children in order and either builds
 * the binding or throws a NullPointerException naming the first absent ID.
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

public final class ItemFrgSummaryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView itemFrgSummaryHeader;

  @NonNull
  public final TextView itemFrgSummaryValue;

  private ItemFrgSummaryBinding(@NonNull LinearLayout rootView,
      @NonNull TextView itemFrgSummaryHeader, @NonNull TextView itemFrgSummaryValue) {
    this.rootView = rootView;
    this.itemFrgSummaryHeader = itemFrgSummaryHeader;
    this.itemFrgSummaryValue = itemFrgSummaryValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFrgSummaryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFrgSummaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned view is the item root itself. Attaching, when
    // requested, happens through addView on the parent.
    View root = inflater.inflate(R.layout.item_frg_summary, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFrgSummaryBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view and reports its ID.
    int id;
    missingId: {
      id = R.id.item_frg_summary_header;
      TextView itemFrgSummaryHeader = ViewBindings.findChildViewById(rootView, id);
      if (itemFrgSummaryHeader == null) {
        break missingId;
      }

      // Checked only after the header was found, so a layout lacking both children reports the
      // header's ID.
      id = R.id.item_frg_summary_value;
      TextView itemFrgSummaryValue = ViewBindings.findChildViewById(rootView, id);
      if (itemFrgSummaryValue == null) {
        break missingId;
      }

      // Both fields are non-null at this point. A root that is not a LinearLayout fails here with
      // a ClassCastException.
      return new ItemFrgSummaryBinding((LinearLayout) rootView, itemFrgSummaryHeader,
          itemFrgSummaryValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
