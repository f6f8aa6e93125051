/*
 * Wraps the date switcher layout, whose root is a LinearLayout, and exposes a holder and two arrow
 * images as fields. inflate builds the view tree and passes it to bind; bind can also be called on
 * a view that already exists. bind looks up each child once, so later code reads the fields
 * without searching again.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class FrgOrderDateSwitcherBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout frgOrderDateSwitcherHolder;

  @NonNull
  public final ImageView frgOrderDateSwitcherMoveLeft;

  @NonNull
  public final ImageView frgOrderDateSwitcherMoveRight;

  private FrgOrderDateSwitcherBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout frgOrderDateSwitcherHolder,
      @NonNull ImageView frgOrderDateSwitcherMoveLeft,
      @NonNull ImageView frgOrderDateSwitcherMoveRight) {
    this.rootView = rootView;
    this.frgOrderDateSwitcherHolder = frgOrderDateSwitcherHolder;
    this.frgOrderDateSwitcherMoveLeft = frgOrderDateSwitcherMoveLeft;
    this.frgOrderDateSwitcherMoveRight = frgOrderDateSwitcherMoveRight;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgOrderDateSwitcherBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_* attributes are not resolved against any container, and
    // the result stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgOrderDateSwitcherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the layout root. parent only supplies layout
    // params, and attaching is done separately below.
    View root = inflater.inflate(R.layout.frg_order_date_switcher, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgOrderDateSwitcherBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its id before searching. On the first missing view, the break leaves that
    // id for the message, and later views are not looked up.
    missingId: {
      id = R.id.frg_order_date_switcher_holder;
      LinearLayout frgOrderDateSwitcherHolder = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDateSwitcherHolder == null) {
        break missingId;
      }

      id = R.id.frg_order_date_switcher_move_left;
      ImageView frgOrderDateSwitcherMoveLeft = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDateSwitcherMoveLeft == null) {
        break missingId;
      }

      id = R.id.frg_order_date_switcher_move_right;
      ImageView frgOrderDateSwitcherMoveRight = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDateSwitcherMoveRight == null) {
        break missingId;
      }

      return new FrgOrderDateSwitcherBinding((LinearLayout) rootView, frgOrderDateSwitcherHolder,
          frgOrderDateSwitcherMoveLeft, frgOrderDateSwitcherMoveRight);
    }
    // For example, if only the left arrow is absent, this yields a name like
    // package:id/frg_order_date_switcher_move_left.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
