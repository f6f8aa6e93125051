/*
 * Gives typed access to the single WebView in the information_detail_view layout, whose root is a
 * LinearLayout. Both inflate overloads inflate the layout and then hand the root to bind. Callers
 * can also pass an already inflated root straight to bind. bind either returns a binding whose
 * field is filled or throws, so an instance never holds a null view.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class InformationDetailViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final WebView informationDetailViewWeb;

  private InformationDetailViewBinding(@NonNull LinearLayout rootView,
      @NonNull WebView informationDetailViewWeb) {
    this.rootView = rootView;
    this.informationDetailViewWeb = informationDetailViewWeb;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InformationDetailViewBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's own layout_ attributes are ignored, and the view is returned
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InformationDetailViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only so the root gets layout parameters that suit it,
    // and attaching is done separately. If attachToParent is true and parent is null, addView
    // throws a NullPointerException.
    View root = inflater.inflate(R.layout.information_detail_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InformationDetailViewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.information_detail_view_web;
      WebView informationDetailViewWeb = ViewBindings.findChildViewById(rootView, id);
      if (informationDetailViewWeb == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the inflated root is not a LinearLayout.
      return new InformationDetailViewBinding((LinearLayout) rootView, informationDetailViewWeb);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
