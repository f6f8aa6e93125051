/*
 * Lets the user pick a reason for unconfirmed equipment from a list, with the current reason shown
 * checked. Tapping a row saves that reason id through DbPosEquipment, tells the target fragment to
 * refresh, and dismisses. There are two factories: one stores a numeric card id and one stores a
 * session id, both under the same key, with MK_MODE recording which was used so onCreate reads the
 * key with the matching getter. The target fragment must implement IRefreshListener.
 */
package com.solroren.sw.general.pos;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.core.numpad.IRefreshListener;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.general.pos.db.DbPosEquipment;

import java.util.List;

public class UnconfirmedReasonDialog extends DialogFragment {

    private int mPosId;
    private long mOutletId;
    /**
     * Set only when MK_MODE is false; mSessionId is set only when it is true.
     */
    private long OLCard_id;
    private String mSessionId;
    private String mNfcCode;
    private int mReasonId;
    private IRefreshListener mRefreshListener;
    private boolean isSupervisor;

    private static final String OUTLET_ID_KEY = "outlet_id_key";
    private static final String VISIT_ID_KEY = "visit_id_key";
    private static final String POS_ID_KEY = "pos_id_key";
    private static final String NFC_CODE_KEY = "nfc_code_key";
    private static final String REASON_ID_KEY = "reason_id_key";
    private static final String MK_MODE = "MK_MODE";

    /**
     * The ol_id argument is stored under the visit key and read back into OLCard_id.
     */
    public static UnconfirmedReasonDialog newInstance(long outletId, long ol_id, int posId, String nfcCode, int currentReasonId) {
        UnconfirmedReasonDialog frg = new UnconfirmedReasonDialog();

        Bundle bundle = new Bundle();
        bundle.putLong(OUTLET_ID_KEY, outletId);
        bundle.putLong(VISIT_ID_KEY, ol_id);
        bundle.putInt(POS_ID_KEY, posId);
        bundle.putString(NFC_CODE_KEY, nfcCode);
        bundle.putInt(REASON_ID_KEY, currentReasonId);
        bundle.putBoolean(MK_MODE, false);
        frg.setArguments(bundle);
        return frg;
    }

    public static UnconfirmedReasonDialog newInstance(long outletId, String sessionId, int posId, String nfcCode, int currentReasonId) {
        UnconfirmedReasonDialog frg = new UnconfirmedReasonDialog();

        Bundle bundle = new Bundle();
        bundle.putLong(OUTLET_ID_KEY, outletId);
        bundle.putString(VISIT_ID_KEY, sessionId);
        bundle.putInt(POS_ID_KEY, posId);
        bundle.putString(NFC_CODE_KEY, nfcCode);
        bundle.putInt(REASON_ID_KEY, currentReasonId);
        bundle.putBoolean(MK_MODE, true);
        frg.setArguments(bundle);
        return frg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style._AlertDialogThemeRounded);
        isSupervisor = getArguments().getBoolean(MK_MODE);
        mOutletId = getArguments().getLong(OUTLET_ID_KEY);
        // The getter must match the stored type; Bundle returns the default (0 or null) when the
        // value under a key has another type.
        if (isSupervisor)
           mSessionId = getArguments().getString(VISIT_ID_KEY);
        else
            OLCard_id = getArguments().getLong(VISIT_ID_KEY);
        mPosId = getArguments().getInt(POS_ID_KEY);
        mNfcCode = getArguments().getString(NFC_CODE_KEY);
        mReasonId = getArguments().getInt(REASON_ID_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());

        ReasonsAdapter adapter = new ReasonsAdapter(getActivity(), DbPosEquipment.getUnconfirmedReasonSC());
        listView.setAdapter(adapter);

        // Here id comes from the adapter's getItemId, so it is the reason id, not the row
        // position, and it is passed as the reason to save.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            parent.setSelection(position);

            // True only when the classification type preference is 2 and changes may be applied;
            // any other type forces false.
            boolean allowFutureVisitChanges = Preferences.getObj().I_POS_CLASSIFICATION_TYPE.get() == 2 ?
                    Preferences.getObj().B_APPLY_POS_CHANGES.get() : false;

            // Supervisor with future changes allowed writes session data; other supervisor cases
            // write item data keyed by session id; otherwise item data is keyed by the card id.
            if (isSupervisor && allowFutureVisitChanges) {
                DbPosEquipment.setSessionItemData(mOutletId, mSessionId, mPosId, mNfcCode, "0", String.valueOf(id));
            } else {
                if(isSupervisor) {
                    DbPosEquipment.setItemData(mOutletId, mSessionId, mPosId, mNfcCode,  "0","1", "0", "0", String.valueOf(id));
                }
                else
                    DbPosEquipment.setItemData(mOutletId, OLCard_id, mPosId, mNfcCode,  "0","1", "0", "0", String.valueOf(id));
            }
            mRefreshListener.onRefreshList();
            getDialog().dismiss();
        });

        return listView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Takes the listener from the fragment passed to setTargetFragment; a target that does not
        // implement IRefreshListener fails this cast.
        mRefreshListener = (IRefreshListener) getTargetFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Plain dialog with the title feature removed; requestFeature has to run before any
        // content is set on the window.
        Dialog dialog = new Dialog(getActivity(), 0);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    private class ReasonsAdapter extends EntityListAdapter<ReasonModel> {

        public ReasonsAdapter(Context context, List<ReasonModel> reasons) {
            super(context, reasons);
        }

        @Override
        public long getItemId(int position) {
            // Exposes the reason id as the item id that the click listener receives.
            return getItem(position).mReasonId;
        }

        /**
         * Caches the row's views in a holder stored as the tag, which bindView reads back instead
         * of looking them up again.
         */
        @Override
        protected View newView(ViewGroup parent, int position) {
            View rowView = LayoutInflater.from(mContext).inflate(R.layout.item_pos_unconfirmed_reason, null);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.mReasonTextView = (TextView) rowView.findViewById(R.id.item_pos_unconfirmed_reason_name);
            viewHolder.mReasonCheckBox = (CheckedTextView) rowView.findViewById(R.id.item_pos_unconfirmed_reason_icon);
            rowView.setTag(viewHolder);

            return rowView;
        }

        @Override
        protected void bindView(View convertView, int position) {
            ViewHolder holder = (ViewHolder) convertView.getTag();

            holder.mReasonTextView.setText(mCollection.get(position).mReasonText);
            // Only the row matching the reason passed in is checked; the dialog closes on
            // selection, so the check is never moved.
            holder.mReasonCheckBox.setChecked(mReasonId == getItem(position).mReasonId);
         }

        private class ViewHolder {
            TextView mReasonTextView;
            CheckedTextView mReasonCheckBox;
        }
    }

    public static class ReasonModel {
        public int mReasonId;
        public String mReasonText;

        /**
         * The cursor must be positioned on a row that has ReasonId and ReasonValue columns,
         * because getColumnIndex returns -1 for a missing column.
         */
        public ReasonModel(Cursor cursor) {
            mReasonId = cursor.getInt(cursor.getColumnIndex("ReasonId"));
            mReasonText = cursor.getString(cursor.getColumnIndex("ReasonValue"));
        }
    }
}
