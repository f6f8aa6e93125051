/*
 * Hosts the journal templates list for an outlet on a screen with the action bar hidden and the
 * drawer kept shut. onCreate reads the order number and outlet id from the launching intent and
 * puts a JournalTemplatesFragment into the activity frame. A floating add button opens a save
 * dialog for that order. The dialog gets the fragment in the frame as its refresh listener.
 */
package com.solroren.sw.SWE.visit.journal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.journal.dialog.DocumentTemplatesSaveDialog;
import com.solroren.sw.SWE.visit.journal.templates.JournalTemplatesFragment;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class DocumentTemplatesActivity extends ToolbarActivity implements View.OnClickListener {

    private FragmentManager mFrgManager;
    private long mOrderNo;

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        hideInetAvailabilityView();

        // If the extras lack these keys, the order number becomes -2 and the outlet id becomes -1.
        mOrderNo = getIntent().getExtras().getLong("BUNDLE_ORDER_NO", -2L);
        long outletId = getIntent().getExtras().getLong("OUTLET_ID", -1L);

        mFrgManager = getSupportFragmentManager();

        JournalTemplatesFragment frgJournalTemplates = (JournalTemplatesFragment) mFrgManager.
                findFragmentById(R.id.activity_frame_layout);

        // After recreation the fragment manager restores the existing fragment, so a new one is
        // added only when the frame is empty; this avoids stacking two lists.
        if (frgJournalTemplates == null) {
            frgJournalTemplates = JournalTemplatesFragment.getInstance(outletId, -1L);
            mFrgManager.beginTransaction().replace(R.id.activity_frame_layout, frgJournalTemplates).commit();
        }
        // The inflated layout has no parent; initFAB takes it as the floating button container,
        // and this activity handles its add clicks.
        View floatingContainerView = LayoutInflater.from(this).inflate(R.layout.act_document_templates, null);
        floatingContainerView.findViewById(R.id.act_document_templates_add).setOnClickListener(this);
        initFAB(floatingContainerView);
    }

    @Override
    protected boolean onBackPress() {
        Logger.log(Event.OrderTotalJournalTemplates, Activity.Back);
        return super.onBackPress();
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.act_document_templates_add) {
            DocumentTemplatesSaveDialog fragment = DocumentTemplatesSaveDialog.getDialog(mOrderNo, null, null);
            // The cast assumes the frame still holds the JournalTemplatesFragment added above;
            // that fragment becomes the dialog's refresh listener.
            fragment.setOnRefreshListener((JournalTemplatesFragment) mFrgManager.findFragmentById(R.id.activity_frame_layout));
            fragment.show(mFrgManager, DocumentTemplatesSaveDialog.TAG);
        }
    }
}
