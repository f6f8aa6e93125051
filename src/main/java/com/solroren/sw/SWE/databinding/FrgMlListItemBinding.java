/*
 * Holds typed references to the five widgets of a list row laid out in a LinearLayout: a divider,
 * a check box, an expand image and two text labels. A row binding comes from inflating through
 * either overload or from passing an existing row view to bind. bind resolves the widgets by ID
 * once, so repeated access skips tree searches.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class FrgMlListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as a plain View, so any widget carrying this ID satisfies the lookup; the other fields
   * require their exact class or a subclass.
   */
  @NonNull
  public final View frgMlListItemBottomDivider;

  @NonNull
  public final CheckBox frgMlListItemCheck;

  @NonNull
  public final ImageView frgMlListItemExpand;

  @NonNull
  public final TextView frgMlListItemLevelName;

  @NonNull
  public final TextView frgMlListItemName;

  private FrgMlListItemBinding(@NonNull LinearLayout rootView,
      @NonNull View frgMlListItemBottomDivider, @NonNull CheckBox frgMlListItemCheck,
      @NonNull ImageView frgMlListItemExpand, @NonNull TextView frgMlListItemLevelName,
      @NonNull TextView frgMlListItemName) {
    this.rootView = rootView;
    this.frgMlListItemBottomDivider = frgMlListItemBottomDivider;
    this.frgMlListItemCheck = frgMlListItemCheck;
    this.frgMlListItemExpand = frgMlListItemExpand;
    this.frgMlListItemLevelName = frgMlListItemLevelName;
    this.frgMlListItemName = frgMlListItemName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgMlListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgMlListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached and adding the view manually lets bind receive the row root itself. When
    // a parent is given, the root still gets that parent's layout parameters.
    View root = inflater.inflate(R.layout.frg_ml_list_item, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgMlListItemBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.frg_ml_list_item_bottom_divider;
      View frgMlListItemBottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (frgMlListItemBottomDivider == null) {
        break missingId;
      }

      id = R.id.frg_ml_list_item_check;
      // The assignment to CheckBox casts the found view, so a differently typed view with this ID
      // throws ClassCastException rather than taking the missing-ID path.
      CheckBox frgMlListItemCheck = ViewBindings.findChildViewById(rootView, id);
      if (frgMlListItemCheck == null) {
        break missingId;
      }

      id = R.id.frg_ml_list_item_expand;
      ImageView frgMlListItemExpand = ViewBindings.findChildViewById(rootView, id);
      if (frgMlListItemExpand == null) {
        break missingId;
      }

      id = R.id.frg_ml_list_item_level_name;
      TextView frgMlListItemLevelName = ViewBindings.findChildViewById(rootView, id);
      if (frgMlListItemLevelName == null) {
        break missingId;
      }

      id = R.id.frg_ml_list_item_name;
      TextView frgMlListItemName = ViewBindings.findChildViewById(rootView, id);
      if (frgMlListItemName == null) {
        break missingId;
      }

      // The root must itself be a LinearLayout; the cast runs only after all five children are
      // found.
      return new FrgMlListItemBinding((LinearLayout) rootView, frgMlListItemBottomDivider,
          frgMlListItemCheck, frgMlListItemExpand, frgMlListItemLevelName, frgMlListItemName);
    }
    // id is the constant set just before the failed lookup. For example, it is
    // frg_ml_list_item_expand when the divider and check box exist but the expand image does not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
