/*
 * Holds one product or point-of-sale row of a merchandising list and binds it to that row's views.
 * The cursor constructor copies the scalar columns and parses two packed strings into a list of
 * EvaluationItem, pairing each evaluation with a target value by position. initControls fills the
 * header, quantities and price, then builds or reuses one child view per evaluation: a three-state
 * checkbox, a clickable row, or an edit field, chosen by data type. Every edit is saved through
 * setNewValue to MerchResultsData and followed by a listener refresh. Focus between rows is
 * coordinated through the OnSelectEditTextListeners stored by initControls, which must run before
 * any handler attached here fires.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.model;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.visit.navigation.merchendising.adapters.MerchProducsEquipmentCursorAdapter;
import com.solroren.sw.SWE.visit.navigation.merchendising.evaluation.EvaluationHandler;
import com.solroren.sw.SWE.visit.navigation.merchendising.general.ObjectType;
import com.solroren.sw.SWE.visit.navigation.merchendising.general.TargetType;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchResultsData;
import com.solroren.sw.SWE.widgets.ThreeStateCheckBox;
import com.solroren.sw.corelib.compat.widgets.EditTextWithBackListener;
import com.solroren.sw.corelib.general.EvaluationType;
import com.solroren.sw.corelib.upl.UPL;
import com.solroren.sw.corelib.upl.enums.EUplObjectType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class ProductsPosListEntry {

    /**
     * Callbacks the hosting list supplies so that only one edit field across all rows holds focus;
     * every handler built in this class calls into the instance that initControls last stored.
     */
    public interface OnSelectEditTextListeners {
        void onResetSelectedValues();
        void clearFocus();
        void requestFocus(EditTextWithBackListener editText, int cursorPosition);
        void onEditTextSelected(EditTextWithBackListener editText, int groupPosition, int eu_id, String object_id, EvaluationItem evaluationItem);
    }

    /**
     * Leaves every field at its default: ids and name null, numbers zero and an empty evaluations
     * list.
     */
    public ProductsPosListEntry() {

    }

    /**
     * Reads one cursor row by column name, so the cursor must sit on a row and the query must
     * supply all ten columns; a nonzero IsConcurrent becomes true.
     */
    public ProductsPosListEntry(Cursor cursor) {
        init(cursor.getString(cursor.getColumnIndex("FP_Id")),
                cursor.getInt(cursor.getColumnIndex("MS_Id")),
                cursor.getString(cursor.getColumnIndex("ObjShortName")),
                cursor.getString(cursor.getColumnIndex("Object_id")),
                cursor.getInt(cursor.getColumnIndex("IsConcurrent")) != 0,
                cursor.getInt(cursor.getColumnIndex("FaceQty")),
                cursor.getInt(cursor.getColumnIndex("ProductQty")),
                cursor.getDouble(cursor.getColumnIndex("Price")),
                cursor.getString(cursor.getColumnIndex("evaluations")),
                cursor.getString(cursor.getColumnIndex("evaluationsTargetValues")));
    }

    /**
     * Copies the scalar values, then parses the two evaluation strings; both must be non-null,
     * because populateEvaluation splits them without a check.
     */
    private void init(String fpId, int msId, String name, String object_id, boolean isConcurrent, int faceQty, int productQty, double price, String evaluations, String evaluationsTargetValues) {
        mFP_Id = fpId;
        mMS_Id = msId;
        mName = name;
        mObject_id = object_id;
        mIsConcurrent = isConcurrent;
        mFaceQty = faceQty;
        mProductQty = productQty;
        mPrice = price;
        populateEvaluation(evaluations, evaluationsTargetValues);
    }

    /**
     * One parsed evaluation: label and current value as text, targetValue null when there is none,
     * a required flag, eu_id as the key used when saving, and dataType, which
     * EvaluationType.fromId maps to the kind of control.
     */
    public static final class EvaluationItem {
        public String label;
        public String value;
        public String targetValue;
        public boolean required;
        public int eu_id;
        public int dataType;
    }

    //region GETTERS
    public String getName()
    {
        return mName;
    }

    public String getObjectId()
    {
        return mObject_id;
    }

    public boolean isConcurrent()
    {
        return mIsConcurrent;
    }

    public String getFP_Id()
    {
        return mFP_Id;
    }

    public int getMS_Id()
    {
        return mMS_Id;
    }

    public String getObject_id()
    {
        return mObject_id;
    }
    //endregion

    //region METHODS

    public List<EvaluationItem> getEvaluations() {
        // Returns the list held by this entry itself, so changes made by a caller are seen here.
        return evaluations;
    }

    public void setNewValue(String fpId, int mSId, int eu_id, String value, TargetType type, String object_id, MerchProducsEquipmentCursorAdapter.OnEvaluationClickListeners listener) {
        // Stores the value first and only then asks the listener to refresh, so the redrawn list
        // reads the saved result; with a null listener the value is still saved but nothing is
        // redrawn.
        MerchResultsData.setResultValue(fpId, mSId, eu_id, value, type, object_id);
        if (listener != null) {
            listener.refreshData();
        }
    }

    //region POPULATE EVALUATION
    private void populateEvaluation(String evaluation, String evaluationTargetValues) {
        // Rows are split on one separator and each row's fields on another, and the fields are
        // read by position: label, value, required flag, eu_id, dataType.
        String[] evaluationRows = evaluation.split("\\⊗⊕");
        String[] evaluationTargetValuesRows = evaluationTargetValues.split("\\⊗⊕");
        int idx = 0;
        // Each field read is wrapped on its own, so a short or malformed row still yields an item
        // with defaults: label and value empty, required false, eu_id -1, dataType 0. For example,
        // a row holding just a label and "5" gives value "5", required false, eu_id -1.
        for (String erow : evaluationRows) {
            EvaluationItem eItem = new EvaluationItem();
            String[] evaluationValues = erow.split("\\∅∇");
            String label = "";
            try {
                label = evaluationValues[0];
            } catch (Exception ex) {
            }
            String value = "";
            try {
                value = evaluationValues[1];
            } catch (Exception ex) {
            }
            boolean required = true;
            try {
                // Any nonzero number marks the item required, so "0" gives false and "3" gives
                // true; a missing or non-numeric field is caught and gives false.
                required = Integer.valueOf(evaluationValues[2]) != 0;
            } catch (Exception ex) {
                required = false;
            }
            int eu_id = -1;
            try {
                eu_id = Integer.valueOf(evaluationValues[3]);
            } catch (Exception ex) {
            }
            int dataType = 0;
            try {
                dataType = Integer.valueOf(evaluationValues[4]);
            } catch (Exception ex) {
            }
            eItem.label = label;
            eItem.value = value;
            // Target rows are matched to evaluation rows by the running index; a row equal to the
            // fixed marker string becomes null, which makes the view builders hide the target
            // label, while any other text is shown in brackets.
            eItem.targetValue = evaluationTargetValuesRows[idx].equals("\u24FF\u24FF") ? null : evaluationTargetValuesRows[idx];
            eItem.required = required;
            eItem.eu_id = eu_id;
            eItem.dataType = dataType;
            evaluations.add(eItem);
            idx++;
        }
    }
    //endregion

    //region UPL
    final Drawable getUPLDrawableRound(ObjectType objectType, HashSet<Integer> hcUplIds) {
        // Maps the four list object types to their UPL object types and asks UPL for the round
        // highlight of this entry's object id; any other ObjectType returns null.
        switch (objectType) {
            case Products:
                return UPL.getUPLHilightRound(EUplObjectType.eUplObjectTypeProducts, mObject_id, hcUplIds);
            case ProductTypes:
                return UPL.getUPLHilightRound(EUplObjectType.eUplObjectTypeProductType, mObject_id, hcUplIds);
            case ProductArticuls:
                return UPL.getUPLHilightRound(EUplObjectType.eUplObjectTypeArticle, mObject_id, hcUplIds);
            case Pos:
                return UPL.getUPLHilightRound(EUplObjectType.eUplObjectTypePos, mObject_id, hcUplIds);
        }
        return null;
    }

    final Drawable getUPLDrawablePentagon(ObjectType objectType, HashSet<Integer> hcUplIds) {
        // Same mapping as the round variant, but asks for the pentagon highlight; initControls
        // uses only this one.
        switch (objectType) {
            case Products:
                return UPL.getUPLHilightPentagon(EUplObjectType.eUplObjectTypeProducts, mObject_id, hcUplIds);
            case ProductTypes:
                return UPL.getUPLHilightPentagon(EUplObjectType.eUplObjectTypeProductType, mObject_id, hcUplIds);
            case ProductArticuls:
                return UPL.getUPLHilightPentagon(EUplObjectType.eUplObjectTypeArticle, mObject_id, hcUplIds);
            case Pos:
                return UPL.getUPLHilightPentagon(EUplObjectType.eUplObjectTypePos, mObject_id, hcUplIds);
        }
        return null;
    }
    //endregion

    //region CONTROLS
    public void initControls(TextView txtHeader, TextView txtProductQty,
                             TextView txtFaceQty, TextView txtPrice,
                             ViewGroup layoutEvaluation,
                             ImageView ivUplPentagon,
                             ObjectType objectType,
                             HashSet<Integer> mHcUPLIds,
                             TargetType mTargetType,
                             MerchProducsEquipmentCursorAdapter.OnEvaluationClickListeners listener,
                             int groupPosition,
                             OnSelectEditTextListeners selectEditTextListener,
                             EditTextWithBackListener selectedEditText,
                             int currentGroup,
                             int currentEuId,
                             String currentObjectId) {
        // Stored before the views are built so that the handlers attached below, and the focus
        // restore, reach the current listener.
        mOnSelectEditTextListeners = selectEditTextListener;
        txtHeader.setText(mName);
        txtHeader.setTextColor(mIsConcurrent ? COLOR_BLUE : Color.BLACK);
        // Integers use the default locale, but the price is formatted with Locale.ENGLISH to two
        // decimals, so 3.456 always shows as "3.46" with a dot.
        txtProductQty.setText(String.format("%d", mProductQty));
        txtFaceQty.setText(String.format("%d", mFaceQty));
        txtPrice.setText(String.format(Locale.ENGLISH, "%.2f", mPrice));
        // existing child views are reused only when their count matches the evaluations
        boolean reuse = layoutEvaluation.getChildCount() == evaluations.size();
        // On a count mismatch every old child is dropped and new ones are inflated; when counts
        // match, each child is handed back to a builder by position, and that builder looks up
        // views by id in it, so a reused child must come from the layout of the same data type.
        if (!reuse) {
            layoutEvaluation.removeAllViews();
        }
        int childIndex = 0;
        for (int i = 0; i < evaluations.size(); i++) {
            EvaluationItem item = evaluations.get(i);
            View evaluationItemView = null;
            if (reuse) {
                evaluationItemView = layoutEvaluation.getChildAt(childIndex++);

            }
            // Only views created in this pass are appended, and in evaluation order, so child
            // positions stay aligned with the evaluations list for the next reuse.
            boolean addView = evaluationItemView == null;

            // Boolean gets the three-state checkbox, Spinner and Date share a clickable row whose
            // editing is left to the adapter's listener, and every other type gets an edit field.
            switch (EvaluationType.fromId(item.dataType)) {
                case Boolean:
                    evaluationItemView = createCheckBoxView(evaluationItemView, layoutEvaluation.getContext(),  mTargetType, item, listener);
                    break;
                case Spinner:
                case Date:
                    evaluationItemView = createDateSpinnerView(evaluationItemView, layoutEvaluation.getContext(),  mTargetType, item, listener, groupPosition, i);
                    break;
                default:
                    evaluationItemView = createEditView(evaluationItemView, layoutEvaluation.getContext(),  mTargetType, item, groupPosition, i, selectedEditText, listener);
                    // When group, eu_id and object id all match the remembered selection, focus is
                    // handed back to child 1 of the edit row with the cursor after the value;
                    // currentObjectId must be non-null to reach the equals call.
                    if (groupPosition == currentGroup
                            && currentEuId == item.eu_id
                            && currentObjectId.equals(getObject_id())) {
                        mOnSelectEditTextListeners.requestFocus((EditTextWithBackListener)
                                ((ViewGroup) evaluationItemView).getChildAt(1), item.value != null ? item.value.length() : 0);
                    }
                    break;
            }
            if (addView) {
                layoutEvaluation.addView(evaluationItemView);
            }
        }

        // The pentagon icon is only touched when both the id set and the view are given; it is
        // hidden whenever UPL returns null, including for an object type outside the four mapped
        // cases.
        if (mHcUPLIds != null && ivUplPentagon != null) {
            Drawable uplHcDrawable = getUPLDrawablePentagon(objectType, mHcUPLIds);
            ivUplPentagon.setImageDrawable(uplHcDrawable);
            ivUplPentagon.setVisibility(uplHcDrawable == null ? View.GONE : View.VISIBLE);
        }
    }
    //endregion CONTROLS

    //region CHECKBOX
    private View createCheckBoxView(View rowView, final Context context,
                                    final TargetType targetType,
                                    final EvaluationItem evaluation,
                                    final MerchProducsEquipmentCursorAdapter.OnEvaluationClickListeners listener) {
        // Reuses the given row or inflates the checkbox layout with no parent; the caller attaches
        // it.
        ViewGroup rootView = rowView == null ?
                (ViewGroup) LayoutInflater.from(context)
                        .inflate(R.layout.merch_object_evaluation_list_item_checkbox, null)
                : (ViewGroup) rowView;
        TextView labelView = rootView.findViewById(R.id.evaluation_label);
        labelView.setText(evaluation.label);
        final ThreeStateCheckBox evaluationValueControll = rootView.findViewById(R.id.id_dialog_checkbox_value);
        TextView targetValueView = rootView.findViewById(R.id.evaluation_target_value);
        if (TextUtils.isEmpty(evaluation.targetValue)) {
            targetValueView.setVisibility(View.GONE);
        } else {
            targetValueView.setVisibility(View.VISIBLE);
            targetValueView.setText("[" + evaluation.targetValue + "]");
        }

        String value = evaluation.value;

        // The stored text is matched, ignoring case, against the localized labels: null, empty or
        // the "nothing" label gives state 0, the yes label 1 and the no label 2; any other text
        // leaves the state unchanged, which on a reused row is whatever it showed before.
        if (value == null || value.equalsIgnoreCase("") || value.equalsIgnoreCase(mLabelNothing)) {
            evaluationValueControll.setState(0);
        } else {
            if (value.equalsIgnoreCase(mLabelYes))
                evaluationValueControll.setState(1);
            else if (value.equalsIgnoreCase(mLabelNo))
                evaluationValueControll.setState(2);
        }

        // Required evaluations draw their checkbox text red; others use the normal text color
        // resource.
        evaluationValueControll.setTextColor(
                evaluation.required ? Color.RED :
                        context.getResources().getColor(R.color.c__text_color_950));

        // On change, state 2 is stored as "0" and state 1 as "1"; a state of 0 is put back to
        // state 1 and stored as "1". The value is saved, and then the soft keyboard is hidden.
        evaluationValueControll.setOnStateChangedListener(view -> {
            mOnSelectEditTextListeners.clearFocus();
            String newValue = "1";
            if (evaluationValueControll.getState() == 0) {
                newValue = "";
            } else if (evaluationValueControll.getState() == 2) {
                newValue = "0";
            }

            if (TextUtils.isEmpty(newValue)) {
                evaluationValueControll.setState(1);
                newValue = "1";
            }

            setNewValue(mFP_Id, mMS_Id, evaluation.eu_id, newValue, targetType, mObject_id, listener);
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        });

        return rootView;
    }
    //endregion

    //region DATE/SPINNER
    protected View createDateSpinnerView(View rowView, final Context context,
                                         final TargetType targetType,
                                         final EvaluationItem evaluation,
                                         final MerchProducsEquipmentCursorAdapter.OnEvaluationClickListeners listener,
                                         final int posGroup, final int posItem) {
        // Reuses the given row or inflates the base layout, which shows the value as plain text.
        ViewGroup rootView = rowView == null ?
                (ViewGroup) LayoutInflater.from(context)
                        .inflate(R.layout.merch_object_evaluation_list_item_base, null)
                : (ViewGroup) rowView;
        TextView labelView = rootView.findViewById(R.id.evaluation_label);
        TextView valueView = rootView.findViewById(R.id.evaluation_value);
        TextView targetValueView = rootView.findViewById(R.id.evaluation_target_value);

        // A null or empty target hides the bracketed target label; otherwise it is shown.
        if (TextUtils.isEmpty(evaluation.targetValue)) {
            targetValueView.setVisibility(View.GONE);
        } else {
            targetValueView.setVisibility(View.VISIBLE);
            targetValueView.setText("[" + evaluation.targetValue + "]");
        }

        labelView.setText(evaluation.label);
        valueView.setText(evaluation.value);

        // Only sets red for required items; there is no branch to reset the color on a reused row.
        if (evaluation.required) {
            labelView.setTextColor(Color.RED);
            valueView.setTextColor(Color.RED);
        }

        // A tap or long tap first clears focus from any edit field, then passes the group and item
        // positions to the listener; the long tap returns true, so it does not also count as a
        // tap.
        rootView.setOnClickListener(view -> {
            mOnSelectEditTextListeners.clearFocus();
            listener.onPosProdEvaluationClick(posGroup, posItem);
        });

        rootView.setOnLongClickListener(view -> {
            mOnSelectEditTextListeners.clearFocus();
            listener.onPosProdEvaluationLongClick(posGroup, posItem);
            return true;
        });
        return rootView;
    }
    //endregion DATE/SPINNER

    //region EDITTEXT
    private View createEditView(View rowView, Context context,
                                TargetType targetType,
                                final EvaluationItem evaluation,
                                int posGroup, int posItem,
                                EditTextWithBackListener selectedEditText,
                                MerchProducsEquipmentCursorAdapter.OnEvaluationClickListeners listener) {
        // Reuses the given row or inflates the edit layout; child 1 of this layout is the field
        // that initControls refocuses.
        ViewGroup rootView = rowView == null ?
                (ViewGroup) LayoutInflater.from(context)
                        .inflate(R.layout.merch_object_evaluation_list_item_edittext, null)
                : (ViewGroup) rowView;
        TextView labelView = rootView.findViewById(R.id.evaluation_label);
        EditTextWithBackListener editText = rootView.findViewById(R.id.evaluation_value);
        TextView targetValueView = rootView.findViewById(R.id.evaluation_target_value);

        labelView.setText(evaluation.label);
        editText.setText(evaluation.value);

        if (TextUtils.isEmpty(evaluation.targetValue)) {
            targetValueView.setVisibility(View.GONE);
        } else {
            targetValueView.setText("[" + evaluation.targetValue + "]");
            targetValueView.setVisibility(View.VISIBLE);
        }

        if (evaluation.required) {
            labelView.setTextColor(Color.RED);
            editText.setTextColor(Color.RED);
        }

        // Integer gets digits only, Double adds the decimal flag, and every other type gets text
        // with the visible-password variation and multi-line flags.
        int validInputType = (EvaluationType.fromId(evaluation.dataType) == EvaluationType.Integer)
                ? InputType.TYPE_CLASS_NUMBER : (EvaluationType.fromId(evaluation.dataType) == EvaluationType.Double)
                ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL : InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        editText.setInputType(validInputType);

        // String values are capped at 255 characters; other types take their filter from
        // EvaluationHandler.getInputFilters.
        editText.setFilters(new InputFilter[]{
                EvaluationType.fromId(evaluation.dataType) == EvaluationType.String ? new InputFilter.LengthFilter(255) :
                        EvaluationHandler.getInputFilters(EvaluationType.fromId(evaluation.dataType))});

        // Puts the cursor after the value; parsing always sets value to a string, so it is not
        // null here.
        editText.setSelection(evaluation.value.length());
        // The tag records the item's position within the row.
        editText.setTag(posItem);
        EditTextWithBackListener finalEditText = editText;

        // Gaining focus reports this field as selected; losing focus saves only when the text
        // differs from the stored value, so an unchanged field causes no save and no refresh.
        editText.setOnFocusChangeListener((view, hasFocus) -> {
            String value = finalEditText.getText().toString();
            if (hasFocus) {
                mOnSelectEditTextListeners.onEditTextSelected(finalEditText, posGroup, evaluation.eu_id, getObject_id(), evaluation);
            } else if (!value.equals(evaluation.value)) {
                setNewValue(mFP_Id, mMS_Id, evaluation.eu_id, value,
                        targetType, mObject_id, listener);
            }
        });

        // The back key saves a changed value, clears focus, resets the list's selection and hides
        // the keyboard, in that order.
        editText.setOnBackPressListener(false, editTextBack -> {
            if (!finalEditText.getText().toString().equals(evaluation.value)) {
                setNewValue(mFP_Id, mMS_Id, evaluation.eu_id, finalEditText.getText().toString(),
                        targetType, mObject_id, listener);
            }
            editTextBack.clearFocus();
            mOnSelectEditTextListeners.onResetSelectedValues();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(finalEditText.getWindowToken(), 0);
        });

        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The Done action follows the same steps as the back key; it returns false, so the default
        // editor action handling still runs.
        editText.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (!finalEditText.getText().toString().equals(evaluation.value)) {
                    setNewValue(mFP_Id, mMS_Id, evaluation.eu_id, finalEditText.getText().toString(),
                            targetType, mObject_id, listener);
                }
                finalEditText.clearFocus();
                mOnSelectEditTextListeners.onResetSelectedValues();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(finalEditText.getWindowToken(), 0);
            }
            return false;
        });

        editText.setOnClickListener(view -> {
            // A tap on a field other than selectedEditText clears the other field, makes this one
            // focusable, moves the cursor to the end and shows the keyboard; a tap on the field
            // already selected does nothing here.
            if (!finalEditText.equals(selectedEditText)) {
                mOnSelectEditTextListeners.clearFocus();
                finalEditText.setFocusable(true);
                finalEditText.setFocusableInTouchMode(true);
                finalEditText.requestFocus();
                if (finalEditText.getText().toString().length() > 0) {
                    finalEditText.setSelection(finalEditText.getText().length());
                } else {
                    finalEditText.setSelection(0);
                }
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(finalEditText, 0);
            }
        });
        return rootView;
    }
    //endregion EDITTEXT

//endregion CONTROLS

    //region FIELDS
    private final String mLabelYes = SalesWorksApplication.getContext().getString(R.string.label_yes);
    private final String mLabelNo = SalesWorksApplication.getContext().getString(R.string.label_no);
    private final String mLabelNothing = SalesWorksApplication.getContext().getString(R.string.fake_string);
    private String mFP_Id;
    private int mMS_Id;
    private String mName;
    private String mObject_id;
    private boolean mIsConcurrent;
    private int mFaceQty;
    private int mProductQty;
    private double mPrice;
    /**
     * Filled once by populateEvaluation; an entry made with the empty constructor keeps this list
     * empty.
     */
    private List<EvaluationItem> evaluations = new ArrayList<>();
    /**
     * Null until initControls runs; the focus restore and every view handler call it without a
     * null check.
     */
    private OnSelectEditTextListeners mOnSelectEditTextListeners;

    /**
     * Header text color used for concurrent entries; others are black.
     */
    private static final int COLOR_BLUE = 0xFF00C8FF;
    //endregion FIELDS
}
