/*
 * Wraps the item_merch_standard layout as a ViewBinding: a LinearLayout root plus the
 * LinearLayoutCompat child with ID frg_merch_item_container. Both are held in final fields set
 * once by the private constructor. Both inflate overloads build the view tree and finish through
 * bind, which is also the entry point for a view inflated elsewhere.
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

public final class ItemMerchStandardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayoutCompat frgMerchItemContainer;

  private ItemMerchStandardBinding(@NonNull LinearLayout rootView,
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
  public static ItemMerchStandardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMerchStandardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed to false, so inflate always returns the layout's own root rather than
    // parent. Attaching is left to the addView call below.
    View root = inflater.inflate(R.layout.item_merch_standard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMerchStandardBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.frg_merch_item_container;
      LinearLayoutCompat frgMerchItemContainer = ViewBindings.findChildViewById(rootView, id);
      if (frgMerchItemContainer == null) {
        break missingId;
      }

      // Reached only when the container was found; the cast requires the layout root to be a
      // LinearLayout.
      return new ItemMerchStandardBinding((LinearLayout) rootView, frgMerchItemContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
