/*
 * Binds the dialog_string_input_widget layout: a LinearLayout root containing a label, a text
 * input, and OK and Cancel buttons. Callers inflate through either inflate overload, and both end
 * in bind. bind checks the four children by ID in the order cancel, label, OK, input, and returns
 * a binding only when all of them exist. The root is exposed twice, as getRoot() and as
 * baseDialogId, so both names refer to one view object.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class DialogStringInputWidgetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The same object as rootView; bind assigns the cast root to both.
   */
  @NonNull
  public final LinearLayout baseDialogId;

  @NonNull
  public final AppCompatButton dialogStringInputWidgetCancel;

  @NonNull
  public final TextView dialogStringInputWidgetLabel;

  @NonNull
  public final AppCompatButton dialogStringInputWidgetOk;

  @NonNull
  public final EditText dialogStringInputWidgetValueInput;

  private DialogStringInputWidgetBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout baseDialogId, @NonNull AppCompatButton dialogStringInputWidgetCancel,
      @NonNull TextView dialogStringInputWidgetLabel,
      @NonNull AppCompatButton dialogStringInputWidgetOk,
      @NonNull EditText dialogStringInputWidgetValueInput) {
    this.rootView = rootView;
    this.baseDialogId = baseDialogId;
    this.dialogStringInputWidgetCancel = dialogStringInputWidgetCancel;
    this.dialogStringInputWidgetLabel = dialogStringInputWidgetLabel;
    this.dialogStringInputWidgetOk = dialogStringInputWidgetOk;
    this.dialogStringInputWidgetValueInput = dialogStringInputWidgetValueInput;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience overload with no parent and no attachment; the returned root has no layout
   * parameters until something adds it to a container.
   */
  @NonNull
  public static DialogStringInputWidgetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogStringInputWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root instead of parent, which
    // bind needs; attaching happens only afterwards, and a true attachToParent with a null parent
    // throws.
    View root = inflater.inflate(R.layout.dialog_string_input_widget, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogStringInputWidgetBinding bind(@NonNull View rootView) {
    // On the first missing child view, break out and report its ID.
    int id;
    missingId: {
      // The root is cast and stored rather than looked up, so this step cannot hit the missing-ID
      // path; a root that is not a LinearLayout throws ClassCastException before any child is
      // checked.
      LinearLayout baseDialogId = (LinearLayout) rootView;
      id = R.id.dialog_string_input_widget_cancel;
      AppCompatButton dialogStringInputWidgetCancel = ViewBindings.findChildViewById(rootView, id);
      if (dialogStringInputWidgetCancel == null) {
        break missingId;
      }

      id = R.id.dialog_string_input_widget_label;
      TextView dialogStringInputWidgetLabel = ViewBindings.findChildViewById(rootView, id);
      if (dialogStringInputWidgetLabel == null) {
        break missingId;
      }

      id = R.id.dialog_string_input_widget_ok;
      AppCompatButton dialogStringInputWidgetOk = ViewBindings.findChildViewById(rootView, id);
      if (dialogStringInputWidgetOk == null) {
        break missingId;
      }

      id = R.id.dialog_string_input_widget_value_input;
      EditText dialogStringInputWidgetValueInput = ViewBindings.findChildViewById(rootView, id);
      if (dialogStringInputWidgetValueInput == null) {
        break missingId;
      }

      return new DialogStringInputWidgetBinding((LinearLayout) rootView, baseDialogId,
          dialogStringInputWidgetCancel, dialogStringInputWidgetLabel, dialogStringInputWidgetOk,
          dialogStringInputWidgetValueInput);
    }
    // Reached only through a break, so id holds the ID whose lookup returned null; for example, it
    // holds dialog_string_input_widget_label when the cancel button exists but the label does not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
