/*
 * Binds the item_documents_list_row layout. It either inflates the layout or takes a root that is
 * already inflated, then finds three text views and two image views by id and keeps them in final
 * fields so callers can reach them without repeated lookups. Both inflate overloads end in bind,
 * which is the only place the children are resolved. A binding exists only once all five children
 * have been found, and bind casts the root to RelativeLayout.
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

/**
 * The constructor is private, so instances come only from the static factories below, and each
 * field is set once there.
 */
public final class ItemDocumentsListRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView itemDocumentsListRowDocumentDate;

  @NonNull
  public final TextView itemDocumentsListRowDocumentNumber;

  @NonNull
  public final TextView itemDocumentsListRowDocumentType;

  @NonNull
  public final ImageView itemDocumentsListRowIcon;

  @NonNull
  public final ImageView itemDocumentsListRowInfoIcon;

  private ItemDocumentsListRowBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView itemDocumentsListRowDocumentDate,
      @NonNull TextView itemDocumentsListRowDocumentNumber,
      @NonNull TextView itemDocumentsListRowDocumentType, @NonNull ImageView itemDocumentsListRowIcon,
      @NonNull ImageView itemDocumentsListRowInfoIcon) {
    this.rootView = rootView;
    this.itemDocumentsListRowDocumentDate = itemDocumentsListRowDocumentDate;
    this.itemDocumentsListRowDocumentNumber = itemDocumentsListRowDocumentNumber;
    this.itemDocumentsListRowDocumentType = itemDocumentsListRowDocumentType;
    this.itemDocumentsListRowIcon = itemDocumentsListRowIcon;
    this.itemDocumentsListRowInfoIcon = itemDocumentsListRowInfoIcon;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDocumentsListRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent means the row gets no layout params from a container and is not
    // attached to anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDocumentsListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated with attach set to false. The parent, when given, only
    // supplies layout params, so the returned root is the row itself and not the parent.
    View root = inflater.inflate(R.layout.item_documents_list_row, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, or this call throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDocumentsListRowBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported in the exception below.
    int id;
    missingId: {
      // Lookups run in this order: date, number, type, icon, info icon. If the date is found but
      // the number is not, id still holds the number's id at the break, so the exception names
      // item_documents_list_row_document_number.
      id = R.id.item_documents_list_row_document_date;
      TextView itemDocumentsListRowDocumentDate = ViewBindings.findChildViewById(rootView, id);
      if (itemDocumentsListRowDocumentDate == null) {
        break missingId;
      }

      id = R.id.item_documents_list_row_document_number;
      TextView itemDocumentsListRowDocumentNumber = ViewBindings.findChildViewById(rootView, id);
      if (itemDocumentsListRowDocumentNumber == null) {
        break missingId;
      }

      id = R.id.item_documents_list_row_document_type;
      TextView itemDocumentsListRowDocumentType = ViewBindings.findChildViewById(rootView, id);
      if (itemDocumentsListRowDocumentType == null) {
        break missingId;
      }

      id = R.id.item_documents_list_row_icon;
      ImageView itemDocumentsListRowIcon = ViewBindings.findChildViewById(rootView, id);
      if (itemDocumentsListRowIcon == null) {
        break missingId;
      }

      id = R.id.item_documents_list_row_info_icon;
      ImageView itemDocumentsListRowInfoIcon = ViewBindings.findChildViewById(rootView, id);
      if (itemDocumentsListRowInfoIcon == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a RelativeLayout. It is reached only
      // after all five children were found.
      return new ItemDocumentsListRowBinding((RelativeLayout) rootView,
          itemDocumentsListRowDocumentDate, itemDocumentsListRowDocumentNumber,
          itemDocumentsListRowDocumentType, itemDocumentsListRowIcon,
          itemDocumentsListRowInfoIcon);
    }
    // getResourceName turns the numeric id into its package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
