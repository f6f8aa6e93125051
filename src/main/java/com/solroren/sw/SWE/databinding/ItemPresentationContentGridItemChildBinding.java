/*
 * Maps the item_presentation_content_grid_item_child layout onto typed fields: a RelativeLayout
 * root with an icon, two TextViews and a FrameLayout. inflate builds the tree and passes it to
 * bind, which looks up four children by id in a fixed order. rlContainer is not a separate child:
 * bind takes it from the root itself, so getRoot() and rlContainer return the same object.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;
import com.solroren.sw.module.content.widget.StretchImageView;

/**
 * Every field is set once by the private constructor, which only bind calls, and only after all
 * four lookups succeed.
 */
public final class ItemPresentationContentGridItemChildBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final StretchImageView contentFileItemIcon;

  @NonNull
  public final TextView contentFileItemName;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final RelativeLayout rlContainer;

  @NonNull
  public final TextView tvTimeData;

  private ItemPresentationContentGridItemChildBinding(@NonNull RelativeLayout rootView,
      @NonNull StretchImageView contentFileItemIcon, @NonNull TextView contentFileItemName,
      @NonNull FrameLayout frameLayout, @NonNull RelativeLayout rlContainer,
      @NonNull TextView tvTimeData) {
    this.rootView = rootView;
    this.contentFileItemIcon = contentFileItemIcon;
    this.contentFileItemName = contentFileItemName;
    this.frameLayout = frameLayout;
    this.rlContainer = rlContainer;
    this.tvTimeData = tvTimeData;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPresentationContentGridItemChildBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Without a parent the root is inflated with no container layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPresentationContentGridItemChildBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false, so the returned view is this layout's root, which bind casts
    // below. Attaching, when requested, happens through addView.
    View root = inflater.inflate(R.layout.item_presentation_content_grid_item_child, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPresentationContentGridItemChildBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.content_file_item_icon;
      // The lookup order is icon, name, frameLayout, tvTimeData, and the first absent one decides
      // the id in the exception.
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

      // The root is cast directly instead of looked up, so id is not reassigned here. It keeps the
      // frameLayout id only until the tvTimeData lookup replaces it.
      RelativeLayout rlContainer = (RelativeLayout) rootView;

      id = R.id.tvTimeData;
      TextView tvTimeData = ViewBindings.findChildViewById(rootView, id);
      if (tvTimeData == null) {
        break missingId;
      }

      // The root is passed twice, once as rootView and once as rlContainer, so changing the layout
      // params or visibility of one changes the other.
      return new ItemPresentationContentGridItemChildBinding((RelativeLayout) rootView,
          contentFileItemIcon, contentFileItemName, frameLayout, rlContainer, tvTimeData);
    }
    // With everything found but tvTimeData, the message ends with id/tvTimeData.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
