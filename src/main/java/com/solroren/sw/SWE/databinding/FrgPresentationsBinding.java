/*
 * Binds the frg_presentations layout, whose root must be a FrameLayout, to typed references for
 * its empty-state view and its expandable list. inflate builds the view tree and delegates to
 * bind. bind looks up both children in order and throws on the first one missing, naming its
 * resource.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.widget.NestedScrollExpListView;

public final class FrgPresentationsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout emptyView;

  @NonNull
  public final NestedScrollExpListView nselvPresentationsList;

  private FrgPresentationsBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout emptyView,
      @NonNull NestedScrollExpListView nselvPresentationsList) {
    this.rootView = rootView;
    this.emptyView = emptyView;
    this.nselvPresentationsList = nselvPresentationsList;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgPresentationsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgPresentationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps the returned view as the layout root. Attachment is done
    // separately and needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.frg_presentations, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgPresentationsBinding bind(@NonNull View rootView) {
    int id;
    // If emptyView is missing, the list is never looked up and the exception names empty_view.
    missingId: {
      id = R.id.empty_view;
      LinearLayout emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.nselvPresentationsList;
      NestedScrollExpListView nselvPresentationsList = ViewBindings.findChildViewById(rootView, id);
      if (nselvPresentationsList == null) {
        break missingId;
      }

      // The root cast happens last, so a root that is not a FrameLayout throws ClassCastException
      // even after both children are found.
      return new FrgPresentationsBinding((FrameLayout) rootView, emptyView, nselvPresentationsList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
