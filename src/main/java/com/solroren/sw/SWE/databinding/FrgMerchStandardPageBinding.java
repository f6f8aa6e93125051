/*
 * Binds the frg_merch_standard_page layout, rooted in a LinearLayout, to six children: a plain
 * ListView, a TextView, an ImageView and three LinearLayouts. Both inflate overloads hand the
 * inflated root to bind, which resolves the six ids in a fixed order. The first id that cannot be
 * found ends the lookups and is reported by resource name in a NullPointerException, so a returned
 * binding has every field non-null.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class FrgMerchStandardPageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView merchandisingList;

  @NonNull
  public final TextView merchandisingListSubHeaderAdditional;

  @NonNull
  public final LinearLayout merchandisingListSubHeaderContainer;

  @NonNull
  public final ImageView merchandisingListSubHeaderPriorityList;

  @NonNull
  public final LinearLayout merchandisingListSubHeaderUplList;

  @NonNull
  public final LinearLayout merchandisingListSubHeaderUplTooltipContainer;

  /**
   * Private; the only caller is bind, which passes views in the same order it looked them up.
   */
  private FrgMerchStandardPageBinding(@NonNull LinearLayout rootView,
      @NonNull ListView merchandisingList,
      @NonNull TextView merchandisingListSubHeaderAdditional,
      @NonNull LinearLayout merchandisingListSubHeaderContainer,
      @NonNull ImageView merchandisingListSubHeaderPriorityList,
      @NonNull LinearLayout merchandisingListSubHeaderUplList,
      @NonNull LinearLayout merchandisingListSubHeaderUplTooltipContainer) {
    this.rootView = rootView;
    this.merchandisingList = merchandisingList;
    this.merchandisingListSubHeaderAdditional = merchandisingListSubHeaderAdditional;
    this.merchandisingListSubHeaderContainer = merchandisingListSubHeaderContainer;
    this.merchandisingListSubHeaderPriorityList = merchandisingListSubHeaderPriorityList;
    this.merchandisingListSubHeaderUplList = merchandisingListSubHeaderUplList;
    this.merchandisingListSubHeaderUplTooltipContainer = merchandisingListSubHeaderUplTooltipContainer;
  }

  /**
   * Returns the LinearLayout bind received, typed to the layout's root class so callers need no
   * cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgMerchStandardPageBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, leaving the root detached and without parent
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgMerchStandardPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, lends only layout params to the root here; adding it to parent is left
    // to the check below.
    View root = inflater.inflate(R.layout.frg_merch_standard_page, parent, false);
    if (attachToParent) {
      // Only this line uses parent, so attachToParent true requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgMerchStandardPageBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // id is assigned before every lookup so the break leaves the id that failed.
      id = R.id.merchandising_list;
      ListView merchandisingList = ViewBindings.findChildViewById(rootView, id);
      if (merchandisingList == null) {
        break missingId;
      }

      id = R.id.merchandising_list_sub_header_additional;
      TextView merchandisingListSubHeaderAdditional = ViewBindings.findChildViewById(rootView, id);
      if (merchandisingListSubHeaderAdditional == null) {
        break missingId;
      }

      id = R.id.merchandising_list_sub_header_container;
      LinearLayout merchandisingListSubHeaderContainer = ViewBindings.findChildViewById(rootView, id);
      if (merchandisingListSubHeaderContainer == null) {
        break missingId;
      }

      id = R.id.merchandising_list_sub_header_priority_list;
      ImageView merchandisingListSubHeaderPriorityList = ViewBindings.findChildViewById(rootView, id);
      if (merchandisingListSubHeaderPriorityList == null) {
        break missingId;
      }

      id = R.id.merchandising_list_sub_header_upl_list;
      LinearLayout merchandisingListSubHeaderUplList = ViewBindings.findChildViewById(rootView, id);
      if (merchandisingListSubHeaderUplList == null) {
        break missingId;
      }

      // Example: if every earlier view is found but this tooltip container is absent, id holds
      // merchandising_list_sub_header_upl_tooltip_container and the message names it.
      id = R.id.merchandising_list_sub_header_upl_tooltip_container;
      LinearLayout merchandisingListSubHeaderUplTooltipContainer = ViewBindings.findChildViewById(rootView, id);
      if (merchandisingListSubHeaderUplTooltipContainer == null) {
        break missingId;
      }

      // Reached only when all six lookups succeed; the cast throws ClassCastException if the root
      // is not a LinearLayout.
      return new FrgMerchStandardPageBinding((LinearLayout) rootView, merchandisingList,
          merchandisingListSubHeaderAdditional, merchandisingListSubHeaderContainer,
          merchandisingListSubHeaderPriorityList, merchandisingListSubHeaderUplList,
          merchandisingListSubHeaderUplTooltipContainer);
    }
    // getResourceName maps the int id back to its name for a readable message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
