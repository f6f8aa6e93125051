/*
 * Binds the act_territory_map_filter layout: an EditText with its clearing ImageView, the
 * LinearLayout that contains them, and an overlay View, all under a RelativeLayout root. bind
 * looks up the four children in a fixed order and builds the binding only when each one is found.
 * Otherwise it throws naming the first missing id.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class ActTerritoryMapFilterBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final EditText mapFilterSize;

  @NonNull
  public final ImageView mapFilterSizeClear;

  @NonNull
  public final LinearLayout mapFilterSizeContainer;

  /**
   * Typed as a plain View, so the lookup accepts whatever view class the layout uses for
   * map_overlay.
   */
  @NonNull
  public final View mapOverlay;

  private ActTerritoryMapFilterBinding(@NonNull RelativeLayout rootView,
      @NonNull EditText mapFilterSize, @NonNull ImageView mapFilterSizeClear,
      @NonNull LinearLayout mapFilterSizeContainer, @NonNull View mapOverlay) {
    this.rootView = rootView;
    this.mapFilterSize = mapFilterSize;
    this.mapFilterSizeClear = mapFilterSizeClear;
    this.mapFilterSizeContainer = mapFilterSizeContainer;
    this.mapOverlay = mapOverlay;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActTerritoryMapFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActTerritoryMapFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so bind receives this layout's root. addView then needs a non-null
    // parent if attachToParent is true.
    View root = inflater.inflate(R.layout.act_territory_map_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActTerritoryMapFilterBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The order is size field, clear icon, container, overlay. If only the overlay is missing, the
    // first three lookups succeed and the message names map_overlay.
    missingId: {
      id = R.id.map_filter_size;
      EditText mapFilterSize = ViewBindings.findChildViewById(rootView, id);
      if (mapFilterSize == null) {
        break missingId;
      }

      id = R.id.map_filter_size_clear;
      ImageView mapFilterSizeClear = ViewBindings.findChildViewById(rootView, id);
      if (mapFilterSizeClear == null) {
        break missingId;
      }

      id = R.id.map_filter_size_container;
      LinearLayout mapFilterSizeContainer = ViewBindings.findChildViewById(rootView, id);
      if (mapFilterSizeContainer == null) {
        break missingId;
      }

      id = R.id.map_overlay;
      View mapOverlay = ViewBindings.findChildViewById(rootView, id);
      if (mapOverlay == null) {
        break missingId;
      }

      // Casts the root to RelativeLayout, so the layout root must be one; any other type throws
      // ClassCastException.
      return new ActTerritoryMapFilterBinding((RelativeLayout) rootView, mapFilterSize,
          mapFilterSizeClear, mapFilterSizeContainer, mapOverlay);
    }
    // At this point id is always the last one assigned before the break, which is the view that
    // was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
