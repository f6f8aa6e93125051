/*
 * Maps the item_presentations_child layout onto a LinearLayout root with three TextViews: comment,
 * data and name. Both inflate overloads create the tree and return bind's result, so bind is the
 * single place where the views are found and checked. It looks them up in a fixed order and
 * throws, naming the first missing id, if any is absent.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

/**
 * Only bind creates instances, and only after all three lookups succeed, so every field is
 * non-null.
 */
public final class ItemPresentationsChildBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvPresentationComment;

  @NonNull
  public final TextView tvPresentationData;

  @NonNull
  public final TextView tvPresentationName;

  private ItemPresentationsChildBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvPresentationComment, @NonNull TextView tvPresentationData,
      @NonNull TextView tvPresentationName) {
    this.rootView = rootView;
    this.tvPresentationComment = tvPresentationComment;
    this.tvPresentationData = tvPresentationData;
    this.tvPresentationName = tvPresentationName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPresentationsChildBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root is inflated stand-alone, gets no container layout params and is
    // never attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPresentationsChildBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the layout root itself instead of the parent. The
    // addView below attaches it when asked.
    View root = inflater.inflate(R.layout.item_presentations_child, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPresentationsChildBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.tvPresentationComment;
      // The order comment, data, name fixes what is reported: if comment exists but data and name
      // do not, the exception names id/tvPresentationData.
      TextView tvPresentationComment = ViewBindings.findChildViewById(rootView, id);
      if (tvPresentationComment == null) {
        break missingId;
      }

      id = R.id.tvPresentationData;
      TextView tvPresentationData = ViewBindings.findChildViewById(rootView, id);
      if (tvPresentationData == null) {
        break missingId;
      }

      id = R.id.tvPresentationName;
      TextView tvPresentationName = ViewBindings.findChildViewById(rootView, id);
      if (tvPresentationName == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other type throws ClassCastException here instead of
      // the missing-view exception.
      return new ItemPresentationsChildBinding((LinearLayout) rootView, tvPresentationComment,
          tvPresentationData, tvPresentationName);
    }
    // The id left in id is the lookup that failed, turned into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
