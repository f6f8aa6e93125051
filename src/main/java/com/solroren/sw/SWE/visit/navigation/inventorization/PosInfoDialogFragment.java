/*
 * Shows a dialog with the details of one POS record, looked up by its id. newInstance stores the
 * id in the fragment arguments. onCreateView reads the id back and calls getPosInfo, which runs a
 * single joined query. It then builds a scrolling column of views in code: the first value becomes
 * a headline and each further value becomes a label/value row made by addLayoutItem.
 * POS_INFO_LABEL_ID, the SELECT column list and the result array share one index order.
 * YEAR_FIEL_INDEX marks the one column that holds a Julian day number and is shown as a date.
 */
package com.solroren.sw.SWE.visit.navigation.inventorization;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.utils.JulianDay;
import com.solroren.sw.db.DbEngineProvider;

import java.text.SimpleDateFormat;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class PosInfoDialogFragment extends DialogFragment {
    private static final String POS_ID_KEY = "pos_id_key";
    public static final int[] POS_INFO_LABEL_ID = { //here is fixed string array of labels of all fields in getPosInfo
            //last field is YearProduction
            R.string.label_pos_name,
            R.string.label_pos_group,
            R.string.label_pos_type,
            R.string.label_pos_brand,
            R.string.label_pos_serial_number,
            R.string.label_pos_issue_date
    };
    /**
     * Sizes both the result array and the display loop, so the SELECT must return exactly this
     * many columns, in the same order as the labels; with six labels, indexes 0 to 5 are read.
     */
    public static final int INFO_FIELDS_COUNT = POS_INFO_LABEL_ID.length;
    /**
     * Index of YearProduction, the sixth selected column; it must stay in step with the SELECT and
     * the label order, since both getPosInfo and onCreateView treat this index as a double rather
     * than as text.
     */
    public static final int YEAR_FIEL_INDEX = 5;
    /**
     * [POS_ID] is a placeholder that getPosInfo replaces with the numeric id before the query is
     * run.
     */
    private static final String GET_POS_INFO = "SELECT POS_Name, POSGroup_Name, POSType_Name, POSBrand_Name, Serial_No, YearProduction " +
                                                    "FROM tblPOS pos " +
                                            "INNER JOIN tblPOSTypes pt ON pos.POSType_Id = pt.POSType_Id " +
                                            "INNER JOIN tblPOSBrands pb ON pos.POSBrand_Id = pb.POSBrand_Id " +
                                            "INNER JOIN tblPOSGroups pg on pt.POSGroup_Id = pg.POSGroup_Id " +
                                            "WHERE POS_Id = [POS_ID]";
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd-MM-yyyy");

    public static PosInfoDialogFragment newInstance(int posId) {
        PosInfoDialogFragment f = new PosInfoDialogFragment();
        Bundle args = new Bundle();
        // The id goes into the arguments bundle so that it is still there when the system
        // recreates the fragment through its no-argument constructor.
        args.putInt(POS_ID_KEY, posId);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs the database query while the view is built; when no row matches, every entry is
        // null, the headline gets null text and each row shows "-".
        String[] infoValues = getPosInfo(getArguments().getInt(POS_ID_KEY));
        ScrollView rootView = new ScrollView(getActivity());
        LinearLayout layout = new LinearLayout(getActivity());
        rootView.addView(layout);
        rootView.setBackgroundResource(R.drawable.dialog_background);

        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(
                                getResources().getDimensionPixelSize(R.dimen._base_padding_lr),
                                getResources().getDimensionPixelSize(R.dimen._base_padding_tb),
                                getResources().getDimensionPixelSize(R.dimen._base_padding_lr),
                                getResources().getDimensionPixelSize(R.dimen._base_padding_tb));

        //create header text view;
        TextView textView = new TextView(getActivity());
        textView.setTextAppearance(getActivity(), R.style._Headline);
        textView.setText(infoValues[0]);
        textView.setPadding(0, 0, 0 , getResources().getDimensionPixelSize(R.dimen._base_padding_tb));
        layout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Starts at 1 because index 0, the POS name, is already shown as the headline.
        for (int i = 1; i < INFO_FIELDS_COUNT; ++i) {
            if (i != YEAR_FIEL_INDEX) {
                if (!TextUtils.isEmpty(infoValues[i]))
                    addLayoutItem(layout, POS_INFO_LABEL_ID[i], infoValues[i]);
                else
                    addLayoutItem(layout, POS_INFO_LABEL_ID[i], "-");
            }
            else { // in case if it's year we must parse julian double to simple date format
                // The value is the text form of a double, e.g. "2457754.5", parsed back to a
                // double, turned into a Date by JulianDay and printed as dd-MM-yyyy; an empty or
                // null value shows "-" instead.
                if (!TextUtils.isEmpty(infoValues[i]))
                    addLayoutItem(layout, POS_INFO_LABEL_ID[i], DATE_FORMAT.format(JulianDay.julianDayToDate(Double.valueOf(infoValues[i]))));
                else
                    addLayoutItem(layout, POS_INFO_LABEL_ID[i], "-");
            }
        }

        return rootView;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), 0);
        // A feature such as hiding the title must be requested before the dialog's content is set,
        // so it is done here, before the view from onCreateView is attached.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }


    private void addLayoutItem(LinearLayout layout, int name, String value) {
        LinearLayout itemContainer = new LinearLayout(getActivity());
        itemContainer.setOrientation(LinearLayout.HORIZONTAL);

        TextView labelView = new TextView(getActivity());
        labelView.setTextAppearance(getActivity(), R.style._CaptionText);
        labelView.setText(name);
        // Width 0 with weight 1.0 on both the label and the value splits each row into two equal
        // halves.
        labelView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        itemContainer.addView(labelView);

        TextView valueView = new TextView(getActivity());
        valueView.setTextAppearance(getActivity(), R.style._TextAppearance_Caption);
        valueView.setText(value);
        valueView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        itemContainer.addView(valueView);

        layout.addView(itemContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    public static String[] getPosInfo(int posId) {
        String[] result = new String[INFO_FIELDS_COUNT];
        // The id is an int, so only digits and an optional minus sign are put into the SQL text.
        String query = GET_POS_INFO.replace("[POS_ID]", String.valueOf(posId));
        Cursor cursor = DbEngineProvider.getDbEngine().openCursor(new CursorOrder(new SqlCommand(query)));

        if (cursor != null) {
            // Only the first row is read; if there is none, the array stays all null.
            if (cursor.moveToFirst()) {
                for(int i = 0; i < INFO_FIELDS_COUNT; ++i) {
                    if (i != YEAR_FIEL_INDEX) { // in case if it's year we must get double
                        result[i] = cursor.getString(i);
                    }
                    else {
                        // A null stays null so that onCreateView can show "-"; otherwise the
                        // double is stored as text, e.g. 2457754.5 becomes "2457754.5".
                        result[i] = cursor.isNull(i) ? null : Double.valueOf(cursor.getDouble(i)).toString();
                    }
                }
            }
            // Closed whether or not a row was found, after the values have been copied into the
            // array.
            cursor.close();
        }
        return result;
    }
}
