/*
 * Binds the item_outlet_general_pss_report layout: inflate creates the tree and passes its root to
 * bind, which requires one TextView child and stores it, with the root, in a new instance.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class ItemOutletGeneralPssReportBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The only child this binding exposes; bind throws rather than leave it null.
   */
  @NonNull
  public final TextView itemOutletTerritoryPssCompany;

  private ItemOutletGeneralPssReportBinding(@NonNull LinearLayout rootView,
      @NonNull TextView itemOutletTerritoryPssCompany) {
    this.rootView = rootView;
    this.itemOutletTerritoryPssCompany = itemOutletTerritoryPssCompany;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOutletGeneralPssReportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToRoot is passed as false so the returned view is the layout root; parent, when given,
   * only supplies layout params unless attachToParent asks for addView, which then needs parent
   * non-null.
   */
  @NonNull
  public static ItemOutletGeneralPssReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_outlet_general_pss_report, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOutletGeneralPssReportBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first so a missing view can be named in the exception.
    int id;
    // With a single lookup, reaching the code after this block always means
    // item_outlet_territory_pss_company was not found under rootView.
    missingId: {
      id = R.id.item_outlet_territory_pss_company;
      TextView itemOutletTerritoryPssCompany = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletTerritoryPssCompany == null) {
        break missingId;
      }

      return new ItemOutletGeneralPssReportBinding((LinearLayout) rootView,
          itemOutletTerritoryPssCompany);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
