/*
 * Wraps the item_outlet layout: inflate builds the view tree and hands its root to bind, which
 * finds five required child views by ID and passes them with the root to the private constructor.
 * Callers read the public final fields to reach the children and use getRoot for the LinearLayout
 * root. bind throws instead of returning, so a binding never exists with a missing child.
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

public final class ItemOutletBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the same View that bind received, cast to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView itemEventAddress;

  @NonNull
  public final ImageView itemEventRadioBtn;

  @NonNull
  public final TextView itemEventTitle;

  @NonNull
  public final ImageView itemOutletLastSoldIndicator;

  @NonNull
  public final ImageView itemOutletPlannedFlag;

  /**
   * Private, so instances come only from bind, after every lookup has succeeded.
   */
  private ItemOutletBinding(@NonNull LinearLayout rootView, @NonNull TextView itemEventAddress,
      @NonNull ImageView itemEventRadioBtn, @NonNull TextView itemEventTitle,
      @NonNull ImageView itemOutletLastSoldIndicator, @NonNull ImageView itemOutletPlannedFlag) {
    this.rootView = rootView;
    this.itemEventAddress = itemEventAddress;
    this.itemEventRadioBtn = itemEventRadioBtn;
    this.itemEventTitle = itemEventTitle;
    this.itemOutletLastSoldIndicator = itemOutletLastSoldIndicator;
    this.itemOutletPlannedFlag = itemOutletPlannedFlag;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOutletBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater always gets attachToRoot false, so it returns the layout root rather than parent,
   * while a non-null parent still supplies layout params; any attaching is a separate addView,
   * which needs parent to be non-null whenever attachToParent is true.
   */
  @NonNull
  public static ItemOutletBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_outlet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOutletBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first so a missing view can be named in the exception.
    int id;
    // A failed lookup breaks out of this block, which skips the return and leaves id set to the
    // view that was not found.
    missingId: {
      id = R.id.item_event_address;
      TextView itemEventAddress = ViewBindings.findChildViewById(rootView, id);
      if (itemEventAddress == null) {
        break missingId;
      }

      id = R.id.item_event_radio_btn;
      ImageView itemEventRadioBtn = ViewBindings.findChildViewById(rootView, id);
      if (itemEventRadioBtn == null) {
        break missingId;
      }

      id = R.id.item_event_title;
      TextView itemEventTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemEventTitle == null) {
        break missingId;
      }

      id = R.id.item_outlet_last_sold_indicator;
      ImageView itemOutletLastSoldIndicator = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletLastSoldIndicator == null) {
        break missingId;
      }

      id = R.id.item_outlet_planned_flag;
      ImageView itemOutletPlannedFlag = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletPlannedFlag == null) {
        break missingId;
      }

      // The root cast runs only after all five children are found.
      return new ItemOutletBinding((LinearLayout) rootView, itemEventAddress, itemEventRadioBtn,
          itemEventTitle, itemOutletLastSoldIndicator, itemOutletPlannedFlag);
    }
    // getResourceName turns the numeric ID into package:type/entry form, so a missing radio button
    // reads as <package>:id/item_event_radio_btn in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
