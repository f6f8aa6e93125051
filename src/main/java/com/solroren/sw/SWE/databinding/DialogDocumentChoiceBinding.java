/*
 * Inflates the dialog_document_choice layout, or wraps an existing one, exposing its LinearLayout
 * root, an add button and a ListView. The inflate overloads end in bind, which finds the button
 * and then the list. If either is missing, bind throws a NullPointerException naming the first one
 * missing, so a returned binding has both set.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class DialogDocumentChoiceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton dialogDocumentChoiceAddButton;

  @NonNull
  public final ListView dialogDocumentChoiceListView;

  private DialogDocumentChoiceBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton dialogDocumentChoiceAddButton,
      @NonNull ListView dialogDocumentChoiceListView) {
    this.rootView = rootView;
    this.dialogDocumentChoiceAddButton = dialogDocumentChoiceAddButton;
    this.dialogDocumentChoiceListView = dialogDocumentChoiceListView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDocumentChoiceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDocumentChoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only for layout params. The explicit addView attaches the root when
    // attachToParent is true, and the root is returned either way.
    View root = inflater.inflate(R.layout.dialog_document_choice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDocumentChoiceBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; `id` holds the one reported when missing.
    int id;
    // A failed lookup breaks here to the shared throw, with id naming that view; if the button is
    // missing, the list is never searched.
    missingId: {
      id = R.id.dialog_document_choice_add_button;
      AppCompatButton dialogDocumentChoiceAddButton = ViewBindings.findChildViewById(rootView, id);
      if (dialogDocumentChoiceAddButton == null) {
        break missingId;
      }

      id = R.id.dialog_document_choice_list_view;
      ListView dialogDocumentChoiceListView = ViewBindings.findChildViewById(rootView, id);
      if (dialogDocumentChoiceListView == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new DialogDocumentChoiceBinding((LinearLayout) rootView,
          dialogDocumentChoiceAddButton, dialogDocumentChoiceListView);
    }
    // The numeric id is turned into its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
