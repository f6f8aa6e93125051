/*
 * Inflates or wraps the item_van_selling_requests_row layout and binds its six child views, four
 * TextViews and two ImageViews, to public final fields beside a private LinearLayout root. Both
 * inflate overloads end in bind, which alone calls the private constructor, so a binding is
 * returned only when every id resolved. bind tests the ids in a fixed order. At the first one it
 * cannot find, it throws a NullPointerException whose message is that id's resource name.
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

/**
 * Keeps only view references set once at construction; it adds no listeners and holds no other
 * state.
 */
public final class ItemVanSellingRequestsRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView itemVanSellingRequestRowDate;

  @NonNull
  public final ImageView itemVanSellingRequestRowIsDone;

  @NonNull
  public final TextView itemVanSellingRequestRowNumber;

  @NonNull
  public final TextView itemVanSellingRequestRowStatus;

  @NonNull
  public final ImageView itemVanSellingRequestRowSynced;

  @NonNull
  public final TextView itemVanSellingRequestRowType;

  private ItemVanSellingRequestsRowBinding(@NonNull LinearLayout rootView,
      @NonNull TextView itemVanSellingRequestRowDate,
      @NonNull ImageView itemVanSellingRequestRowIsDone,
      @NonNull TextView itemVanSellingRequestRowNumber,
      @NonNull TextView itemVanSellingRequestRowStatus,
      @NonNull ImageView itemVanSellingRequestRowSynced,
      @NonNull TextView itemVanSellingRequestRowType) {
    this.rootView = rootView;
    this.itemVanSellingRequestRowDate = itemVanSellingRequestRowDate;
    this.itemVanSellingRequestRowIsDone = itemVanSellingRequestRowIsDone;
    this.itemVanSellingRequestRowNumber = itemVanSellingRequestRowNumber;
    this.itemVanSellingRequestRowStatus = itemVanSellingRequestRowStatus;
    this.itemVanSellingRequestRowSynced = itemVanSellingRequestRowSynced;
    this.itemVanSellingRequestRowType = itemVanSellingRequestRowType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the root passed to bind, narrowed to LinearLayout.
    return rootView;
  }

  @NonNull
  public static ItemVanSellingRequestsRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root detached and without parent-derived layout parameters; the caller adds it
    // where needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVanSellingRequestsRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A non-null parent only shapes the root's layout parameters here; attachToRoot false leaves
    // attaching to the flag below.
    View root = inflater.inflate(R.layout.item_van_selling_requests_row, parent, false);
    if (attachToParent) {
      // Needs a non-null parent; a null one with a true flag throws a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVanSellingRequestsRowBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a missing view can be named in the exception.
    int id;
    // Breaking out skips the return and reaches the resource-name lookup with id set to the failed
    // lookup's id.
    missingId: {
      id = R.id.item_van_selling_request_row_date;
      TextView itemVanSellingRequestRowDate = ViewBindings.findChildViewById(rootView, id);
      if (itemVanSellingRequestRowDate == null) {
        break missingId;
      }

      id = R.id.item_van_selling_request_row_is_done;
      // When both images are absent, is_done is reported and synced is never checked, because the
      // search ends at the first break.
      ImageView itemVanSellingRequestRowIsDone = ViewBindings.findChildViewById(rootView, id);
      if (itemVanSellingRequestRowIsDone == null) {
        break missingId;
      }

      id = R.id.item_van_selling_request_row_number;
      TextView itemVanSellingRequestRowNumber = ViewBindings.findChildViewById(rootView, id);
      if (itemVanSellingRequestRowNumber == null) {
        break missingId;
      }

      id = R.id.item_van_selling_request_row_status;
      TextView itemVanSellingRequestRowStatus = ViewBindings.findChildViewById(rootView, id);
      if (itemVanSellingRequestRowStatus == null) {
        break missingId;
      }

      id = R.id.item_van_selling_request_row_synced;
      ImageView itemVanSellingRequestRowSynced = ViewBindings.findChildViewById(rootView, id);
      if (itemVanSellingRequestRowSynced == null) {
        break missingId;
      }

      id = R.id.item_van_selling_request_row_type;
      TextView itemVanSellingRequestRowType = ViewBindings.findChildViewById(rootView, id);
      if (itemVanSellingRequestRowType == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException at this cast, even when all
      // six children are present.
      return new ItemVanSellingRequestsRowBinding((LinearLayout) rootView,
          itemVanSellingRequestRowDate, itemVanSellingRequestRowIsDone,
          itemVanSellingRequestRowNumber, itemVanSellingRequestRowStatus,
          itemVanSellingRequestRowSynced, itemVanSellingRequestRowType);
    }
    // The numeric id becomes its package:type/entry name here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
