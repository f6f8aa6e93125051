/*
 * Gives typed access to a print-form row: a document image, a print image and a report title
 * inside a RelativeLayout root. inflate creates the row from its layout and passes it to bind.
 * bind checks the three IDs in that order and builds the holder only when all of them are found.
 * The first missing ID is reported by resource name in a NullPointerException, so when several
 * views are absent, only the earliest in that order appears in the message.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class ItemPrintFormRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView itemPrintFormRowDocumentImageView;

  @NonNull
  public final ImageView itemPrintFormRowPrintImageView;

  @NonNull
  public final TextView itemPrintFormRowReportTitle;

  private ItemPrintFormRowBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView itemPrintFormRowDocumentImageView,
      @NonNull ImageView itemPrintFormRowPrintImageView,
      @NonNull TextView itemPrintFormRowReportTitle) {
    this.rootView = rootView;
    this.itemPrintFormRowDocumentImageView = itemPrintFormRowDocumentImageView;
    this.itemPrintFormRowPrintImageView = itemPrintFormRowPrintImageView;
    this.itemPrintFormRowReportTitle = itemPrintFormRowReportTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPrintFormRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPrintFormRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params for the root, while attachToRoot false
    // leaves the adding to the explicit addView below.
    View root = inflater.inflate(R.layout.item_print_form_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPrintFormRowBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    // Each null result breaks out with id still holding the ID just tried. For example, a missing
    // report title leaves id as R.id.item_print_form_row_report_title for the message.
    missingId: {
      id = R.id.item_print_form_row_document_image_view;
      ImageView itemPrintFormRowDocumentImageView = ViewBindings.findChildViewById(rootView, id);
      if (itemPrintFormRowDocumentImageView == null) {
        break missingId;
      }

      id = R.id.item_print_form_row_print_image_view;
      ImageView itemPrintFormRowPrintImageView = ViewBindings.findChildViewById(rootView, id);
      if (itemPrintFormRowPrintImageView == null) {
        break missingId;
      }

      id = R.id.item_print_form_row_report_title;
      TextView itemPrintFormRowReportTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemPrintFormRowReportTitle == null) {
        break missingId;
      }

      // Reached only after all three lookups succeed. The cast throws ClassCastException if the
      // root is not a RelativeLayout.
      return new ItemPrintFormRowBinding((RelativeLayout) rootView,
          itemPrintFormRowDocumentImageView, itemPrintFormRowPrintImageView,
          itemPrintFormRowReportTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
