/*
 * Inflates the dialog_document_pref_cutomer_choice layout, or wraps an existing one, exposing its
 * RelativeLayout root and five children: an EditText, a ListView, a LinearLayout and two buttons.
 * Both inflate overloads hand the view to bind, which resolves each child once by id and throws a
 * NullPointerException naming the first it cannot find. A returned binding therefore has every
 * field non-null. The final fields keep the same view objects for the binding's lifetime.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class DialogDocumentPrefCutomerChoiceBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatButton dialogDocumentPrefCustomerChoiceCancel;

  @NonNull
  public final EditText dialogDocumentPrefCustomerChoiceEditText;

  @NonNull
  public final LinearLayout dialogDocumentPrefCustomerChoiceLinearLayout;

  @NonNull
  public final ListView dialogDocumentPrefCustomerChoiceListView;

  @NonNull
  public final AppCompatButton dialogDocumentPrefCustomerChoiceOk;

  /**
   * The private constructor is reached only from bind after every lookup succeeded, so callers
   * cannot build a binding with missing views.
   */
  private DialogDocumentPrefCutomerChoiceBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatButton dialogDocumentPrefCustomerChoiceCancel,
      @NonNull EditText dialogDocumentPrefCustomerChoiceEditText,
      @NonNull LinearLayout dialogDocumentPrefCustomerChoiceLinearLayout,
      @NonNull ListView dialogDocumentPrefCustomerChoiceListView,
      @NonNull AppCompatButton dialogDocumentPrefCustomerChoiceOk) {
    this.rootView = rootView;
    this.dialogDocumentPrefCustomerChoiceCancel = dialogDocumentPrefCustomerChoiceCancel;
    this.dialogDocumentPrefCustomerChoiceEditText = dialogDocumentPrefCustomerChoiceEditText;
    this.dialogDocumentPrefCustomerChoiceLinearLayout = dialogDocumentPrefCustomerChoiceLinearLayout;
    this.dialogDocumentPrefCustomerChoiceListView = dialogDocumentPrefCustomerChoiceListView;
    this.dialogDocumentPrefCustomerChoiceOk = dialogDocumentPrefCustomerChoiceOk;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDocumentPrefCutomerChoiceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDocumentPrefCutomerChoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params. Attaching is done by addView when attachToParent
    // is true, so the returned root is the inflated layout in both cases.
    View root = inflater.inflate(R.layout.dialog_document_pref_cutomer_choice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDocumentPrefCutomerChoiceBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; `id` holds the one reported when missing.
    int id;
    // Lookups run in this order: cancel, edit text, linear layout, list view, ok. They stop at the
    // first failure. For example, a layout missing both the list view and the ok button reports
    // only the list view id, because id is overwritten just before each search.
    missingId: {
      id = R.id.dialog_document_pref_customer_choice_cancel;
      // findChildViewById is generic, so a view with this id but of another type throws
      // ClassCastException on assignment rather than returning null.
      AppCompatButton dialogDocumentPrefCustomerChoiceCancel = ViewBindings.findChildViewById(rootView, id);
      if (dialogDocumentPrefCustomerChoiceCancel == null) {
        break missingId;
      }

      id = R.id.dialog_document_pref_customer_choice_edit_text;
      EditText dialogDocumentPrefCustomerChoiceEditText = ViewBindings.findChildViewById(rootView, id);
      if (dialogDocumentPrefCustomerChoiceEditText == null) {
        break missingId;
      }

      id = R.id.dialog_document_pref_customer_choice_linear_layout;
      LinearLayout dialogDocumentPrefCustomerChoiceLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (dialogDocumentPrefCustomerChoiceLinearLayout == null) {
        break missingId;
      }

      id = R.id.dialog_document_pref_customer_choice_list_view;
      ListView dialogDocumentPrefCustomerChoiceListView = ViewBindings.findChildViewById(rootView, id);
      if (dialogDocumentPrefCustomerChoiceListView == null) {
        break missingId;
      }

      id = R.id.dialog_document_pref_customer_choice_ok;
      AppCompatButton dialogDocumentPrefCustomerChoiceOk = ViewBindings.findChildViewById(rootView, id);
      if (dialogDocumentPrefCustomerChoiceOk == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a RelativeLayout.
      return new DialogDocumentPrefCutomerChoiceBinding((RelativeLayout) rootView,
          dialogDocumentPrefCustomerChoiceCancel, dialogDocumentPrefCustomerChoiceEditText,
          dialogDocumentPrefCustomerChoiceLinearLayout, dialogDocumentPrefCustomerChoiceListView,
          dialogDocumentPrefCustomerChoiceOk);
    }
    // getResourceName gives the full package:id/name form of the failed id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
