/*
 * Binds the item_params_config layout to typed final fields: a LinearLayout root holding an
 * editable field, two text views and a checkbox. An instance comes from bind, called either by an
 * inflate method after it inflates the layout or by a caller with an already inflated root. bind
 * looks up the four ids in order and builds the instance only when all of them exist.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class ItemParamsConfigBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText itemParamsConfigEnteredvalue;

  @NonNull
  public final TextView itemParamsConfigLabel;

  @NonNull
  public final TextView itemParamsConfigValue;

  @NonNull
  public final CheckBox itemParamsSelected;

  /**
   * Only bind calls this, after each view was found, so none of these fields is null.
   */
  private ItemParamsConfigBinding(@NonNull LinearLayout rootView,
      @NonNull EditText itemParamsConfigEnteredvalue, @NonNull TextView itemParamsConfigLabel,
      @NonNull TextView itemParamsConfigValue, @NonNull CheckBox itemParamsSelected) {
    this.rootView = rootView;
    this.itemParamsConfigEnteredvalue = itemParamsConfigEnteredvalue;
    this.itemParamsConfigLabel = itemParamsConfigLabel;
    this.itemParamsConfigValue = itemParamsConfigValue;
    this.itemParamsSelected = itemParamsSelected;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemParamsConfigBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemParamsConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the row root is returned. Attaching happens below and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_params_config, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemParamsConfigBinding bind(@NonNull View rootView) {
    // The first missing child breaks out with its id, which is reported below.
    int id;
    missingId: {
      // Checked first, so if this EditText and the label were both missing, only
      // item_params_config_enteredvalue would be named in the exception.
      id = R.id.item_params_config_enteredvalue;
      EditText itemParamsConfigEnteredvalue = ViewBindings.findChildViewById(rootView, id);
      if (itemParamsConfigEnteredvalue == null) {
        break missingId;
      }

      id = R.id.item_params_config_label;
      TextView itemParamsConfigLabel = ViewBindings.findChildViewById(rootView, id);
      if (itemParamsConfigLabel == null) {
        break missingId;
      }

      id = R.id.item_params_config_value;
      TextView itemParamsConfigValue = ViewBindings.findChildViewById(rootView, id);
      if (itemParamsConfigValue == null) {
        break missingId;
      }

      id = R.id.item_params_selected;
      CheckBox itemParamsSelected = ViewBindings.findChildViewById(rootView, id);
      if (itemParamsSelected == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails with a ClassCastException here, after every child
      // lookup has succeeded.
      return new ItemParamsConfigBinding((LinearLayout) rootView, itemParamsConfigEnteredvalue,
          itemParamsConfigLabel, itemParamsConfigValue, itemParamsSelected);
    }
    // Reached only by a break; id is the first id not found, and the message shows it by name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
