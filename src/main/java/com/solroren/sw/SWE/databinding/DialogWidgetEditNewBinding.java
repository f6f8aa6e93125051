/*
 * Binds the dialog_widget_edit_new layout, a LinearLayout root with a text input and a label, to
 * typed fields. Either inflate overload inflates the layout and calls bind. bind casts the root,
 * looks up the input and then the label by ID, and throws a NullPointerException naming the first
 * ID it cannot find. The root is stored both as rootView and as baseDialogId.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class DialogWidgetEditNewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout baseDialogId;

  @NonNull
  public final EditText dwEditAcceptEdtxt;

  @NonNull
  public final TextView idDialogWidgetEditLabel;

  private DialogWidgetEditNewBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout baseDialogId, @NonNull EditText dwEditAcceptEdtxt,
      @NonNull TextView idDialogWidgetEditLabel) {
    this.rootView = rootView;
    this.baseDialogId = baseDialogId;
    this.dwEditAcceptEdtxt = dwEditAcceptEdtxt;
    this.idDialogWidgetEditLabel = idDialogWidgetEditLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogWidgetEditNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A true attachToParent needs a non-null parent, since the view is added by addView after
   * inflation rather than by the inflater.
   */
  @NonNull
  public static DialogWidgetEditNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_widget_edit_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogWidgetEditNewBinding bind(@NonNull View rootView) {
    // On the first missing child view, break out and report its ID.
    int id;
    missingId: {
      // The cast comes before the ID checks, so a root of the wrong type fails with
      // ClassCastException even if both children exist.
      LinearLayout baseDialogId = (LinearLayout) rootView;
      id = R.id.dw_edit_accept_edtxt;
      EditText dwEditAcceptEdtxt = ViewBindings.findChildViewById(rootView, id);
      if (dwEditAcceptEdtxt == null) {
        break missingId;
      }

      id = R.id.id_dialog_widget_edit_label;
      TextView idDialogWidgetEditLabel = ViewBindings.findChildViewById(rootView, id);
      if (idDialogWidgetEditLabel == null) {
        break missingId;
      }

      // Only reached when both lookups returned non-null, which keeps the constructor's NonNull
      // fields filled.
      return new DialogWidgetEditNewBinding((LinearLayout) rootView, baseDialogId, dwEditAcceptEdtxt,
          idDialogWidgetEditLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
