/*
 * Gives typed access to the container and EditText of a custom-field row layout, which shares the
 * custom_field_extra_data id with the spinner variant. Views come from inflate, which delegates to
 * bind, or from bind on an existing view. bind verifies both children before building an instance.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class ItemCustomFieldStringBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout customFieldExtraData;

  @NonNull
  public final EditText customFieldString;

  /**
   * Private, so each instance comes from bind and every field is known to be non-null.
   */
  private ItemCustomFieldStringBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout customFieldExtraData, @NonNull EditText customFieldString) {
    this.rootView = rootView;
    this.customFieldExtraData = customFieldExtraData;
    this.customFieldString = customFieldString;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCustomFieldStringBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the root gets no parent-derived layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCustomFieldStringBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root, so the returned view is this layout's root.
    // attachToParent true calls addView on parent, which must then be non-null.
    View root = inflater.inflate(R.layout.item_custom_field_string, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCustomFieldStringBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to the error below with its id.
    int id;
    missingId: {
      id = R.id.custom_field_extra_data;
      LinearLayout customFieldExtraData = ViewBindings.findChildViewById(rootView, id);
      if (customFieldExtraData == null) {
        break missingId;
      }

      id = R.id.custom_field_string;
      EditText customFieldString = ViewBindings.findChildViewById(rootView, id);
      if (customFieldString == null) {
        break missingId;
      }

      // Casting assumes the layout root is a LinearLayout; passing any other view type to bind
      // throws ClassCastException.
      return new ItemCustomFieldStringBinding((LinearLayout) rootView, customFieldExtraData,
          customFieldString);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
