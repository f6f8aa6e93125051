/*
 * Gives typed access to three ImageViews and a TextView in the item_another_visit_outlet layout,
 * which has a LinearLayout root. Both inflate overloads inflate without attaching, optionally add
 * the root to the parent, and then call bind. bind looks the four views up in order and returns a
 * binding only when all four exist. Otherwise it throws, naming the first missing id.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class ItemAnotherVisitOutletBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView itemEventExpand;

  @NonNull
  public final ImageView itemEventOutlet;

  @NonNull
  public final ImageView itemEventStart;

  @NonNull
  public final TextView itemEventTitle;

  private ItemAnotherVisitOutletBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView itemEventExpand, @NonNull ImageView itemEventOutlet,
      @NonNull ImageView itemEventStart, @NonNull TextView itemEventTitle) {
    this.rootView = rootView;
    this.itemEventExpand = itemEventExpand;
    this.itemEventOutlet = itemEventOutlet;
    this.itemEventStart = itemEventStart;
    this.itemEventTitle = itemEventTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAnotherVisitOutletBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no layout parameters are taken from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAnotherVisitOutletBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here keeps the inflater returning the root, which bind casts to LinearLayout.
    // The optional add below then needs a non-null parent.
    View root = inflater.inflate(R.layout.item_another_visit_outlet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAnotherVisitOutletBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Lookups go in the order expand, outlet, start, title. For example, a layout lacking only
    // item_event_start passes the first two checks, sets id to R.id.item_event_start, breaks out,
    // and never checks the title.
    missingId: {
      id = R.id.item_event_expand;
      ImageView itemEventExpand = ViewBindings.findChildViewById(rootView, id);
      if (itemEventExpand == null) {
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

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new ItemAnotherVisitOutletBinding((LinearLayout) rootView, itemEventExpand,
          itemEventOutlet, itemEventStart, itemEventTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message holds the package:type/entry name of the first missing id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
