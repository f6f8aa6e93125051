/*
 * Binds the styled_spinner layout, which is inflated straight into a caller-supplied parent rather
 * than into a root of its own. That parent then serves as the binding's root, and bind searches it
 * by id for a TextInputLayout, a Spinner and an EditText. Unlike the other inflate methods here,
 * there is no overload without a parent and no attachToParent flag.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.solroren.sw.SWE.R;

public final class StyledSpinnerBinding implements ViewBinding {
  /**
   * Typed as plain View because the root is whatever parent the layout was inflated into or bind
   * was given.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final TextInputLayout styledSpinnerLayout;

  @NonNull
  public final Spinner styledSpinnerSpinner;

  @NonNull
  public final EditText styledSpinnerText;

  private StyledSpinnerBinding(@NonNull View rootView,
      @NonNull TextInputLayout styledSpinnerLayout, @NonNull Spinner styledSpinnerSpinner,
      @NonNull EditText styledSpinnerText) {
    this.rootView = rootView;
    this.styledSpinnerLayout = styledSpinnerLayout;
    this.styledSpinnerSpinner = styledSpinnerSpinner;
    this.styledSpinnerText = styledSpinnerText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static StyledSpinnerBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated views to parent, so the views that bind looks
    // for are then children of parent.
    inflater.inflate(R.layout.styled_spinner, parent);
    return bind(parent);
  }

  @NonNull
  public static StyledSpinnerBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.styled_spinner_layout;
      TextInputLayout styledSpinnerLayout = ViewBindings.findChildViewById(rootView, id);
      if (styledSpinnerLayout == null) {
        break missingId;
      }

      id = R.id.styled_spinner_spinner;
      Spinner styledSpinnerSpinner = ViewBindings.findChildViewById(rootView, id);
      if (styledSpinnerSpinner == null) {
        break missingId;
      }

      id = R.id.styled_spinner_text;
      EditText styledSpinnerText = ViewBindings.findChildViewById(rootView, id);
      if (styledSpinnerText == null) {
        break missingId;
      }

      // No cast is applied to rootView, so any View works as root as long as all three ids are
      // found beneath it.
      return new StyledSpinnerBinding(rootView, styledSpinnerLayout, styledSpinnerSpinner,
          styledSpinnerText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
