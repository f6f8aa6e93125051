/*
 * Gives typed access to the single value TextView of an edit-text row rooted in a LinearLayout.
 * inflate creates the row, and bind checks for that one child before wrapping it.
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

public final class ItemDialogWidgetEditTextRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as TextView, so an EditText under this id also fits.
   */
  @NonNull
  public final TextView itemDialogWidgetEditTextRowValue;

  private ItemDialogWidgetEditTextRowBinding(@NonNull LinearLayout rootView,
      @NonNull TextView itemDialogWidgetEditTextRowValue) {
    this.rootView = rootView;
    this.itemDialogWidgetEditTextRowValue = itemDialogWidgetEditTextRowValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDialogWidgetEditTextRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDialogWidgetEditTextRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, so the result is the row's own root. attachToParent true adds it by hand
    // and needs a non-null parent.
    View root = inflater.inflate(R.layout.item_dialog_widget_edit_text_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDialogWidgetEditTextRowBinding bind(@NonNull View rootView) {
    // With only one required child there is no labelled block; the check throws directly, naming
    // the id through getResourceName.
    int id = R.id.item_dialog_widget_edit_text_row_value;
    TextView itemDialogWidgetEditTextRowValue = ViewBindings.findChildViewById(rootView, id);
    if (itemDialogWidgetEditTextRowValue == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(id)));
    }

    // The cast to LinearLayout fails with ClassCastException if bind was given some other root
    // type.
    return new ItemDialogWidgetEditTextRowBinding((LinearLayout) rootView,
        itemDialogWidgetEditTextRowValue);
  }
}
