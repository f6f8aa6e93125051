/*
 * Binds the margin-right variant of the custom field error icon layout, whose LinearLayout root is
 * also its only named view, so both fields hold one object. The two inflate overloads build the
 * tree from that layout resource, and bind wraps the root without searching its children.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.SWE.R;

public final class CustomFieldErrorIconMarginRightLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout customFieldInputErrorIcon;

  private CustomFieldErrorIconMarginRightLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout customFieldInputErrorIcon) {
    this.rootView = rootView;
    this.customFieldInputErrorIcon = customFieldInputErrorIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomFieldErrorIconMarginRightLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomFieldErrorIconMarginRightLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Only the layout resource differs from the plain error icon binding. The same false
    // attachToRoot keeps the returned view as the layout root, which bind then casts.
    View root = inflater.inflate(R.layout.custom_field_error_icon_margin_right_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomFieldErrorIconMarginRightLayoutBinding bind(@NonNull View rootView) {
    // Fails early with the message rootView, because a null would otherwise pass both casts below
    // unnoticed.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other class throws a ClassCastException here; on success both references point
    // to the same LinearLayout.
    LinearLayout customFieldInputErrorIcon = (LinearLayout) rootView;

    return new CustomFieldErrorIconMarginRightLayoutBinding((LinearLayout) rootView,
        customFieldInputErrorIcon);
  }
}
