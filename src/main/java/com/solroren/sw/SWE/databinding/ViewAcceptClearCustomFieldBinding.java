/*
 * Wraps an R.layout.view_accept_clear_custom_field view tree whose root must be a LinearLayout,
 * and exposes its two AppCompatButton children as final, non-null fields. inflate builds the tree
 * and passes it to bind. bind looks up the apply button, then the clear button, and builds the
 * object only if both exist. Otherwise it throws a NullPointerException naming the first absent
 * ID.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class ViewAcceptClearCustomFieldBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton customFieldBtnApply;

  @NonNull
  public final AppCompatButton customFieldBtnClear;

  private ViewAcceptClearCustomFieldBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton customFieldBtnApply,
      @NonNull AppCompatButton customFieldBtnClear) {
    this.rootView = rootView;
    this.customFieldBtnApply = customFieldBtnApply;
    this.customFieldBtnClear = customFieldBtnClear;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewAcceptClearCustomFieldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewAcceptClearCustomFieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached returns this layout's root, and a non-null parent still provides layout
    // params; attaching, if asked, happens just after.
    View root = inflater.inflate(R.layout.view_accept_clear_custom_field, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewAcceptClearCustomFieldBinding bind(@NonNull View rootView) {
    // The first missing child view breaks out so its ID can be reported.
    int id;
    // If the apply button resolves but the clear button does not, id is custom_field_btn_clear
    // when the break fires, and that name goes into the message.
    missingId: {
      id = R.id.custom_field_btn_apply;
      AppCompatButton customFieldBtnApply = ViewBindings.findChildViewById(rootView, id);
      if (customFieldBtnApply == null) {
        break missingId;
      }

      id = R.id.custom_field_btn_clear;
      AppCompatButton customFieldBtnClear = ViewBindings.findChildViewById(rootView, id);
      if (customFieldBtnClear == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout and throws ClassCastException
      // otherwise.
      return new ViewAcceptClearCustomFieldBinding((LinearLayout) rootView, customFieldBtnApply,
          customFieldBtnClear);
    }
    // Turns the failing numeric ID into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
