/*
 * Wraps one inflated navigation-drawer menu item: a LinearLayout root with a divider, an icon and
 * a title below it. Both inflate overloads end in bind, and bind can also take a root that was
 * inflated elsewhere. bind finds all three children before calling the private constructor, so a
 * holder exists only when every view was found; otherwise it throws with the name of the missing
 * id.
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

public final class SvmNavigDrawerMenuItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View svmNavigDrawerMenuItemDivider;

  @NonNull
  public final ImageView svmNavigDrawerMenuItemIcon;

  @NonNull
  public final TextView svmNavigDrawerMenuItemTitle;

  private SvmNavigDrawerMenuItemBinding(@NonNull LinearLayout rootView,
      @NonNull View svmNavigDrawerMenuItemDivider, @NonNull ImageView svmNavigDrawerMenuItemIcon,
      @NonNull TextView svmNavigDrawerMenuItemTitle) {
    this.rootView = rootView;
    this.svmNavigDrawerMenuItemDivider = svmNavigDrawerMenuItemDivider;
    this.svmNavigDrawerMenuItemIcon = svmNavigDrawerMenuItemIcon;
    this.svmNavigDrawerMenuItemTitle = svmNavigDrawerMenuItemTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmNavigDrawerMenuItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmNavigDrawerMenuItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false and adding the view by hand below lets a given parent
    // supply layout parameters either way. When attachToParent is true the parent must not be
    // null, since addView is called on it directly.
    View root = inflater.inflate(R.layout.svm_navig_drawer_menu_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmNavigDrawerMenuItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.svm_navig_drawer_menu_item_divider;
      View svmNavigDrawerMenuItemDivider = ViewBindings.findChildViewById(rootView, id);
      if (svmNavigDrawerMenuItemDivider == null) {
        break missingId;
      }

      id = R.id.svm_navig_drawer_menu_item_icon;
      ImageView svmNavigDrawerMenuItemIcon = ViewBindings.findChildViewById(rootView, id);
      if (svmNavigDrawerMenuItemIcon == null) {
        break missingId;
      }

      id = R.id.svm_navig_drawer_menu_item_title;
      TextView svmNavigDrawerMenuItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (svmNavigDrawerMenuItemTitle == null) {
        break missingId;
      }

      // The cast needs the layout's root to be a LinearLayout; a root of any other type fails here
      // with ClassCastException rather than with the missing-view message.
      return new SvmNavigDrawerMenuItemBinding((LinearLayout) rootView,
          svmNavigDrawerMenuItemDivider, svmNavigDrawerMenuItemIcon, svmNavigDrawerMenuItemTitle);
    }
    // Reached only by break, so id holds the first absent view in lookup order. For example, with
    // the divider present and the icon absent, the message ends in a name of the form
    // package:id/svm_navig_drawer_menu_item_icon.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
