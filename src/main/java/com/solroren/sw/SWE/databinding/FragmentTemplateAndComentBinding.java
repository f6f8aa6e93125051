/*
 * Inflates fragment_template_and_coment and binds its two child views, imageViewEmpty and
 * listViewTemplateComments, through the same inflate-then-bind path. bind returns an instance only
 * when both ids resolve, and otherwise throws naming the missing one.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class FragmentTemplateAndComentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as LinearLayout, so the view under image_view_empty must be a LinearLayout or a
   * subclass, or bind fails with ClassCastException.
   */
  @NonNull
  public final LinearLayout imageViewEmpty;

  @NonNull
  public final ListView listViewTemplateComments;

  private FragmentTemplateAndComentBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout imageViewEmpty, @NonNull ListView listViewTemplateComments) {
    this.rootView = rootView;
    this.imageViewEmpty = imageViewEmpty;
    this.listViewTemplateComments = listViewTemplateComments;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTemplateAndComentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTemplateAndComentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false, so the call returns the layout root that bind casts to
    // LinearLayout rather than the parent.
    View root = inflater.inflate(R.layout.fragment_template_and_coment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTemplateAndComentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.image_view_empty;
      LinearLayout imageViewEmpty = ViewBindings.findChildViewById(rootView, id);
      if (imageViewEmpty == null) {
        break missingId;
      }

      id = R.id.list_view_template_comments;
      ListView listViewTemplateComments = ViewBindings.findChildViewById(rootView, id);
      if (listViewTemplateComments == null) {
        break missingId;
      }

      // Reached only when both lookups found views; rootView must itself be a LinearLayout for
      // this cast to succeed.
      return new FragmentTemplateAndComentBinding((LinearLayout) rootView, imageViewEmpty,
          listViewTemplateComments);
    }
    // If only list_view_template_comments is missing, id still holds its value from the second
    // lookup, so the message names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
