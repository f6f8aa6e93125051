/*
 * Wraps the visit comment layout and exposes its views as final fields: two AppCompat buttons, the
 * comment EditText and the template ImageButton. A binding is either inflated or bound to an
 * existing root. Both inflate overloads end in bind, and bind is the only place an instance is
 * built, so every binding holds non-null views found under one LinearLayout root.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class VisitCommentFrgBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton commentButton;

  @NonNull
  public final EditText dialogVisitCommentText;

  @NonNull
  public final AppCompatButton templateButton;

  @NonNull
  public final ImageButton visitDocumentPrefCommentTemplateButton;

  /**
   * Called only from bind, after each of the four lookups has returned a view.
   */
  private VisitCommentFrgBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton commentButton, @NonNull EditText dialogVisitCommentText,
      @NonNull AppCompatButton templateButton,
      @NonNull ImageButton visitDocumentPrefCommentTemplateButton) {
    this.rootView = rootView;
    this.commentButton = commentButton;
    this.dialogVisitCommentText = dialogVisitCommentText;
    this.templateButton = templateButton;
    this.visitDocumentPrefCommentTemplateButton = visitDocumentPrefCommentTemplateButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VisitCommentFrgBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout params from the XML are not resolved against
    // any container and the view stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VisitCommentFrgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false and adds the view manually afterwards. The parent still supplies
    // layout params, and bind receives the layout root rather than the parent that the inflater
    // would return on attach.
    View root = inflater.inflate(R.layout.visit_comment_frg, parent, false);
    // A true flag needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VisitCommentFrgBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    // id always holds the last id looked up, so after a break it names the view that was not
    // found.
    missingId: {
      id = R.id.comment_button;
      AppCompatButton commentButton = ViewBindings.findChildViewById(rootView, id);
      if (commentButton == null) {
        break missingId;
      }

      id = R.id.dialog_visit_comment_text;
      EditText dialogVisitCommentText = ViewBindings.findChildViewById(rootView, id);
      if (dialogVisitCommentText == null) {
        break missingId;
      }

      id = R.id.template_button;
      AppCompatButton templateButton = ViewBindings.findChildViewById(rootView, id);
      if (templateButton == null) {
        break missingId;
      }

      id = R.id.visit_document_pref_comment_template_button;
      ImageButton visitDocumentPrefCommentTemplateButton = ViewBindings.findChildViewById(rootView, id);
      if (visitDocumentPrefCommentTemplateButton == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout; a root of another type raises
      // ClassCastException here, even though every lookup passed.
      return new VisitCommentFrgBinding((LinearLayout) rootView, commentButton,
          dialogVisitCommentText, templateButton, visitDocumentPrefCommentTemplateButton);
    }
    // Reached only through a break. If only the template button is missing, the message ends with
    // a name of the form package:id/template_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
