/*
 * Shows a read-only summary of one equipment row in a dialog. The name is always shown, while the
 * brand, serial number, inventory number, installed date and ordered date appear only when they
 * have text. The constructor inflates the layout, fills the views from the model once, then sizes
 * the window. Nothing updates the views afterwards.
 */
package com.solroren.sw.SWE.visit.equipment.dialogs;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.dialogs.BaseDialog;
import com.solroren.sw.SWE.visit.equipment.db.PosEquipmentModel;

public class EquipmentReviewDialog extends BaseDialog {

    /**
     * The layout must be set before initFields, because every findViewById there looks inside it
     * and would otherwise return null.
     */
    public EquipmentReviewDialog(Context context, PosEquipmentModel rowModel) {
        super(context);
        setContentView(R.layout.dialog_pos_review);
        // Back still closes the dialog, but a tap outside it does not.
        setCanceledOnTouchOutside(false);
        setCancelable(true);

        initFields(rowModel);
        // The window spans the full width, and its height follows the content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private void initFields(PosEquipmentModel rowModel) {
        // POS name is always shown
        String posName = rowModel.mPosName;
        // There is no emptiness check here, so a null or empty name leaves a blank text view
        // instead of hiding a row.
        TextView posNameView = (TextView) findViewById(R.id.dialog_pos_review_pos_name);
        posNameView.setText(posName);

        // hide brand name field if it is empty
        String posBrandName = rowModel.mPosBrandName;
        // TextUtils.isEmpty is true for both null and "", so either one hides the whole area view
        // and leaves the value view unset.
        if (TextUtils.isEmpty(posBrandName)) {
            findViewById(R.id.dialog_pos_review_brand_name_area).setVisibility(View.GONE);
        } else {
            TextView posBrandNameView = (TextView) findViewById(R.id.dialog_pos_review_brand_name);
            posBrandNameView.setText(posBrandName);
        }

        // hide serial number field if it is empty
        String posSerialNumber = rowModel.mSerialNo;
        if (TextUtils.isEmpty(posSerialNumber)) {
            findViewById(R.id.dialog_pos_review_serial_no_area).setVisibility(View.GONE);
        } else {
            TextView posSerialNumberView = (TextView) findViewById(R.id.dialog_pos_review_serial_no);
            posSerialNumberView.setText(posSerialNumber);
        }

        // hide invent number field if it is empty
        String posInventNumber = rowModel.mInventNo;
        if (TextUtils.isEmpty(posInventNumber)) {
            findViewById(R.id.dialog_pos_review_invent_no_area).setVisibility(View.GONE);
        } else {
            TextView posInventNumberView = (TextView) findViewById(R.id.dialog_pos_review_invent_no);
            posInventNumberView.setText(posInventNumber);
        }

        // hide installed date field if it is empty
        String posInstalledDate = rowModel.mInstalledDate;
        // Dates are shown exactly as stored in the model; nothing is parsed or formatted here.
        if (TextUtils.isEmpty(posInstalledDate)) {
            findViewById(R.id.dialog_pos_review_installed_date_area).setVisibility(View.GONE);
        } else {
            TextView posInstalledDateView = (TextView) findViewById(R.id.dialog_pos_review_installed_date);
            posInstalledDateView.setText(posInstalledDate);
        }

        // hide ordered date if it is empty
        String posOrderedDate = rowModel.mOrderedDate;
        if (TextUtils.isEmpty(posOrderedDate)) {
            findViewById(R.id.dialog_pos_review_ordered_date_area).setVisibility(View.GONE);
        } else {
            TextView posOrderedDateView = (TextView) findViewById(R.id.dialog_pos_review_ordered_date);
            posOrderedDateView.setText(posOrderedDate);
        }
    }
}
