/*
 * Binds a LinearLayout row with an icon and a title, and exposes the root again as
 * mainBoardDrawerRow. inflate uses R.layout.mainboard_drawer_row and calls bind. bind looks up
 * icon, casts the root, then looks up title, and throws for the first missing ID.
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

public final class MainboardDrawerRowBinding implements ViewBinding {
  private final @NonNull LinearLayout rootView;

  public final @NonNull ImageView icon;

  public final @NonNull LinearLayout mainBoardDrawerRow;

  public final @NonNull TextView title;

  private MainboardDrawerRowBinding(@NonNull LinearLayout rootView, @NonNull ImageView icon,
      @NonNull LinearLayout mainBoardDrawerRow, @NonNull TextView title) {
    this.rootView = rootView;
    this.icon = icon;
    this.mainBoardDrawerRow = mainBoardDrawerRow;
    this.title = title;
  }

  @Override
  public @NonNull LinearLayout getRoot() {
    return rootView;
  }

  public static @NonNull MainboardDrawerRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent supplies layout params while attachToRoot is false. A separate addView attaches the
   * root only when attachToParent is true, which needs a non-null parent.
   */
  public static @NonNull MainboardDrawerRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.mainboard_drawer_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Order matters for failures. A missing icon is reported before the root type is checked. If
   * icon is found but the root is not a LinearLayout, the cast throws ClassCastException and title
   * is never looked up.
   */
  public static @NonNull MainboardDrawerRowBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its ID.
    int id;
    missingId: {
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      // This is the same object as rootView, taken by cast rather than by ID lookup.
      LinearLayout mainBoardDrawerRow = (LinearLayout) rootView;

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new MainboardDrawerRowBinding((LinearLayout) rootView, icon, mainBoardDrawerRow,
          title);
    }
    // id holds R.id.icon or R.id.title, whichever lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
