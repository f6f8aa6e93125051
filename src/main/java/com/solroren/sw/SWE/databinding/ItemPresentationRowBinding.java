/*
 * Maps the item_presentation_row layout onto a LinearLayout root that holds two TextViews, a
 * comment and a name. inflate builds the tree and passes it to bind, which looks up both children
 * by id and builds the instance, or throws naming the first child it could not find.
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
 * Both view fields are final and non-null, because the private constructor is reached only after
 * both lookups succeed.
 */
public final class ItemPresentationRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView itemPresentationRowComment;

  @NonNull
  public final TextView itemPresentationRowName;

  private ItemPresentationRowBinding(@NonNull LinearLayout rootView,
      @NonNull TextView itemPresentationRowComment, @NonNull TextView itemPresentationRowName) {
    this.rootView = rootView;
    this.itemPresentationRowComment = itemPresentationRowComment;
    this.itemPresentationRowName = itemPresentationRowName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPresentationRowBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root stays detached and gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPresentationRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is not allowed to attach, so it returns the row's own root, which bind needs.
    // Attaching is done separately by addView.
    View root = inflater.inflate(R.layout.item_presentation_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPresentationRowBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.item_presentation_row_comment;
      // The comment is looked up before the name, so when both are missing the exception names
      // id/item_presentation_row_comment.
      TextView itemPresentationRowComment = ViewBindings.findChildViewById(rootView, id);
      if (itemPresentationRowComment == null) {
        break missingId;
      }

      id = R.id.item_presentation_row_name;
      TextView itemPresentationRowName = ViewBindings.findChildViewById(rootView, id);
      if (itemPresentationRowName == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root and throws ClassCastException for any other root
      // type.
      return new ItemPresentationRowBinding((LinearLayout) rootView, itemPresentationRowComment,
          itemPresentationRowName);
    }
    // getResourceName turns the integer id held in id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
