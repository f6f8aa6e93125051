/*
 * Maps the item_pos_unconfirmed_reason layout onto typed fields: a RelativeLayout root that holds
 * a CheckedTextView and a TextView. Both inflate overloads create the view tree and pass it to
 * bind, and a caller that already holds the tree can call bind directly. bind finds each child by
 * id and builds the instance through the private constructor, or throws if a child is missing.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

/**
 * Only bind calls the private constructor, and only after both lookups succeed, so every field of
 * an instance is non-null.
 */
public final class ItemPosUnconfirmedReasonBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CheckedTextView itemPosUnconfirmedReasonIcon;

  @NonNull
  public final TextView itemPosUnconfirmedReasonName;

  private ItemPosUnconfirmedReasonBinding(@NonNull RelativeLayout rootView,
      @NonNull CheckedTextView itemPosUnconfirmedReasonIcon,
      @NonNull TextView itemPosUnconfirmedReasonName) {
    this.rootView = rootView;
    this.itemPosUnconfirmedReasonIcon = itemPosUnconfirmedReasonIcon;
    this.itemPosUnconfirmedReasonName = itemPosUnconfirmedReasonName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPosUnconfirmedReasonBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no layout params from a container, and it is never
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPosUnconfirmedReasonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the layout's own root rather than
    // the parent, and that root is what bind needs; parent only supplies layout params, and
    // addView below attaches the root when asked.
    View root = inflater.inflate(R.layout.item_pos_unconfirmed_reason, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPosUnconfirmedReasonBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.item_pos_unconfirmed_reason_icon;
      CheckedTextView itemPosUnconfirmedReasonIcon = ViewBindings.findChildViewById(rootView, id);
      if (itemPosUnconfirmedReasonIcon == null) {
        break missingId;
      }

      id = R.id.item_pos_unconfirmed_reason_name;
      TextView itemPosUnconfirmedReasonName = ViewBindings.findChildViewById(rootView, id);
      if (itemPosUnconfirmedReasonName == null) {
        break missingId;
      }

      // The cast requires the layout root to be a RelativeLayout; any other root type fails here
      // with ClassCastException, not with the missing-view exception below.
      return new ItemPosUnconfirmedReasonBinding((RelativeLayout) rootView,
          itemPosUnconfirmedReasonIcon, itemPosUnconfirmedReasonName);
    }
    // id still holds the lookup that failed, so if the icon was found but the name was not, the
    // message ends with id/item_pos_unconfirmed_reason_name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
