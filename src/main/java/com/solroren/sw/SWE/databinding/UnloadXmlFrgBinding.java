/*
 * Wraps one R.layout.unload_xml_frg view tree and exposes its required views as final, non-null
 * fields: four TextInputLayouts, four EditTexts, two buttons and three check boxes, plus the root.
 * inflate creates the tree and passes it to bind. bind finds each child by ID in a fixed order and
 * builds the object only when all thirteen lookups succeed. Unlike the other bindings here, the
 * root is kept as a plain View with no cast, and unloadXmlFrgHolder is that same root rather than
 * a looked-up child. A missing child ends in a NullPointerException naming the first absent ID.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.solroren.sw.SWE.R;

public final class UnloadXmlFrgBinding implements ViewBinding {
  /**
   * Typed as plain View, so bind accepts a root of any view class and never casts it.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final TextInputLayout dateCreationFromTextView;

  @NonNull
  public final TextInputLayout dateCreationToTextView;

  @NonNull
  public final TextInputLayout dateDeliveryFromTextView;

  @NonNull
  public final TextInputLayout dateDeliveryToTextView;

  @NonNull
  public final AppCompatButton unloadXmlFrgBtnUnload;

  @NonNull
  public final AppCompatButton unloadXmlFrgBtnUnloadAndShare;

  @NonNull
  public final EditText unloadXmlFrgCreatingDateFrom;

  @NonNull
  public final EditText unloadXmlFrgCreatingDateTo;

  @NonNull
  public final EditText unloadXmlFrgExecutingDateFrom;

  @NonNull
  public final EditText unloadXmlFrgExecutingDateTo;

  /**
   * The same object as rootView, not a separate child: bind assigns the root itself here, so this
   * field and getRoot() are identical references.
   */
  @NonNull
  public final View unloadXmlFrgHolder;

  @NonNull
  public final CheckBox unloadXmlFrgUnloadAll;

  @NonNull
  public final CheckBox unloadXmlUseCreatingDateCheckBox;

  @NonNull
  public final CheckBox unloadXmlUseExecutingDateCheckBox;

  /**
   * Private, so bind is the only way to get an instance; bind null-checks each looked-up argument
   * first, and the constructor stores them unchecked.
   */
  private UnloadXmlFrgBinding(@NonNull View rootView,
      @NonNull TextInputLayout dateCreationFromTextView,
      @NonNull TextInputLayout dateCreationToTextView,
      @NonNull TextInputLayout dateDeliveryFromTextView,
      @NonNull TextInputLayout dateDeliveryToTextView,
      @NonNull AppCompatButton unloadXmlFrgBtnUnload,
      @NonNull AppCompatButton unloadXmlFrgBtnUnloadAndShare,
      @NonNull EditText unloadXmlFrgCreatingDateFrom, @NonNull EditText unloadXmlFrgCreatingDateTo,
      @NonNull EditText unloadXmlFrgExecutingDateFrom,
      @NonNull EditText unloadXmlFrgExecutingDateTo, @NonNull View unloadXmlFrgHolder,
      @NonNull CheckBox unloadXmlFrgUnloadAll,
      @NonNull CheckBox unloadXmlUseCreatingDateCheckBox,
      @NonNull CheckBox unloadXmlUseExecutingDateCheckBox) {
    this.rootView = rootView;
    this.dateCreationFromTextView = dateCreationFromTextView;
    this.dateCreationToTextView = dateCreationToTextView;
    this.dateDeliveryFromTextView = dateDeliveryFromTextView;
    this.dateDeliveryToTextView = dateDeliveryToTextView;
    this.unloadXmlFrgBtnUnload = unloadXmlFrgBtnUnload;
    this.unloadXmlFrgBtnUnloadAndShare = unloadXmlFrgBtnUnloadAndShare;
    this.unloadXmlFrgCreatingDateFrom = unloadXmlFrgCreatingDateFrom;
    this.unloadXmlFrgCreatingDateTo = unloadXmlFrgCreatingDateTo;
    this.unloadXmlFrgExecutingDateFrom = unloadXmlFrgExecutingDateFrom;
    this.unloadXmlFrgExecutingDateTo = unloadXmlFrgExecutingDateTo;
    this.unloadXmlFrgHolder = unloadXmlFrgHolder;
    this.unloadXmlFrgUnloadAll = unloadXmlFrgUnloadAll;
    this.unloadXmlUseCreatingDateCheckBox = unloadXmlUseCreatingDateCheckBox;
    this.unloadXmlUseExecutingDateCheckBox = unloadXmlUseExecutingDateCheckBox;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static UnloadXmlFrgBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent means the root's layout_ attributes are not applied and the returned
    // view is detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UnloadXmlFrgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so the inflater returns this layout's root, while a non-null
    // parent still supplies its layout params.
    View root = inflater.inflate(R.layout.unload_xml_frg, parent, false);
    if (attachToParent) {
      // Manual attach after inflation keeps root as the returned view; bind then runs on the
      // attached tree.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any existing tree, not only one from inflate, and does not attach or inflate
   * anything.
   */
  @NonNull
  public static UnloadXmlFrgBinding bind(@NonNull View rootView) {
    // The first missing child view breaks out so its ID can be reported.
    int id;
    // A failed lookup breaks to the error path with id still set to the ID just tried; for
    // example, if every lookup before it succeeds but unload_xml_frg_unload_all is absent, that is
    // the ID reported.
    missingId: {
      id = R.id.date_creation_from_text_view;
      // findChildViewById yields null when nothing below rootView has the ID; a view of a
      // different class under the ID fails the implicit cast with ClassCastException instead.
      TextInputLayout dateCreationFromTextView = ViewBindings.findChildViewById(rootView, id);
      if (dateCreationFromTextView == null) {
        break missingId;
      }

      id = R.id.date_creation_to_text_view;
      TextInputLayout dateCreationToTextView = ViewBindings.findChildViewById(rootView, id);
      if (dateCreationToTextView == null) {
        break missingId;
      }

      id = R.id.date_delivery_from_text_view;
      TextInputLayout dateDeliveryFromTextView = ViewBindings.findChildViewById(rootView, id);
      if (dateDeliveryFromTextView == null) {
        break missingId;
      }

      id = R.id.date_delivery_to_text_view;
      TextInputLayout dateDeliveryToTextView = ViewBindings.findChildViewById(rootView, id);
      if (dateDeliveryToTextView == null) {
        break missingId;
      }

      id = R.id.unload_xml_frg_btn_unload;
      AppCompatButton unloadXmlFrgBtnUnload = ViewBindings.findChildViewById(rootView, id);
      if (unloadXmlFrgBtnUnload == null) {
        break missingId;
      }

      id = R.id.unload_xml_frg_btn_unload_and_share;
      AppCompatButton unloadXmlFrgBtnUnloadAndShare = ViewBindings.findChildViewById(rootView, id);
      if (unloadXmlFrgBtnUnloadAndShare == null) {
        break missingId;
      }

      id = R.id.unload_xml_frg_creating_date_from;
      EditText unloadXmlFrgCreatingDateFrom = ViewBindings.findChildViewById(rootView, id);
      if (unloadXmlFrgCreatingDateFrom == null) {
        break missingId;
      }

      id = R.id.unload_xml_frg_creating_date_to;
      EditText unloadXmlFrgCreatingDateTo = ViewBindings.findChildViewById(rootView, id);
      if (unloadXmlFrgCreatingDateTo == null) {
        break missingId;
      }

      id = R.id.unload_xml_frg_executing_date_from;
      EditText unloadXmlFrgExecutingDateFrom = ViewBindings.findChildViewById(rootView, id);
      if (unloadXmlFrgExecutingDateFrom == null) {
        break missingId;
      }

      id = R.id.unload_xml_frg_executing_date_to;
      EditText unloadXmlFrgExecutingDateTo = ViewBindings.findChildViewById(rootView, id);
      if (unloadXmlFrgExecutingDateTo == null) {
        break missingId;
      }

      // The holder is rootView itself, so there is no search, no null check and no update to id;
      // findChildViewById looks only below rootView and would not return the root.
      View unloadXmlFrgHolder = rootView;

      id = R.id.unload_xml_frg_unload_all;
      CheckBox unloadXmlFrgUnloadAll = ViewBindings.findChildViewById(rootView, id);
      if (unloadXmlFrgUnloadAll == null) {
        break missingId;
      }

      id = R.id.unload_xml_use_creating_date_check_box;
      CheckBox unloadXmlUseCreatingDateCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (unloadXmlUseCreatingDateCheckBox == null) {
        break missingId;
      }

      id = R.id.unload_xml_use_executing_date_check_box;
      CheckBox unloadXmlUseExecutingDateCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (unloadXmlUseExecutingDateCheckBox == null) {
        break missingId;
      }

      // Reached only after all thirteen lookups succeed; rootView goes in uncast, both as the root
      // and as the holder.
      return new UnloadXmlFrgBinding(rootView, dateCreationFromTextView, dateCreationToTextView,
          dateDeliveryFromTextView, dateDeliveryToTextView, unloadXmlFrgBtnUnload,
          unloadXmlFrgBtnUnloadAndShare, unloadXmlFrgCreatingDateFrom, unloadXmlFrgCreatingDateTo,
          unloadXmlFrgExecutingDateFrom, unloadXmlFrgExecutingDateTo, unloadXmlFrgHolder,
          unloadXmlFrgUnloadAll, unloadXmlUseCreatingDateCheckBox,
          unloadXmlUseExecutingDateCheckBox);
    }
    // Maps the ID that caused the break to its resource name, so the message names the view rather
    // than showing a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means no binding with a null field can escape to callers.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
