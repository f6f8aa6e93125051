/*
 * Binds the dialog_print_form_copy_count layout: two EditText inputs, one for copy count and one
 * for position count, each with a TextView. inflate builds the view tree and passes it to bind.
 * bind resolves all four views by ID before constructing the binding, so any returned instance
 * holds non-null fields. A missing ID stops bind at that view and reports it by name.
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

public final class DialogPrintFormCopyCountBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The binding holds the view, not a number; any count has to be read from and parsed out of its
   * text by the caller.
   */
  @NonNull
  public final EditText printFormCopyCountEditText;

  @NonNull
  public final TextView printFormCopyCountTextView;

  @NonNull
  public final EditText printFormPositionCountEditText;

  @NonNull
  public final TextView printFormPositionCountTextView;

  /**
   * Private, so instances come only from bind, after every view has been found.
   */
  private DialogPrintFormCopyCountBinding(@NonNull LinearLayout rootView,
      @NonNull EditText printFormCopyCountEditText,
      @NonNull TextView printFormCopyCountTextView,
      @NonNull EditText printFormPositionCountEditText,
      @NonNull TextView printFormPositionCountTextView) {
    this.rootView = rootView;
    this.printFormCopyCountEditText = printFormCopyCountEditText;
    this.printFormCopyCountTextView = printFormCopyCountTextView;
    this.printFormPositionCountEditText = printFormPositionCountEditText;
    this.printFormPositionCountTextView = printFormPositionCountTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPrintFormCopyCountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPrintFormCopyCountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Creates the root detached and uses parent only for layout params. When attachToParent is
    // true, the branch below adds the root to parent, so parent must be non-null.
    View root = inflater.inflate(R.layout.dialog_print_form_copy_count, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPrintFormCopyCountBinding bind(@NonNull View rootView) {
    int id;
    // Lookups follow field order: copy-count edit text, its text view, position-count edit text,
    // its text view. For example, if only the position-count text view is missing, the first three
    // succeed and id ends as R.id.print_form_position_count_text_view.
    missingId: {
      id = R.id.print_form_copy_count_edit_text;
      EditText printFormCopyCountEditText = ViewBindings.findChildViewById(rootView, id);
      if (printFormCopyCountEditText == null) {
        break missingId;
      }

      id = R.id.print_form_copy_count_text_view;
      TextView printFormCopyCountTextView = ViewBindings.findChildViewById(rootView, id);
      if (printFormCopyCountTextView == null) {
        break missingId;
      }

      id = R.id.print_form_position_count_edit_text;
      // The generic return type is inferred from this declaration. A view of another type under
      // this ID throws ClassCastException here instead of producing a null.
      EditText printFormPositionCountEditText = ViewBindings.findChildViewById(rootView, id);
      if (printFormPositionCountEditText == null) {
        break missingId;
      }

      id = R.id.print_form_position_count_text_view;
      TextView printFormPositionCountTextView = ViewBindings.findChildViewById(rootView, id);
      if (printFormPositionCountTextView == null) {
        break missingId;
      }

      // The root cast needs a LinearLayout; any other root type throws ClassCastException,
      // although all four children were found.
      return new DialogPrintFormCopyCountBinding((LinearLayout) rootView,
          printFormCopyCountEditText, printFormCopyCountTextView, printFormPositionCountEditText,
          printFormPositionCountTextView);
    }
    // getResourceName maps the failing int ID back to its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
