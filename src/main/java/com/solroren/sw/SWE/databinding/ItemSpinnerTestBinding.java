/*
 * Binds the item_spinner_test layout, whose root is itself a TextView with no children, so getRoot
 * and itemSpinnerTest return the same object.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.SWE.R;

public final class ItemSpinnerTestBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView itemSpinnerTest;

  private ItemSpinnerTestBinding(@NonNull TextView rootView, @NonNull TextView itemSpinnerTest) {
    this.rootView = rootView;
    this.itemSpinnerTest = itemSpinnerTest;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSpinnerTestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSpinnerTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_spinner_test, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * No id lookup happens: any TextView passed in is accepted as both root and field, a null
   * rootView throws NullPointerException with message rootView, and any other view class fails the
   * cast with ClassCastException.
   */
  @NonNull
  public static ItemSpinnerTestBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    TextView itemSpinnerTest = (TextView) rootView;

    return new ItemSpinnerTestBinding((TextView) rootView, itemSpinnerTest);
  }
}
