/*
 * Binds the dialog_widget_edit_text_list layout, a RelativeLayout root holding a title, a text
 * field, a list, and Yes and No buttons, to public fields. Construction runs only through bind,
 * reached directly or via either inflate overload. bind casts the root, checks five children by ID
 * in a fixed order, and builds the binding only when all five exist. Any absence ends in a
 * NullPointerException naming that ID, so callers never receive a binding with a missing view.
 * rootView and baseDialogId share the root view.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

/**
 * Holds references only; it sets no adapters, listeners or text, so callers configure the list and
 * buttons after binding.
 */
public final class DialogWidgetEditTextListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Refers to the same RelativeLayout that getRoot() returns.
   */
  @NonNull
  public final RelativeLayout baseDialogId;

  @NonNull
  public final ListView dialogWidgetEditListList;

  @NonNull
  public final AppCompatButton dialogWidgetEditTextListButtonNo;

  @NonNull
  public final AppCompatButton dialogWidgetEditTextListButtonYes;

  @NonNull
  public final EditText dialogWidgetEditTextListEdit;

  @NonNull
  public final TextView dialogWidgetEditTextListTitle;

  private DialogWidgetEditTextListBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout baseDialogId, @NonNull ListView dialogWidgetEditListList,
      @NonNull AppCompatButton dialogWidgetEditTextListButtonNo,
      @NonNull AppCompatButton dialogWidgetEditTextListButtonYes,
      @NonNull EditText dialogWidgetEditTextListEdit,
      @NonNull TextView dialogWidgetEditTextListTitle) {
    this.rootView = rootView;
    this.baseDialogId = baseDialogId;
    this.dialogWidgetEditListList = dialogWidgetEditListList;
    this.dialogWidgetEditTextListButtonNo = dialogWidgetEditTextListButtonNo;
    this.dialogWidgetEditTextListButtonYes = dialogWidgetEditTextListButtonYes;
    this.dialogWidgetEditTextListEdit = dialogWidgetEditTextListEdit;
    this.dialogWidgetEditTextListTitle = dialogWidgetEditTextListTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogWidgetEditTextListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The returned binding's root is the inflated layout root, not parent, whatever attachToParent
   * is, because the inflater is always called with attachToRoot false.
   */
  @NonNull
  public static DialogWidgetEditTextListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_widget_edit_text_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogWidgetEditTextListBinding bind(@NonNull View rootView) {
    // On the first missing child view, break out and report its ID.
    int id;
    // Checks run in the order list, No button, Yes button, edit field, title; if both buttons are
    // missing, only the No button's ID is reported, because the first break ends the search.
    missingId: {
      RelativeLayout baseDialogId = (RelativeLayout) rootView;
      id = R.id.dialog_widget_edit_list_list;
      ListView dialogWidgetEditListList = ViewBindings.findChildViewById(rootView, id);
      if (dialogWidgetEditListList == null) {
        break missingId;
      }

      id = R.id.dialog_widget_edit_text_list_button_no;
      AppCompatButton dialogWidgetEditTextListButtonNo = ViewBindings.findChildViewById(rootView, id);
      if (dialogWidgetEditTextListButtonNo == null) {
        break missingId;
      }

      id = R.id.dialog_widget_edit_text_list_button_yes;
      AppCompatButton dialogWidgetEditTextListButtonYes = ViewBindings.findChildViewById(rootView, id);
      if (dialogWidgetEditTextListButtonYes == null) {
        break missingId;
      }

      id = R.id.dialog_widget_edit_text_list_edit;
      EditText dialogWidgetEditTextListEdit = ViewBindings.findChildViewById(rootView, id);
      if (dialogWidgetEditTextListEdit == null) {
        break missingId;
      }

      id = R.id.dialog_widget_edit_text_list_title;
      TextView dialogWidgetEditTextListTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogWidgetEditTextListTitle == null) {
        break missingId;
      }

      return new DialogWidgetEditTextListBinding((RelativeLayout) rootView, baseDialogId,
          dialogWidgetEditListList, dialogWidgetEditTextListButtonNo,
          dialogWidgetEditTextListButtonYes, dialogWidgetEditTextListEdit,
          dialogWidgetEditTextListTitle);
    }
    // The message reports a single ID; any further missing views surface only after that one is
    // present in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
