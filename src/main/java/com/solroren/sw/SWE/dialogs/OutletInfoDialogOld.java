/*
 * Shows outlet details in a dialog built fully in the constructor: a scrolling list of bold
 * name/value rows on a white panel. The constructor first caches the contract message, the license
 * helper and the debt check, then loads the ten info columns with getOutletInfo and builds the
 * view with getContentView, which reads those cached fields. Empty or null values are left out
 * instead of being shown as placeholders. A status line and red notices follow, and touching the
 * content closes the dialog.
 */
package com.solroren.sw.SWE.dialogs;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.directory.debts.db.DbDebts;
import com.solroren.sw.SWE.outlet_licenses.OutletContractHelper;
import com.solroren.sw.SWE.outlet_licenses.OutletLicenseHelper;
import com.solroren.sw.db.DbEngineProvider;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

@Deprecated
public class OutletInfoDialogOld extends BaseDialog implements View.OnTouchListener
{
    /**
     * The number of query columns read by getOutletInfo, and the number of entries in
     * sOUTLET_INFO_LABEL_ID; both loops run up to it.
     */
    public static final int INFO_FIELDS_COUNT = 10;

    /*@formatter:off*/
    private static final String sGET_OUTLET_INFO =
        "SELECT OL_Id,Ol_Code,OLDirector,OLTelephone,OLMarkManager,OLPurchManager,OLMarkManagerPhone" +
            ",strftime('%H:%M', OLOpenTime) || ' - ' || strftime('%H:%M', OLCloseTime) WorkTime" +
            ",strftime('%H:%M', OLBreakTimeFrom) || ' - ' || strftime('%H:%M', OLBreakTimeTo) BreakTime" +
            ",(SELECT ifnull(strftime('%H:%M',r.VisitingTime),'') FROM tblOutletRoutes r " +
            "WHERE r.OL_Id = [outletId] AND r.Route_Id = [routeId]) VisitingTime " +
            "FROM tblOutlets WHERE OL_Id = [outletId]";

    /**
     * The labels are indexed in step with the query columns. The query has no IFNULL, so null
     * columns stay null and getContentView skips them. VisitingTime is null when no route row
     * matches and '' when the row's time is null, and both are skipped.
     */
    public static final int[] sOUTLET_INFO_LABEL_ID =
            new int[]{R.string.label_outlet_info_dialog_code, // 0 Outlet Code
                    R.string.label_outlet_info_dialog_external_code, // 1 External Outlet Code
                    R.string.label_outlet_info_dialog_director, // 2 Outlet Director
                    R.string.label_outlet_info_dialog_phone, // 3 Outlet Telephone
                    R.string.label_outlet_info_dialog_expert, // 4 OLMarkManager
                    R.string.label_outlet_info_dialog_manager, // 5 OLPurchManager
                    R.string.label_outlet_info_dialog_phone_manager, // 6 OLMarkManagerPhone
                    R.string.label_outlet_info_dialog_working_time, // 7 OLOpenTime + OLCloseTime
                    R.string.label_outlet_info_dialog_break_time, // 8 OLBreakTimeFrom + OLBreakTimeTo
                    R.string.label_outlet_info_dialog_planned_visit_time}; //9. visiting time
    //@formatter:on

    private OutletLicenseHelper mLicenseHelper;
    /**
     * getContentView adds a red row for this message whenever it is non-null.
     */
    private String mContractInfo;
    private boolean mCanSale;

    public OutletInfoDialogOld(Context context, long outletId, long routeId)
    {
        super(context);

        // These three steps must come before getContentView, which reads mContractInfo,
        // mLicenseHelper and mCanSale.
        prepareContractInfo(outletId);
        prepareLicenseInfo(outletId);
        prepareCanSale(outletId);
        String[] infoValues = getOutletInfo(outletId, routeId);
        View contentView = getContentView(infoValues);
        // The content is white, drawn inside a window whose background is panel_background.
        contentView.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        contentView.setOnTouchListener(this);
        setContentView(contentView);

        // The window fills the screen width and wraps its height around the content.
        getWindow().setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.panel_background));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        dismiss();
        return true;
    }

    private View getContentView(String[] infoValues)
    {
        // ScrollView accepts a single child, so all rows go into one vertical LinearLayout, and
        // long lists can scroll.
        ScrollView container = new ScrollView(getContext());
        LinearLayout layout = new LinearLayout(getContext());
        container.addView(layout);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The padding is in raw pixels, not dimension resources.
        layout.setPadding(5, 5, 5, 5);

        for (int i = 0; i < INFO_FIELDS_COUNT; i++)
        {
            // When getOutletInfo found no row, every entry is null, so only the status and notice
            // rows appear.
            if (!TextUtils.isEmpty(infoValues[i]))
            {
                addLayoutItem(layout, sOUTLET_INFO_LABEL_ID[i], infoValues[i], false);
            }
        }

        final boolean canSale;
        final int labelId;
        // Sales count as allowed only when orders are allowed and the cached debt check passed.
        canSale = mLicenseHelper.canCreateOrder() && mCanSale;
        if (Preferences.getObj().I_APPLY_ALT_DICT_CHANGES.get() == 1)
        {
            labelId = canSale ? R.string.label_visit_limit_isnt_exceeded : R.string.label_visit_limit_exceeded;
        } else
        {
            labelId = canSale ? R.string.label_visit_ship_allowed : R.string.label_visit_ship_isnt_allowed;
        }
        // The status text goes in the name view with an empty value, and turns red when sales are
        // not allowed.
        addLayoutItem(layout, labelId, "", !canSale);
        if (mLicenseHelper.needShowLicenseInfo())
            addLayoutItem(layout, mLicenseHelper.getLicenseInfoMessage(), "", true);
        if (mContractInfo != null)
            addLayoutItem(layout, mContractInfo, "", true);
        return container;
    }

    private void addLayoutItem(LinearLayout layout, int nameView, String valueView, boolean showRedColor)
    {
        addLayoutItem(layout, getContext().getResources().getString(nameView), valueView, showRedColor);
    }

    /**
     * The name wraps its content and the value fills the rest of the row with a 5px left gap, in
     * bold black. Only the name can turn red.
     */
    private void addLayoutItem(LinearLayout layout, String nameView, String valueView, boolean showRedColor)
    {
        LinearLayout itemLayout = new LinearLayout(getContext());
        TextView propertyNameView = new TextView(getContext());
        TextView propertyValueView = new TextView(getContext());

        propertyNameView.setText(nameView);
        propertyNameView.setTextColor(showRedColor ? Color.RED : Color.BLACK);
        propertyValueView.setText(valueView);
        propertyValueView.setTextColor(Color.BLACK);
        propertyValueView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
        propertyValueView.setPadding(5, 0, 0, 0);

        itemLayout.addView(propertyNameView, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        itemLayout.addView(propertyValueView, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        layout.addView(itemLayout, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Always returns a ten-element array. Entries stay null when the cursor is null or has no row;
     * otherwise they hold the first row's columns in query order.
     */
    public static String[] getOutletInfo(long outletId, long routeId)
    {
        String[] result = new String[INFO_FIELDS_COUNT];
        String query = sGET_OUTLET_INFO.replace("[outletId]", String.valueOf(outletId)).
                replace("[routeId]", String.valueOf(routeId));

        Cursor cursor = DbEngineProvider.getDbEngine().openCursor(new CursorOrder(new SqlCommand(
                query)));
        if (cursor != null && cursor.moveToFirst())
        {
            for (int i = 0; i < INFO_FIELDS_COUNT; i++)
            {
                result[i] = cursor.getString(i);
            }
            cursor.close();
        }
        return result;
    }

    private void prepareLicenseInfo(long outletId)
    {
        mLicenseHelper = new OutletLicenseHelper(outletId);
    }

    private void prepareContractInfo(long outletId)
    {
        mContractInfo = OutletContractHelper.getContractInfoMsg(outletId);
    }

    private void prepareCanSale(long outletId)
    {
        mCanSale = DbDebts.canSale(outletId, Integer.MAX_VALUE);
    }
}
