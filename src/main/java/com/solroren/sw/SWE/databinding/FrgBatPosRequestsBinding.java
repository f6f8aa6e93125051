/*
 * Wraps the frg_bat_pos_requests layout: it either inflates the layout or takes an already
 * inflated root, then finds the ListViewEmpty child by id and keeps it beside the FrameLayout root
 * in final fields. Both inflate overloads end in bind, so every instance comes from the same
 * lookup and fails the same way when the view is absent.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.widget.ListViewEmpty;

public final class FrgBatPosRequestsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ListViewEmpty frgPosRequestListview;

  private FrgBatPosRequestsBinding(@NonNull FrameLayout rootView,
      @NonNull ListViewEmpty frgPosRequestListview) {
    this.rootView = rootView;
    this.frgPosRequestListview = frgPosRequestListview;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgBatPosRequestsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgBatPosRequestsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but with attach set to false lets the parent supply layout
    // parameters while leaving the attaching to this method. Passing attachToParent as true with a
    // null parent fails at addView.
    View root = inflater.inflate(R.layout.frg_bat_pos_requests, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgBatPosRequestsBinding bind(@NonNull View rootView) {
    int id;
    // If the lookup returns null, the block is left, and the id still held in id is turned into
    // its resource name for the exception message.
    missingId: {
      id = R.id.frg_pos_request_listview;
      ListViewEmpty frgPosRequestListview = ViewBindings.findChildViewById(rootView, id);
      if (frgPosRequestListview == null) {
        break missingId;
      }

      return new FrgBatPosRequestsBinding((FrameLayout) rootView, frgPosRequestListview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
