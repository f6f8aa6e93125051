/*
 * Wraps the five child views of the item_route_row layout and its LinearLayout root in final
 * fields. inflate builds the tree and delegates to bind. bind resolves each id in declaration
 * order and either constructs the binding or throws, naming the first id it could not find.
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

public final class ItemRouteRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView itemRouteRowGroupSelector;

  @NonNull
  public final TextView itemRouteRowName;

  @NonNull
  public final ImageView itemRouteRowOrderedIndicator;

  @NonNull
  public final TextView itemRouteRowOutletsCount;

  @NonNull
  public final TextView itemRouteRowVisitDate;

  private ItemRouteRowBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView itemRouteRowGroupSelector, @NonNull TextView itemRouteRowName,
      @NonNull ImageView itemRouteRowOrderedIndicator, @NonNull TextView itemRouteRowOutletsCount,
      @NonNull TextView itemRouteRowVisitDate) {
    this.rootView = rootView;
    this.itemRouteRowGroupSelector = itemRouteRowGroupSelector;
    this.itemRouteRowName = itemRouteRowName;
    this.itemRouteRowOrderedIndicator = itemRouteRowOrderedIndicator;
    this.itemRouteRowOutletsCount = itemRouteRowOutletsCount;
    this.itemRouteRowVisitDate = itemRouteRowVisitDate;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Equivalent to inflating with no parent, so the row's layout params come only from its own
   * defaults, not from a container.
   */
  @NonNull
  public static ItemRouteRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with parent only to obtain layout params and attaches afterwards by hand; with
   * attachToParent true and a null parent, the call fails at addView.
   */
  @NonNull
  public static ItemRouteRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_route_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout whose descendants carry all five ids; the root's own id is not
   * searched.
   */
  @NonNull
  public static ItemRouteRowBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.item_route_row_group_selector;
      ImageView itemRouteRowGroupSelector = ViewBindings.findChildViewById(rootView, id);
      if (itemRouteRowGroupSelector == null) {
        break missingId;
      }

      id = R.id.item_route_row_name;
      TextView itemRouteRowName = ViewBindings.findChildViewById(rootView, id);
      if (itemRouteRowName == null) {
        break missingId;
      }

      // If this lookup fails, id still equals R.id.item_route_row_ordered_indicator at the throw,
      // so the message ends in id/item_route_row_ordered_indicator, and the outlets count and
      // visit date lookups never run.
      id = R.id.item_route_row_ordered_indicator;
      ImageView itemRouteRowOrderedIndicator = ViewBindings.findChildViewById(rootView, id);
      if (itemRouteRowOrderedIndicator == null) {
        break missingId;
      }

      id = R.id.item_route_row_outlets_count;
      TextView itemRouteRowOutletsCount = ViewBindings.findChildViewById(rootView, id);
      if (itemRouteRowOutletsCount == null) {
        break missingId;
      }

      id = R.id.item_route_row_visit_date;
      TextView itemRouteRowVisitDate = ViewBindings.findChildViewById(rootView, id);
      if (itemRouteRowVisitDate == null) {
        break missingId;
      }

      return new ItemRouteRowBinding((LinearLayout) rootView, itemRouteRowGroupSelector,
          itemRouteRowName, itemRouteRowOrderedIndicator, itemRouteRowOutletsCount,
          itemRouteRowVisitDate);
    }
    // The numeric id is turned into a readable name only on this failure path, so successful binds
    // do no resource-name lookups.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
