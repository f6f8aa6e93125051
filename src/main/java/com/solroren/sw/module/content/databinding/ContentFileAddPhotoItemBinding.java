/*
 * Binds content_file_add_photo_item, whose LinearLayout root contains one StretchImageView. Either
 * inflate overload produces a detached or manually attached root and passes it to bind, which
 * yields the holder or throws if that single view is absent.
 */
package com.solroren.sw.module.content.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.module.content.R;
import com.solroren.sw.module.content.widget.StretchImageView;

public final class ContentFileAddPhotoItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final StretchImageView contentFileAddPhoto;

  private ContentFileAddPhotoItemBinding(@NonNull LinearLayout rootView,
      @NonNull StretchImageView contentFileAddPhoto) {
    this.rootView = rootView;
    this.contentFileAddPhoto = contentFileAddPhoto;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentFileAddPhotoItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root is inflated with no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentFileAddPhotoItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.content_file_add_photo_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentFileAddPhotoItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.content_file_add_photo;
      // The lookup result is typed by assignment, so a view of another class under this id would
      // fail with ClassCastException.
      StretchImageView contentFileAddPhoto = ViewBindings.findChildViewById(rootView, id);
      if (contentFileAddPhoto == null) {
        break missingId;
      }

      return new ContentFileAddPhotoItemBinding((LinearLayout) rootView, contentFileAddPhoto);
    }
    // With one required view this block only exits early for content_file_add_photo, so the
    // message always names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
