/*
 * Gives typed access to the header, list and OK button of the frg_outlet_request_address layout.
 * Both inflate overloads build the view tree and pass it to bind, which looks up each required
 * child once and either returns a complete binding or throws. bind also works on a tree inflated
 * elsewhere.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class FrgOutletRequestAddressBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout frgOutletRequestAddressHeader;

  @NonNull
  public final ListView frgOutletRequestAddressList;

  @NonNull
  public final AppCompatButton frgOutletRequestAddressOk;

  private FrgOutletRequestAddressBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout frgOutletRequestAddressHeader,
      @NonNull ListView frgOutletRequestAddressList,
      @NonNull AppCompatButton frgOutletRequestAddressOk) {
    this.rootView = rootView;
    this.frgOutletRequestAddressHeader = frgOutletRequestAddressHeader;
    this.frgOutletRequestAddressList = frgOutletRequestAddressList;
    this.frgOutletRequestAddressOk = frgOutletRequestAddressOk;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgOutletRequestAddressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgOutletRequestAddressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed here only to supply layout params, and attaching happens in the next
    // step. So attachToParent true needs a non-null parent, or addView throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.frg_outlet_request_address, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgOutletRequestAddressBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Children are checked in a fixed order, and the block exits at the first one not found,
    // leaving its id in id. For example, if the header exists but the list does not, the message
    // names the list and the button is never searched.
    missingId: {
      id = R.id.frg_outlet_request_address_header;
      LinearLayout frgOutletRequestAddressHeader = ViewBindings.findChildViewById(rootView, id);
      if (frgOutletRequestAddressHeader == null) {
        break missingId;
      }

      id = R.id.frg_outlet_request_address_list;
      ListView frgOutletRequestAddressList = ViewBindings.findChildViewById(rootView, id);
      if (frgOutletRequestAddressList == null) {
        break missingId;
      }

      id = R.id.frg_outlet_request_address_ok;
      AppCompatButton frgOutletRequestAddressOk = ViewBindings.findChildViewById(rootView, id);
      if (frgOutletRequestAddressOk == null) {
        break missingId;
      }

      // The root is cast, not looked up, so a tree whose top view is not a LinearLayout fails here
      // with a ClassCastException.
      return new FrgOutletRequestAddressBinding((LinearLayout) rootView,
          frgOutletRequestAddressHeader, frgOutletRequestAddressList, frgOutletRequestAddressOk);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
