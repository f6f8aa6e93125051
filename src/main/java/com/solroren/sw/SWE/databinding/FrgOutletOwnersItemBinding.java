/*
 * Binds the R.layout.frg_outlet_owners_item layout, a RelativeLayout root with an ImageView and a
 * TextView, into an object exposing those two views as public final fields. inflate creates the
 * layout and passes it to bind. bind looks up both ids under the root and throws a
 * NullPointerException naming the first one missing, so a returned binding has both views.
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

public final class FrgOutletOwnersItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView frgOutletOwnersItemImage;

  @NonNull
  public final TextView frgOutletOwnersItemName;

  private FrgOutletOwnersItemBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView frgOutletOwnersItemImage, @NonNull TextView frgOutletOwnersItemName) {
    this.rootView = rootView;
    this.frgOutletOwnersItemImage = frgOutletOwnersItemImage;
    this.frgOutletOwnersItemName = frgOutletOwnersItemName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgOutletOwnersItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgOutletOwnersItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout parameters come from parent while the view stays detached. It is added only when
    // attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.frg_outlet_owners_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgOutletOwnersItemBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block and is reported by its resource name.
    int id;
    // The image id is checked first, so when both views are missing the error names
    // frg_outlet_owners_item_image.
    missingId: {
      id = R.id.frg_outlet_owners_item_image;
      ImageView frgOutletOwnersItemImage = ViewBindings.findChildViewById(rootView, id);
      if (frgOutletOwnersItemImage == null) {
        break missingId;
      }

      id = R.id.frg_outlet_owners_item_name;
      TextView frgOutletOwnersItemName = ViewBindings.findChildViewById(rootView, id);
      if (frgOutletOwnersItemName == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout, so a root of any other class throws ClassCastException
      // here.
      return new FrgOutletOwnersItemBinding((RelativeLayout) rootView, frgOutletOwnersItemImage,
          frgOutletOwnersItemName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
