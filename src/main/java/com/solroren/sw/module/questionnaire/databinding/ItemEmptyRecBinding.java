/*
 * Binds the item_empty_rec layout, a LinearLayout root holding one alert TextView. inflate creates
 * the layout and calls bind. bind finds the alert text by id and returns a binding over the root
 * and the text, or throws if the text is absent.
 */
package com.solroren.sw.module.questionnaire.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.module.questionnaire.R;

public final class ItemEmptyRecBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvAlert;

  private ItemEmptyRecBinding(@NonNull LinearLayout rootView, @NonNull TextView tvAlert) {
    this.rootView = rootView;
    this.tvAlert = tvAlert;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEmptyRecBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEmptyRecBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attaching off so that the root itself is returned. A given
    // parent still supplies layout params. A true attachToParent adds the root afterwards and
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.item_empty_rec, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEmptyRecBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.tv_alert;
      TextView tvAlert = ViewBindings.findChildViewById(rootView, id);
      if (tvAlert == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout.
      return new ItemEmptyRecBinding((LinearLayout) rootView, tvAlert);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
