/*
 * Dialog fragment that shows the evaluations of one object from a merchandising list and lets the
 * user step through neighbouring list entries. getInstance must be used so that init stores the
 * shared list state holder and the entry navigator before the fragment is created. onCreateView
 * then queries the evaluations for the current entry and builds the adapter over that cursor. Prev
 * and next move the navigator, keep the holder's active position in step, and re-run the same
 * query for the new entry through updateView.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.dialogs;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.pure.merchandising.controller.ListAdapterEntries;
import com.solroren.sw.SWE.pure.merchandising.general.CursorData;
import com.solroren.sw.SWE.pure.merchandising.model.ProductsPosListEntry;
import com.solroren.sw.SWE.pure.merchandising.model.db.MerchEvaluationsObjectSC;
import com.solroren.sw.SWE.visit.navigation.merchendising.dialogs.adapter.EUObjectEvaluationsAdapterNew;
import com.solroren.sw.SWE.visit.navigation.merchendising.filters.ListStateHolder;

public class EUObjectEvaluationsDialogNew extends DialogFragment {

    private TextView mTextView;
    private Button mButtonPrev;
    private Button mButtonNext;
    private DialogInterface.OnDismissListener mOnDismissListener;
    /**
     * List state shared with the caller. Its target type, facing place id and standard feed every
     * query, and the prev and next buttons move its active item position.
     */
    ListStateHolder mStateHolder;
    private ListAdapterEntries<ProductsPosListEntry> mEntries;
    private ProductsPosListEntry mEntry;
    /**
     * Colour for entries whose isConcurrent flag is set; other names are drawn in black.
     */
    private static final int COLOR_BLUE = 0xff00c8ff;

    private EUObjectEvaluationsAdapterNew mEvaluationsAdapter;
    /**
     * Wraps the evaluations query command; its parameters are rewritten before each cursor init or
     * refresh.
     */
    private CursorData mCursorData = new CursorData(new MerchEvaluationsObjectSC());

    public static EUObjectEvaluationsDialogNew getInstance(ListStateHolder stateHolder, ListAdapterEntries<ProductsPosListEntry> entries) {
        EUObjectEvaluationsDialogNew trg = new EUObjectEvaluationsDialogNew();
        trg.init(stateHolder, entries);
        return trg;
    }

    public void init(ListStateHolder stateHolder, ListAdapterEntries<ProductsPosListEntry> entries) {
        mStateHolder = stateHolder;
        mEntries = entries;
        // The entry that is current in the navigator at open time is the first one shown.
        mEntry = mEntries.getCurrent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog re-created by the system (a rotation, a restored process) has neither the list
        // state nor the entries, which init keeps in plain fields, so it closes.
        if (mStateHolder == null) {
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_object_evaluations_new, null);
        // The no-title feature is requested before the dialog's content is set, which Android
        // requires for requestFeature.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        mTextView = view.findViewById(R.id.id_dialog_object_evaluation_name);
        mButtonPrev = view.findViewById(R.id.id_dialog_object_evaluation_btn_prev);
        mButtonNext = view.findViewById(R.id.id_dialog_object_evaluation_btn_next);

        // Query parameters must be in place before initCursorSynchronously. The holder's target
        // type is mapped by id onto the merchandising TargetType that the command takes.
        mCursorData.registerRequeryEvent();

        ((MerchEvaluationsObjectSC) mCursorData.command).setQueryParams(com.solroren.sw.SWE.pure.merchandising.general.TargetType.fromId(mStateHolder.mTargetType.getId()), mStateHolder.mFPId,
                mStateHolder.mFPStandard, mEntry.getObjectId());
        mCursorData.initCursorSynchronously();

        // The adapter renders rows into the layout's LinearLayout from the cursor opened above, so
        // it is built only after that cursor exists.
        mEvaluationsAdapter = new EUObjectEvaluationsAdapterNew(getActivity(),
                ((LinearLayout) view.findViewById(R.id.id_dialog_object_evaluation_list)),
                mCursorData.cursor, com.solroren.sw.SWE.pure.merchandising.general.TargetType.fromId(mStateHolder.mTargetType.getId()), mStateHolder.mFPId, mStateHolder.mFPStandard);

        mButtonPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEntry = mEntries.getPrev();
                // The buttons are disabled whenever hasPrev or hasNext is false, so a click always
                // has an entry to move to. The holder position moves by one along with the entry,
                // for example from 5 to 4 here.
                mStateHolder.mClickActiveItemPos--;
                updateView();
            }
        });
        mButtonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEntry = mEntries.getNext();
                mStateHolder.mClickActiveItemPos++;
                updateView();
            }
        });
        // The first updateView fills in the name, refreshes the rows for the starting entry and
        // sets the buttons' enabled states.
        updateView();

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Any listener registered through setOnDismissListener is called after the fragment's own
        // dismiss handling.
        super.onDismiss(dialog);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sizes the window to its content on each resume, once the dialog window exists.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void updateView() {
        // Order matters: name first, then the new query parameters, then a synchronous refresh.
        // This way refreshList reads the rows for the new entry's object id.
        mTextView.setText(mEntry.getName());
        mTextView.setTextColor(mEntry.isConcurrent() ? COLOR_BLUE : Color.BLACK);

        ((MerchEvaluationsObjectSC) mCursorData.command).setQueryParams(com.solroren.sw.SWE.pure.merchandising.general.TargetType.fromId(mStateHolder.mTargetType.getId()),
                mStateHolder.mFPId, mStateHolder.mFPStandard, mEntry.getObjectId());

        mCursorData.refreshCursorSynchronously();

        updateButtonsState();
        mEvaluationsAdapter.refreshList();
    }

    private void updateButtonsState() {
        mButtonPrev.setEnabled(mEntries.hasPrev());
        mButtonNext.setEnabled(mEntries.hasNext());
    }
}
