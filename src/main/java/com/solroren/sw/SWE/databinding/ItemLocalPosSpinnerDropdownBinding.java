/*
 * Wraps the item_local_pos_spinner_dropdown layout, whose root is a single CheckedTextView, in a
 * holder that exposes that view both as the root and as text1; inflate creates the view and bind
 * wraps it.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.SWE.R;

public final class ItemLocalPosSpinnerDropdownBinding implements ViewBinding {
  @NonNull
  private final CheckedTextView rootView;

  @NonNull
  public final CheckedTextView text1;

  private ItemLocalPosSpinnerDropdownBinding(@NonNull CheckedTextView rootView,
      @NonNull CheckedTextView text1) {
    this.rootView = rootView;
    this.text1 = text1;
  }

  @Override
  @NonNull
  public CheckedTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLocalPosSpinnerDropdownBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLocalPosSpinnerDropdownBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_local_pos_spinner_dropdown, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLocalPosSpinnerDropdownBinding bind(@NonNull View rootView) {
    // With no children to look up, this explicit check is the only validation; a null root fails
    // here with the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root itself is text1, so both fields refer to the same object; a root that is not a
    // CheckedTextView throws ClassCastException.
    CheckedTextView text1 = (CheckedTextView) rootView;

    return new ItemLocalPosSpinnerDropdownBinding((CheckedTextView) rootView, text1);
  }
}
