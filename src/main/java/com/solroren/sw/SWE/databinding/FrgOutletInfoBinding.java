/*
 * Binds the outlet info layout, a FrameLayout root, to two LinearLayouts and an
 * ExpandableListView. The inflate overloads inflate the layout without attaching, optionally add
 * it to parent, and hand the root to bind. bind checks the three ids in order and throws
 * NullPointerException naming the first one absent, so a returned binding always holds all three
 * views.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class FrgOutletInfoBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout frgOutletInfoFloatingButtonArea;

  @NonNull
  public final ExpandableListView frgOutletInfoOutletAttributes;

  /**
   * Shares its LinearLayout type with the floating button area, so the two can be confused in
   * argument lists; the code here only exposes it and does not link it to the list.
   */
  @NonNull
  public final LinearLayout outletInfoEmptyView;

  private FrgOutletInfoBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout frgOutletInfoFloatingButtonArea,
      @NonNull ExpandableListView frgOutletInfoOutletAttributes,
      @NonNull LinearLayout outletInfoEmptyView) {
    this.rootView = rootView;
    this.frgOutletInfoFloatingButtonArea = frgOutletInfoFloatingButtonArea;
    this.frgOutletInfoOutletAttributes = frgOutletInfoOutletAttributes;
    this.outletInfoEmptyView = outletInfoEmptyView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgOutletInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgOutletInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view as the FrameLayout layout root; if attachToParent is true,
    // parent must be non-null for the addView call below.
    View root = inflater.inflate(R.layout.frg_outlet_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgOutletInfoBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.frg_outlet_info_floating_button_area;
      LinearLayout frgOutletInfoFloatingButtonArea = ViewBindings.findChildViewById(rootView, id);
      if (frgOutletInfoFloatingButtonArea == null) {
        break missingId;
      }

      id = R.id.frg_outlet_info_outlet_attributes;
      // Only located by id here; no adapter or other state is set on the list.
      ExpandableListView frgOutletInfoOutletAttributes = ViewBindings.findChildViewById(rootView, id);
      if (frgOutletInfoOutletAttributes == null) {
        break missingId;
      }

      id = R.id.outlet_info_empty_view;
      LinearLayout outletInfoEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (outletInfoEmptyView == null) {
        break missingId;
      }

      // The cast requires a FrameLayout root; the two LinearLayout arguments share a type, so
      // swapping them against the constructor order would compile but bind each field to the other
      // view.
      return new FrgOutletInfoBinding((FrameLayout) rootView, frgOutletInfoFloatingButtonArea,
          frgOutletInfoOutletAttributes, outletInfoEmptyView);
    }
    // id still holds the lookup that failed; for example, if only the list is missing, the message
    // names R.id.frg_outlet_info_outlet_attributes.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
