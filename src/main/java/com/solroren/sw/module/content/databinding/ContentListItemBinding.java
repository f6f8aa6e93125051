/*
 * Binds content_list_item: a RelativeLayout root with two ImageButtons, a LinearLayout panel, a
 * divider View, an ImageView and a TextView. Each inflate path ends in bind, which fetches the six
 * required views by id in a fixed order and throws on the first one missing, so a returned holder
 * always has every field set. The holder is immutable and tied to the single view tree it was
 * bound from.
 */
package com.solroren.sw.module.content.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.module.content.R;

public final class ContentListItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton contentListItemAddImage;

  @NonNull
  public final LinearLayout contentListItemAddPanel;

  @NonNull
  public final ImageButton contentListItemAddVideo;

  @NonNull
  public final View contentListItemDivider;

  @NonNull
  public final ImageView editContentName;

  @NonNull
  public final TextView itemName;

  private ContentListItemBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton contentListItemAddImage,
      @NonNull LinearLayout contentListItemAddPanel,
      @NonNull ImageButton contentListItemAddVideo, @NonNull View contentListItemDivider,
      @NonNull ImageView editContentName, @NonNull TextView itemName) {
    this.rootView = rootView;
    this.contentListItemAddImage = contentListItemAddImage;
    this.contentListItemAddPanel = contentListItemAddPanel;
    this.contentListItemAddVideo = contentListItemAddVideo;
    this.contentListItemDivider = contentListItemDivider;
    this.editContentName = editContentName;
    this.itemName = itemName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): detached root, no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns this layout's own root; passing parent still
    // lets its LayoutParams be applied to that root.
    View root = inflater.inflate(R.layout.content_list_item, parent, false);
    // A true flag with a null parent fails in addView with NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentListItemBinding bind(@NonNull View rootView) {
    int id;
    // Each step overwrites id before its lookup, so a break carries out exactly the id that came
    // back null; e.g. if only editContentName is missing, the five earlier lookups succeed and id
    // holds R.id.editContentName.
    missingId: {
      id = R.id.content_list_item_add_image;
      ImageButton contentListItemAddImage = ViewBindings.findChildViewById(rootView, id);
      if (contentListItemAddImage == null) {
        break missingId;
      }

      id = R.id.content_list_item_add_panel;
      LinearLayout contentListItemAddPanel = ViewBindings.findChildViewById(rootView, id);
      if (contentListItemAddPanel == null) {
        break missingId;
      }

      id = R.id.content_list_item_add_video;
      ImageButton contentListItemAddVideo = ViewBindings.findChildViewById(rootView, id);
      if (contentListItemAddVideo == null) {
        break missingId;
      }

      id = R.id.content_list_item_divider;
      // The divider is fetched as a plain View, so any widget type under this id satisfies it.
      View contentListItemDivider = ViewBindings.findChildViewById(rootView, id);
      if (contentListItemDivider == null) {
        break missingId;
      }

      id = R.id.editContentName;
      ImageView editContentName = ViewBindings.findChildViewById(rootView, id);
      if (editContentName == null) {
        break missingId;
      }

      id = R.id.itemName;
      TextView itemName = ViewBindings.findChildViewById(rootView, id);
      if (itemName == null) {
        break missingId;
      }

      // Casting throws ClassCastException if the inflated root is not a RelativeLayout.
      return new ContentListItemBinding((RelativeLayout) rootView, contentListItemAddImage,
          contentListItemAddPanel, contentListItemAddVideo, contentListItemDivider, editContentName,
          itemName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
