/*
 * Binds the three children of the row_last_sold_filter layout, a CheckedTextView, an ImageView and
 * a TextView, under a RelativeLayout root. inflate creates the row and passes it to bind, which
 * finds each child by ID and either returns the binding or throws naming the first missing ID.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class RowLastSoldFilterBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CheckedTextView rowLastSoldFilterCheckBox;

  @NonNull
  public final ImageView rowLastSoldFilterImage;

  @NonNull
  public final TextView rowLastSoldFilterText;

  /**
   * Only bind calls this, after all three lookups returned non-null views.
   */
  private RowLastSoldFilterBinding(@NonNull RelativeLayout rootView,
      @NonNull CheckedTextView rowLastSoldFilterCheckBox, @NonNull ImageView rowLastSoldFilterImage,
      @NonNull TextView rowLastSoldFilterText) {
    this.rootView = rootView;
    this.rowLastSoldFilterCheckBox = rowLastSoldFilterCheckBox;
    this.rowLastSoldFilterImage = rowLastSoldFilterImage;
    this.rowLastSoldFilterText = rowLastSoldFilterText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowLastSoldFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowLastSoldFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the inflater returns the row, not the parent; a true attachToParent
    // then needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.row_last_sold_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowLastSoldFilterBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out to report its ID.
    int id;
    missingId: {
      id = R.id.row_last_sold_filter_check_box;
      // A view under this ID that is not a CheckedTextView fails the cast on assignment with
      // ClassCastException.
      CheckedTextView rowLastSoldFilterCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (rowLastSoldFilterCheckBox == null) {
        break missingId;
      }

      id = R.id.row_last_sold_filter_image;
      ImageView rowLastSoldFilterImage = ViewBindings.findChildViewById(rootView, id);
      if (rowLastSoldFilterImage == null) {
        break missingId;
      }

      id = R.id.row_last_sold_filter_text;
      TextView rowLastSoldFilterText = ViewBindings.findChildViewById(rootView, id);
      if (rowLastSoldFilterText == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a RelativeLayout.
      return new RowLastSoldFilterBinding((RelativeLayout) rootView, rowLastSoldFilterCheckBox,
          rowLastSoldFilterImage, rowLastSoldFilterText);
    }
    // id still names the failed lookup; if only the text view is missing, the message carries the
    // resource name of row_last_sold_filter_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
