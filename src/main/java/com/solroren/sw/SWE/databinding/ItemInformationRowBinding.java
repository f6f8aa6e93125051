/*
 * Binds an information row: a destination, a content-present icon, a read icon, a name, a short
 * name, a type and a show-more text, all under a RelativeLayout root. inflate creates the row and
 * passes it to bind. bind checks the seven child IDs one after another. If all are present it
 * builds the binding. Otherwise it stops at the first missing one and throws a
 * NullPointerException carrying that ID's resource name.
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

public final class ItemInformationRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView itemInformationRowDestination;

  /**
   * One of two ImageView fields. Each is type-checked when bind assigns it, so a view of another
   * class under its ID throws a ClassCastException.
   */
  @NonNull
  public final ImageView itemInformationRowIsContentExist;

  @NonNull
  public final ImageView itemInformationRowIsRead;

  @NonNull
  public final TextView itemInformationRowName;

  @NonNull
  public final TextView itemInformationRowShortName;

  @NonNull
  public final TextView itemInformationRowType;

  @NonNull
  public final TextView itemInformationShowMore;

  private ItemInformationRowBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView itemInformationRowDestination,
      @NonNull ImageView itemInformationRowIsContentExist,
      @NonNull ImageView itemInformationRowIsRead, @NonNull TextView itemInformationRowName,
      @NonNull TextView itemInformationRowShortName, @NonNull TextView itemInformationRowType,
      @NonNull TextView itemInformationShowMore) {
    this.rootView = rootView;
    this.itemInformationRowDestination = itemInformationRowDestination;
    this.itemInformationRowIsContentExist = itemInformationRowIsContentExist;
    this.itemInformationRowIsRead = itemInformationRowIsRead;
    this.itemInformationRowName = itemInformationRowName;
    this.itemInformationRowShortName = itemInformationRowShortName;
    this.itemInformationRowType = itemInformationRowType;
    this.itemInformationShowMore = itemInformationShowMore;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemInformationRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the row is detached and has no container layout params until the
    // caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemInformationRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the row's root, which is what bind needs. With true
    // it would return the parent instead.
    View root = inflater.inflate(R.layout.item_information_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemInformationRowBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view and reports its ID.
    int id;
    missingId: {
      // id is updated before every lookup, so after a break it names the missing view. For
      // example, if only the type text is absent, the loop of checks passes six IDs… the first
      // five succeed and the message names item_information_row_type.
      id = R.id.item_information_row_destination;
      TextView itemInformationRowDestination = ViewBindings.findChildViewById(rootView, id);
      if (itemInformationRowDestination == null) {
        break missingId;
      }

      // The R constants must match the layout IDs exactly, including the camelCase parts such as
      // isContentExist and isRead.
      id = R.id.item_information_row_isContentExist;
      ImageView itemInformationRowIsContentExist = ViewBindings.findChildViewById(rootView, id);
      if (itemInformationRowIsContentExist == null) {
        break missingId;
      }

      id = R.id.item_information_row_isRead;
      ImageView itemInformationRowIsRead = ViewBindings.findChildViewById(rootView, id);
      if (itemInformationRowIsRead == null) {
        break missingId;
      }

      id = R.id.item_information_row_name;
      TextView itemInformationRowName = ViewBindings.findChildViewById(rootView, id);
      if (itemInformationRowName == null) {
        break missingId;
      }

      id = R.id.item_information_row_short_name;
      TextView itemInformationRowShortName = ViewBindings.findChildViewById(rootView, id);
      if (itemInformationRowShortName == null) {
        break missingId;
      }

      id = R.id.item_information_row_type;
      TextView itemInformationRowType = ViewBindings.findChildViewById(rootView, id);
      if (itemInformationRowType == null) {
        break missingId;
      }

      // The last check. Only when show-more is found too does control reach the constructor below.
      id = R.id.item_information_show_more;
      TextView itemInformationShowMore = ViewBindings.findChildViewById(rootView, id);
      if (itemInformationShowMore == null) {
        break missingId;
      }

      // Every public field is non-null here. The root must be a RelativeLayout for the cast to
      // succeed.
      return new ItemInformationRowBinding((RelativeLayout) rootView,
          itemInformationRowDestination, itemInformationRowIsContentExist, itemInformationRowIsRead,
          itemInformationRowName, itemInformationRowShortName, itemInformationRowType,
          itemInformationShowMore);
    }
    // Reached only through a break. The resource name gives the full ID in the message rather than
    // its integer value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
