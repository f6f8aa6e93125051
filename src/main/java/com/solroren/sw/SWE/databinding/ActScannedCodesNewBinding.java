/*
 * Binds the act_scanned_codes_new layout, whose root is a RelativeLayout rather than a
 * LinearLayout, so getRoot and the cast in bind use that type. It exposes a button, a list and the
 * LinearLayout that holds the button as final fields. inflate builds the tree, and bind resolves
 * the three children in order. A missing child ends in an exception that names it.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class ActScannedCodesNewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatButton actScannedCodesAddScanCodeNew;

  @NonNull
  public final ListView actScannedCodesListNew;

  @NonNull
  public final LinearLayout actScannedCodesNewButtonLayout;

  private ActScannedCodesNewBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatButton actScannedCodesAddScanCodeNew,
      @NonNull ListView actScannedCodesListNew,
      @NonNull LinearLayout actScannedCodesNewButtonLayout) {
    this.rootView = rootView;
    this.actScannedCodesAddScanCodeNew = actScannedCodesAddScanCodeNew;
    this.actScannedCodesListNew = actScannedCodesListNew;
    this.actScannedCodesNewButtonLayout = actScannedCodesNewButtonLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActScannedCodesNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActScannedCodesNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflater does not add the view to parent. The addView below
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.act_scanned_codes_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActScannedCodesNewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The button is checked first, then the list, then the button layout. If the list is missing,
    // id holds act_scanned_codes_list_new at the break and the button layout is never looked up.
    missingId: {
      id = R.id.act_scanned_codes_add_scan_code_new;
      AppCompatButton actScannedCodesAddScanCodeNew = ViewBindings.findChildViewById(rootView, id);
      if (actScannedCodesAddScanCodeNew == null) {
        break missingId;
      }

      id = R.id.act_scanned_codes_list_new;
      ListView actScannedCodesListNew = ViewBindings.findChildViewById(rootView, id);
      if (actScannedCodesListNew == null) {
        break missingId;
      }

      id = R.id.act_scanned_codes_new_button_layout;
      LinearLayout actScannedCodesNewButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (actScannedCodesNewButtonLayout == null) {
        break missingId;
      }

      // The cast needs a RelativeLayout root; a root of any other type throws ClassCastException.
      return new ActScannedCodesNewBinding((RelativeLayout) rootView,
          actScannedCodesAddScanCodeNew, actScannedCodesListNew, actScannedCodesNewButtonLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
