/*
 * Binds the act_scanned_nfc_codes layout and exposes a list, a progress bar and the progress bar's
 * info label on a LinearLayout root. bind checks the three children in order and throws with the
 * resource name of the first missing view, so callers never get a partly filled binding. The
 * inflate overloads only create the tree for bind.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class ActScannedNfcCodesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Uses the same R.id constant as the list in ActScannedCodesNewBinding. Each binding searches
   * only its own root, so the shared id does not mix up the two lists.
   */
  @NonNull
  public final ListView actScannedCodesListNew;

  @NonNull
  public final ProgressBar actScannedNfcProgressBar;

  @NonNull
  public final TextView actScannedNfcProgressBarInfoLabel;

  private ActScannedNfcCodesBinding(@NonNull LinearLayout rootView,
      @NonNull ListView actScannedCodesListNew,
      @NonNull ProgressBar actScannedNfcProgressBar,
      @NonNull TextView actScannedNfcProgressBarInfoLabel) {
    this.rootView = rootView;
    this.actScannedCodesListNew = actScannedCodesListNew;
    this.actScannedNfcProgressBar = actScannedNfcProgressBar;
    this.actScannedNfcProgressBarInfoLabel = actScannedNfcProgressBarInfoLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActScannedNfcCodesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActScannedNfcCodesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the returned view is this layout's root, which bind
    // expects. The addView after it needs a non-null parent.
    View root = inflater.inflate(R.layout.act_scanned_nfc_codes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActScannedNfcCodesBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The lookup order is list, progress bar, label. For example, if only the label is missing,
    // the two earlier lookups succeed and the message names
    // act_scanned_nfc_progress_bar_info_label.
    missingId: {
      id = R.id.act_scanned_codes_list_new;
      ListView actScannedCodesListNew = ViewBindings.findChildViewById(rootView, id);
      if (actScannedCodesListNew == null) {
        break missingId;
      }

      id = R.id.act_scanned_nfc_progress_bar;
      ProgressBar actScannedNfcProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (actScannedNfcProgressBar == null) {
        break missingId;
      }

      id = R.id.act_scanned_nfc_progress_bar_info_label;
      TextView actScannedNfcProgressBarInfoLabel = ViewBindings.findChildViewById(rootView, id);
      if (actScannedNfcProgressBarInfoLabel == null) {
        break missingId;
      }

      return new ActScannedNfcCodesBinding((LinearLayout) rootView, actScannedCodesListNew,
          actScannedNfcProgressBar, actScannedNfcProgressBarInfoLabel);
    }
    // Only reached after a break, so id always holds an id whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
