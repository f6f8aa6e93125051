/*
 * Binds the item_scancode_list_row layout: a LinearLayout root holding one TextView found under
 * the id scan_code. inflate produces the tree, and bind checks for that single view before
 * constructing the binding.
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

public final class ItemScancodeListRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView scanCode;

  private ItemScancodeListRowBinding(@NonNull LinearLayout rootView, @NonNull TextView scanCode) {
    this.rootView = rootView;
    this.scanCode = scanCode;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemScancodeListRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The row is attached by hand only when attachToParent is true, which then requires a non-null
   * parent.
   */
  @NonNull
  public static ItemScancodeListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_scancode_list_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemScancodeListRowBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // With one lookup, there are only two outcomes: either scan_code is found and the binding is
    // returned, or id holds R.id.scan_code and the message names it.
    missingId: {
      id = R.id.scan_code;
      TextView scanCode = ViewBindings.findChildViewById(rootView, id);
      if (scanCode == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other root class throws ClassCastException here, even
      // though scan_code was found.
      return new ItemScancodeListRowBinding((LinearLayout) rootView, scanCode);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
