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

/**
 * Typed view holder for item_custom_field_numeric: from and to edit fields plus
 * customFieldExtraData. All three are required.
 */
public final class ItemCustomFieldNumericBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout customFieldExtraData;

  @NonNull
  public final EditText customFieldNumFrom;

  @NonNull
  public final EditText customFieldNumTo;

  private ItemCustomFieldNumericBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout customFieldExtraData, @NonNull EditText customFieldNumFrom,
      @NonNull EditText customFieldNumTo) {
    this.rootView = rootView;
    this.customFieldExtraData = customFieldExtraData;
    this.customFieldNumFrom = customFieldNumFrom;
    this.customFieldNumTo = customFieldNumTo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCustomFieldNumericBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached with no parent, leaving placement to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCustomFieldNumericBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed for layout params only; attaching is deferred so the inflated root is
    // what gets bound.
    View root = inflater.inflate(R.layout.item_custom_field_numeric, parent, false);
    // A null parent with true throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCustomFieldNumericBinding bind(@NonNull View rootView) {
    int id;
    // Unlike the calendar binding, customFieldExtraData is looked up first here. If it is missing,
    // its ID is reported even when the number fields are missing too.
    missingId: {
      id = R.id.custom_field_extra_data;
      LinearLayout customFieldExtraData = ViewBindings.findChildViewById(rootView, id);
      if (customFieldExtraData == null) {
        break missingId;
      }

      id = R.id.custom_field_num_from;
      EditText customFieldNumFrom = ViewBindings.findChildViewById(rootView, id);
      if (customFieldNumFrom == null) {
        break missingId;
      }

      id = R.id.custom_field_num_to;
      EditText customFieldNumTo = ViewBindings.findChildViewById(rootView, id);
      if (customFieldNumTo == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a LinearLayout.
      return new ItemCustomFieldNumericBinding((LinearLayout) rootView, customFieldExtraData,
          customFieldNumFrom, customFieldNumTo);
    }
    // Only reached after a break; the message carries the resource name of the missing ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
