/*
 * Gives typed access to a layout with a FrameLayout root holding a ListView and a LinearLayout
 * named as its empty view. The inflate methods and bind share one path: inflate the layout,
 * optionally add it to a parent, then bind. bind assigns each id to a shared local before its
 * lookup, so when a child is missing that local names the failed id, and the method throws rather
 * than return a partly filled binding.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class SvmEditEventItemFrgBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ListView svmEditEventFrgList;

  @NonNull
  public final LinearLayout svmEditEventItemFrgEmptyView;

  private SvmEditEventItemFrgBinding(@NonNull FrameLayout rootView,
      @NonNull ListView svmEditEventFrgList, @NonNull LinearLayout svmEditEventItemFrgEmptyView) {
    this.rootView = rootView;
    this.svmEditEventFrgList = svmEditEventFrgList;
    this.svmEditEventItemFrgEmptyView = svmEditEventItemFrgEmptyView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmEditEventItemFrgBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and no attaching, so the root is returned detached with no parent layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmEditEventItemFrgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflated root as the return value, since true would return the
    // parent; the view is added by hand below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.svm_edit_event_item_frg, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmEditEventItemFrgBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first child view that is missing.
    int id;
    missingId: {
      id = R.id.svm_edit_event_frg_list;
      // findChildViewById searches below rootView, not rootView itself, and returns null when
      // nothing matches, which is the case handled next.
      ListView svmEditEventFrgList = ViewBindings.findChildViewById(rootView, id);
      if (svmEditEventFrgList == null) {
        break missingId;
      }

      id = R.id.svm_edit_event_item_frg_empty_view;
      LinearLayout svmEditEventItemFrgEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (svmEditEventItemFrgEmptyView == null) {
        break missingId;
      }

      // The FrameLayout cast comes after every lookup succeeds; a root of another type fails here
      // with ClassCastException.
      return new SvmEditEventItemFrgBinding((FrameLayout) rootView, svmEditEventFrgList,
          svmEditEventItemFrgEmptyView);
    }
    // id still holds the lookup that failed, and getResourceName turns it into its resource name
    // for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
