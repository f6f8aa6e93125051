/*
 * Shows an outlet's custom fields as one widget per field and saves them when editing is allowed.
 * The outlet id and edit mode arrive as intent extras built by start; editing needs bit 8 of the
 * mode and B_MARS_MODE off. Each field's type selects a ViewProvider class, which is created by
 * reflection and reports changes back through saveCustomFields. Save asks every provider to save,
 * copies the temporary custom-field table to the primary one and finishes with RESULT_OK. Backing
 * out of an editable session asks for confirmation, then cancels the edit and clears the temporary
 * rows.
 */
package com.solroren.sw.SWE.outlet_editor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.biz.outlet.Outlet;
import com.solroren.sw.SWE.custom_fields.CustomFieldsDataModel;
import com.solroren.sw.SWE.db.units.Outlets.DbOutlet;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCustFields;
import com.solroren.sw.SWE.outlet_editor.customfields.widget.CheckboxWidgetProvider;
import com.solroren.sw.SWE.outlet_editor.customfields.widget.DateWidgetProvider;
import com.solroren.sw.SWE.outlet_editor.customfields.widget.DecimalNumberWidgetProvider;
import com.solroren.sw.SWE.outlet_editor.customfields.widget.NumberWidgetProvider;
import com.solroren.sw.SWE.outlet_editor.customfields.widget.SpinnerWidgetProvider;
import com.solroren.sw.SWE.outlet_editor.customfields.widget.StringWidgetProvider;
import com.solroren.sw.SWE.outlet_editor.customfields.widget.ViewProvider;
import com.solroren.sw.SWE.widgets.LinearLayoutTouchEventInterceptor;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.SWAppCompatActivity;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class CustomFieldsActivity extends SWAppCompatActivity implements ViewProvider.SaveDataListener {

    /**
     * Intent extra keys written by start and read in getFieldsFromBundle.
     */
    public static final String OUTLET_ID = "outletId";
    public static final String RECOVERING = "recovering";
    public static final String EDIT_MODE = "edit_mode";

    private Toolbar mActivityToolbar;
    /**
     * Shared by both buttons of the leave confirmation dialog, which tells them apart by the
     * button id.
     */
    private DialogInterface.OnClickListener mSaveDialogClickListener;
    private LinearLayoutTouchEventInterceptor mFieldsContainer;

    private long mOutletId;
    private Outlet mOutlet;
    private boolean mCanEdit;

    /**
     * Maps each field type to the provider class built for it; a type missing here stops provider
     * creation in onCreate.
     */
    private HashMap<CustomFieldsDataModel.ECustomField, Class<? extends ViewProvider>> viewProvidersMap = new HashMap<>();
    /**
     * Providers in field order; their views are added and their save is called in this order.
     */
    private List<ViewProvider> viewProviders = new ArrayList<>();
    private boolean mRecovering;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_fields);
        mFieldsContainer = findViewById(R.id.act_custom_fields_container);
        // Must run first, because mOutlet and mCanEdit, read below, are set here.
        getFieldsFromBundle();
        setupActivityToolbar();

        mSaveDialogClickListener = (dialog, which) -> {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // Confirming leave cancels the outlet edit and clears the temporary
                    // custom-field rows before the activity finishes.
                    DbOutlet.cancelEdit(mOutletId);
                    DbOutletCustFields.clearTempTableByOlId(mOutletId);
                    dialog.dismiss();
                    Logger.log(Event.CustomFields, Activity.Back);
                    finish();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    break;
            }
        };

        viewProvidersMap.put(CustomFieldsDataModel.ECustomField.INTEGER_INP_TYPE, NumberWidgetProvider.class);
        viewProvidersMap.put(CustomFieldsDataModel.ECustomField.DATE_INP_TYPE, DateWidgetProvider.class);
        viewProvidersMap.put(CustomFieldsDataModel.ECustomField.NUMERIC_INP_TYPE, DecimalNumberWidgetProvider.class);
        viewProvidersMap.put(CustomFieldsDataModel.ECustomField.BOOL_INP_TYPE, CheckboxWidgetProvider.class);
        viewProvidersMap.put(CustomFieldsDataModel.ECustomField.STRING_INP_TYPE, StringWidgetProvider.class);
        viewProvidersMap.put(CustomFieldsDataModel.ECustomField.ENUM_INP_TYPE, SpinnerWidgetProvider.class);
        LinkedList<CustomFieldsDataModel> customFieldsList = DbOutletCustFields.getCustomFieldsByOutletId(mOutlet.getOutletId(), mCanEdit);
        try {
            // Each field type is rendered by its own provider, created via reflection
            for (CustomFieldsDataModel model : customFieldsList) {
                // getDeclaredConstructor matches exact parameter types, so each provider must
                // declare a constructor taking CustomFieldsDataModel, Context and Long, in that
                // order.
                Constructor<? extends ViewProvider> constructor = viewProvidersMap.get(model.getType()).getDeclaredConstructor(CustomFieldsDataModel.class, Context.class, Long.class);
                ViewProvider provider = constructor.newInstance(model, this, mOutlet.getOutletId());
                provider.setSaveDataListener(this);
                viewProviders.add(provider);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after all providers exist, adding each provider's view to the container.
        updatePageData();

        // Called once the provider views are in the container, with the editable state taken from
        // the intent.
        mFieldsContainer.setChildrenEnabled(mCanEdit);
        Logger.log(Event.CustomFields, Activity.Create);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.log(Event.CustomFields, Activity.Open);
    }

    private void getFieldsFromBundle() {
        Bundle bundle = getIntent().getExtras();

        mOutletId = bundle.getLong(OUTLET_ID);
        mOutlet = Outlet.getOutlet(mOutletId);
        mRecovering = bundle.getBoolean(RECOVERING);
        // Edit mode 12 has bit 8 set, so the screen is editable unless B_MARS_MODE is on; mode 4
        // has it clear and is read-only.
        mCanEdit = (bundle.getInt(EDIT_MODE) & 8) > 0
                && !(Preferences.getObj().B_MARS_MODE.get());
    }

    private void setupActivityToolbar() {
        mActivityToolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(mActivityToolbar);
        mActivityToolbar.setNavigationIcon(R.drawable.c__ic_ab_home_as_up);
        // The toolbar's up arrow takes the same path as the back button.
        mActivityToolbar.setNavigationOnClickListener(v -> onBackPressed());
        getSupportActionBar().setTitle(getString(R.string.label_cust_fields_title));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.outlet_pager_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;

        } else if (itemId == R.id.pager_save) {
            // Providers save before the temporary table is copied to the primary one and the
            // outlet gets its final save.
            if (mCanEdit) {
                for (ViewProvider vP : viewProviders) {
                    vP.save();
                }
                // Copying custom fields data from the temporary table to the primary one
                DbOutletCustFields.updatePrimaryTable(mOutletId);
                mOutlet.finalSave();
                setResult(RESULT_OK, new Intent());
                Logger.log(Event.CustomFields, Activity.Save);
                finish();
            } else
                onBackPressed();
            return true;
        } else return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the intent carrying the three extras that getFieldsFromBundle reads, then starts this
     * activity.
     */
    public static void start(Context context, long outletId, int editMode, boolean recovering) {
        Intent intent = new Intent(context, CustomFieldsActivity.class);
        intent.putExtra(OUTLET_ID, outletId);
        intent.putExtra(EDIT_MODE, editMode);
        intent.putExtra(RECOVERING, recovering);
        context.startActivity(intent);
    }

    public void updatePageData() {
        for (ViewProvider provider : viewProviders) {
            // Each provider's view from getView(true) is appended in list order.
            mFieldsContainer.addView(provider.getView(true));
        }
    }

    @Override
    public void onBackPressed() {
        // Only an editable screen asks for confirmation, and the dialog cannot be dismissed
        // without choosing a button.
        if (mCanEdit) {
            new AlertDialog.Builder(this, R.style._AlertDialogThemeRounded)
                    .setTitle(R.string.c_msg_attention)
                    .setMessage(R.string.msg_cancel_outlet)
                    .setPositiveButton(R.string.label_ok, mSaveDialogClickListener)
                    .setNegativeButton(R.string.label_cancel, mSaveDialogClickListener)
                    .setCancelable(false)
                    .show();
        } else {
            Logger.log(Event.CustomFields, Activity.Back);
            finish();
        }
    }

    @Override
    public void saveCustomFields(long outletId, CustomFieldsDataModel model) {
        // Called by providers through SaveDataListener; each call writes one field model for the
        // given outlet.
        DbOutletCustFields.updateOutletCustomField(outletId, model);
    }

    @Override
    public Integer getActivityNameId() {
        return R.string.label_cust_fields_title;
    }

}
