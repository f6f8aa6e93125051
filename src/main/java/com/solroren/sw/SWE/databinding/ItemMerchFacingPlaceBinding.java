/*
 * Wraps the item_merch_facing_place layout as a ViewBinding with a LinearLayout root and one
 * required LinearLayoutCompat child, frg_merch_item_container. The inflate overloads create the
 * tree and pass it to bind. bind looks the child up, throws if it is absent, and otherwise stores
 * both views in final fields.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class ItemMerchFacingPlaceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayoutCompat frgMerchItemContainer;

  private ItemMerchFacingPlaceBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayoutCompat frgMerchItemContainer) {
    this.rootView = rootView;
    this.frgMerchItemContainer = frgMerchItemContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMerchFacingPlaceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMerchFacingPlaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching lets the inflater apply the parent's layout
    // params. addView attaches only when requested, and in that case parent must not be null.
    View root = inflater.inflate(R.layout.item_merch_facing_place, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMerchFacingPlaceBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.frg_merch_item_container;
      // The lookup covers the root's descendants. A null result skips the return and sends control
      // to the exception below.
      LinearLayoutCompat frgMerchItemContainer = ViewBindings.findChildViewById(rootView, id);
      if (frgMerchItemContainer == null) {
        break missingId;
      }

      return new ItemMerchFacingPlaceBinding((LinearLayout) rootView, frgMerchItemContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
