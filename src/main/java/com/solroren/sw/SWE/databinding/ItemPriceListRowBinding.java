/*
 * Holds typed references to the three required children of a price-list row: two text views and
 * one image. inflate creates the row from its layout and passes it to bind. bind looks each child
 * up by ID in declaration order and throws a NullPointerException naming the first one absent.
 * Otherwise it wraps them, together with the LinearLayout root, in an immutable holder.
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

public final class ItemPriceListRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView itemPriceListRowProductPrice;

  @NonNull
  public final TextView itemPriceListRowProductShortName;

  @NonNull
  public final ImageView itemPriceListRowUplImage;

  private ItemPriceListRowBinding(@NonNull LinearLayout rootView,
      @NonNull TextView itemPriceListRowProductPrice,
      @NonNull TextView itemPriceListRowProductShortName,
      @NonNull ImageView itemPriceListRowUplImage) {
    this.rootView = rootView;
    this.itemPriceListRowProductPrice = itemPriceListRowProductPrice;
    this.itemPriceListRowProductShortName = itemPriceListRowProductShortName;
    this.itemPriceListRowUplImage = itemPriceListRowUplImage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPriceListRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPriceListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attachToRoot false gives the root the parent's layout params
    // without adding it. The addView that follows attaches the view only when the caller asks for
    // it.
    View root = inflater.inflate(R.layout.item_price_list_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPriceListRowBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    // A failed lookup breaks out with id set to the ID just tried, and the lines after the block
    // turn that ID into the error message.
    missingId: {
      id = R.id.item_price_list_row_product_price;
      TextView itemPriceListRowProductPrice = ViewBindings.findChildViewById(rootView, id);
      if (itemPriceListRowProductPrice == null) {
        break missingId;
      }

      id = R.id.item_price_list_row_product_short_name;
      TextView itemPriceListRowProductShortName = ViewBindings.findChildViewById(rootView, id);
      if (itemPriceListRowProductShortName == null) {
        break missingId;
      }

      id = R.id.item_price_list_row_upl_image;
      ImageView itemPriceListRowUplImage = ViewBindings.findChildViewById(rootView, id);
      if (itemPriceListRowUplImage == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the view passed to bind is not a LinearLayout.
      return new ItemPriceListRowBinding((LinearLayout) rootView, itemPriceListRowProductPrice,
          itemPriceListRowProductShortName, itemPriceListRowUplImage);
    }
    // For example, a missing upl image leaves id as R.id.item_price_list_row_upl_image, and the
    // message ends with that entry's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
