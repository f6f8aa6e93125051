/*
 * Shows and edits one outlet's custom fields as a page of the outlet editor. onCreate loads the
 * fields from the database, builds one ViewProvider per field by reflection from a type-to-class
 * map, and restores unsaved values from the saved state by field label. updatePageData adds each
 * provider's view to the container, and edit-mode bit 8 decides whether the inputs stay enabled.
 * When the user preference for mandatory fields is on, validation blocks saving on empty required
 * fields and raises a warning dialog listing empty recommended fields; its Save button marks
 * saving as confirmed and asks the activity to save again. saveData makes each provider save,
 * providers call back saveCustomFields, and finalSave copies the outlet's values into the primary
 * table.
 */
package com.solroren.sw.SWE.outlet_editor.customfields;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.custom_fields.CustomFieldsDataModel;
import com.solroren.sw.SWE.db.units.Outlets.DbOutlet;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCustFields;
import com.solroren.sw.SWE.outlet_editor.BaseEditOutletFragment;
import com.solroren.sw.SWE.outlet_editor.OutletPagerActivity;
import com.solroren.sw.SWE.outlet_editor.customfields.widget.CheckboxWidgetProvider;
import com.solroren.sw.SWE.outlet_editor.customfields.widget.DateWidgetProvider;
import com.solroren.sw.SWE.outlet_editor.customfields.widget.DecimalNumberWidgetProvider;
import com.solroren.sw.SWE.outlet_editor.customfields.widget.NumberWidgetProvider;
import com.solroren.sw.SWE.outlet_editor.customfields.widget.SpinnerWidgetProvider;
import com.solroren.sw.SWE.outlet_editor.customfields.widget.StringWidgetProvider;
import com.solroren.sw.SWE.outlet_editor.customfields.widget.ViewProvider;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class CustomFieldsFragment extends BaseEditOutletFragment implements ViewProvider.SaveDataListener {
    private static final String BUNDLE_VALUES_MAP = "BUNDLE_VALUES_MAP";

    /**
     * Each mapped class must declare a constructor taking (CustomFieldsDataModel, Context, Long),
     * since onCreate looks up exactly that signature.
     */
    private HashMap<CustomFieldsDataModel.ECustomField, Class<? extends ViewProvider>> viewProvidersMap = new HashMap<>();
    private List<ViewProvider> viewProviders = new ArrayList<>();
    private LinearLayout mFieldsContainer;

    /**
     * Bullet list of empty recommended field labels, rebuilt by hasEmptyRecommendedFields and
     * shown in the warning dialog.
     */
    private StringBuilder mRecommendedFieldsList = new StringBuilder();
    /**
     * Set once the user presses Save in the warning dialog; from then on validateData returns true
     * and validateViews treats recommended fields as satisfied.
     */
    private boolean isButtonClickSave = false;
    /**
     * Despite its name, true means no recommended field is empty or the user confirmed saving;
     * hasEmptyRecommendedFields and the dialog's dismiss listener set it false.
     */
    private boolean mRecommendedFieldsEmpty = false;
    /**
     * Bit flags for the outlet; only bit 8 is tested here, and when it is clear the inputs are
     * disabled.
     */
    private int      mEditMode;
    private boolean  mHasCheckedConsiderRequiredFields = false;

    private AlertDialog mWarningDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preference is read once per fragment creation and gates all required and recommended
        // checks.
        mHasCheckedConsiderRequiredFields = UserPrefs.getObj().TAKE_INTO_ACCOUNT_THE_MANDATORY_CF.get();
        // Keeps this instance, with its providers and their models, across configuration changes.
        setRetainInstance(true);
        viewProvidersMap.put(CustomFieldsDataModel.ECustomField.INTEGER_INP_TYPE, NumberWidgetProvider.class);
        viewProvidersMap.put(CustomFieldsDataModel.ECustomField.DATE_INP_TYPE, DateWidgetProvider.class);
        viewProvidersMap.put(CustomFieldsDataModel.ECustomField.NUMERIC_INP_TYPE, DecimalNumberWidgetProvider.class);
        viewProvidersMap.put(CustomFieldsDataModel.ECustomField.BOOL_INP_TYPE, CheckboxWidgetProvider.class);
        viewProvidersMap.put(CustomFieldsDataModel.ECustomField.STRING_INP_TYPE, StringWidgetProvider.class);
        viewProvidersMap.put(CustomFieldsDataModel.ECustomField.ENUM_INP_TYPE, SpinnerWidgetProvider.class);

        LinkedList<CustomFieldsDataModel> fieldsList = DbOutletCustFields.getCustomFieldsByOutletId(mOutlet.getOutletId(), isEditEnabled);

        try {
            for (CustomFieldsDataModel field : fieldsList) {
                // A field type with no entry in the map makes get return null; the exception is
                // caught below, so mIsReadyToSave stays unset and later fields get no provider.
                final Constructor<? extends ViewProvider> viewProvider =
                        viewProvidersMap.get(field.getType()).getDeclaredConstructor(CustomFieldsDataModel.class, Context.class, Long.class);
                ViewProvider viewP = viewProvider.newInstance(field, getActivity(), mOutlet.getOutletId());
                viewP.setSaveDataListener(this);
                viewProviders.add(viewP);
            }

            if (savedInstanceState != null) {
                // Values are keyed by label, so two fields with the same label restore the same
                // value, and a label missing from the map restores null.
                HashMap<String, String> savedMap = (HashMap<String, String>) savedInstanceState.getSerializable(BUNDLE_VALUES_MAP);
                if (savedMap != null) {
                    for (ViewProvider viewProvider : viewProviders) {
                        viewProvider.getModel().setValue(savedMap.get(viewProvider.getModel().getLabel()));
                    }
                }
            }
            // Reached only when every provider was built and any saved values restored.
            mIsReadyToSave = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        mEditMode = DbOutlet.getOutletEditMode(mOutlet.getOutletId());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        HashMap<String, String> saveMap = new HashMap<>();
        for (ViewProvider viewProvider : viewProviders) {
            Object value = viewProvider.getModel().getValue();
            // Values are stored as strings, and a null value stays null.
            saveMap.put(viewProvider.getModel().getLabel(), value == null ? null : value.toString());
        }
        outState.putSerializable(BUNDLE_VALUES_MAP, saveMap);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Logger.log(Event.EditCreateOutletCustomFields, Activity.Open);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mFieldsContainer.requestFocus();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // The temporary table for this outlet is cleared when leaving without edit rights.
        if (!isEditEnabled)
            DbOutletCustFields.clearTempTableByOlId(mOutlet.getOutletId());
    }

    @Override
    protected void setupListeners() {
    }

    @Override
    protected void hideControls() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // With a null parent, the root's layout_ attributes from the XML are not applied.
        return inflater.inflate(R.layout.frg_outlet_custom_fields, null);
    }

    @Override
    public void updatePageData() {
        for (ViewProvider viewProvider : viewProviders) {
            mFieldsContainer.addView(viewProvider.getView(true));
            View view = viewProvider.getViewToEnabled();
            // Example: mEditMode 12 has bit 8 set, so inputs stay enabled; mEditMode 4 does not,
            // so each provider's editable view is disabled.
            if (view != null && (0 == (mEditMode & 8)))
                view.setEnabled(false);
        }
    }

    /**
     * Returns true if any required, empty, non-checkbox field exists; each one gets an error icon
     * and only the first gets focus.
     */
    private boolean hasEmptyRequiredFields() {
        boolean emptyRequiredFields = false;
        int counterEmpty = 0;
        for (ViewProvider viewProvider : viewProviders) {
            if (viewProvider.getViewLevelRequired() == LevelRequiredFields.requiredField.getLevel()
                    && viewProvider.isViewEmpty() && !(viewProvider instanceof CheckboxWidgetProvider)) {
                emptyRequiredFields = true;
                viewProvider.setErrorIcon(true);
                if (counterEmpty == 0) {
                    viewProvider.getViewToEnabled().requestFocus();
                }
                counterEmpty++;
            }
        }
        return emptyRequiredFields;
    }

    private boolean hasEmptyRecommendedFields() {
        boolean emptyRecommendedFields = false;
        // Cleared first so the list reflects only this check.
        mRecommendedFieldsList.setLength(0);

        for (ViewProvider viewProvider : viewProviders) {
            if (viewProvider.getViewLevelRequired() == LevelRequiredFields.recommendedField.getLevel()
                    && viewProvider.isViewEmpty() && !(viewProvider instanceof CheckboxWidgetProvider)) {
                // Two empty fields labelled A and B give " •   A \n •   B \n".
                mRecommendedFieldsList.append(" •   ").append(viewProvider.getModel().getLabel()).append(" \n");
            }
        }

        if (mRecommendedFieldsList.length() > 0) {
            emptyRecommendedFields = true;
            mRecommendedFieldsEmpty = false;
        } else {
            mRecommendedFieldsEmpty = true;
        }

        return emptyRecommendedFields;
    }

    @Override
    protected void disableViews() {
        // Views are disabled only when edit-mode bit 8 is clear, matching updatePageData.
        if (0 == (mEditMode & 8))
            super.disableViews();
    }

    public void finalSave() {
        // Copies the values the providers saved into the outlet's primary table.
        DbOutletCustFields.updatePrimaryTable(mOutlet.getOutletId());
    }

    @Override
    protected void findControls() {
        mFieldsContainer = (LinearLayout) getView().findViewById(R.id.ll_outlet_custom_fields_container);
    }

    @Override
    public boolean validateViews() {
        boolean isValid = false;

        // After the user confirmed Save in the dialog, recommended fields no longer block this
        // check.
        if (isButtonClickSave)
            mRecommendedFieldsEmpty = true;

        // Despite its name, mRecommendedFieldsEmpty is true when no recommended field is empty,
        // and false makes this check fail. hasEmptyRequiredFields runs only when the mandatory rule
        // is on, and it sets error icons and focus.
        boolean isMandatoryCasheReady = !mHasCheckedConsiderRequiredFields || !(hasEmptyRequiredFields() || !mRecommendedFieldsEmpty);

        // Example: with the preference off the check passes, so validity depends only on the view
        // existing.
        if (getView() != null && isMandatoryCasheReady) {
            isValid = true;
        }
        return isValid;
    }

    @Override
    public void saveData() {
        for (ViewProvider viewProvider : viewProviders) {
            viewProvider.save();
        }
    }

    @Override
    public boolean validateData() {
        boolean isValid;
        // When SF SW mandatory functionality is enabled
        // first check what empty required fields has,
        // then look for empty recommended fields
        // Such fields is the reason for cancel saving and save dialog warning
        if (mHasCheckedConsiderRequiredFields && !hasEmptyRequiredFields() && hasEmptyRecommendedFields()) {
            // The dialog is shown at most once at a time; isValid is false here because
            // hasEmptyRecommendedFields just set mRecommendedFieldsEmpty false, so only the
            // dialog's Save button lets saving go on.
            showWarningDialog(mRecommendedFieldsList.toString());
            isValid = mRecommendedFieldsEmpty;
        } else
            // When SF SW mandatory functionality enabled,
            // we must check if there's empty required fields
            // if any exists, saving will be canceled
            // or just enter if has not checked regardless of mandatory functionality
            isValid = (mHasCheckedConsiderRequiredFields && !hasEmptyRequiredFields() && !hasEmptyRecommendedFields()) || !mHasCheckedConsiderRequiredFields;

        // saving confirmed from the warning dialog
        return isButtonClickSave || isValid;
    }

    @Override
    public void saveCustomFields(long id, CustomFieldsDataModel customFieldsjv) {
        // Called back by each provider when it saves, with the outlet id and that field's model.
        DbOutletCustFields.updateOutletCustomField(id, customFieldsjv);
    }

    @Override
    public Integer getFragmentName() {
        return R.string.label_outlet_menu_outlet_cust_fields;
    }

    private void showWarningDialog(String text) {
        // A dialog already on screen is left as is instead of opening a second one.
        if (mWarningDialog == null || !mWarningDialog.isShowing()) {
            View warningDialogView = LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_alert_scrollable, null);
            TextView dialogMsg = warningDialogView.findViewById(R.id.dialog_text_msg);
            dialogMsg.setText(text);

            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style._AlertDialogThemeRounded);
            builder.setTitle(R.string.c_msg_not_filled_recommended_fields)
                    .setView(warningDialogView)
                    .setPositiveButton(R.string.label_save, ((dialogInterface, i) -> {
                        // These flags make the next validation pass, then the host activity, which
                        // must be an OutletPagerActivity, is asked to run its save again.
                        mRecommendedFieldsEmpty = true;
                        mIsReadyToSave = true;
                        isButtonClickSave = true;
                        ((OutletPagerActivity) getActivity()).clickSaveDialog();
                    }))
                    .setNegativeButton(R.string.label_cancel, ((dialogInterface, i) -> mWarningDialog.dismiss()))
                    .setOnDismissListener(dialogInterface -> {
                        // Runs on any dismissal, including after either button, so the next
                        // validation starts without the dialog's confirmation of recommended
                        // fields.
                        mRecommendedFieldsEmpty = false;
                        mWarningDialog = null;
                    });
            mWarningDialog = builder.create();
            mWarningDialog.show();
        }
    }
}
