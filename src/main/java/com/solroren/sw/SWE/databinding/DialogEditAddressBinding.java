/*
 * Holds typed references to the root LinearLayout of the dialog_edit_address layout and to its
 * five required children: one AppCompatButton and four EditText fields. Both inflate overloads end
 * in bind, which looks each child up by id, stops at the first one it cannot find and throws
 * NullPointerException naming it. When all five are found, bind passes them to the private
 * constructor. The fields are final and public, so callers read them directly, and a binding never
 * changes which views it points at.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class DialogEditAddressBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton btnOk;

  @NonNull
  public final EditText idEditAdreesHouse;

  @NonNull
  public final EditText idEditAdreesStreet;

  @NonNull
  public final EditText idEditAdreesTown;

  @NonNull
  public final EditText idEditAdreesZipCode;

  private DialogEditAddressBinding(@NonNull LinearLayout rootView, @NonNull AppCompatButton btnOk,
      @NonNull EditText idEditAdreesHouse, @NonNull EditText idEditAdreesStreet,
      @NonNull EditText idEditAdreesTown, @NonNull EditText idEditAdreesZipCode) {
    this.rootView = rootView;
    this.btnOk = btnOk;
    this.idEditAdreesHouse = idEditAdreesHouse;
    this.idEditAdreesStreet = idEditAdreesStreet;
    this.idEditAdreesTown = idEditAdreesTown;
    this.idEditAdreesZipCode = idEditAdreesZipCode;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEditAddressBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no layout params from a container and comes back detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEditAddressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the parent supply layout params, while attaching is done
    // separately just below.
    View root = inflater.inflate(R.layout.dialog_edit_address, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent, because addView is called on it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEditAddressBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its id.
    int id;
    missingId: {
      id = R.id.btn_ok;
      AppCompatButton btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        // The break skips the return and lands on the error lines at the end, with id still
        // holding the value just tried.
        break missingId;
      }

      // If both the house and zip-code fields were absent, the house lookup breaks first, so the
      // error names id_edit_adrees_house and the zip code is never searched for.
      id = R.id.id_edit_adrees_house;
      EditText idEditAdreesHouse = ViewBindings.findChildViewById(rootView, id);
      if (idEditAdreesHouse == null) {
        break missingId;
      }

      id = R.id.id_edit_adrees_street;
      EditText idEditAdreesStreet = ViewBindings.findChildViewById(rootView, id);
      if (idEditAdreesStreet == null) {
        break missingId;
      }

      id = R.id.id_edit_adrees_town;
      EditText idEditAdreesTown = ViewBindings.findChildViewById(rootView, id);
      if (idEditAdreesTown == null) {
        break missingId;
      }

      id = R.id.id_edit_adrees_zip_code;
      EditText idEditAdreesZipCode = ViewBindings.findChildViewById(rootView, id);
      if (idEditAdreesZipCode == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException here, after all five lookups have succeeded.
      return new DialogEditAddressBinding((LinearLayout) rootView, btnOk, idEditAdreesHouse,
          idEditAdreesStreet, idEditAdreesTown, idEditAdreesZipCode);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message ends with the id's full resource name, in the package:type/entry form that
    // getResourceName returns, for example ending in id/btn_ok.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
