/*
 * Binds the documents_fr_title layout, a LinearLayout root with a filter image, a title label and
 * a spinner, to public fields. inflate inflates the layout and hands the root to bind. bind finds
 * the three children by ID in the order filter, label, spinner, and builds the binding through the
 * private constructor only when all are present. A missing child ends in a NullPointerException
 * naming its ID, so no half-filled binding is returned.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class DocumentsFrTitleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView documentsFrgFilter;

  @NonNull
  public final TextView documentsFrgTitleLabel;

  @NonNull
  public final Spinner documentsFrgTitleSpinner;

  private DocumentsFrTitleBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView documentsFrgFilter, @NonNull TextView documentsFrgTitleLabel,
      @NonNull Spinner documentsFrgTitleSpinner) {
    this.rootView = rootView;
    this.documentsFrgFilter = documentsFrgFilter;
    this.documentsFrgTitleLabel = documentsFrgTitleLabel;
    this.documentsFrgTitleSpinner = documentsFrgTitleSpinner;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DocumentsFrTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DocumentsFrTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent for layout parameters but attachToRoot false, so root is the
    // layout's own root; addView below then attaches it, which needs a non-null parent.
    View root = inflater.inflate(R.layout.documents_fr_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DocumentsFrTitleBinding bind(@NonNull View rootView) {
    // On the first missing child view, break out and report its ID.
    int id;
    // Each lookup assigns id first, so a break leaves id pointing at the view that was not found;
    // for example, it holds the spinner's ID when the filter and label exist but the spinner does
    // not.
    missingId: {
      id = R.id.documents_frg_filter;
      ImageView documentsFrgFilter = ViewBindings.findChildViewById(rootView, id);
      if (documentsFrgFilter == null) {
        break missingId;
      }

      id = R.id.documents_frg_title_label;
      TextView documentsFrgTitleLabel = ViewBindings.findChildViewById(rootView, id);
      if (documentsFrgTitleLabel == null) {
        break missingId;
      }

      id = R.id.documents_frg_title_spinner;
      Spinner documentsFrgTitleSpinner = ViewBindings.findChildViewById(rootView, id);
      if (documentsFrgTitleSpinner == null) {
        break missingId;
      }

      return new DocumentsFrTitleBinding((LinearLayout) rootView, documentsFrgFilter,
          documentsFrgTitleLabel, documentsFrgTitleSpinner);
    }
    // Only reachable through a break from the block above, never after a successful return.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
