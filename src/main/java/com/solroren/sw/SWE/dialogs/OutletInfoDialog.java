/*
 * Builds a dialog fragment that shows one outlet's details from tblOutlets, its planned visit time
 * on a given route, whether sales are allowed, and optional license and contract notices.
 * getInstance stores the outlet and route ids. onCreateDialog supplies an untitled Dialog, and
 * onCreateView builds a padded vertical LinearLayout that addInfoView fills. addInfoView runs the
 * query after getPreparedSQL substitutes the ids, then adds a title and ten label/value rows from
 * the first result row, then the status lines. Touching the content closes the dialog.
 */
package com.solroren.sw.SWE.dialogs;

import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.directory.debts.db.DbDebts;
import com.solroren.sw.SWE.outlet_licenses.OutletContractHelper;
import com.solroren.sw.SWE.outlet_licenses.OutletLicenseHelper;
import com.solroren.sw.core.db.collection.DbBase;

public class OutletInfoDialog extends DialogFragment implements View.OnTouchListener
{

    /*@formatter:off*/
    private static final String sGET_OUTLET_INFO =
        "SELECT IFNULL(OL_Id, '-')OL_Id,IFNULL(Ol_Code, '-')Ol_Code"
            + ",IFNULL(OLDirector, '-')OLDirector,IFNULL(OLTelephone, '-')OLTelephone"
            + ",IFNULL(OLMarkManager, '-')OLMarkManager"
            + ",IFNULL(OLPurchManager, '-')OLPurchManager"
            + ",IFNULL(OLMarkManagerPhone, '-')OLMarkManagerPhone"
            + ",strftime('%H:%M', OLOpenTime) || ' - ' || strftime('%H:%M', OLCloseTime) WorkTime"
            + ",strftime('%H:%M', OLBreakTimeFrom) || ' - ' || strftime('%H:%M', OLBreakTimeTo) BreakTime"
            + ",IFNULL((SELECT ifnull(strftime('%H:%M',r.VisitingTime),'') FROM tblOutletRoutes"
            + " r WHERE r.OL_Id = [outletId] AND r.Route_Id = [routeId] ), '-') VisitingTime, OLName"
            + " FROM tblOutlets WHERE OL_Id = [outletId]"; //@formatter:on

    /**
     * Set only by getInstance; used for the query and for the license, debt and contract checks in
     * addInfoView.
     */
    private long mOutletId;
    private long mRouteId;

    /**
     * Fills the fields directly after construction, so callers must obtain the dialog here rather
     * than through the constructor.
     */
    public static OutletInfoDialog getInstance(long outletId, long routeId)
    {
        OutletInfoDialog dialog = new OutletInfoDialog();
        dialog.mOutletId = outletId;
        dialog.mRouteId = routeId;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {

        // The whole content is built in code, with no layout resource; its width fills the parent
        // and its height wraps the rows.
        LinearLayout view = new LinearLayout(getActivity());


        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundResource(R.drawable.dialog_background);

        // Any touch on the content goes to onTouch, which dismisses the dialog.
        view.setOnTouchListener(this);
        view.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        view.setPadding(getResources().getDimensionPixelSize(R.dimen._base_padding_lr),
                getResources().getDimensionPixelSize(R.dimen._base_padding_lr),
                getResources().getDimensionPixelSize(R.dimen._base_padding_lr),
                getResources().getDimensionPixelSize(R.dimen._base_padding_lr));
        addInfoView(view);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Theme 0 makes Dialog use the context's default dialog theme.
        Dialog dialog = new Dialog(getActivity(), 0);
        // requestFeature has to run before content is added to the window, which DialogFragment
        // does only after onCreateDialog returns.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    private void addInfoView(LinearLayout view)
    {

        Cursor sCursor = DbBase.open(getPreparedSQL());

        // With no matching outlet row, the title and info rows are skipped, but the sale status
        // and notices below are still added.
        if (sCursor.moveToFirst())
        {
            TextView title = new TextView(getActivity());
            title.setTextAppearance(getActivity(), R.style._Headline);
            // Index 10 is OLName, the last column of the query.
            title.setText(sCursor.getString(10));
            title.setPadding(0, 0, 0,
                    getResources().getDimensionPixelSize(R.dimen._base_padding_tb));
            view.addView(title, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));

            // Column 0 is OL_Id, shown under the code label; column 1 is Ol_Code, shown under the
            // external code label.
            view.addView(createInfoItem(R.string.label_outlet_info_dialog_code,
                    sCursor.getString(0)));

            view.addView(createInfoItem(R.string.label_outlet_info_dialog_external_code,
                    sCursor.getString(1)));

            view.addView(createInfoItem(R.string.label_outlet_info_dialog_director,
                    sCursor.getString(2)));

            view.addView(createInfoItem(R.string.label_outlet_info_dialog_phone,
                    sCursor.getString(3)));

            view.addView(createInfoItem(R.string.label_outlet_info_dialog_expert,
                    sCursor.getString(4)));

            view.addView(createInfoItem(R.string.label_outlet_info_dialog_manager,
                    sCursor.getString(5)));

            view.addView(createInfoItem(R.string.label_outlet_info_dialog_phone_manager,
                    sCursor.getString(6)));

            view.addView(createInfoItem(R.string.label_outlet_info_dialog_working_time,
                    sCursor.getString(7)));

            view.addView(createInfoItem(R.string.label_outlet_info_dialog_break_time,
                    sCursor.getString(8)));

            view.addView(createInfoItem(R.string.label_outlet_info_dialog_planned_visit_time,
                    sCursor.getString(9)));
        }

        final boolean canSale;
        final int labelId;
        OutletLicenseHelper licenseHelper = new OutletLicenseHelper(mOutletId);
        // Sales count as allowed only when the license helper allows orders and DbDebts.canSale,
        // called with Integer.MAX_VALUE, also returns true.
        canSale = licenseHelper.canCreateOrder() && DbDebts.canSale(mOutletId, Integer.MAX_VALUE);
        // The preference changes only the wording. For example, canSale false with the preference
        // at 1 gives label_visit_limit_exceeded, and with any other value gives
        // label_visit_ship_isnt_allowed.
        if (Preferences.getObj().I_APPLY_ALT_DICT_CHANGES.get() == 1)
        {
            labelId = canSale ? R.string.label_visit_limit_isnt_exceeded : R.string.label_visit_limit_exceeded;
        } else
        {
            labelId = canSale ? R.string.label_visit_ship_allowed : R.string.label_visit_ship_isnt_allowed;
        }

        // The status line turns red when sales are not allowed.
        view.addView(createInfoItem(getString(labelId), !canSale));
        if (licenseHelper.needShowLicenseInfo())
            view.addView(createInfoItem(licenseHelper.getLicenseInfoMessage(), true));
        String contractMsg = OutletContractHelper.getContractInfoMsg(mOutletId);
        // TextUtils.isEmpty is true for both null and "", so either one adds no contract row.
        if (!TextUtils.isEmpty(contractMsg))
            view.addView(createInfoItem(contractMsg, true));
    }


    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // The first event of any touch, usually the down event, dismisses the dialog. Returning
        // true consumes it.
        dismiss();
        return true;
    }

    private String getPreparedSQL()
    {
        // String.replace changes every occurrence, which matters because [outletId] appears twice
        // in the query.
        return (sGET_OUTLET_INFO.replace("[outletId]", String.valueOf(mOutletId))).replace(
                "[routeId]", String.valueOf(mRouteId));
    }

    /**
     * Builds a two-column row. Both columns have weight 1, so the label and the value split the
     * row width equally.
     */
    private View createInfoItem(int labelID, String value)
    {

        LinearLayout item = new LinearLayout(getActivity());
        item.setOrientation(LinearLayout.HORIZONTAL);

        TextView label = new TextView(getActivity());
        label.setTextAppearance(getActivity(), R.style._CaptionText);
        label.setText(labelID);
        label.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, 1));
        item.addView(label);

        TextView subLabel = new TextView(getActivity());
        subLabel.setTextAppearance(getActivity(), R.style._TextAppearance_Caption);
        subLabel.setText(value);
        subLabel.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, 1));
        item.addView(subLabel);

        return item;
    }

    /**
     * Builds a single full-width line for status and notice text. It is red when isRed is true;
     * otherwise it keeps the style's color.
     */
    private View createInfoItem(String value, boolean isRed)
    {

        TextView subLabel = new TextView(getActivity());
        subLabel.setTextAppearance(getActivity(), R.style._TextAppearance_Caption);
        subLabel.setText(value);
        if (isRed)
        {
            subLabel.setTextColor(Color.RED);
        }
        subLabel.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        return subLabel;
    }
}
