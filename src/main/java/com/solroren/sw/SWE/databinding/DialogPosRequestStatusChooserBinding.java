/*
 * Binds the dialog_pos_request_status_chooser layout: a radio group for status choices, and a
 * comment field inside a TextInputLayout holder. inflate builds the view tree and hands it to
 * bind. bind resolves all three views by ID before constructing the binding, so every field of a
 * returned instance is non-null. The first ID not found is reported by name in a
 * NullPointerException.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.solroren.sw.SWE.R;

public final class DialogPosRequestStatusChooserBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Declared as a plain EditText, so it works with whatever EditText subclass the layout places
   * under this ID.
   */
  @NonNull
  public final EditText dialogPosRequestComment;

  @NonNull
  public final TextInputLayout dialogPosRequestCommentHolder;

  /**
   * The RadioGroup is bound empty of meaning here; which status each button stands for comes from
   * whatever fills or reads the group.
   */
  @NonNull
  public final RadioGroup dialogPosRequestStatusListHolder;

  private DialogPosRequestStatusChooserBinding(@NonNull LinearLayout rootView,
      @NonNull EditText dialogPosRequestComment,
      @NonNull TextInputLayout dialogPosRequestCommentHolder,
      @NonNull RadioGroup dialogPosRequestStatusListHolder) {
    this.rootView = rootView;
    this.dialogPosRequestComment = dialogPosRequestComment;
    this.dialogPosRequestCommentHolder = dialogPosRequestCommentHolder;
    this.dialogPosRequestStatusListHolder = dialogPosRequestStatusListHolder;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPosRequestStatusChooserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPosRequestStatusChooserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached, so parent only supplies layout params. Attaching happens
    // below when attachToParent is true, and parent must then be non-null.
    View root = inflater.inflate(R.layout.dialog_pos_request_status_chooser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPosRequestStatusChooserBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The comment field is looked up before its holder. If both are missing, the error therefore
      // names dialog_pos_request_comment.
      id = R.id.dialog_pos_request_comment;
      EditText dialogPosRequestComment = ViewBindings.findChildViewById(rootView, id);
      if (dialogPosRequestComment == null) {
        break missingId;
      }

      id = R.id.dialog_pos_request_comment_holder;
      // Both the holder and the field inside it are resolved by their own IDs, because
      // findChildViewById searches every view below the root, not only its direct children.
      TextInputLayout dialogPosRequestCommentHolder = ViewBindings.findChildViewById(rootView, id);
      if (dialogPosRequestCommentHolder == null) {
        break missingId;
      }

      id = R.id.dialog_pos_request_status_list_holder;
      RadioGroup dialogPosRequestStatusListHolder = ViewBindings.findChildViewById(rootView, id);
      if (dialogPosRequestStatusListHolder == null) {
        break missingId;
      }

      // Reached only after all three lookups succeed. The cast needs the root to be a
      // LinearLayout.
      return new DialogPosRequestStatusChooserBinding((LinearLayout) rootView,
          dialogPosRequestComment, dialogPosRequestCommentHolder, dialogPosRequestStatusListHolder);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
