/*
 * Binds the custom field error icon layout, whose LinearLayout root is also the only view it
 * names, so the binding holds that one root under two references. The inflate overloads build the
 * tree and pass it on, and bind simply casts the given view without any child lookup.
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

public final class CustomFieldErrorIconLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView: the root itself carries this id, and findChildViewById would not find
   * it because it searches only below the root.
   */
  @NonNull
  public final LinearLayout customFieldInputErrorIcon;

  private CustomFieldErrorIconLayoutBinding(@NonNull LinearLayout rootView,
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
  public static CustomFieldErrorIconLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomFieldErrorIconLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.custom_field_error_icon_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomFieldErrorIconLayoutBinding bind(@NonNull View rootView) {
    // Checked explicitly because @NonNull is not enforced at runtime. Without this check, a null
    // would pass the cast and produce a binding whose fields are null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    LinearLayout customFieldInputErrorIcon = (LinearLayout) rootView;

    return new CustomFieldErrorIconLayoutBinding((LinearLayout) rootView,
        customFieldInputErrorIcon);
  }
}
