/*
 * Binds the dialog_pricecut_product_details layout, exposing its root layout and a single info
 * text view. inflate builds the view tree and passes it to bind. bind checks the one child ID and
 * then constructs the binding, so both fields are non-null.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class DialogPricecutProductDetailsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The same object as rootView, since bind sets it by casting the root rather than by looking up
   * an ID.
   */
  @NonNull
  public final RelativeLayout baseDialogId;

  @NonNull
  public final TextView dialogPricecutProductDetailsInfo;

  private DialogPricecutProductDetailsBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout baseDialogId,
      @NonNull TextView dialogPricecutProductDetailsInfo) {
    this.rootView = rootView;
    this.baseDialogId = baseDialogId;
    this.dialogPricecutProductDetailsInfo = dialogPricecutProductDetailsInfo;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPricecutProductDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPricecutProductDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated without attaching, so parent only supplies layout params. It is then
    // added below when attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_pricecut_product_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPricecutProductDetailsBinding bind(@NonNull View rootView) {
    // findChildViewById looks only below the root, so the root is obtained by a cast. Because the
    // cast runs first, a root that is not a RelativeLayout throws ClassCastException before the ID
    // check.
    RelativeLayout baseDialogId = (RelativeLayout) rootView;

    // With a single required child there is no labelled block; the failure is thrown right where
    // the lookup returns null.
    int id = R.id.dialog_pricecut_product_details_info;
    TextView dialogPricecutProductDetailsInfo = ViewBindings.findChildViewById(rootView, id);
    if (dialogPricecutProductDetailsInfo == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    // Passes the same RelativeLayout as both root and baseDialogId.
    return new DialogPricecutProductDetailsBinding((RelativeLayout) rootView, baseDialogId,
        dialogPricecutProductDetailsInfo);
  }
}
