/*
 * Binds the merch_photos_frg layout: a FrameLayout root holding two ImageViews, an
 * AddFloatingActionButton, a Gallery and a TouchImageView. Either inflate overload inflates the
 * layout, optionally adds it to a parent and passes the root to bind. bind looks the five children
 * up once in a fixed order and returns a binding with final references to them, or throws naming
 * the first id it could not find.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;
import com.solroren.sw.module.content.widget.TouchImageView;

import net.i2p.android.ext.floatingactionbutton.AddFloatingActionButton;

/**
 * Unlike the list-item bindings, the root here is a FrameLayout, so getRoot returns that type and
 * bind casts to it.
 */
public final class MerchPhotosFrgBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView galleryArrowLeft;

    @NonNull
    public final ImageView galleryArrowRight;

    @NonNull
    public final AddFloatingActionButton merchPlacingPhotosAddPhoto;

    @NonNull
    public final Gallery merchPlacingPhotosGallery;

    @NonNull
    public final TouchImageView merchPlacingPhotosSelectedImage;

    /**
     * Private and only reached from bind after all five lookups succeeded, so none of the fields
     * is null.
     */
    private MerchPhotosFrgBinding(@NonNull FrameLayout rootView,
            @NonNull ImageView galleryArrowLeft, @NonNull ImageView galleryArrowRight,
            @NonNull AddFloatingActionButton merchPlacingPhotosAddPhoto,
            @NonNull Gallery merchPlacingPhotosGallery,
            @NonNull TouchImageView merchPlacingPhotosSelectedImage) {
        this.rootView = rootView;
        this.galleryArrowLeft = galleryArrowLeft;
        this.galleryArrowRight = galleryArrowRight;
        this.merchPlacingPhotosAddPhoto = merchPlacingPhotosAddPhoto;
        this.merchPlacingPhotosGallery = merchPlacingPhotosGallery;
        this.merchPlacingPhotosSelectedImage = merchPlacingPhotosSelectedImage;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MerchPhotosFrgBinding inflate(@NonNull LayoutInflater inflater) {
        // Passing no parent leaves the root's layout_ attributes unapplied, and the caller must
        // attach getRoot() itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MerchPhotosFrgBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is always false so that inflate returns the FrameLayout root rather than the
        // parent, which bind needs; attaching, when asked for, is done by the addView below.
        View root = inflater.inflate(R.layout.merch_photos_frg, parent, false);
        // attachToParent true requires a non-null parent, since addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MerchPhotosFrgBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // id is set before each search, so after a break it holds the first id that was not found;
        // for example, a missing gallery leaves id at merch_placing_photos_gallery, and the
        // selected image is never searched.
        missingId: {
            id = R.id.gallery_arrow_left;
            ImageView galleryArrowLeft = ViewBindings.findChildViewById(rootView, id);
            if (galleryArrowLeft == null) {
                break missingId;
            }

            id = R.id.gallery_arrow_right;
            ImageView galleryArrowRight = ViewBindings.findChildViewById(rootView, id);
            if (galleryArrowRight == null) {
                break missingId;
            }

            id = R.id.merch_placing_photos_add_photo;
            // The assignment casts the generic result, so a view of another class under this id
            // throws ClassCastException rather than reaching the missing-view message.
            AddFloatingActionButton merchPlacingPhotosAddPhoto = ViewBindings.findChildViewById(rootView, id);
            if (merchPlacingPhotosAddPhoto == null) {
                break missingId;
            }

            id = R.id.merch_placing_photos_gallery;
            Gallery merchPlacingPhotosGallery = ViewBindings.findChildViewById(rootView, id);
            if (merchPlacingPhotosGallery == null) {
                break missingId;
            }

            id = R.id.merch_placing_photos_selected_image;
            TouchImageView merchPlacingPhotosSelectedImage = ViewBindings.findChildViewById(rootView, id);
            if (merchPlacingPhotosSelectedImage == null) {
                break missingId;
            }

            // Throws ClassCastException if rootView is not a FrameLayout, even when all five
            // children were found.
            return new MerchPhotosFrgBinding((FrameLayout) rootView, galleryArrowLeft,
                    galleryArrowRight, merchPlacingPhotosAddPhoto, merchPlacingPhotosGallery,
                    merchPlacingPhotosSelectedImage);
        }
        // Reached only through a break; the message gives the missing id's full "package:id/name"
        // form from the view's Resources.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
