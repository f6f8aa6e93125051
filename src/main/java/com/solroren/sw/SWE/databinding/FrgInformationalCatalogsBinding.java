/*
 * Binds the frg_informational_catalogs layout, rooted in a LinearLayout, to its single catalog
 * list, a ListViewEmpty. Inflating goes through bind, which either returns the binding or throws
 * naming the missing list id.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.widget.ListViewEmpty;

public final class FrgInformationalCatalogsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListViewEmpty frgInfoCatalogListView;

  /**
   * Reachable only through bind, which passes a list already checked to be non-null.
   */
  private FrgInformationalCatalogsBinding(@NonNull LinearLayout rootView,
      @NonNull ListViewEmpty frgInfoCatalogListView) {
    this.rootView = rootView;
    this.frgInfoCatalogListView = frgInfoCatalogListView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgInformationalCatalogsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgInformationalCatalogsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params here; it receives the view only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.frg_informational_catalogs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgInformationalCatalogsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.frg_info_catalog_list_view;
      ListViewEmpty frgInfoCatalogListView = ViewBindings.findChildViewById(rootView, id);
      if (frgInfoCatalogListView == null) {
        break missingId;
      }

      // The cast to LinearLayout throws ClassCastException if the bound root is of another type.
      return new FrgInformationalCatalogsBinding((LinearLayout) rootView, frgInfoCatalogListView);
    }
    // The failing id is turned into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
