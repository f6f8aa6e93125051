/*
 * Binds the item_content_info row, a RelativeLayout with a name, a state icon, a progress text and
 * a state-date text. bind looks them up in that order and constructs the binding only if all four
 * exist. The first missing one stops the search and is reported by resource name in a
 * NullPointerException. The inflate overloads only create the view tree and call bind.
 */
package com.solroren.sw.module.content.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.module.content.R;

public final class ItemContentInfoBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView itemContentInfoName;

  @NonNull
  public final ImageView itemIvContentInfoState;

  @NonNull
  public final TextView itemTvContentInfoProgress;

  @NonNull
  public final TextView itemTvContentInfoStateDate;

  /**
   * Private: bind is the single caller and has already rejected null for every view.
   */
  private ItemContentInfoBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView itemContentInfoName, @NonNull ImageView itemIvContentInfoState,
      @NonNull TextView itemTvContentInfoProgress, @NonNull TextView itemTvContentInfoStateDate) {
    this.rootView = rootView;
    this.itemContentInfoName = itemContentInfoName;
    this.itemIvContentInfoState = itemIvContentInfoState;
    this.itemTvContentInfoProgress = itemTvContentInfoProgress;
    this.itemTvContentInfoStateDate = itemTvContentInfoStateDate;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemContentInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemContentInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so the returned view is the RelativeLayout root; the parent
    // only contributes layout parameters.
    View root = inflater.inflate(R.layout.item_content_info, parent, false);
    if (attachToParent) {
      // Requires parent to be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemContentInfoBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its ID in id before searching. For example, with the name and state icon
    // present but progress absent, the break leaves id on item_tv_content_info_progress and the
    // date is never looked up.
    missingId: {
      id = R.id.item_content_info_name;
      TextView itemContentInfoName = ViewBindings.findChildViewById(rootView, id);
      if (itemContentInfoName == null) {
        break missingId;
      }

      id = R.id.item_iv_content_info_state;
      ImageView itemIvContentInfoState = ViewBindings.findChildViewById(rootView, id);
      if (itemIvContentInfoState == null) {
        break missingId;
      }

      id = R.id.item_tv_content_info_progress;
      TextView itemTvContentInfoProgress = ViewBindings.findChildViewById(rootView, id);
      if (itemTvContentInfoProgress == null) {
        break missingId;
      }

      id = R.id.item_tv_content_info_state_date;
      TextView itemTvContentInfoStateDate = ViewBindings.findChildViewById(rootView, id);
      if (itemTvContentInfoStateDate == null) {
        break missingId;
      }

      // The cast comes after all four lookups; a root of another type throws ClassCastException.
      return new ItemContentInfoBinding((RelativeLayout) rootView, itemContentInfoName,
          itemIvContentInfoState, itemTvContentInfoProgress, itemTvContentInfoStateDate);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
