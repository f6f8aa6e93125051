/*
 * Binds the item_templates_comments layout, whose root is itself a TextView. No child lookup
 * happens, and text1 and the root are one and the same object.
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

public final class ItemTemplatesCommentsBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView text1;

  private ItemTemplatesCommentsBinding(@NonNull TextView rootView, @NonNull TextView text1) {
    this.rootView = rootView;
    this.text1 = text1;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTemplatesCommentsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTemplatesCommentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_templates_comments, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTemplatesCommentsBinding bind(@NonNull View rootView) {
    // The annotated parameter is checked anyway, so a null fails with the message "rootView"
    // instead of at the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // This casts the root itself; a layout whose top view is not a TextView throws
    // ClassCastException here.
    TextView text1 = (TextView) rootView;

    return new ItemTemplatesCommentsBinding((TextView) rootView, text1);
  }
}
