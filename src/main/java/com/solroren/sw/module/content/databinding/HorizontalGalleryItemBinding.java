/*
 * Gives typed access to one horizontal gallery item, a CardView wrapping an ImageView. inflate
 * produces the view tree and bind finds the image child, returning a binding only when it exists
 * and throwing otherwise.
 */
package com.solroren.sw.module.content.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.module.content.R;

public final class HorizontalGalleryItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Guaranteed non-null by bind; the image lookup is the only check it makes.
   */
  @NonNull
  public final ImageView horizontalGalleryImage;

  private HorizontalGalleryItemBinding(@NonNull CardView rootView,
      @NonNull ImageView horizontalGalleryImage) {
    this.rootView = rootView;
    this.horizontalGalleryImage = horizontalGalleryImage;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static HorizontalGalleryItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the card's root gets no layout parameters from a container such as a
    // list.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HorizontalGalleryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.horizontal_gallery_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HorizontalGalleryItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.horizontal_gallery_image;
      ImageView horizontalGalleryImage = ViewBindings.findChildViewById(rootView, id);
      if (horizontalGalleryImage == null) {
        break missingId;
      }

      return new HorizontalGalleryItemBinding((CardView) rootView, horizontalGalleryImage);
    }
    // Reached only when the image is missing; the ID left in id becomes the resource name in the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
