/*
 * Base for outlet editing pages that fixes the order in which subclasses set up their views. A
 * caller passes in the outlet and the mode flags through setOutlet. onSaveInstanceState stores
 * them and onCreate restores them, reloading the outlet by its ID. onViewCreated then calls the
 * subclass hooks in a set order and marks the page ready to save.
 */
package com.solroren.sw.SWE.outlet_editor;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.solroren.sw.SWE.db.units.Outlets.DbOutlet;
import com.solroren.sw.SWE.outlet_editor.db.Outlet;
import com.solroren.sw.corelib.tracking.SWFragment;

import java.util.ArrayList;

public abstract class BaseEditOutletFragment extends SWFragment {

    protected Outlet mOutlet;
    protected boolean isCreate;
    protected boolean isEditEnabled;
    protected boolean mIsReadyToSave = false;
    protected boolean mIsStartedFromSupervisor = false;

    private static final String BUNDLE_OUTLET_ID = "BUNDLE_OUTLET_ID";
    private static final String BUNDLE_IS_READY_TO_SAVE = "BUNDLE_IS_READY_TO_SAVE";
    private static final String BUNDLE_IS_STARTED_FROM_SUPERVISOR = "BUNDLE_IS_STARTED_FROM_SUPERVISOR";
    private static final String BUNDLE_IS_CREATE = "BUNDLE_IS_CREATE";
    private static final String BUNDLE_IS_EDIT_ENABLED = "BUNDLE_IS_EDIT_ENABLED";

    protected abstract void findControls();

    protected abstract void updatePageData();

    protected abstract void hideControls();

    protected abstract void setupListeners();

    public abstract void saveData();

    public abstract boolean validateViews();

    public boolean validateData() {
        return true;
    }


    /**
     * Must be called before the page is saved, because onSaveInstanceState reads mOutlet. For
     * example, edit mode 3 gives 3 & 2 = 2, which enables editing, while mode 1 gives 0.
     */
    public void setOutlet(Outlet outlet, boolean isCreate, boolean startedFromSupervisor) {
        mOutlet = outlet;
        this.isCreate = isCreate;
        mIsStartedFromSupervisor = startedFromSupervisor;
        int outletEditMode = DbOutlet.getOutletEditMode(outlet.getOutletId());
        // bit 2 of the edit mode allows editing
        isEditEnabled = (outletEditMode & 2) > 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != savedInstanceState) {
            long outletID = savedInstanceState.getLong(BUNDLE_OUTLET_ID);
            // The bundle keeps only the outlet ID, so the outlet is loaded again instead of being
            // restored.
            mOutlet = Outlet.getOutletNew(outletID);
            mIsReadyToSave = savedInstanceState.getBoolean(BUNDLE_IS_READY_TO_SAVE);
            mIsStartedFromSupervisor = savedInstanceState.getBoolean(BUNDLE_IS_STARTED_FROM_SUPERVISOR);
            isCreate = savedInstanceState.getBoolean(BUNDLE_IS_CREATE);
            isEditEnabled = savedInstanceState.getBoolean(BUNDLE_IS_EDIT_ENABLED);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hooks run in a fixed order: controls are found, then disabled if needed, then filled
        // with data. validateViews runs once about a second later and its result is ignored.
        // mIsReadyToSave is set at once, before that check runs.
        findControls();
        disableViews();
        updatePageData();
        hideControls();
        setupListeners();
        getView().postDelayed(this::validateViews, 1000);
        mIsReadyToSave = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong(BUNDLE_OUTLET_ID, mOutlet.getOutletId());
        outState.putBoolean(BUNDLE_IS_READY_TO_SAVE, mIsReadyToSave);
        outState.putBoolean(BUNDLE_IS_STARTED_FROM_SUPERVISOR, mIsStartedFromSupervisor);
        outState.putBoolean(BUNDLE_IS_CREATE, isCreate);
        outState.putBoolean(BUNDLE_IS_EDIT_ENABLED, isEditEnabled);
        super.onSaveInstanceState(outState);
    }

    /**
     * Acts only when editing is off, and then disables every view that disableAllChilds returns.
     */
    protected void disableViews() {
        if (!isEditEnabled) {
            for (View v : disableAllChilds(getView())) v.setEnabled(false);
        }
    }

    /**
     * Recurses through the view tree. A Spinner is disabled on the spot and not returned. Any
     * other group adds its child's results plus itself once per child, so it can appear several
     * times, or not at all when empty. A leaf is skipped if its class is TextView,
     * AppCompatTextView or a superclass such as View. An EditText is returned, because
     * EditText.class.isAssignableFrom(TextView.class) is false.
     */
    private ArrayList<View> disableAllChilds(View view) {
        ArrayList<View> controlsList = new ArrayList<>();
        if (view instanceof ViewGroup) {
            if (view instanceof Spinner) {
                view.setEnabled(false);
                view.setClickable(false);
            } else {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    View child = viewGroup.getChildAt(i);
                    ArrayList<View> tempList = new ArrayList<>();
                    tempList.addAll(disableAllChilds(child));
                    tempList.add(view);
                    controlsList.addAll(tempList);
                }
            }
        } else {
            boolean isTextView = (view.getClass().isAssignableFrom(AppCompatTextView.class))
                    || (view.getClass().isAssignableFrom(TextView.class));
            if (!isTextView) {
                controlsList.add(view);
            }

        }
        return controlsList;
    }

    /**
     * True once onViewCreated has finished, or as restored from the saved state.
     */
    public boolean isReadyToSave() {
        return mIsReadyToSave;
    }
}
