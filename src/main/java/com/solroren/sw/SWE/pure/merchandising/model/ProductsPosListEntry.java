/*
 * Holds one row of a products or POS list read from a database cursor and binds it to that row's
 * views. EntryFromCursorFactory reads the named columns and calls init, which stores the scalar
 * fields and parses the two packed evaluation strings into EvaluationItem records in row order.
 * initControls fills the name, quantity and price labels, reuses or inflates one child view per
 * evaluation, and links yes/no/empty evaluations to a three-state button whose changes are saved
 * through MerchResultsData.setResultValue. The UPL helpers map the list's ObjectType to an
 * EUplObjectType before asking UPL for a highlight image.
 */
package com.solroren.sw.SWE.pure.merchandising.model;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.binders.UPL;
import com.solroren.sw.SWE.enums.EUplObjectType;
import com.solroren.sw.SWE.pure.merchandising.general.ObjectType;
import com.solroren.sw.SWE.pure.merchandising.general.TargetType;
import com.solroren.sw.SWE.pure.merchandising.model.db.MerchResultsData;
import com.solroren.sw.corelib.utils.cursorhelper.IEntityFromCursorFactory;
import com.solroren.sw.SWE.widget.ThreeStateButton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class ProductsPosListEntry {
    /**
     * The facing place id and MS id, together with an evaluation unit id, are the keys passed to
     * MerchResultsData.setResultValue when a button state changes.
     */
    private String mFP_Id;
    private int mMS_Id;
    private String mName;
    private String mObject_id;
    private boolean mIsConcurrent;
    private int mFaceQty;
    private int mProductQty;
    private double mPrice;

    /**
     * Kept in the order of the packed string, and initControls matches reused child views to items
     * by that position.
     */
    private List<EvaluationItem> evaluations = new ArrayList<>();
    private static final int COLOR_BLUE = 0xFF00C8FF;

    /**
     * One parsed evaluation row: caption, current value text, evaluation unit id (-1 when missing
     * or not numeric), target value text (null for the sentinel) and the required flag.
     */
    private static final class EvaluationItem {
        private String label;
        private String value;
        private int eu_id;
        private String targetValue;
        private boolean required;
    }

    /**
     * The cursor must supply every column read here, including the two packed strings; any
     * non-zero IsConcurrent counts as true.
     */
    public static class EntryFromCursorFactory implements IEntityFromCursorFactory {
        @Override
        public Object create(Cursor cursor) {
            ProductsPosListEntry entry = new ProductsPosListEntry();
            entry.init(cursor.getString(cursor.getColumnIndex("FP_Id")),
                    cursor.getInt(cursor.getColumnIndex("MS_Id")),
                    cursor.getString(cursor.getColumnIndex("ObjShortName")),
                    cursor.getString(cursor.getColumnIndex("Object_id")),
                    cursor.getInt(cursor.getColumnIndex("IsConcurrent")) != 0,
                    cursor.getInt(cursor.getColumnIndex("FaceQty")),
                    cursor.getInt(cursor.getColumnIndex("ProductQty")),
                    cursor.getDouble(cursor.getColumnIndex("Price")),
                    cursor.getString(cursor.getColumnIndex("evaluations")),
                    cursor.getString(cursor.getColumnIndex("evaluationsTargetValues")));
            return entry;
        }
    }

    /**
     * The ObjectType picks the EUplObjectType for UPL; an ObjectType outside the four cases leaves
     * the result null.
     */
    final Drawable getUPLDrawableRound(ObjectType mObjectType, HashSet<Integer> uplOLIdFilter) {
        Drawable drawableRoundSelectUPL = null;
        switch (mObjectType) {
            case Products:
                drawableRoundSelectUPL = UPL.getUPLHilightRound(EUplObjectType.eUplObjectTypeProducts, mObject_id, uplOLIdFilter);
                break;
            case ProductTypes:
                drawableRoundSelectUPL = UPL.getUPLHilightRound(EUplObjectType.eUplObjectTypeProductType, mObject_id, uplOLIdFilter);
                break;
            case ProductArticuls:
                drawableRoundSelectUPL = UPL.getUPLHilightRound(EUplObjectType.eUplObjectTypeArticle, mObject_id, uplOLIdFilter);
                break;
            case Pos:
                drawableRoundSelectUPL = UPL.getUPLHilightRound(EUplObjectType.eUplObjectTypePos, mObject_id, uplOLIdFilter);
                break;
        }

        return drawableRoundSelectUPL;
    }

    /**
     * Same mapping as getUPLDrawableRound but for the pentagon highlight, which is the one
     * initControls shows.
     */
    final Drawable getUPLDrawablePentagon(ObjectType mObjectType, HashSet<Integer> uplOLIdFilter) {
        Drawable drawablePentagonSelectUPL = null;
        switch (mObjectType) {
            case Products:
                drawablePentagonSelectUPL = UPL.getUPLHilightPentagon(EUplObjectType.eUplObjectTypeProducts, mObject_id, uplOLIdFilter);
                break;
            case ProductTypes:
                drawablePentagonSelectUPL = UPL.getUPLHilightPentagon(EUplObjectType.eUplObjectTypeProductType, mObject_id, uplOLIdFilter);
                break;
            case ProductArticuls:
                drawablePentagonSelectUPL = UPL.getUPLHilightPentagon(EUplObjectType.eUplObjectTypeArticle, mObject_id, uplOLIdFilter);
                break;
            case Pos:
                drawablePentagonSelectUPL = UPL.getUPLHilightPentagon(EUplObjectType.eUplObjectTypePos, mObject_id, uplOLIdFilter);
                break;
        }

        return drawablePentagonSelectUPL;
    }

    /**
     * Quantities use %d and the price always uses English formatting with two decimals, so 12.5
     * shows as "12.50". The UPL image is only updated when both uplOLIdFilter and UplDrawable are
     * non-null.
     */
    public void initControls(TextView tvName, TextView tvProdPl, TextView tvFacePl, TextView tvPricePl, ViewGroup itemViewGroup,
                             ImageView UplDrawable, ObjectType objectType, HashSet<Integer> uplOLIdFilter, final TargetType targetType) {
        tvName.setText(mName);
        tvName.setTextColor(mIsConcurrent ? COLOR_BLUE : Color.BLACK);
        tvProdPl.setText(String.format("%d", mProductQty));
        tvFacePl.setText(String.format("%d", mFaceQty));
        tvPricePl.setText(String.format(Locale.ENGLISH, "%.2f", mPrice));

        // Children are reused only when their count equals the number of evaluations: 3 children
        // and 3 evaluations reuse all three, while 2 children and 3 evaluations clear the group
        // and inflate 3 new views.
        boolean reuseViews = itemViewGroup.getChildCount() == evaluations.size();
        if (!reuseViews)
            itemViewGroup.removeAllViews();
        int viewGroupChildId = 0;
        for (final EvaluationItem item : evaluations) {
            View view = null;
            boolean addToViewGroup = false;
            if (reuseViews)
                view = itemViewGroup.getChildAt(viewGroupChildId++);
            // Inflated without a parent and added at the end of the loop body, after it has been
            // filled.
            if (view == null) {
                view = LayoutInflater.from(itemViewGroup.getContext()).inflate(R.layout.item_merch_products_evaluation, null);
                addToViewGroup = true;
            }
            TextView lblLabel = (TextView) view.findViewById(R.id.item_merch_products_evaluation_label);
            TextView lblValue = (TextView) view.findViewById(R.id.item_merch_products_evaluation_value);
            final ThreeStateButton checkBox = (ThreeStateButton) view.findViewById(R.id.merch_general_list_item_checkbox);
            final LinearLayout checkBoxArea = (LinearLayout) view.findViewById(R.id.merch_general_list_item_checkbox_area);
            TextView lblTargetValue = (TextView) view.findViewById(R.id.item_merch_products_evaluation_target_value);

            if (item.required) {
                lblLabel.setTextColor(Color.RED);
                lblValue.setTextColor(Color.RED);
                lblValue.setTypeface(null, Typeface.BOLD);
            } else {
                lblLabel.setTextColor(Color.BLACK);
                lblValue.setTextColor(Color.BLACK);
            }

            lblLabel.setText(item.label);
            // These are the same three string resources that MerchEvaluationsBaseSC puts into its
            // SQL.
            String strYes = SalesWorksApplication.getContext().getString(R.string.label_yes);
            String strNo = SalesWorksApplication.getContext().getString(R.string.label_no);

            String strNothing = SalesWorksApplication.getContext().getString(R.string.fake_string);
            // A value equal to one of the three strings shows as a three-state button; any other
            // value shows as plain text.
            if (item.value.equals(strYes) || item.value.equals(strNo) || item.value.equals(strNothing)) {
                checkBoxArea.setVisibility(View.VISIBLE);
                lblValue.setVisibility(View.GONE);

                // The tag is set again on every bind, so the listener reads the entry and unit id
                // of the current bind even when the view is reused.
                checkBox.setTag(new Object[] {this, item.eu_id});
                // 0 - nothing selected, 2 - "no", 1 - "yes"
                int state = item.value.equals(strNothing) ? 0
                        : item.value.equals(strNo) ? 2
                        : 1;
                checkBox.setState(state);

                checkBoxArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkBox.nextState();
                    }
                });

                // The button state is mapped back to a stored value: 0 gives an empty string, 2
                // gives "0" and any other state gives "1". Both listeners are replaced on each
                // bind, so targetType and mObject_id come from the latest bind.
                checkBox.setOnStateChangedListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProductsPosListEntry ppl = (ProductsPosListEntry) ((Object[]) checkBox.getTag())[0];
                        String val = checkBox.getState() == 0 ? ""
                                : checkBox.getState() == 2 ? "0" : "1";
                        MerchResultsData.setResultValue(ppl.mFP_Id, ppl.mMS_Id, (Integer) ((Object[]) checkBox.getTag())[1], val, targetType, mObject_id);
                    }
                });
            } else {
                checkBoxArea.setVisibility(View.GONE);
                lblValue.setVisibility(View.VISIBLE);
                lblValue.setText(item.value);
            }

            // Cleared when the target is null, so a reused view does not keep an earlier entry's
            // target.
            lblTargetValue.setText(item.targetValue != null ? item.targetValue : "");

            // Reused views are already children in the right position, so only newly inflated ones
            // are added.
            if (addToViewGroup) {
                itemViewGroup.addView(view);
            }
        }

        if ((uplOLIdFilter != null) && (UplDrawable != null)) {
            Drawable draw = getUPLDrawablePentagon(objectType, uplOLIdFilter);
            UplDrawable.setImageDrawable(draw);
            UplDrawable.setVisibility((draw == null) ? View.GONE : View.VISIBLE);
        }
    }

    public String getName() {
        return mName;
    }

    public String getObjectId() {
        return mObject_id;
    }

    public boolean isConcurrent() {
        return mIsConcurrent;
    }

    /**
     * Called once per entry by the factory, so evaluations starts empty when it is filled.
     */
    private void init(String fp_Id, int ms_Id, String name, String object_id, boolean isConcurent, int faceQty, int productQty, double price, String evaluationsHtml, String evaluationsTargetValues) {
        mFP_Id = fp_Id;
        mMS_Id = ms_Id;
        mName = name;
        mObject_id = object_id;
        mIsConcurrent = isConcurent;
        mFaceQty = faceQty;
        mProductQty = productQty;
        mPrice = price;
        populateEvaluation(evaluationsHtml, evaluationsTargetValues);
    }

    /**
     * Both strings are split on the same row separator and paired by index, so row N takes
     * targetValues[N]. Each row is split on a field separator into label, value, required flag and
     * unit id. Missing or non-numeric fields fall back to "", false or -1, and String.split drops
     * trailing empty fields, so they also take these defaults: a row with only a label gives value
     * "", required false and eu_id -1.
     */
    private void populateEvaluation(String evaluationsParse, String evaluationsTargetValues) {
        String[] rows = evaluationsParse.split("\\⊗⊕");
        String[] targetValues = evaluationsTargetValues.split("\\⊗⊕");
        int step = 0;
        for (String row : rows) {
            EvaluationItem evaluation = new EvaluationItem();

            // label, value, required flag, EU id
            String items[] = row.split("\\∅∇");

            String lbl = "";
            try {
                lbl = items[0];
            } catch (Exception ignored) {
            }
            String val = "";
            try {
                val = items[1];
            } catch (Exception ignored) {
            }
            boolean isRequired = false;
            try {
                // Any non-zero integer counts as required: "2" is required, while "0" or a
                // non-numeric text is not.
                isRequired = Integer.valueOf(items[2]) != 0;
            } catch (Exception ignored) {
            }
            int id = -1;
            try {
                id = Integer.valueOf(items[3]);
            } catch (Exception ignored) {
            }

            evaluation.label = lbl;
            evaluation.value = val;
            evaluation.targetValue = targetValues[step].equals("⓿⓿") ? null : targetValues[step];
            evaluation.required = isRequired;
            evaluation.eu_id = id;
            evaluations.add(evaluation);
            step++;
        }
    }
}
