/*
 * Binds the equipment-details dialog layout, rooted in a ScrollView, to nine typed widget
 * references: two buttons, five text views, a brand spinner and a result image. Instances are
 * built only through bind, which is reached directly or via either inflate overload; each
 * reference is resolved once by ID and held in a final field. The first field uses the same ID
 * constant as the edit-equipment binding, so both layouts share that ID while keeping separate
 * holders. When a widget is missing, bind stops at it and throws with its resource name rather
 * than returning a partly filled holder.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class FrgMkDialogEquipmentDetailsBinding implements ViewBinding {
  /**
   * Returned by getRoot typed as ScrollView; it is the same view that was passed to bind.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final AppCompatButton frgDialogEditEquipmentMkContent;

  @NonNull
  public final Spinner itemInventorizationMkRowBrandSpinner;

  @NonNull
  public final AppCompatButton itemInventorizationMkRowDateProduction;

  @NonNull
  public final TextView itemInventorizationMkRowGroup;

  @NonNull
  public final TextView itemInventorizationMkRowNfcCode;

  @NonNull
  public final TextView itemInventorizationMkRowQrCode;

  /**
   * Declared as ImageView, so the matching layout entry must be an ImageView or a subclass for
   * bind's typed assignment to succeed.
   */
  @NonNull
  public final ImageView itemInventorizationMkRowResult;

  @NonNull
  public final TextView itemInventorizationMkRowSerialNo;

  @NonNull
  public final TextView itemInventorizationMkRowType;

  private FrgMkDialogEquipmentDetailsBinding(@NonNull ScrollView rootView,
      @NonNull AppCompatButton frgDialogEditEquipmentMkContent,
      @NonNull Spinner itemInventorizationMkRowBrandSpinner,
      @NonNull AppCompatButton itemInventorizationMkRowDateProduction,
      @NonNull TextView itemInventorizationMkRowGroup, @NonNull TextView itemInventorizationMkRowNfcCode,
      @NonNull TextView itemInventorizationMkRowQrCode, @NonNull ImageView itemInventorizationMkRowResult,
      @NonNull TextView itemInventorizationMkRowSerialNo, @NonNull TextView itemInventorizationMkRowType) {
    this.rootView = rootView;
    this.frgDialogEditEquipmentMkContent = frgDialogEditEquipmentMkContent;
    this.itemInventorizationMkRowBrandSpinner = itemInventorizationMkRowBrandSpinner;
    this.itemInventorizationMkRowDateProduction = itemInventorizationMkRowDateProduction;
    this.itemInventorizationMkRowGroup = itemInventorizationMkRowGroup;
    this.itemInventorizationMkRowNfcCode = itemInventorizationMkRowNfcCode;
    this.itemInventorizationMkRowQrCode = itemInventorizationMkRowQrCode;
    this.itemInventorizationMkRowResult = itemInventorizationMkRowResult;
    this.itemInventorizationMkRowSerialNo = itemInventorizationMkRowSerialNo;
    this.itemInventorizationMkRowType = itemInventorizationMkRowType;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgMkDialogEquipmentDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment, so the root gets no layout parameters from the
    // inflater and the caller must add it to a container to show it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgMkDialogEquipmentDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so that inflate returns the layout root rather than the parent.
    // bind requires the root, and attaching is done afterwards by hand.
    View root = inflater.inflate(R.layout.frg_mk_dialog_equipment_details, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when attachToParent is true but parent is null, because the
      // nullable parent is then dereferenced.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgMkDialogEquipmentDetailsBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // The nine lookups run in field order. If, say, both the NFC and QR views are absent, the NFC
    // ID is reported because it is checked first.
    missingId: {
      id = R.id.frg_dialog_edit_equipment_mk_content;
      AppCompatButton frgDialogEditEquipmentMkContent = ViewBindings.findChildViewById(rootView, id);
      if (frgDialogEditEquipmentMkContent == null) {
        break missingId;
      }

      id = R.id.item_inventorization_mk_row_brand_spinner;
      Spinner itemInventorizationMkRowBrandSpinner = ViewBindings.findChildViewById(rootView, id);
      if (itemInventorizationMkRowBrandSpinner == null) {
        break missingId;
      }

      id = R.id.item_inventorization_mk_row_date_production;
      AppCompatButton itemInventorizationMkRowDateProduction = ViewBindings.findChildViewById(rootView, id);
      if (itemInventorizationMkRowDateProduction == null) {
        break missingId;
      }

      id = R.id.item_inventorization_mk_row_group;
      TextView itemInventorizationMkRowGroup = ViewBindings.findChildViewById(rootView, id);
      if (itemInventorizationMkRowGroup == null) {
        break missingId;
      }

      id = R.id.item_inventorization_mk_row_nfc_code;
      TextView itemInventorizationMkRowNfcCode = ViewBindings.findChildViewById(rootView, id);
      if (itemInventorizationMkRowNfcCode == null) {
        break missingId;
      }

      id = R.id.item_inventorization_mk_row_qr_code;
      TextView itemInventorizationMkRowQrCode = ViewBindings.findChildViewById(rootView, id);
      if (itemInventorizationMkRowQrCode == null) {
        break missingId;
      }

      id = R.id.item_inventorization_mk_row_result;
      ImageView itemInventorizationMkRowResult = ViewBindings.findChildViewById(rootView, id);
      if (itemInventorizationMkRowResult == null) {
        break missingId;
      }

      id = R.id.item_inventorization_mk_row_serial_no;
      TextView itemInventorizationMkRowSerialNo = ViewBindings.findChildViewById(rootView, id);
      if (itemInventorizationMkRowSerialNo == null) {
        break missingId;
      }

      id = R.id.item_inventorization_mk_row_type;
      TextView itemInventorizationMkRowType = ViewBindings.findChildViewById(rootView, id);
      if (itemInventorizationMkRowType == null) {
        break missingId;
      }

      // Reached only once all nine lookups return non-null views, which is what keeps every public
      // field non-null. The ScrollView cast can still fail for a root of another type.
      return new FrgMkDialogEquipmentDetailsBinding((ScrollView) rootView,
          frgDialogEditEquipmentMkContent, itemInventorizationMkRowBrandSpinner,
          itemInventorizationMkRowDateProduction, itemInventorizationMkRowGroup,
          itemInventorizationMkRowNfcCode, itemInventorizationMkRowQrCode,
          itemInventorizationMkRowResult, itemInventorizationMkRowSerialNo,
          itemInventorizationMkRowType);
    }
    // The labelled block is left either by the return above or by a break, so reaching here means
    // id names the missing view. getResourceName turns it into the package:type/name form for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
