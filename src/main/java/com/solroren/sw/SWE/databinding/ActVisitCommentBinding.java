/*
 * Binds the act_visit_comment layout and exposes its toolbar and the LinearLayout
 * commentFragmentHolder as typed fields. inflate builds the tree, and bind finds both children,
 * returning a binding only when both exist.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class ActVisitCommentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar activityToolbar;

  @NonNull
  public final LinearLayout commentFragmentHolder;

  /**
   * Private, so only bind creates instances, and only after both children are found.
   */
  private ActVisitCommentBinding(@NonNull LinearLayout rootView, @NonNull Toolbar activityToolbar,
      @NonNull LinearLayout commentFragmentHolder) {
    this.rootView = rootView;
    this.activityToolbar = activityToolbar;
    this.commentFragmentHolder = commentFragmentHolder;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActVisitCommentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActVisitCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent lends layout parameters without the view being attached. If attachToParent is
    // true, addView is called on parent, so parent must not be null.
    View root = inflater.inflate(R.layout.act_visit_comment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActVisitCommentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The toolbar is looked up first. If it is missing, id stays R.id.activity_toolbar and the
    // holder lookup never runs.
    missingId: {
      id = R.id.activity_toolbar;
      Toolbar activityToolbar = ViewBindings.findChildViewById(rootView, id);
      if (activityToolbar == null) {
        break missingId;
      }

      id = R.id.comment_fragment_holder;
      LinearLayout commentFragmentHolder = ViewBindings.findChildViewById(rootView, id);
      if (commentFragmentHolder == null) {
        break missingId;
      }

      // The root cast needs a LinearLayout root.
      return new ActVisitCommentBinding((LinearLayout) rootView, activityToolbar,
          commentFragmentHolder);
    }
    // getResourceName turns the id into a readable resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
