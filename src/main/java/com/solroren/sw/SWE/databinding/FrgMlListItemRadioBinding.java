/*
 * Binds the radio variant of the list row: a LinearLayout root with a divider, a RadioButton, an
 * expand image and two labels. It mirrors the check-box row binding but uses its own IDs and
 * layout. Either inflate overload ends in bind, which resolves the five children once into final
 * fields, so a returned binding always carries non-null references to all of them.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class FrgMlListItemRadioBinding implements ViewBinding {
  /**
   * Exposed through getRoot, which narrows the return type to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View frgMlListItemRadioBottomDivider;

  @NonNull
  public final RadioButton frgMlListItemRadioCheck;

  @NonNull
  public final ImageView frgMlListItemRadioExpand;

  @NonNull
  public final TextView frgMlListItemRadioLevelName;

  @NonNull
  public final TextView frgMlListItemRadioName;

  private FrgMlListItemRadioBinding(@NonNull LinearLayout rootView,
      @NonNull View frgMlListItemRadioBottomDivider,
      @NonNull RadioButton frgMlListItemRadioCheck,
      @NonNull ImageView frgMlListItemRadioExpand,
      @NonNull TextView frgMlListItemRadioLevelName, @NonNull TextView frgMlListItemRadioName) {
    this.rootView = rootView;
    this.frgMlListItemRadioBottomDivider = frgMlListItemRadioBottomDivider;
    this.frgMlListItemRadioCheck = frgMlListItemRadioCheck;
    this.frgMlListItemRadioExpand = frgMlListItemRadioExpand;
    this.frgMlListItemRadioLevelName = frgMlListItemRadioLevelName;
    this.frgMlListItemRadioName = frgMlListItemRadioName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgMlListItemRadioBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the row root gets no layout parameters from inflation. Callers that need
    // them should use the three-argument overload with a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgMlListItemRadioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing attachToRoot false keeps the inflated root as the return value, which bind expects.
    // When a parent is given, it only shapes the root's layout parameters.
    View root = inflater.inflate(R.layout.frg_ml_list_item_radio, parent, false);
    if (attachToParent) {
      // The parent must be non-null whenever attachToParent is true; otherwise
      // NullPointerException is thrown.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgMlListItemRadioBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.frg_ml_list_item_radio_bottom_divider;
      View frgMlListItemRadioBottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (frgMlListItemRadioBottomDivider == null) {
        break missingId;
      }

      id = R.id.frg_ml_list_item_radio_check;
      // A view with this ID that is not a RadioButton causes ClassCastException on assignment, not
      // the missing-view exception.
      RadioButton frgMlListItemRadioCheck = ViewBindings.findChildViewById(rootView, id);
      if (frgMlListItemRadioCheck == null) {
        break missingId;
      }

      id = R.id.frg_ml_list_item_radio_expand;
      ImageView frgMlListItemRadioExpand = ViewBindings.findChildViewById(rootView, id);
      if (frgMlListItemRadioExpand == null) {
        break missingId;
      }

      id = R.id.frg_ml_list_item_radio_level_name;
      TextView frgMlListItemRadioLevelName = ViewBindings.findChildViewById(rootView, id);
      if (frgMlListItemRadioLevelName == null) {
        break missingId;
      }

      id = R.id.frg_ml_list_item_radio_name;
      TextView frgMlListItemRadioName = ViewBindings.findChildViewById(rootView, id);
      if (frgMlListItemRadioName == null) {
        break missingId;
      }

      return new FrgMlListItemRadioBinding((LinearLayout) rootView,
          frgMlListItemRadioBottomDivider, frgMlListItemRadioCheck, frgMlListItemRadioExpand,
          frgMlListItemRadioLevelName, frgMlListItemRadioName);
    }
    // For example, if only the level-name label is absent, the first three lookups pass and the
    // fourth breaks out. The message then ends with id/frg_ml_list_item_radio_level_name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
