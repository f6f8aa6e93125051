/*
 * Holds typed references to the checkbox, indicator image, text and selection layout of the
 * pfli_ml_prod_filter layout, whose root is a LinearLayout. Inflating goes through bind, which
 * looks up the four children once in a fixed order. It either returns the holder or throws a
 * NullPointerException naming the first missing id.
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

public final class PfliMlProdFilterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox checkmark;

  @NonNull
  public final ImageView indicator;

  @NonNull
  public final TextView itemText;

  @NonNull
  public final LinearLayout selection;

  /**
   * Only bind calls this, and only after every child lookup has succeeded, which is what lets each
   * field be marked non-null.
   */
  private PfliMlProdFilterBinding(@NonNull LinearLayout rootView, @NonNull CheckBox checkmark,
      @NonNull ImageView indicator, @NonNull TextView itemText, @NonNull LinearLayout selection) {
    this.rootView = rootView;
    this.checkmark = checkmark;
    this.indicator = indicator;
    this.itemText = itemText;
    this.selection = selection;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PfliMlProdFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PfliMlProdFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, parent has to be non-null, since it is dereferenced when the root
    // is added. The inflater itself never attaches, so the view passed to bind is always the
    // inflated root.
    View root = inflater.inflate(R.layout.pfli_ml_prod_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PfliMlProdFilterBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block is a single exit for every failed lookup: breaking out skips the
    // constructor and falls through to the throw.
    missingId: {
      id = R.id.checkmark;
      CheckBox checkmark = ViewBindings.findChildViewById(rootView, id);
      if (checkmark == null) {
        break missingId;
      }

      id = R.id.indicator;
      ImageView indicator = ViewBindings.findChildViewById(rootView, id);
      if (indicator == null) {
        break missingId;
      }

      id = R.id.item_text;
      TextView itemText = ViewBindings.findChildViewById(rootView, id);
      if (itemText == null) {
        break missingId;
      }

      id = R.id.selection;
      LinearLayout selection = ViewBindings.findChildViewById(rootView, id);
      if (selection == null) {
        break missingId;
      }

      return new PfliMlProdFilterBinding((LinearLayout) rootView, checkmark, indicator, itemText,
          selection);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
