/*
 * Holds typed references to the views of the frg_van_remain layout: a ListViewEmpty list and a
 * quantity row made of a container, an icon and a text. The inflate overloads create the view tree
 * and hand it to bind. bind resolves the four children in a fixed order and either constructs the
 * holder or throws with the first absent id. All fields are final, so a binding reflects one
 * inflated tree for its whole life.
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
import com.solroren.sw.corelib.widget.ListViewEmpty;

public final class FrgVanRemainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListViewEmpty frgVanRemainderListView;

  @NonNull
  public final TextView frgVanRemainderQuantity;

  @NonNull
  public final LinearLayout frgVanRemainderQuantityContainer;

  @NonNull
  public final ImageView frgVanRemainderQuantityIcon;

  private FrgVanRemainBinding(@NonNull LinearLayout rootView,
      @NonNull ListViewEmpty frgVanRemainderListView, @NonNull TextView frgVanRemainderQuantity,
      @NonNull LinearLayout frgVanRemainderQuantityContainer,
      @NonNull ImageView frgVanRemainderQuantityIcon) {
    this.rootView = rootView;
    this.frgVanRemainderListView = frgVanRemainderListView;
    this.frgVanRemainderQuantity = frgVanRemainderQuantity;
    this.frgVanRemainderQuantityContainer = frgVanRemainderQuantityContainer;
    this.frgVanRemainderQuantityIcon = frgVanRemainderQuantityIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgVanRemainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent-derived layout params and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgVanRemainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false and then calling addView keeps the return value as the
    // layout's own root, which bind expects. A true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.frg_van_remain, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgVanRemainBinding bind(@NonNull View rootView) {
    // Looks up each required child in order and reports the first one that is missing.
    int id;
    // Each failed lookup breaks out of this block with id still holding the id just tried, so the
    // code after the block names exactly that view. For example, if the list and quantity text are
    // found but the container is absent, the message names frg_van_remainder_quantity_container.
    missingId: {
      id = R.id.frg_van_remainder_list_view;
      ListViewEmpty frgVanRemainderListView = ViewBindings.findChildViewById(rootView, id);
      if (frgVanRemainderListView == null) {
        break missingId;
      }

      id = R.id.frg_van_remainder_quantity;
      TextView frgVanRemainderQuantity = ViewBindings.findChildViewById(rootView, id);
      if (frgVanRemainderQuantity == null) {
        break missingId;
      }

      id = R.id.frg_van_remainder_quantity_container;
      LinearLayout frgVanRemainderQuantityContainer = ViewBindings.findChildViewById(rootView, id);
      if (frgVanRemainderQuantityContainer == null) {
        break missingId;
      }

      id = R.id.frg_van_remainder_quantity_icon;
      ImageView frgVanRemainderQuantityIcon = ViewBindings.findChildViewById(rootView, id);
      if (frgVanRemainderQuantityIcon == null) {
        break missingId;
      }

      return new FrgVanRemainBinding((LinearLayout) rootView, frgVanRemainderListView,
          frgVanRemainderQuantity, frgVanRemainderQuantityContainer, frgVanRemainderQuantityIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
