/*
 * Binds the frg_upl_list layout, a LinearLayout root holding three TextViews for the max, min and
 * quantity columns, plus a ListViewEmpty holder for the rows. Inflation through either overload
 * ends in bind, which looks up the four views in order and returns them as public final fields.
 * bind stops at the first id it cannot find and throws with that id's resource name.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.widget.ListViewEmpty;

public final class FrgUplListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The three column TextViews are looked up in max, min, quantity order, which is also the order
   * of the constructor arguments.
   */
  @NonNull
  public final TextView frgUplListColumnMax;

  @NonNull
  public final TextView frgUplListColumnMin;

  @NonNull
  public final TextView frgUplListColumnQuantity;

  @NonNull
  public final ListViewEmpty frgUplListHolder;

  /**
   * The constructor is private, so every instance has passed through bind's null checks.
   */
  private FrgUplListBinding(@NonNull LinearLayout rootView,
      @NonNull TextView frgUplListColumnMax, @NonNull TextView frgUplListColumnMin,
      @NonNull TextView frgUplListColumnQuantity, @NonNull ListViewEmpty frgUplListHolder) {
    this.rootView = rootView;
    this.frgUplListColumnMax = frgUplListColumnMax;
    this.frgUplListColumnMin = frgUplListColumnMin;
    this.frgUplListColumnQuantity = frgUplListColumnQuantity;
    this.frgUplListHolder = frgUplListHolder;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgUplListBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no container supplies layout parameters for the root, and it is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgUplListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is deliberately not passed on. The addView below attaches instead and needs
    // parent to be non-null.
    View root = inflater.inflate(R.layout.frg_upl_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgUplListBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.frg_upl_list_column_max;
      TextView frgUplListColumnMax = ViewBindings.findChildViewById(rootView, id);
      if (frgUplListColumnMax == null) {
        break missingId;
      }

      id = R.id.frg_upl_list_column_min;
      TextView frgUplListColumnMin = ViewBindings.findChildViewById(rootView, id);
      if (frgUplListColumnMin == null) {
        break missingId;
      }

      // For example, if the quantity column is absent, max and min are found, this lookup fails,
      // and the holder is never searched for.
      id = R.id.frg_upl_list_column_quantity;
      TextView frgUplListColumnQuantity = ViewBindings.findChildViewById(rootView, id);
      if (frgUplListColumnQuantity == null) {
        break missingId;
      }

      id = R.id.frg_upl_list_holder;
      ListViewEmpty frgUplListHolder = ViewBindings.findChildViewById(rootView, id);
      if (frgUplListHolder == null) {
        break missingId;
      }

      // The four children are non-null here. A root that is not a LinearLayout throws
      // ClassCastException at this cast.
      return new FrgUplListBinding((LinearLayout) rootView, frgUplListColumnMax, frgUplListColumnMin,
          frgUplListColumnQuantity, frgUplListHolder);
    }
    // id still holds the failing lookup, which resolves to the name shown in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
