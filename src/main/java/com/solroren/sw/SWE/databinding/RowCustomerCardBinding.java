/*
 * Gives typed access to the ten views of R.layout.row_customer_card, one of them a
 * CaptureModeWidget from the supervisor distribution widget package. Both inflate overloads
 * inflate the layout without attaching it, optionally add it to parent, and call bind. bind looks
 * up the views in the alphabetical order of their field names and stops at the first one missing,
 * throwing a NullPointerException with its resource name. Otherwise it wraps them, with the
 * LinearLayout root, in a binding whose fields are all final.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;
import com.solroren.sw.supervisor.distribution.widget.CaptureModeWidget;

public final class RowCustomerCardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView rowCustomerCardDate;

  @NonNull
  public final LinearLayout rowCustomerCardDateAndDockNumContainer;

  @NonNull
  public final FrameLayout rowCustomerCardDistribution;

  /**
   * Typed as the custom CaptureModeWidget, so bind fails with a ClassCastException if the layout
   * puts a view of another class under this id.
   */
  @NonNull
  public final CaptureModeWidget rowCustomerCardDistributionCapture;

  @NonNull
  public final TextView rowCustomerCardDistributionText;

  @NonNull
  public final TextView rowCustomerCardDocumentNumber;

  @NonNull
  public final TextView rowCustomerCardEstimate;

  @NonNull
  public final TextView rowCustomerCardOrder;

  @NonNull
  public final TextView rowCustomerCardSale;

  @NonNull
  public final TextView rowCustomerCardShipment;

  /**
   * Reached only from bind. With seven TextView parameters of similar names, the order here must
   * match bind's call exactly, because a swap still compiles but binds the wrong view.
   */
  private RowCustomerCardBinding(@NonNull LinearLayout rootView,
      @NonNull TextView rowCustomerCardDate,
      @NonNull LinearLayout rowCustomerCardDateAndDockNumContainer,
      @NonNull FrameLayout rowCustomerCardDistribution,
      @NonNull CaptureModeWidget rowCustomerCardDistributionCapture,
      @NonNull TextView rowCustomerCardDistributionText,
      @NonNull TextView rowCustomerCardDocumentNumber, @NonNull TextView rowCustomerCardEstimate,
      @NonNull TextView rowCustomerCardOrder, @NonNull TextView rowCustomerCardSale,
      @NonNull TextView rowCustomerCardShipment) {
    this.rootView = rootView;
    this.rowCustomerCardDate = rowCustomerCardDate;
    this.rowCustomerCardDateAndDockNumContainer = rowCustomerCardDateAndDockNumContainer;
    this.rowCustomerCardDistribution = rowCustomerCardDistribution;
    this.rowCustomerCardDistributionCapture = rowCustomerCardDistributionCapture;
    this.rowCustomerCardDistributionText = rowCustomerCardDistributionText;
    this.rowCustomerCardDocumentNumber = rowCustomerCardDocumentNumber;
    this.rowCustomerCardEstimate = rowCustomerCardEstimate;
    this.rowCustomerCardOrder = rowCustomerCardOrder;
    this.rowCustomerCardSale = rowCustomerCardSale;
    this.rowCustomerCardShipment = rowCustomerCardShipment;
  }

  /**
   * Narrows ViewBinding.getRoot to LinearLayout so callers need no cast on the root.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowCustomerCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false; a true flag with a null parent reaches
   * parent.addView and throws a NullPointerException.
   */
  @NonNull
  public static RowCustomerCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so LayoutInflater returns the row's own root rather than parent;
    // passing parent still lets the root's layout params be built for it.
    View root = inflater.inflate(R.layout.row_customer_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowCustomerCardBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // findChildViewById searches below rootView, not rootView itself, and returns null if rootView
    // is not a ViewGroup. Each result is cast to the local's declared type.
    missingId: {
      id = R.id.row_customer_card_date;
      TextView rowCustomerCardDate = ViewBindings.findChildViewById(rootView, id);
      if (rowCustomerCardDate == null) {
        break missingId;
      }

      id = R.id.row_customer_card_date_and_dock_num_container;
      LinearLayout rowCustomerCardDateAndDockNumContainer = ViewBindings.findChildViewById(rootView, id);
      if (rowCustomerCardDateAndDockNumContainer == null) {
        break missingId;
      }

      id = R.id.row_customer_card_distribution;
      FrameLayout rowCustomerCardDistribution = ViewBindings.findChildViewById(rootView, id);
      if (rowCustomerCardDistribution == null) {
        break missingId;
      }

      // Looked up right after row_customer_card_distribution because of name order; if both are
      // missing, the message names row_customer_card_distribution.
      id = R.id.row_customer_card_distribution_capture;
      CaptureModeWidget rowCustomerCardDistributionCapture = ViewBindings.findChildViewById(rootView, id);
      if (rowCustomerCardDistributionCapture == null) {
        break missingId;
      }

      id = R.id.row_customer_card_distribution_text;
      TextView rowCustomerCardDistributionText = ViewBindings.findChildViewById(rootView, id);
      if (rowCustomerCardDistributionText == null) {
        break missingId;
      }

      id = R.id.row_customer_card_document_number;
      TextView rowCustomerCardDocumentNumber = ViewBindings.findChildViewById(rootView, id);
      if (rowCustomerCardDocumentNumber == null) {
        break missingId;
      }

      id = R.id.row_customer_card_estimate;
      TextView rowCustomerCardEstimate = ViewBindings.findChildViewById(rootView, id);
      if (rowCustomerCardEstimate == null) {
        break missingId;
      }

      id = R.id.row_customer_card_order;
      TextView rowCustomerCardOrder = ViewBindings.findChildViewById(rootView, id);
      if (rowCustomerCardOrder == null) {
        break missingId;
      }

      id = R.id.row_customer_card_sale;
      TextView rowCustomerCardSale = ViewBindings.findChildViewById(rootView, id);
      if (rowCustomerCardSale == null) {
        break missingId;
      }

      // Last lookup; once it succeeds, every field is known to be non-null.
      id = R.id.row_customer_card_shipment;
      TextView rowCustomerCardShipment = ViewBindings.findChildViewById(rootView, id);
      if (rowCustomerCardShipment == null) {
        break missingId;
      }

      // The LinearLayout cast comes after all ten lookups, so a root of the wrong class fails with
      // a ClassCastException only once every child was found.
      return new RowCustomerCardBinding((LinearLayout) rootView, rowCustomerCardDate,
          rowCustomerCardDateAndDockNumContainer, rowCustomerCardDistribution,
          rowCustomerCardDistributionCapture, rowCustomerCardDistributionText,
          rowCustomerCardDocumentNumber, rowCustomerCardEstimate, rowCustomerCardOrder,
          rowCustomerCardSale, rowCustomerCardShipment);
    }
    // Reached only through a break. For example, if only row_customer_card_sale is missing, id
    // still holds R.id.row_customer_card_sale, and the message carries its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
