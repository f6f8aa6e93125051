/*
 * Binds the full-screen toolbar layout, whose root is an AppCompat Toolbar holding back, delete
 * and send icons and a title. bind searches for the four children in order, stopping at the first
 * absent one and throwing a NullPointerException with its resource name. Both inflate overloads
 * end in bind, so every instance carries non-null views.
 */
package com.solroren.sw.module.content.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.module.content.R;

public final class FullScreenToolbarBinding implements ViewBinding {
  @NonNull
  private final Toolbar rootView;

  @NonNull
  public final ImageView icBack;

  @NonNull
  public final ImageView iconDelete;

  @NonNull
  public final ImageView iconSend;

  /**
   * Same object as the root returned by getRoot, exposed again under its layout name.
   */
  @NonNull
  public final Toolbar screenSlideToolbar;

  @NonNull
  public final TextView toolbarTitle;

  private FullScreenToolbarBinding(@NonNull Toolbar rootView, @NonNull ImageView icBack,
      @NonNull ImageView iconDelete, @NonNull ImageView iconSend,
      @NonNull Toolbar screenSlideToolbar, @NonNull TextView toolbarTitle) {
    this.rootView = rootView;
    this.icBack = icBack;
    this.iconDelete = iconDelete;
    this.iconSend = iconSend;
    this.screenSlideToolbar = screenSlideToolbar;
    this.toolbarTitle = toolbarTitle;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static FullScreenToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FullScreenToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the code below so the inflater returns the Toolbar root; with
    // attachToParent true, parent must be non-null.
    View root = inflater.inflate(R.layout.full_screen_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FullScreenToolbarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.icBack;
      ImageView icBack = ViewBindings.findChildViewById(rootView, id);
      if (icBack == null) {
        break missingId;
      }

      id = R.id.iconDelete;
      ImageView iconDelete = ViewBindings.findChildViewById(rootView, id);
      if (iconDelete == null) {
        break missingId;
      }

      id = R.id.iconSend;
      ImageView iconSend = ViewBindings.findChildViewById(rootView, id);
      if (iconSend == null) {
        break missingId;
      }

      // The root view is the toolbar, so it is taken by cast rather than searched for among the
      // children. A non-Toolbar root throws ClassCastException here, before the title lookup.
      Toolbar screenSlideToolbar = (Toolbar) rootView;

      // If this lookup fails, id has already moved past the three icons, so the message names the
      // title ID.
      id = R.id.toolbarTitle;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      return new FullScreenToolbarBinding((Toolbar) rootView, icBack, iconDelete, iconSend,
          screenSlideToolbar, toolbarTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
