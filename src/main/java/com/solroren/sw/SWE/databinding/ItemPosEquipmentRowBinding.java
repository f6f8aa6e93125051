/*
 * Maps one inflated equipment-row layout onto typed view references so callers can reach each
 * child without their own lookups. Callers reach it through inflate, which builds the view tree
 * from R.layout.item_pos_equipment_row and hands the root to bind, or they call bind directly on a
 * tree they already hold. bind looks up each required child by id in a fixed order. On success it
 * passes all of them, plus the root cast to FrameLayout, to the private constructor. The resulting
 * object holds only final references, so it reflects the tree as it was at bind time and never
 * walks the hierarchy again.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;
import com.solroren.sw.core.numpad.CalcButton;

/**
 * Implements ViewBinding, whose getRoot contract is met by returning the stored FrameLayout.
 * Instances exist only through bind, because the constructor is private, so every public field is
 * known to be non-null once an object is handed out.
 */
public final class ItemPosEquipmentRowBinding implements ViewBinding {
    /**
     * Root of the row, kept private and exposed only through getRoot. Its static type is
     * FrameLayout because bind casts the root view to that class, so a layout whose root is any
     * other view type fails at that cast with a ClassCastException instead of producing a binding.
     */
    @NonNull
    private final FrameLayout rootView;

    /**
     * Four of the public fields hold CalcButton instances. This binding only stores what bind
     * found under the matching ids, without adding listeners or state of its own.
     */
    @NonNull
    public final CalcButton holderItemEquipmentConfirmedQty;

    @NonNull
    public final ImageView holderItemEquipmentInfo;

    @NonNull
    public final CalcButton holderItemEquipmentInstalledQty;

    @NonNull
    public final CalcButton holderItemEquipmentOrderedQty;

    @NonNull
    public final CalcButton holderItemEquipmentRemovedQty;

    /**
     * Typed as CheckedTextView rather than TextView, so callers can read and set its checked state
     * through this reference without casting. The lookup in bind is cast to the declared type, so
     * the layout must declare a compatible view for this id.
     */
    @NonNull
    public final CheckedTextView itemEquipmentCbConfirmedQty;

    @NonNull
    public final TextView itemEquipmentCurrentQty;

    @NonNull
    public final TextView itemEquipmentInstallDate;

    @NonNull
    public final LinearLayout itemEquipmentInstallDateLayout;

    @NonNull
    public final TextView itemEquipmentNewBarCode;

    @NonNull
    public final TextView itemEquipmentNewContractDateFrom;

    @NonNull
    public final TextView itemEquipmentNewContractDateTo;

    @NonNull
    public final TextView itemEquipmentNewContractInfo;

    @NonNull
    public final TextView itemEquipmentNewInstallDate;

    @NonNull
    public final TextView itemEquipmentNewIssueDate;

    @NonNull
    public final TextView itemEquipmentNewNfcCode;

    @NonNull
    public final TextView itemEquipmentNewOrderNo;

    @NonNull
    public final TextView itemEquipmentNewPosBrandName;

    @NonNull
    public final LinearLayout itemEquipmentNewPosDetails;

    @NonNull
    public final TextView itemEquipmentNewPosType;

    @NonNull
    public final TextView itemEquipmentNewSerialNo;

    @NonNull
    public final TextView itemEquipmentNewTechnicalCondition;

    @NonNull
    public final ImageView itemEquipmentPosBleIndicator;

    @NonNull
    public final TextView itemEquipmentPosBrandName;

    @NonNull
    public final LinearLayout itemEquipmentPosBrandNameLayout;

    @NonNull
    public final LinearLayout itemEquipmentPosDetails;

    @NonNull
    public final LinearLayout itemEquipmentPosIndicatorsLayout;

    @NonNull
    public final ImageView itemEquipmentPosInfoIndicator;

    @NonNull
    public final TextView itemEquipmentPosName;

    @NonNull
    public final ImageView itemEquipmentPosQrIndicator;

    @NonNull
    public final ImageView itemEquipmentPosRepairStatusIndicator;

    @NonNull
    public final LinearLayout itemEquipmentUnconfirmedReasonLayout;

    @NonNull
    public final TextView itemEquipmentUnconfirmedReasonValue;

    @NonNull
    public final ImageView itemEquipmentUplImage;

    @NonNull
    public final LinearLayout listFullItem;

    @NonNull
    public final TextView tvBarCode;

    @NonNull
    public final TextView tvCertificateNumber;

    @NonNull
    public final TextView tvContract;

    @NonNull
    public final TextView tvContractEnd;

    @NonNull
    public final TextView tvContractStart;

    @NonNull
    public final TextView tvInstallDate;

    @NonNull
    public final TextView tvIssueDate;

    @NonNull
    public final TextView tvNfcCode;

    @NonNull
    public final TextView tvPosBrandName;

    @NonNull
    public final TextView tvPosType;

    @NonNull
    public final TextView tvSerialNumber;

    @NonNull
    public final TextView tvTechnicalCondition;

    /**
     * Takes the root and every child in the same order bind looks them up and passes them. Many
     * consecutive parameters share a type (long runs of TextView), so swapping two of them still
     * compiles but binds a field to the wrong view. Any change to the field list must be mirrored
     * here, in the assignments below and in the call at the end of bind.
     */
    private ItemPosEquipmentRowBinding(@NonNull FrameLayout rootView,
            @NonNull CalcButton holderItemEquipmentConfirmedQty,
            @NonNull ImageView holderItemEquipmentInfo,
            @NonNull CalcButton holderItemEquipmentInstalledQty,
            @NonNull CalcButton holderItemEquipmentOrderedQty,
            @NonNull CalcButton holderItemEquipmentRemovedQty,
            @NonNull CheckedTextView itemEquipmentCbConfirmedQty,
            @NonNull TextView itemEquipmentCurrentQty, @NonNull TextView itemEquipmentInstallDate,
            @NonNull LinearLayout itemEquipmentInstallDateLayout,
            @NonNull TextView itemEquipmentNewBarCode,
            @NonNull TextView itemEquipmentNewContractDateFrom,
            @NonNull TextView itemEquipmentNewContractDateTo,
            @NonNull TextView itemEquipmentNewContractInfo,
            @NonNull TextView itemEquipmentNewInstallDate,
            @NonNull TextView itemEquipmentNewIssueDate, @NonNull TextView itemEquipmentNewNfcCode,
            @NonNull TextView itemEquipmentNewOrderNo,
            @NonNull TextView itemEquipmentNewPosBrandName,
            @NonNull LinearLayout itemEquipmentNewPosDetails,
            @NonNull TextView itemEquipmentNewPosType,
            @NonNull TextView itemEquipmentNewSerialNo,
            @NonNull TextView itemEquipmentNewTechnicalCondition,
            @NonNull ImageView itemEquipmentPosBleIndicator,
            @NonNull TextView itemEquipmentPosBrandName,
            @NonNull LinearLayout itemEquipmentPosBrandNameLayout,
            @NonNull LinearLayout itemEquipmentPosDetails,
            @NonNull LinearLayout itemEquipmentPosIndicatorsLayout,
            @NonNull ImageView itemEquipmentPosInfoIndicator, @NonNull TextView itemEquipmentPosName,
            @NonNull ImageView itemEquipmentPosQrIndicator,
            @NonNull ImageView itemEquipmentPosRepairStatusIndicator,
            @NonNull LinearLayout itemEquipmentUnconfirmedReasonLayout,
            @NonNull TextView itemEquipmentUnconfirmedReasonValue,
            @NonNull ImageView itemEquipmentUplImage, @NonNull LinearLayout listFullItem,
            @NonNull TextView tvBarCode, @NonNull TextView tvCertificateNumber,
            @NonNull TextView tvContract, @NonNull TextView tvContractEnd,
            @NonNull TextView tvContractStart, @NonNull TextView tvInstallDate,
            @NonNull TextView tvIssueDate, @NonNull TextView tvNfcCode,
            @NonNull TextView tvPosBrandName, @NonNull TextView tvPosType,
            @NonNull TextView tvSerialNumber, @NonNull TextView tvTechnicalCondition) {
        // Plain assignments with no checks: the non-null guarantee rests entirely on bind having
        // rejected any missing view before calling this constructor.
        this.rootView = rootView;
        this.holderItemEquipmentConfirmedQty = holderItemEquipmentConfirmedQty;
        this.holderItemEquipmentInfo = holderItemEquipmentInfo;
        this.holderItemEquipmentInstalledQty = holderItemEquipmentInstalledQty;
        this.holderItemEquipmentOrderedQty = holderItemEquipmentOrderedQty;
        this.holderItemEquipmentRemovedQty = holderItemEquipmentRemovedQty;
        this.itemEquipmentCbConfirmedQty = itemEquipmentCbConfirmedQty;
        this.itemEquipmentCurrentQty = itemEquipmentCurrentQty;
        this.itemEquipmentInstallDate = itemEquipmentInstallDate;
        this.itemEquipmentInstallDateLayout = itemEquipmentInstallDateLayout;
        this.itemEquipmentNewBarCode = itemEquipmentNewBarCode;
        this.itemEquipmentNewContractDateFrom = itemEquipmentNewContractDateFrom;
        this.itemEquipmentNewContractDateTo = itemEquipmentNewContractDateTo;
        this.itemEquipmentNewContractInfo = itemEquipmentNewContractInfo;
        this.itemEquipmentNewInstallDate = itemEquipmentNewInstallDate;
        this.itemEquipmentNewIssueDate = itemEquipmentNewIssueDate;
        this.itemEquipmentNewNfcCode = itemEquipmentNewNfcCode;
        this.itemEquipmentNewOrderNo = itemEquipmentNewOrderNo;
        this.itemEquipmentNewPosBrandName = itemEquipmentNewPosBrandName;
        this.itemEquipmentNewPosDetails = itemEquipmentNewPosDetails;
        this.itemEquipmentNewPosType = itemEquipmentNewPosType;
        this.itemEquipmentNewSerialNo = itemEquipmentNewSerialNo;
        this.itemEquipmentNewTechnicalCondition = itemEquipmentNewTechnicalCondition;
        this.itemEquipmentPosBleIndicator = itemEquipmentPosBleIndicator;
        this.itemEquipmentPosBrandName = itemEquipmentPosBrandName;
        this.itemEquipmentPosBrandNameLayout = itemEquipmentPosBrandNameLayout;
        this.itemEquipmentPosDetails = itemEquipmentPosDetails;
        this.itemEquipmentPosIndicatorsLayout = itemEquipmentPosIndicatorsLayout;
        this.itemEquipmentPosInfoIndicator = itemEquipmentPosInfoIndicator;
        this.itemEquipmentPosName = itemEquipmentPosName;
        this.itemEquipmentPosQrIndicator = itemEquipmentPosQrIndicator;
        this.itemEquipmentPosRepairStatusIndicator = itemEquipmentPosRepairStatusIndicator;
        this.itemEquipmentUnconfirmedReasonLayout = itemEquipmentUnconfirmedReasonLayout;
        this.itemEquipmentUnconfirmedReasonValue = itemEquipmentUnconfirmedReasonValue;
        this.itemEquipmentUplImage = itemEquipmentUplImage;
        this.listFullItem = listFullItem;
        this.tvBarCode = tvBarCode;
        this.tvCertificateNumber = tvCertificateNumber;
        this.tvContract = tvContract;
        this.tvContractEnd = tvContractEnd;
        this.tvContractStart = tvContractStart;
        this.tvInstallDate = tvInstallDate;
        this.tvIssueDate = tvIssueDate;
        this.tvNfcCode = tvNfcCode;
        this.tvPosBrandName = tvPosBrandName;
        this.tvPosType = tvPosType;
        this.tvSerialNumber = tvSerialNumber;
        this.tvTechnicalCondition = tvTechnicalCondition;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        // Returns the same FrameLayout instance on every call, namely the tree inflate built or
        // the view passed to bind.
        return rootView;
    }

    /**
     * Overload for callers with no parent container. The root is inflated without a parent and
     * left unattached, so layout attributes declared on the root element in XML are not turned
     * into LayoutParams by this inflation.
     */
    @NonNull
    public static ItemPosEquipmentRowBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent and attachToParent false, which is the only combination in
        // which the three-argument version accepts a null parent.
        return inflate(inflater, null, false);
    }

    /**
     * Inflates the row layout and binds it. parent may be null only when attachToParent is false,
     * because the attach step calls parent.addView directly.
     */
    @NonNull
    public static ItemPosEquipmentRowBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always passes false as the inflater's attach flag, even when the caller wants attaching.
        // With a non-null parent the inflater still builds LayoutParams for the root from that
        // parent. The returned View is then the row root itself rather than the parent, which is
        // what bind needs.
        View root = inflater.inflate(R.layout.item_pos_equipment_row, parent, false);
        // Attaching is done by hand after inflation so the view keeps the parent-derived
        // LayoutParams. For example, with a LinearLayout parent and attachToParent true the row is
        // appended as its last child; with false, the caller remains responsible for adding it.
        if (attachToParent) {
            parent.addView(root);
        }
        // Binding happens after any attach, so if a required child is missing the exception is
        // thrown with the row already added to the parent.
        return bind(root);
    }

    /**
     * Accepts any view, not only one produced by inflate. Lookups start from rootView, and the
     * method either returns a fully populated binding or throws; it never returns null or a
     * partial object.
     */
    @NonNull
    public static ItemPosEquipmentRowBinding bind(@NonNull View rootView) {
        // Every child view is required; the first one missing breaks out and is reported by resource name.
        int id;
        // The labeled block lets any failed lookup jump straight past the constructor call to the
        // error code below, without nested ifs. Leaving the block without returning is only
        // possible through break, since the block ends with a return.
        missingId: {
            // id is updated before every lookup so that, after a break, it still holds the
            // resource id of the view that was not found. The order of these steps therefore
            // decides which id is reported when several are missing: if both
            // holder_item_equipment_info and tv_nfc_code are absent, only
            // holder_item_equipment_info is named.
            id = R.id.holder_item_equipment_confirmed_qty;
            // ViewBindings.findChildViewById searches below rootView for the id and returns null
            // when nothing matches. Its generic result is cast to the declared variable type, so a
            // view that has this id but an incompatible class raises ClassCastException here
            // rather than a missing-view error.
            CalcButton holderItemEquipmentConfirmedQty = ViewBindings.findChildViewById(rootView, id);
            // A null result ends the block immediately and later views are not looked up at all,
            // so one missing id hides any others until it is resolved.
            if (holderItemEquipmentConfirmedQty == null) {
                break missingId;
            }

            // Each remaining step repeats the same pattern for the next field: set id, look up,
            // break on null. Adding a view to the binding means adding one such step with its own
            // id, plus a matching constructor parameter and a field.
            id = R.id.holder_item_equipment_info;
            ImageView holderItemEquipmentInfo = ViewBindings.findChildViewById(rootView, id);
            if (holderItemEquipmentInfo == null) {
                break missingId;
            }

            id = R.id.holder_item_equipment_installed_qty;
            CalcButton holderItemEquipmentInstalledQty = ViewBindings.findChildViewById(rootView, id);
            if (holderItemEquipmentInstalledQty == null) {
                break missingId;
            }

            id = R.id.holder_item_equipment_ordered_qty;
            CalcButton holderItemEquipmentOrderedQty = ViewBindings.findChildViewById(rootView, id);
            if (holderItemEquipmentOrderedQty == null) {
                break missingId;
            }

            id = R.id.holder_item_equipment_removed_qty;
            CalcButton holderItemEquipmentRemovedQty = ViewBindings.findChildViewById(rootView, id);
            if (holderItemEquipmentRemovedQty == null) {
                break missingId;
            }

            id = R.id.item_equipment_cb_confirmed_qty;
            CheckedTextView itemEquipmentCbConfirmedQty = ViewBindings.findChildViewById(rootView, id);
            if (itemEquipmentCbConfirmedQty == null) {
                break missingId;
            }

            id = R.id.item_equipment_current_qty;
            TextView itemEquipmentCurrentQty = ViewBindings.findChildViewById(rootView, id);
            if (itemEquipmentCurrentQty == null) {
                break missingId;
            }

            id = R.id.item_equipment_install_date;
            TextView itemEquipmentInstallDate = ViewBindings.findChildViewById(rootView, id);
            if (itemEquipmentInstallDate == null) {
                break missingId;
            }

            id = R.id.item_equipment_install_date_layout;
            LinearLayout itemEquipmentInstallDateLayout = ViewBindings.findChildViewById(rootView, id);
            if (itemEquipmentInstallDateLayout == null) {
                break missingId;
            }

            id = R.id.item_equipment_new_bar_code;
            TextView itemEquipmentNewBarCode = ViewBindings.findChildViewById(rootView, id);
            if (itemEquipmentNewBarCode == null) {
                break missingId;
            }

            id = R.id.item_equipment_new_contract_date_from;
            TextView itemEquipmentNewContractDateFrom = ViewBindings.findChildViewById(rootView, id);
            if (itemEquipmentNewContractDateFrom == null) {
                break missingId;
            }

            id = R.id.item_equipment_new_contract_date_to;
            TextView itemEquipmentNewContractDateTo = ViewBindings.findChildViewById(rootView, id);
            if (itemEquipmentNewContractDateTo == null) {
                break missingId;
            }

            id = R.id.item_equipment_new_contract_info;
            TextView itemEquipmentNewContractInfo = ViewBindings.findChildViewById(rootView, id);
            if (itemEquipmentNewContractInfo == null) {
                break missingId;
            }

            id = R.id.item_equipment_new_install_date;
            TextView itemEquipmentNewInstallDate = ViewBindings.findChildViewById(rootView, id);
            if (itemEquipmentNewInstallDate == null) {
                break missingId;
            }

            id = R.id.item_equipment_new_issue_date;
            TextView itemEquipmentNewIssueDate = ViewBindings.findChildViewById(rootView, id);
            if (itemEquipmentNewIssueDate == null) {
                break missingId;
            }

            id = R.id.item_equipment_new_nfc_code;
            TextView itemEquipmentNewNfcCode = ViewBindings.findChildViewById(rootView, id);
            if (itemEquipmentNewNfcCode == null) {
                break missingId;
            }

            id = R.id.item_equipment_new_order_no;
            TextView itemEquipmentNewOrderNo = ViewBindings.findChildViewById(rootView, id);
            if (itemEquipmentNewOrderNo == null) {
                break missingId;
            }

            id = R.id.item_equipment_new_pos_brand_name;
            TextView itemEquipmentNewPosBrandName = ViewBindings.findChildViewById(rootView, id);
            if (itemEquipmentNewPosBrandName == null) {
                break missingId;
            }

            id = R.id.item_equipment_new_pos_details;
            LinearLayout itemEquipmentNewPosDetails = ViewBindings.findChildViewById(rootView, id);
            if (itemEquipmentNewPosDetails == null) {
                break missingId;
            }

            id = R.id.item_equipment_new_pos_type;
            TextView itemEquipmentNewPosType = ViewBindings.findChildViewById(rootView, id);
            if (itemEquipmentNewPosType == null) {
                break missingId;
            }

            id = R.id.item_equipment_new_serial_no;
            TextView itemEquipmentNewSerialNo = ViewBindings.findChildViewById(rootView, id);
            if (itemEquipmentNewSerialNo == null) {
                break missingId;
            }

            id = R.id.item_equipment_new_technical_condition;
            TextView itemEquipmentNewTechnicalCondition = ViewBindings.findChildViewById(rootView, id);
            if (itemEquipmentNewTechnicalCondition == null) {
                break missingId;
            }

            // Image indicators such as this one are required in the same way as text views. A
            // layout variant that leaves out an indicator cannot be bound at all, rather than
            // binding with that field empty.
            id = R.id.item_equipment_pos_ble_indicator;
            ImageView itemEquipmentPosBleIndicator = ViewBindings.findChildViewById(rootView, id);
            if (itemEquipmentPosBleIndicator == null) {
                break missingId;
            }

            id = R.id.item_equipment_pos_brand_name;
            TextView itemEquipmentPosBrandName = ViewBindings.findChildViewById(rootView, id);
            if (itemEquipmentPosBrandName == null) {
                break missingId;
            }

            id = R.id.item_equipment_pos_brand_name_layout;
            LinearLayout itemEquipmentPosBrandNameLayout = ViewBindings.findChildViewById(rootView, id);
            if (itemEquipmentPosBrandNameLayout == null) {
                break missingId;
            }

            id = R.id.item_equipment_pos_details;
            LinearLayout itemEquipmentPosDetails = ViewBindings.findChildViewById(rootView, id);
            if (itemEquipmentPosDetails == null) {
                break missingId;
            }

            id = R.id.item_equipment_pos_indicators_layout;
            LinearLayout itemEquipmentPosIndicatorsLayout = ViewBindings.findChildViewById(rootView, id);
            if (itemEquipmentPosIndicatorsLayout == null) {
                break missingId;
            }

            id = R.id.item_equipment_pos_info_indicator;
            ImageView itemEquipmentPosInfoIndicator = ViewBindings.findChildViewById(rootView, id);
            if (itemEquipmentPosInfoIndicator == null) {
                break missingId;
            }

            id = R.id.item_equipment_pos_name;
            TextView itemEquipmentPosName = ViewBindings.findChildViewById(rootView, id);
            if (itemEquipmentPosName == null) {
                break missingId;
            }

            id = R.id.item_equipment_pos_qr_indicator;
            ImageView itemEquipmentPosQrIndicator = ViewBindings.findChildViewById(rootView, id);
            if (itemEquipmentPosQrIndicator == null) {
                break missingId;
            }

            id = R.id.item_equipment_pos_repair_status_indicator;
            ImageView itemEquipmentPosRepairStatusIndicator = ViewBindings.findChildViewById(rootView, id);
            if (itemEquipmentPosRepairStatusIndicator == null) {
                break missingId;
            }

            id = R.id.item_equipment_unconfirmed_reason_layout;
            LinearLayout itemEquipmentUnconfirmedReasonLayout = ViewBindings.findChildViewById(rootView, id);
            if (itemEquipmentUnconfirmedReasonLayout == null) {
                break missingId;
            }

            id = R.id.item_equipment_unconfirmed_reason_value;
            TextView itemEquipmentUnconfirmedReasonValue = ViewBindings.findChildViewById(rootView, id);
            if (itemEquipmentUnconfirmedReasonValue == null) {
                break missingId;
            }

            id = R.id.item_equipment_upl_image;
            ImageView itemEquipmentUplImage = ViewBindings.findChildViewById(rootView, id);
            if (itemEquipmentUplImage == null) {
                break missingId;
            }

            // Looked up like the others, so this container must be a descendant of rootView, not
            // rootView itself. findChildViewById starts its search at the children of the root, so
            // an id placed on the root element would not be found here.
            id = R.id.list_full_item;
            LinearLayout listFullItem = ViewBindings.findChildViewById(rootView, id);
            if (listFullItem == null) {
                break missingId;
            }

            id = R.id.tv_bar_code;
            TextView tvBarCode = ViewBindings.findChildViewById(rootView, id);
            if (tvBarCode == null) {
                break missingId;
            }

            id = R.id.tv_certificate_number;
            TextView tvCertificateNumber = ViewBindings.findChildViewById(rootView, id);
            if (tvCertificateNumber == null) {
                break missingId;
            }

            id = R.id.tv_contract;
            TextView tvContract = ViewBindings.findChildViewById(rootView, id);
            if (tvContract == null) {
                break missingId;
            }

            id = R.id.tv_contract_end;
            TextView tvContractEnd = ViewBindings.findChildViewById(rootView, id);
            if (tvContractEnd == null) {
                break missingId;
            }

            id = R.id.tv_contract_start;
            TextView tvContractStart = ViewBindings.findChildViewById(rootView, id);
            if (tvContractStart == null) {
                break missingId;
            }

            id = R.id.tv_install_date;
            TextView tvInstallDate = ViewBindings.findChildViewById(rootView, id);
            if (tvInstallDate == null) {
                break missingId;
            }

            id = R.id.tv_issue_date;
            TextView tvIssueDate = ViewBindings.findChildViewById(rootView, id);
            if (tvIssueDate == null) {
                break missingId;
            }

            id = R.id.tv_nfc_code;
            TextView tvNfcCode = ViewBindings.findChildViewById(rootView, id);
            if (tvNfcCode == null) {
                break missingId;
            }

            id = R.id.tv_pos_brand_name;
            TextView tvPosBrandName = ViewBindings.findChildViewById(rootView, id);
            if (tvPosBrandName == null) {
                break missingId;
            }

            id = R.id.tv_pos_type;
            TextView tvPosType = ViewBindings.findChildViewById(rootView, id);
            if (tvPosType == null) {
                break missingId;
            }

            id = R.id.tv_serial_number;
            TextView tvSerialNumber = ViewBindings.findChildViewById(rootView, id);
            if (tvSerialNumber == null) {
                break missingId;
            }

            // Last lookup; reaching the return below means every preceding check passed, so each
            // argument to the constructor is non-null.
            id = R.id.tv_technical_condition;
            TextView tvTechnicalCondition = ViewBindings.findChildViewById(rootView, id);
            if (tvTechnicalCondition == null) {
                break missingId;
            }

            // The only place an instance is created. The cast to FrameLayout is applied to
            // rootView after all lookups, so a wrong root type is detected only once every child
            // has been found.
            return new ItemPosEquipmentRowBinding((FrameLayout) rootView,
                    holderItemEquipmentConfirmedQty, holderItemEquipmentInfo,
                    holderItemEquipmentInstalledQty, holderItemEquipmentOrderedQty,
                    holderItemEquipmentRemovedQty, itemEquipmentCbConfirmedQty,
                    itemEquipmentCurrentQty, itemEquipmentInstallDate, itemEquipmentInstallDateLayout,
                    itemEquipmentNewBarCode, itemEquipmentNewContractDateFrom,
                    itemEquipmentNewContractDateTo, itemEquipmentNewContractInfo,
                    itemEquipmentNewInstallDate, itemEquipmentNewIssueDate, itemEquipmentNewNfcCode,
                    itemEquipmentNewOrderNo, itemEquipmentNewPosBrandName, itemEquipmentNewPosDetails,
                    itemEquipmentNewPosType, itemEquipmentNewSerialNo,
                    itemEquipmentNewTechnicalCondition, itemEquipmentPosBleIndicator,
                    itemEquipmentPosBrandName, itemEquipmentPosBrandNameLayout,
                    itemEquipmentPosDetails, itemEquipmentPosIndicatorsLayout,
                    itemEquipmentPosInfoIndicator, itemEquipmentPosName,
                    itemEquipmentPosQrIndicator, itemEquipmentPosRepairStatusIndicator,
                    itemEquipmentUnconfirmedReasonLayout, itemEquipmentUnconfirmedReasonValue,
                    itemEquipmentUplImage, listFullItem, tvBarCode, tvCertificateNumber, tvContract,
                    tvContractEnd, tvContractStart, tvInstallDate, tvIssueDate, tvNfcCode,
                    tvPosBrandName, tvPosType, tvSerialNumber, tvTechnicalCondition);
        }
        // Reached only through a break, with id still holding the failed lookup's id.
        // getResourceName turns it into the full package:type/entry form, so a missing
        // tv_serial_number appears with its package prefix and id type rather than as a bare
        // integer.
        String missingId = rootView.getResources().getResourceName(id);
        // NullPointerException is thrown instead of returning null, so callers cannot receive a
        // binding with absent views. It propagates out of bind and, through it, out of both
        // inflate overloads.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
