/*
 * Binds the item_alt_classification_comment layout, a FrameLayout root holding a WebView and a
 * LinearLayout. Both views must be present for bind to succeed; if either is absent, bind throws.
 * Both inflate overloads inflate the layout and then call bind on its root.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class ItemAltClassificationCommentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final WebView itemAltClassificationComment;

  @NonNull
  public final LinearLayout itemAltClassificationCommentEmpty;

  private ItemAltClassificationCommentBinding(@NonNull FrameLayout rootView,
      @NonNull WebView itemAltClassificationComment,
      @NonNull LinearLayout itemAltClassificationCommentEmpty) {
    this.rootView = rootView;
    this.itemAltClassificationComment = itemAltClassificationComment;
    this.itemAltClassificationCommentEmpty = itemAltClassificationCommentEmpty;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAltClassificationCommentBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attachment, the root is returned on its own, without a container's
    // layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAltClassificationCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand after inflation, so bind always gets the FrameLayout root rather
    // than the parent. Attaching to a null parent throws in addView.
    View root = inflater.inflate(R.layout.item_alt_classification_comment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAltClassificationCommentBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // The WebView is checked first. If it is missing, id stays at
    // R.id.item_alt_classification_comment and the LinearLayout is never searched for, so only the
    // first failure is named.
    missingId: {
      id = R.id.item_alt_classification_comment;
      WebView itemAltClassificationComment = ViewBindings.findChildViewById(rootView, id);
      if (itemAltClassificationComment == null) {
        break missingId;
      }

      id = R.id.item_alt_classification_comment_empty;
      LinearLayout itemAltClassificationCommentEmpty = ViewBindings.findChildViewById(rootView, id);
      if (itemAltClassificationCommentEmpty == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a FrameLayout.
      return new ItemAltClassificationCommentBinding((FrameLayout) rootView,
          itemAltClassificationComment, itemAltClassificationCommentEmpty);
    }
    // getResourceName gives the failing id's package:type/entry name, so the message names the
    // view rather than giving a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
