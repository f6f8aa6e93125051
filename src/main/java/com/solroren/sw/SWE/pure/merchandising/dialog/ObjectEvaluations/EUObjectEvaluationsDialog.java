/*
 * Shows the evaluations of one entry at a time in a full-width dialog that ignores outside
 * touches, and lets the user step through the entries with previous and next buttons. The current
 * entry comes from mEntries. Its object Id sets the parameters of the evaluation query in
 * mCursorData, and an EUObjectEvaluationsAdapter draws the resulting cursor. Each step sets new
 * query parameters, re-runs the query synchronously, updates the buttons and rebuilds the rows, in
 * that order.
 */
package com.solroren.sw.SWE.pure.merchandising.dialog.ObjectEvaluations;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.dialogs.BaseDialog;
import com.solroren.sw.SWE.pure.merchandising.controller.ListAdapterEntries;
import com.solroren.sw.SWE.pure.merchandising.general.CursorData;
import com.solroren.sw.SWE.pure.merchandising.general.TargetType;
import com.solroren.sw.SWE.pure.merchandising.model.ProductsPosListEntry;
import com.solroren.sw.SWE.pure.merchandising.model.db.MerchEvaluationsObjectSC;

public class EUObjectEvaluationsDialog extends BaseDialog {
    /**
     * Name colour for entries flagged as concurrent; all other entries are black.
     */
    private final static int COLOR_BLUE = 0xff00c8ff;

    private CursorData mCursorData = new CursorData(new MerchEvaluationsObjectSC());
    private TargetType mTargetType;

    private EUObjectEvaluationsAdapter mEvaluationsAdapter;
    private String mFP_Id;
    private int mMS_Id;

    private ProductsPosListEntry mEntry;
    private ListAdapterEntries<ProductsPosListEntry> mEntries;
    private TextView mTextView;
    private ImageButton mButtonPrev;
    private ImageButton mButtonNext;

    public EUObjectEvaluationsDialog(final Context context, long ol_Id, long olCard_Id,
                                     final TargetType targetType, String fp_id, int ms_id,
                                     ListAdapterEntries<ProductsPosListEntry> entries) {
        super(context);
        setContentView(R.layout.dialog_object_evaluations);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(false);

        mTargetType = targetType;
        mFP_Id = fp_id;
        mMS_Id = ms_id;
        mEntries = entries;
        mEntry = mEntries.getCurrent();

        mTextView = findViewById(R.id.id_dialog_object_evaluation_name);
        mButtonPrev = findViewById(R.id.id_dialog_object_evaluation_btn_prev);
        mButtonNext = findViewById(R.id.id_dialog_object_evaluation_btn_next);

        mCursorData.registerRequeryEvent();
        ((MerchEvaluationsObjectSC) mCursorData.command).setQueryParams(targetType, mFP_Id, mMS_Id, mEntry.getObjectId());
        mCursorData.initCursorSynchronously();

        // The adapter builds its rows in its constructor; the updateView call below refreshes them
        // again and sets the title and buttons.
        mEvaluationsAdapter = new EUObjectEvaluationsAdapter(context, (LinearLayout) findViewById(R.id.id_dialog_object_evaluation_list), mCursorData.cursor,
                mTargetType, mFP_Id, mMS_Id);

        mButtonPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mEntries keeps the position itself, so the dialog only stores the entry it
                // returns.
                mEntry = mEntries.getPrev();
                updateView();
            }
        });

        mButtonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEntry = mEntries.getNext();
                updateView();
            }
        });

        updateView();
    }

    private void updateView() {
        mTextView.setText(mEntry.getName());
        mTextView.setTextColor(mEntry.isConcurrent() ? COLOR_BLUE : Color.BLACK);

        ((MerchEvaluationsObjectSC) mCursorData.command).setQueryParams(mTargetType, mFP_Id, mMS_Id, mEntry.getObjectId());
        mCursorData.refreshCursorSynchronously();
        updateButtonsState();
        mEvaluationsAdapter.refreshList();
    }

    private void updateButtonsState() {
        mButtonPrev.setEnabled(mEntries.hasPrev());
        mButtonNext.setEnabled(mEntries.hasNext());
    }

    /**
     * Builds and shows the dialog in one call; construction already loads the first entry's
     * evaluations.
     */
    public static void show(final Context context, long ol_Id, long olCard_Id, TargetType targetType,
                            String fp_id, int ms_id, ListAdapterEntries<ProductsPosListEntry> entries) {
        EUObjectEvaluationsDialog dialog = new EUObjectEvaluationsDialog(context, ol_Id, olCard_Id,
                targetType, fp_id, ms_id, entries);
        dialog.show();
    }
}
