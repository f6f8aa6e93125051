/*
 * Binds the custom field error layout, a single LinearLayout root that is also the named error
 * view, and exposes it through both getRoot and customFieldInputError. Inflation defers to bind,
 * which casts the root instead of searching for a child.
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

public final class CustomFieldErrorLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout customFieldInputError;

  private CustomFieldErrorLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout customFieldInputError) {
    this.rootView = rootView;
    this.customFieldInputError = customFieldInputError;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomFieldErrorLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomFieldErrorLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A null parent, as in the one-argument overload, drops the root's layout_ attributes. When a
    // parent is given, those attributes are resolved against it without attaching.
    View root = inflater.inflate(R.layout.custom_field_error_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomFieldErrorLayoutBinding bind(@NonNull View rootView) {
    // Rejects null up front, because the cast below would let null through and yield a binding
    // with null fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The error view is the root itself, so this cast and the one in the constructor call apply to
    // the same object.
    LinearLayout customFieldInputError = (LinearLayout) rootView;

    return new CustomFieldErrorLayoutBinding((LinearLayout) rootView, customFieldInputError);
  }
}
