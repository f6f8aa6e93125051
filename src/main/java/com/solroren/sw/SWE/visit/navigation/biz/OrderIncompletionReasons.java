/*
 * A dialog that lets the user pick an order incompletion reason from tblDenials and store it in
 * CompletionReasonTS of the outlet card header rows being edited (Edit <> 0). onCreateDialog loads
 * the list, preselects the currently stored reason through calculateDenialPosition, tracks clicks
 * in mSelectedDenial, and writes the chosen text on OK. The static helpers read, write and clear
 * the stored reason and report whether the visit has orders, and callers can use them without
 * showing the dialog.
 */
package com.solroren.sw.SWE.visit.navigation.biz;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderIncompletionReasons extends DialogFragment {
    private ArrayList<String> mDenialList = null;
    /**
     * An index into mDenialList. The default of 0 preselects the first entry.
     */
    private int mSelectedDenial = 0;

    public static final String TAG = "OrderIncompletionReasons";

    public static OrderIncompletionReasons getInstance() {
        return new OrderIncompletionReasons();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded);

        mDenialList = getDenialList();

        // With a null or empty list, the dialog shows only its title and buttons.
        if (mDenialList != null && mDenialList.size() > 0) {
            // Must run after mDenialList is assigned, because it scans that list.
            calculateDenialPosition();
            builder.setSingleChoiceItems(mDenialList.toArray(new String[mDenialList.size()]), mSelectedDenial, (dialogInterface, i) -> {
                mSelectedDenial = i;
            });
        }

        builder.setTitle(R.string.target_activity_select_order_incompletion_reason);
        builder.setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> { /*NOP*/ });
        builder.setPositiveButton(R.string.label_ok, (dialog, which) -> {
            // Pressing OK while the list is null saves nothing. Cancel never touches the database.
            if (mDenialList != null) {
                saveSelectedDenial(mDenialList.get(mSelectedDenial));
            }
        });

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private class OnDoneListenerInnr implements Serializable {
        public OnDoneListenerInnr(OnDoneListener dl) {
            mDoneListener = dl;
        }

        private OnDoneListener mDoneListener;
    }

    public interface OnDoneListener {
        void OnDone();
    }

    /**
     * Each entry is the id, a space, then the name, and substr caps the combined text. Only rows
     * with Condition 99 are returned, ordered by id so that positions stay stable between loads.
     */
    private static final String GET_DENIAL_LIST_SQL =
            "SELECT d.Denial_id, substr((d.Denial_id || ' ' || d.DenialName), 0, 150) Name " +
                    "FROM tblDenials d " +
                    "WHERE d.Condition=99 " +
                    "ORDER BY Denial_id ";

    /**
     * Returns null, not an empty list, when the cursor is null or has no rows. Try-with-resources
     * closes the cursor.
     */
    public static ArrayList<String> getDenialList() {
        ArrayList<String> result = null;
        try (Cursor cursor = MainDbProvider.query(GET_DENIAL_LIST_SQL)) {
            if (cursor != null && cursor.moveToFirst()) {
                result = new ArrayList<>();
                do {
                    // Only column 1, the combined "id name" text, is kept. The bare id column is
                    // ignored.
                    result.add(cursor.getString(1));
                } while (cursor.moveToNext());
            }
        }
        return result;
    }

    /**
     * Compares the stored text with the entries by exact equality. saveSelectedDenial stores an
     * entry's own text, so a saved reason maps back to its position. If nothing matches,
     * mSelectedDenial keeps its current value.
     */
    public void calculateDenialPosition() {
        String denial = getDenial();
        if (denial != null && !denial.isEmpty()) {
            for (int i = 0; i < mDenialList.size(); ++i) {
                String tmpDenial = mDenialList.get(i);
                if (tmpDenial.equals(denial)) {
                    mSelectedDenial = i;
                    break;
                }
            }
        } else {
            mSelectedDenial = 0;
        }
    }

    private static final String GET_DENIAL_SQL =
            "SELECT CompletionReasonTS FROM tblOutletCardH " +
                    "WHERE Edit <> 0 " +
                    "AND CompletionReasonTS NOT NULL ";

    /**
     * Only the first matching row's value is read. Null means no edited header has a reason set.
     */
    public static String getDenial() {
        String result = null;
        try (Cursor cursor = MainDbProvider.query(GET_DENIAL_SQL)) {
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getString(0);
            }
        }

        return result;
    }

    private static final String SET_DENIAL_SQL =
            "UPDATE tblOutletCardH " +
                    "SET CompletionReasonTS='[Denial]' " +
                    "WHERE Edit <> 0 ";

    public static void saveSelectedDenial(String denial) {
        // Single quotes are doubled so that a reason such as "Owner's away" stays inside the SQL
        // string literal.
        String query = SET_DENIAL_SQL.replace("[Denial]", denial.replace("'", "''"));
        MainDbProvider.execSQL(query);
    }

    private static final String CLEAR_DENIAL_SQL =
            "UPDATE tblOutletCardH " +
                    "SET CompletionReasonTS=NULL " +
                    "WHERE Edit <> 0 ";

    /**
     * Setting NULL makes getDenial return null, so the next dialog preselects position 0.
     */
    public static void clearSelectedDenial() {
        MainDbProvider.execSQL(CLEAR_DENIAL_SQL);
    }

    /**
     * Yields a row if any edited order line has a nonzero Product_qty+IsReturnable. It also yields
     * a row for any saved (Edit = 0) order header of the card being edited whose OrderNo is not
     * also among the edited headers.
     */
    private static final String HAS_ORDERS_SQL =
            "SELECT 1 " +
                    "FROM tblOutletOrderD " +
                    "WHERE Edit <> 0 " +
                    "AND (Product_qty+IsReturnable) <> 0 " +
                    "UNION ALL " +
                        "SELECT 1 " +
                        "FROM tblOutletOrderH oh " +
                        "WHERE oh.Edit = 0 " +
                        "AND oh.OLCard_Id=(SELECT och.OLCard_Id FROM tblOutletCardH och WHERE och.Edit<>0) " +
                        "AND oh.OrderNo NOT IN (SELECT ooh.OrderNo FROM tblOutletOrderH ooh WHERE ooh.Edit <> 0) ";

    /**
     * Only the existence of a first row matters. Its value is never read.
     */
    public static boolean hasOrders() {
        try (Cursor cursor = MainDbProvider.query(HAS_ORDERS_SQL)) {
            return cursor != null && cursor.moveToFirst();
        }
    }
}
