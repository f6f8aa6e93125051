/*
 * Binds the act_main_board layout, which has a RelativeLayout root holding one required GridView.
 * inflate builds the tree and calls bind, which either wraps the root and the grid or throws an
 * exception naming the grid's id.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class ActMainBoardBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final GridView actMainBoardButtonGridView;

  private ActMainBoardBinding(@NonNull RelativeLayout rootView,
      @NonNull GridView actMainBoardButtonGridView) {
    this.rootView = rootView;
    this.actMainBoardButtonGridView = actMainBoardButtonGridView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActMainBoardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActMainBoardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is added to parent only when asked, and parent must then be non-null.
    View root = inflater.inflate(R.layout.act_main_board, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActMainBoardBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // With a single lookup, a break here can only mean that act_main_board_button_grid_view is
    // absent.
    missingId: {
      id = R.id.act_main_board_button_grid_view;
      GridView actMainBoardButtonGridView = ViewBindings.findChildViewById(rootView, id);
      if (actMainBoardButtonGridView == null) {
        break missingId;
      }

      // The cast throws a ClassCastException, not the missing-view error, if the root is not a
      // RelativeLayout.
      return new ActMainBoardBinding((RelativeLayout) rootView, actMainBoardButtonGridView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
