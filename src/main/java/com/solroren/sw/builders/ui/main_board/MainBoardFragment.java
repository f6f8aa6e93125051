/*
 * Builds the main menu board: four buttons open the about, visit, delivery and synchronization
 * screens through one click handler. Two labels show the current date and the merchant name read
 * from the database. Each time the board resumes, it asks VisitHelper to check for an unfinished
 * visit.
 */
package com.solroren.sw.builders.ui.main_board;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.activity_model.activities.AboutActivity;
import com.solroren.sw.SWE.login.SyncActivity;
import com.solroren.sw.builders.base.VisitHelper;
import com.solroren.sw.builders.ui.delivery.DeliveryActivity;
import com.solroren.sw.builders.ui.visitchoice.VisitChoiceActivity;
import com.solroren.sw.core.db.collection.DbBase;

import java.util.Date;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class MainBoardFragment extends Fragment implements View.OnClickListener
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.bld_frg_main_board, container, false);

        view.findViewById(R.id.bld_frg_main_board_about).setOnClickListener(this);
        view.findViewById(R.id.bld_frg_main_board_visit).setOnClickListener(this);
        view.findViewById(R.id.bld_frg_main_board_deliveries).setOnClickListener(this);
        view.findViewById(R.id.bld_frg_main_board_synchronization).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.bld_frg_main_board_current_date)).setText(DateFormat.format("dd.MM.yyyy", new Date()));
        ((TextView) view.findViewById(R.id.bld_main_board_current_user)).setText(getMerchantName());
        // The date and name labels are filled once per view creation, so the shown date changes
        // only when the view is rebuilt.
        return view;
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume, not only the first, so coming back from any screen opened here
        // repeats the check.
        VisitHelper.checkUnfinishedVisit(getActivity());
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.bld_frg_main_board_visit:
                getActivity().startActivity(new Intent(getActivity(), VisitChoiceActivity.class));
                break;

            case R.id.bld_frg_main_board_deliveries:
                getActivity().startActivity(new Intent(getActivity(), DeliveryActivity.class));
                break;

            case R.id.bld_frg_main_board_synchronization:
				getActivity().startActivity(new Intent(getActivity(), SyncActivity.class));
                break;

            // Any other id lands here, and that covers the about button, which has no case of its
            // own.
            default:
                getActivity().startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
        }
    }
    
    /**
     * Reads the name from the first row of tblMobileModuleUser. With an empty table, moveToFirst
     * fails and null is returned.
     */
    private String getMerchantName()
    {
        String merchantName = null;
        Cursor cursor = DbBase.open(new CursorOrder(new SqlCommand("SELECT MerchName FROM tblMobileModuleUser LIMIT 1")));
        if (cursor.moveToFirst())
        {
            merchantName = cursor.getString(0);
        }
        // The cursor is closed on both paths, with or without a row, before the name is returned.
        cursor.close();
        return merchantName;
    }
}
