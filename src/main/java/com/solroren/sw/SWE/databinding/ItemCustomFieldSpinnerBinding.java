/*
 * Gives typed access to the container and Spinner of a custom-field row layout. The inflate
 * overloads build the view and pass it to bind. bind can also wrap a view already inflated from
 * the same layout, and it checks each required child before any instance exists.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class ItemCustomFieldSpinnerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout customFieldExtraData;

  @NonNull
  public final Spinner customFieldSpinner;

  private ItemCustomFieldSpinnerBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout customFieldExtraData, @NonNull Spinner customFieldSpinner) {
    this.rootView = rootView;
    this.customFieldExtraData = customFieldExtraData;
    this.customFieldSpinner = customFieldSpinner;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCustomFieldSpinnerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCustomFieldSpinnerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the returned view is the layout's own root, which bind
    // casts. Attaching is done by hand below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.item_custom_field_spinner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCustomFieldSpinnerBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to the error below with its id.
    int id;
    missingId: {
      id = R.id.custom_field_extra_data;
      LinearLayout customFieldExtraData = ViewBindings.findChildViewById(rootView, id);
      if (customFieldExtraData == null) {
        break missingId;
      }

      // If the container was found but this lookup fails, id still holds R.id.custom_field_spinner
      // at the break, so the error names that entry.
      id = R.id.custom_field_spinner;
      Spinner customFieldSpinner = ViewBindings.findChildViewById(rootView, id);
      if (customFieldSpinner == null) {
        break missingId;
      }

      return new ItemCustomFieldSpinnerBinding((LinearLayout) rootView, customFieldExtraData,
          customFieldSpinner);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
