/*
 * Holds a typed reference to the one required child of the fragment_promo_details_outlets_list
 * layout, a ListViewEmpty with id promo_details_outlets_list, under a FrameLayout root. inflate
 * creates the root, and bind either returns a binding with that list set or throws a
 * NullPointerException naming its id.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.widget.ListViewEmpty;

public final class FragmentPromoDetailsOutletsListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ListViewEmpty promoDetailsOutletsList;

  private FragmentPromoDetailsOutletsListBinding(@NonNull FrameLayout rootView,
      @NonNull ListViewEmpty promoDetailsOutletsList) {
    this.rootView = rootView;
    this.promoDetailsOutletsList = promoDetailsOutletsList;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPromoDetailsOutletsListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPromoDetailsOutletsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the FrameLayout root, not the parent, reaches bind. When
    // attachToParent is true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.fragment_promo_details_outlets_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPromoDetailsOutletsListBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.promo_details_outlets_list;
      // With a single lookup, a missing view always reports promo_details_outlets_list. A view of
      // another type under that id fails at this assignment with ClassCastException instead.
      ListViewEmpty promoDetailsOutletsList = ViewBindings.findChildViewById(rootView, id);
      if (promoDetailsOutletsList == null) {
        break missingId;
      }

      return new FragmentPromoDetailsOutletsListBinding((FrameLayout) rootView,
          promoDetailsOutletsList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
