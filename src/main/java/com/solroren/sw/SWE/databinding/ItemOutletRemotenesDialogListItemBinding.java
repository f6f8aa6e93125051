/*
 * Binds the item_outlet_remotenes_dialog_list_item layout, whose root is a RelativeLayout holding
 * a label TextView and a RadioButton. inflate builds the tree and calls bind, which looks both
 * children up in order. bind constructs the binding only when both exist; otherwise it throws with
 * the name of the first one missing.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class ItemOutletRemotenesDialogListItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView itemOutletRemotenesDialogListItemLabel;

  /**
   * Typed as RadioButton, so in bind the generic lookup result is cast to this type when it is
   * assigned.
   */
  @NonNull
  public final RadioButton itemOutletRemotenesDialogListItemRadio;

  private ItemOutletRemotenesDialogListItemBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView itemOutletRemotenesDialogListItemLabel,
      @NonNull RadioButton itemOutletRemotenesDialogListItemRadio) {
    this.rootView = rootView;
    this.itemOutletRemotenesDialogListItemLabel = itemOutletRemotenesDialogListItemLabel;
    this.itemOutletRemotenesDialogListItemRadio = itemOutletRemotenesDialogListItemRadio;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Overload with no parent and no attaching, so the root gets no layout params from a parent.
   */
  @NonNull
  public static ItemOutletRemotenesDialogListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemOutletRemotenesDialogListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_outlet_remotenes_dialog_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOutletRemotenesDialogListItemBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first so a missing view can be named in the exception.
    int id;
    // The label is looked up before the radio button, so if both are missing the exception names
    // the label.
    missingId: {
      id = R.id.item_outlet_remotenes_dialog_list_item_label;
      TextView itemOutletRemotenesDialogListItemLabel = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletRemotenesDialogListItemLabel == null) {
        break missingId;
      }

      id = R.id.item_outlet_remotenes_dialog_list_item_radio;
      RadioButton itemOutletRemotenesDialogListItemRadio = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletRemotenesDialogListItemRadio == null) {
        break missingId;
      }

      // The root cast comes last, after both children are confirmed.
      return new ItemOutletRemotenesDialogListItemBinding((RelativeLayout) rootView,
          itemOutletRemotenesDialogListItemLabel, itemOutletRemotenesDialogListItemRadio);
    }
    // Resolves the failing ID to its resource name for the message, e.g.
    // <package>:id/item_outlet_remotenes_dialog_list_item_radio when only the radio button is
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
