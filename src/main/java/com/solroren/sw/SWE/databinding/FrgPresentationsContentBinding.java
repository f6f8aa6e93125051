/*
 * Binds the frg_presentations_content layout to typed references for its empty-state view and its
 * expandable content list, with a FrameLayout root. inflate creates the tree and delegates to
 * bind. bind resolves empty_view first and nselvContentList second, and throws with the resource
 * name of the first one missing.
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

public final class FrgPresentationsContentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout emptyView;

  @NonNull
  public final NestedScrollExpListView nselvContentList;

  /**
   * Private, so instances exist only after bind has found both children.
   */
  private FrgPresentationsContentBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout emptyView, @NonNull NestedScrollExpListView nselvContentList) {
    this.rootView = rootView;
    this.emptyView = emptyView;
    this.nselvContentList = nselvContentList;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgPresentationsContentBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is returned detached and without parent-generated layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgPresentationsContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag stays false so the inflater returns the layout root, not parent. The addView
    // below needs parent non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.frg_presentations_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgPresentationsContentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.empty_view;
      LinearLayout emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      // Reached only if empty_view was found. id is overwritten here so a miss reports this list's
      // id.
      id = R.id.nselvContentList;
      NestedScrollExpListView nselvContentList = ViewBindings.findChildViewById(rootView, id);
      if (nselvContentList == null) {
        break missingId;
      }

      return new FrgPresentationsContentBinding((FrameLayout) rootView, emptyView, nselvContentList);
    }
    // getResourceName turns whichever id triggered the break into a readable name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
