/*
 * Inflates or wraps the item_visit layout and binds four ImageViews and two TextViews to public
 * final fields, with a RelativeLayout rather than a LinearLayout as the private root. Both inflate
 * overloads end in bind, the only caller of the private constructor. bind either returns a binding
 * with every field set or throws a NullPointerException naming the first id it could not find.
 */
package com.solroren.sw.SWE.databinding;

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

import com.solroren.sw.SWE.R;

public final class ItemVisitBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView itemEventEdit;

  @NonNull
  public final ImageView itemEventExpand;

  @NonNull
  public final TextView itemEventLastVisit;

  @NonNull
  public final ImageView itemEventOutlet;

  @NonNull
  public final ImageView itemEventStart;

  @NonNull
  public final TextView itemEventTitle;

  private ItemVisitBinding(@NonNull RelativeLayout rootView, @NonNull ImageView itemEventEdit,
      @NonNull ImageView itemEventExpand, @NonNull TextView itemEventLastVisit,
      @NonNull ImageView itemEventOutlet, @NonNull ImageView itemEventStart,
      @NonNull TextView itemEventTitle) {
    this.rootView = rootView;
    this.itemEventEdit = itemEventEdit;
    this.itemEventExpand = itemEventExpand;
    this.itemEventLastVisit = itemEventLastVisit;
    this.itemEventOutlet = itemEventOutlet;
    this.itemEventStart = itemEventStart;
    this.itemEventTitle = itemEventTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Typed RelativeLayout, matching the cast in bind.
    return rootView;
  }

  @NonNull
  public static ItemVisitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVisitBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot stays false; the parent only supplies layout parameters, and attaching happens
    // below when asked for.
    View root = inflater.inflate(R.layout.item_visit, parent, false);
    // A true flag needs a non-null parent; otherwise addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVisitBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a missing view can be named in the exception.
    int id;
    // A break from any check skips the constructor and reaches the exception below, with id
    // unchanged since that check.
    missingId: {
      id = R.id.item_event_edit;
      ImageView itemEventEdit = ViewBindings.findChildViewById(rootView, id);
      // Checks run in the order edit, expand, last visit, outlet, start, title. A layout missing
      // several of these reports only the earliest one in that order.
      if (itemEventEdit == null) {
        break missingId;
      }

      id = R.id.item_event_expand;
      ImageView itemEventExpand = ViewBindings.findChildViewById(rootView, id);
      if (itemEventExpand == null) {
        break missingId;
      }

      id = R.id.item_event_last_visit;
      TextView itemEventLastVisit = ViewBindings.findChildViewById(rootView, id);
      if (itemEventLastVisit == null) {
        break missingId;
      }

      id = R.id.item_event_outlet;
      ImageView itemEventOutlet = ViewBindings.findChildViewById(rootView, id);
      if (itemEventOutlet == null) {
        break missingId;
      }

      id = R.id.item_event_start;
      ImageView itemEventStart = ViewBindings.findChildViewById(rootView, id);
      if (itemEventStart == null) {
        break missingId;
      }

      id = R.id.item_event_title;
      TextView itemEventTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemEventTitle == null) {
        break missingId;
      }

      // The root must be a RelativeLayout; a LinearLayout root would throw ClassCastException here
      // after every child was found.
      return new ItemVisitBinding((RelativeLayout) rootView, itemEventEdit, itemEventExpand,
          itemEventLastVisit, itemEventOutlet, itemEventStart, itemEventTitle);
    }
    // The message carries the full resource name, not the integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
