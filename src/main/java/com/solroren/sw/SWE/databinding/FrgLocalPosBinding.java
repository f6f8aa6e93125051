/*
 * Binds the frg_local_pos layout, rooted in a RelativeLayout, to an AppCompatButton, a
 * ListViewEmpty list and a LinearLayout. Callers inflate it or pass an existing view to bind; bind
 * finds the three ids in order and either builds the binding or throws at the first missing one.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.widget.ListViewEmpty;

public final class FrgLocalPosBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatButton frgLocalPosAddScanCodeNew;

  @NonNull
  public final ListViewEmpty frgLocalPosList;

  @NonNull
  public final LinearLayout frgLocalPosNewButtonLayout;

  /**
   * Private; bind supplies each view only after its lookup returned non-null.
   */
  private FrgLocalPosBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatButton frgLocalPosAddScanCodeNew,
      @NonNull ListViewEmpty frgLocalPosList,
      @NonNull LinearLayout frgLocalPosNewButtonLayout) {
    this.rootView = rootView;
    this.frgLocalPosAddScanCodeNew = frgLocalPosAddScanCodeNew;
    this.frgLocalPosList = frgLocalPosList;
    this.frgLocalPosNewButtonLayout = frgLocalPosNewButtonLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgLocalPosBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgLocalPosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the caller's attachToParent flag alone decides whether
    // parent gets the view.
    View root = inflater.inflate(R.layout.frg_local_pos, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgLocalPosBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // id is set before each lookup so that, on a break, it names the view that was not found.
      id = R.id.frg_local_pos_add_scan_code_new;
      AppCompatButton frgLocalPosAddScanCodeNew = ViewBindings.findChildViewById(rootView, id);
      if (frgLocalPosAddScanCodeNew == null) {
        break missingId;
      }

      id = R.id.frg_local_pos_list;
      ListViewEmpty frgLocalPosList = ViewBindings.findChildViewById(rootView, id);
      if (frgLocalPosList == null) {
        break missingId;
      }

      id = R.id.frg_local_pos_new_button_layout;
      LinearLayout frgLocalPosNewButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (frgLocalPosNewButtonLayout == null) {
        break missingId;
      }

      // Reached only when all three lookups succeed; the cast fails with ClassCastException for a
      // root that is not a RelativeLayout.
      return new FrgLocalPosBinding((RelativeLayout) rootView, frgLocalPosAddScanCodeNew,
          frgLocalPosList, frgLocalPosNewButtonLayout);
    }
    // The resource name of the failing id becomes part of the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
