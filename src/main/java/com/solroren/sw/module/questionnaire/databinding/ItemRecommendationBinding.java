/*
 * Gives typed access to a CardView layout holding nine required child views: a confirm row with
 * its icon and label, a status button, an image card, a product image, and three further text
 * views. inflate builds the card from R.layout.item_recommendation and can add it to a parent.
 * bind then looks up each child by id in a fixed order and builds the instance only if every child
 * is present. A missing child ends the lookup at once and is reported as a NullPointerException
 * naming that id, so a half-filled binding is never created.
 */
package com.solroren.sw.module.questionnaire.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.module.questionnaire.R;

public final class ItemRecommendationBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final LinearLayout btnConfirm;

  @NonNull
  public final AppCompatButton btnStatus;

  @NonNull
  public final CardView cvImage;

  @NonNull
  public final ImageView ivBtnConfirm;

  @NonNull
  public final ImageView ivProduct;

  @NonNull
  public final TextView tvBtnConfirm;

  @NonNull
  public final TextView tvEstTime;

  @NonNull
  public final TextView tvProductName;

  @NonNull
  public final TextView tvShelfGoodsMoving;

  private ItemRecommendationBinding(@NonNull CardView rootView, @NonNull LinearLayout btnConfirm,
      @NonNull AppCompatButton btnStatus, @NonNull CardView cvImage,
      @NonNull ImageView ivBtnConfirm, @NonNull ImageView ivProduct,
      @NonNull TextView tvBtnConfirm, @NonNull TextView tvEstTime,
      @NonNull TextView tvProductName, @NonNull TextView tvShelfGoodsMoving) {
    this.rootView = rootView;
    this.btnConfirm = btnConfirm;
    this.btnStatus = btnStatus;
    this.cvImage = cvImage;
    this.ivBtnConfirm = ivBtnConfirm;
    this.ivProduct = ivProduct;
    this.tvBtnConfirm = tvBtnConfirm;
    this.tvEstTime = tvEstTime;
    this.tvProductName = tvProductName;
    this.tvShelfGoodsMoving = tvShelfGoodsMoving;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRecommendationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRecommendationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still lets the parent supply layout params. It also makes
    // inflate return the card itself rather than the parent, and the card is attached by hand on
    // the next lines.
    View root = inflater.inflate(R.layout.item_recommendation, parent, false);
    if (attachToParent) {
      // This line is reached only when attachToParent is true, which requires a non-null parent.
      // With a null parent, this line throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRecommendationBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the id that was not found.
    int id;
    // Each step sets id before its lookup and breaks out on null, so the checks run in field order
    // and the first absent view is the one reported. For example, if btn_status is absent, the
    // block exits with id equal to R.id.btn_status and no later id is checked.
    missingId: {
      id = R.id.btn_confirm;
      LinearLayout btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.btn_status;
      AppCompatButton btnStatus = ViewBindings.findChildViewById(rootView, id);
      if (btnStatus == null) {
        break missingId;
      }

      id = R.id.cv_image;
      CardView cvImage = ViewBindings.findChildViewById(rootView, id);
      if (cvImage == null) {
        break missingId;
      }

      id = R.id.iv_btn_confirm;
      ImageView ivBtnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (ivBtnConfirm == null) {
        break missingId;
      }

      id = R.id.iv_product;
      ImageView ivProduct = ViewBindings.findChildViewById(rootView, id);
      if (ivProduct == null) {
        break missingId;
      }

      id = R.id.tv_btn_confirm;
      TextView tvBtnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (tvBtnConfirm == null) {
        break missingId;
      }

      id = R.id.tv_est_time;
      TextView tvEstTime = ViewBindings.findChildViewById(rootView, id);
      if (tvEstTime == null) {
        break missingId;
      }

      id = R.id.tv_product_name;
      TextView tvProductName = ViewBindings.findChildViewById(rootView, id);
      if (tvProductName == null) {
        break missingId;
      }

      id = R.id.tv_shelf_goods_moving;
      TextView tvShelfGoodsMoving = ViewBindings.findChildViewById(rootView, id);
      if (tvShelfGoodsMoving == null) {
        break missingId;
      }

      // The root is cast to CardView here, so a layout whose root is another type fails with
      // ClassCastException even when all nine children exist.
      return new ItemRecommendationBinding((CardView) rootView, btnConfirm, btnStatus, cvImage,
          ivBtnConfirm, ivProduct, tvBtnConfirm, tvEstTime, tvProductName, tvShelfGoodsMoving);
    }
    // getResourceName turns the int id into its full resource name, so the message names the view
    // rather than showing a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
