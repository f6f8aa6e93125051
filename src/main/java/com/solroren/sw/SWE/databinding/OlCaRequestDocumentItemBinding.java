/*
 * Binds the ol_ca_request_document_item layout, which has a ConstraintLayout root and three
 * required children: a plain View, an ImageButton and a TextView. Inflation always ends in bind,
 * which checks the children in declaration order and fails on the first missing one. Callers then
 * reach the children through the final public fields.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class OlCaRequestDocumentItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed only as View, so its lookup accepts a child of any class with this id.
   */
  @NonNull
  public final View frgOlCaRequestDocumentFooter;

  @NonNull
  public final ImageButton frgOlCaRequestDocumentImg;

  @NonNull
  public final TextView frgOlCaRequestDocumentName;

  private OlCaRequestDocumentItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull View frgOlCaRequestDocumentFooter, @NonNull ImageButton frgOlCaRequestDocumentImg,
      @NonNull TextView frgOlCaRequestDocumentName) {
    this.rootView = rootView;
    this.frgOlCaRequestDocumentFooter = frgOlCaRequestDocumentFooter;
    this.frgOlCaRequestDocumentImg = frgOlCaRequestDocumentImg;
    this.frgOlCaRequestDocumentName = frgOlCaRequestDocumentName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OlCaRequestDocumentItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OlCaRequestDocumentItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that bind gets the layout root. The root is added to the
    // parent below only when asked, and that requires a non-null parent.
    View root = inflater.inflate(R.layout.ol_ca_request_document_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run footer, image button, then name. If, for example, only the name is absent, the
   * first two succeed and the error reports frg_ol_ca_request_document_name. A root that is not a
   * ConstraintLayout fails at the cast.
   */
  @NonNull
  public static OlCaRequestDocumentItemBinding bind(@NonNull View rootView) {
    // A missing child view leaves the block with its id for the error below.
    int id;
    missingId: {
      id = R.id.frg_ol_ca_request_document_footer;
      View frgOlCaRequestDocumentFooter = ViewBindings.findChildViewById(rootView, id);
      if (frgOlCaRequestDocumentFooter == null) {
        break missingId;
      }

      id = R.id.frg_ol_ca_request_document_img;
      ImageButton frgOlCaRequestDocumentImg = ViewBindings.findChildViewById(rootView, id);
      if (frgOlCaRequestDocumentImg == null) {
        break missingId;
      }

      id = R.id.frg_ol_ca_request_document_name;
      TextView frgOlCaRequestDocumentName = ViewBindings.findChildViewById(rootView, id);
      if (frgOlCaRequestDocumentName == null) {
        break missingId;
      }

      return new OlCaRequestDocumentItemBinding((ConstraintLayout) rootView,
          frgOlCaRequestDocumentFooter, frgOlCaRequestDocumentImg, frgOlCaRequestDocumentName);
    }
    // Turns the numeric id left by the failed lookup into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
