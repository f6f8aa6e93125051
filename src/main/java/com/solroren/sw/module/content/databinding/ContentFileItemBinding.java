/*
 * Exposes the views of the content_file_item layout: a RelativeLayout root with a CheckBox, an
 * ImageView, a plain View, a StretchImageView, a TextView and a FrameLayout. The inflate overloads
 * only create the tree and delegate to bind, which resolves the six ids one after another and
 * refuses to build a holder unless all are present. Callers then reach the views through the
 * public final fields without further lookups.
 */
package com.solroren.sw.module.content.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.module.content.R;
import com.solroren.sw.module.content.widget.StretchImageView;

public final class ContentFileItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CheckBox contentFileItemCheckbox;

  @NonNull
  public final ImageView contentFileItemComment;

  /**
   * Typed only as View, so callers get View methods here unless they cast.
   */
  @NonNull
  public final View contentFileItemFilterview;

  @NonNull
  public final StretchImageView contentFileItemIcon;

  @NonNull
  public final TextView contentFileItemName;

  @NonNull
  public final FrameLayout frameLayout;

  private ContentFileItemBinding(@NonNull RelativeLayout rootView,
      @NonNull CheckBox contentFileItemCheckbox, @NonNull ImageView contentFileItemComment,
      @NonNull View contentFileItemFilterview, @NonNull StretchImageView contentFileItemIcon,
      @NonNull TextView contentFileItemName, @NonNull FrameLayout frameLayout) {
    this.rootView = rootView;
    this.contentFileItemCheckbox = contentFileItemCheckbox;
    this.contentFileItemComment = contentFileItemComment;
    this.contentFileItemFilterview = contentFileItemFilterview;
    this.contentFileItemIcon = contentFileItemIcon;
    this.contentFileItemName = contentFileItemName;
    this.frameLayout = frameLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentFileItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentFileItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the returned view is this layout's RelativeLayout, not parent, which
    // bind relies on when it casts the root.
    View root = inflater.inflate(R.layout.content_file_item, parent, false);
    // Requires a non-null parent when true; addView then makes parent the root's parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentFileItemBinding bind(@NonNull View rootView) {
    int id;
    // Lookups follow the field order checkbox, comment, filterview, icon, name, frameLayout and
    // stop at the first gap, e.g. with icon and frameLayout both missing the exception names
    // content_file_item_icon.
    missingId: {
      id = R.id.content_file_item_checkbox;
      CheckBox contentFileItemCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (contentFileItemCheckbox == null) {
        break missingId;
      }

      id = R.id.content_file_item_comment;
      ImageView contentFileItemComment = ViewBindings.findChildViewById(rootView, id);
      if (contentFileItemComment == null) {
        break missingId;
      }

      id = R.id.content_file_item_filterview;
      // A plain View lookup accepts whatever widget carries this id.
      View contentFileItemFilterview = ViewBindings.findChildViewById(rootView, id);
      if (contentFileItemFilterview == null) {
        break missingId;
      }

      id = R.id.content_file_item_icon;
      StretchImageView contentFileItemIcon = ViewBindings.findChildViewById(rootView, id);
      if (contentFileItemIcon == null) {
        break missingId;
      }

      id = R.id.content_file_item_name;
      TextView contentFileItemName = ViewBindings.findChildViewById(rootView, id);
      if (contentFileItemName == null) {
        break missingId;
      }

      id = R.id.frameLayout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      // Only reached after all six lookups returned non-null views, matching the @NonNull field
      // contract.
      return new ContentFileItemBinding((RelativeLayout) rootView, contentFileItemCheckbox,
          contentFileItemComment, contentFileItemFilterview, contentFileItemIcon,
          contentFileItemName, frameLayout);
    }
    // Turns the numeric id into its package:id/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
