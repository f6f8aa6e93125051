/*
 * Gives typed access to the icon ImageView and text TextView of the
 * item_dialog_outlet_dragsort_row layout, rooted in a RelativeLayout. inflate creates the row and
 * hands it to bind. bind finds the icon first, then the text, and throws naming the first id it
 * cannot find.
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

public final class ItemDialogOutletDragsortRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView itemDialogOutletDragsortRowIcon;

  @NonNull
  public final TextView itemDialogOutletDragsortRowText;

  /**
   * Private; instances come only from bind, after both children are confirmed.
   */
  private ItemDialogOutletDragsortRowBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView itemDialogOutletDragsortRowIcon,
      @NonNull TextView itemDialogOutletDragsortRowText) {
    this.rootView = rootView;
    this.itemDialogOutletDragsortRowIcon = itemDialogOutletDragsortRowIcon;
    this.itemDialogOutletDragsortRowText = itemDialogOutletDragsortRowText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDialogOutletDragsortRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and no attachment, leaving the caller to place getRoot.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDialogOutletDragsortRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so root is the row's own view. attachToParent true then adds it
    // to parent, which must be non-null.
    View root = inflater.inflate(R.layout.item_dialog_outlet_dragsort_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDialogOutletDragsortRowBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to the error below with its id.
    int id;
    missingId: {
      id = R.id.item_dialog_outlet_dragsort_row_icon;
      ImageView itemDialogOutletDragsortRowIcon = ViewBindings.findChildViewById(rootView, id);
      if (itemDialogOutletDragsortRowIcon == null) {
        break missingId;
      }

      // Reached only when the icon was found, so a failure here reports
      // item_dialog_outlet_dragsort_row_text.
      id = R.id.item_dialog_outlet_dragsort_row_text;
      TextView itemDialogOutletDragsortRowText = ViewBindings.findChildViewById(rootView, id);
      if (itemDialogOutletDragsortRowText == null) {
        break missingId;
      }

      // The root must be a RelativeLayout; any other view type passed to bind throws
      // ClassCastException here.
      return new ItemDialogOutletDragsortRowBinding((RelativeLayout) rootView,
          itemDialogOutletDragsortRowIcon, itemDialogOutletDragsortRowText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
