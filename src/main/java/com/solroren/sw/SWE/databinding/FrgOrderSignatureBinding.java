/*
 * Binds the frg_order_signature layout to a typed field; its LinearLayout root must contain one
 * SignatureWidget. Both inflate methods end in bind, which throws if the widget cannot be found.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.compat.widgets.SignatureWidget;

public final class FrgOrderSignatureBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SignatureWidget frtOrderSignatureWidget;

  private FrgOrderSignatureBinding(@NonNull LinearLayout rootView,
      @NonNull SignatureWidget frtOrderSignatureWidget) {
    this.rootView = rootView;
    this.frtOrderSignatureWidget = frtOrderSignatureWidget;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgOrderSignatureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgOrderSignatureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so the view it returns is the layout root that bind casts to
    // LinearLayout. If attachToParent is true with a null parent, addView throws.
    View root = inflater.inflate(R.layout.frg_order_signature, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgOrderSignatureBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Only one lookup can break out of this block, so the exception always names
    // frt_order_signature_widget.
    missingId: {
      id = R.id.frt_order_signature_widget;
      SignatureWidget frtOrderSignatureWidget = ViewBindings.findChildViewById(rootView, id);
      if (frtOrderSignatureWidget == null) {
        break missingId;
      }

      // The root is cast here, so a root that is not a LinearLayout throws ClassCastException
      // rather than a missing-id message.
      return new FrgOrderSignatureBinding((LinearLayout) rootView, frtOrderSignatureWidget);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
