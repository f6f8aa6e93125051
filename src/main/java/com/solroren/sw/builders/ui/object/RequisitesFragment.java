/*
 * Edits the requisites of one object: name, address, number of buildings, information, building
 * stage, city and area. The model is restored from saved state by DataRetainer or else loaded by
 * object ID, and populateData copies it into the widgets on every resume. Text edits go through
 * onValueChanged, which copies all four inputs into the model only when the edited field differs
 * from it, while spinner selections write stage, city and area IDs straight into the model. The
 * stages cursor is tied to a database change listener that requeries it and to a DataSetObserver
 * that rebuilds the stage controls, so the stage spinner and the add-stage button swap visibility
 * as stages appear. saveModel writes the model; onBackPressed compares it with the stored copy and
 * asks before leaving.
 */
package com.solroren.sw.builders.ui.object;

import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.actionbarV5.AbsActionBarAdapter;
import com.solroren.sw.corelib.compat.dialog.MessageDialog;
import com.solroren.sw.builders.base.CommonActionBarFAct;
import com.solroren.sw.builders.base.XFragmentWIP;
import com.solroren.sw.builders.db.object.DbObject;
import com.solroren.sw.builders.db.stages.DbBuildingStagesList;
import com.solroren.sw.builders.ui.dialogs.NewStageDialog;
import com.solroren.sw.builders.ui.photo.ObjectPhotoFragment;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.widget.InputWidget;
import com.solroren.sw.core.widget.SpinnerWidget;

import ra.dbengine.interfaces.ChangeListener;
import ra.retainer.DataRetainer;
import ra.retainer.Retain;

public class RequisitesFragment extends XFragmentWIP implements InputWidget.IOnValueChangeListener, View.OnClickListener, View.OnTouchListener {

    private InputWidget mInputName, mInputAddress, mInputAmountBuildings, mInputInformation;
    private SpinnerWidget mSpinnerStage, mSpinnerCity, mSpinnerArea;
    private Button mButtonStage;
    /**
     * Restored in onCreate and saved in onSaveInstanceState by DataRetainer; the null check in
     * onCreate depends on this restore having run first.
     */
    @Retain
    private DbObject.ObjectModel mModel;

    private Cursor mStagesCursor = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Get retain from saved instance state
        DataRetainer.restore(this, savedInstanceState, null);

        // The model is loaded from the database only when nothing was restored; the project ID is
        // filled in only if the stored one is empty.
        if (mModel == null) {
            mModel = DbObject.getObjectModel(getObjectID());
            if(TextUtils.isEmpty(mModel.mProjectID)) {
                mModel.mProjectID = getProjectID();
            }
        }

        // The cursor order carries mConcreteStageChangeListener, which requeries this cursor; the
        // requery then fires mConcreteStageDataSetObserver. Both fields are initialized when the
        // fragment is constructed, so they are already set here.
        mStagesCursor = DbBase.open(DbBuildingStagesList.getConcreteStagesList(mModel.mObjectID, mConcreteStageChangeListener));
        mStagesCursor.registerDataSetObserver(mConcreteStageDataSetObserver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bld_frg_object_requisites, container, false);

        mInputName = (InputWidget) view.findViewById(R.id.bld_frg_object_requisites_name);
        mInputName.setOnValueChangeListener(this);

        mInputAddress = (InputWidget) view.findViewById(R.id.bld_frg_object_requisites_address);
        mInputAddress.setOnValueChangeListener(this);

        mInputAmountBuildings = (InputWidget) view.findViewById(R.id.bld_frg_object_requisites_amount_buildings);
        mInputAmountBuildings.setOnValueChangeListener(this);
        mInputAmountBuildings.setInputTypeInteger();

        mInputInformation = (InputWidget) view.findViewById(R.id.bld_frg_object_requisites_information);
        mInputInformation.setOnValueChangeListener(this);

        mSpinnerStage = (SpinnerWidget) view.findViewById(R.id.bld_frg_object_spinner_stage);
        // The stage spinner shares mStagesCursor, so each requery changes what it shows.
        mSpinnerStage.initSpinner(mStagesCursor, DbBuildingStagesList.BuildingStageModel.class);
        mSpinnerStage.setSelectedPosition(0);
        mSpinnerStage.setOnItemSelectListener(new SpinnerWidget.OnItemSelectListener() {
            @Override
            public void onItemSelect(SpinnerWidget spinnerWidget, Object item, int position) {
                // Selections that arrive while the fragment is not attached to an activity are
                // ignored.
                if (!isAdded())
                    return;

                DbBuildingStagesList.BuildingStageModel stageModel = (DbBuildingStagesList.BuildingStageModel) item;
                // A position of -1 or a null item means there is no stage to pick; the add-stage
                // button is shown instead, and the model's stage ID is left as it was.
                if (position > -1 && stageModel != null) {
                    mButtonStage.setVisibility(View.GONE);
                    mSpinnerStage.setVisibility(View.VISIBLE);
                    mModel.mBuildingStageID = stageModel.mStageId;
                } else {
                    mButtonStage.setVisibility(View.VISIBLE);
                    mSpinnerStage.setVisibility(View.GONE);
                }
            }
        });
        mSpinnerStage.setOnTouchListener(this);

        mSpinnerCity = (SpinnerWidget) view.findViewById(R.id.bld_frg_object_spinner_city);
        // Only the city list is loaded here; the area spinner gets its list once a city is chosen
        // or in initGeographySpinners.
        mSpinnerCity.initSpinner(DbBase.open(DbObject.createCityList()), DbObject.GeographyModel.class);
        mSpinnerCity.setSelectedPosition(0);
        mSpinnerCity.setOnItemSelectListener(new SpinnerWidget.OnItemSelectListener() {
            @Override
            public void onItemSelect(SpinnerWidget spinnerWidget, Object item, int position) {
                int cityID = ((DbObject.GeographyModel) item).mGeographyID;
                // Areas are reloaded only on a real city change, e.g. going from city 3 to city 5
                // loads the areas of city 5 and resets mAreaID to -1, which canSave rejects until
                // an area is picked.
                if(mModel.mCityID != cityID) {
                    mSpinnerArea.initSpinner(DbBase.open(DbObject.createAreaList(String.valueOf(cityID))), DbObject.GeographyModel.class);
                    mSpinnerArea.setSelectedPosition(0);
                    mModel.mAreaID = -1;
                    mModel.mCityID = cityID;
                }
            }
        });
        mSpinnerCity.setOnTouchListener(this);

        mSpinnerArea = (SpinnerWidget) view.findViewById(R.id.bld_frg_object_spinner_area);
        mSpinnerArea.setOnItemSelectListener(new SpinnerWidget.OnItemSelectListener() {
            @Override
            public void onItemSelect(SpinnerWidget spinnerWidget, Object item, int position) {
                // The area ID is read from the spinner's current selection through its adapter
                // rather than from the item argument.
                mModel.mAreaID = ((DbObject.GeographyModel) spinnerWidget.getAdapter().getItem(spinnerWidget.getSelectedPosition())).mGeographyID;
            }
        });
        mSpinnerArea.setOnTouchListener(this);

        mButtonStage = (Button) view.findViewById(R.id.bld_frg_object_add_stage);
        mButtonStage.setOnClickListener(this);
        mButtonStage.setOnTouchListener(this);

        View addPhoto = view.findViewById(R.id.bld_frg_object_add_photo);
        addPhoto.setOnClickListener(this);

        return view;
    }

    @Override
    protected void initActionBar() {
        swActionBar.initActionBar(new AbsActionBarAdapter(true) {
        });
        swActionBar.setCapture(ObjectFragment.sTitle + DbObject.getObjectModel(getObjectID()).mName);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        //Save to bundle object retains
        DataRetainer.retain(this, outState);
        // The retained fields are written to the bundle before the base class saves its own state.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        // Runs on every resume, so the widgets are overwritten with the model's current values,
        // including after returning from the stage dialog or the photo screen.
        populateData();

        super.onResume();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bld_frg_object_add_stage) {
            // A new stage reaches the spinner through the stages cursor's change listener, not
            // through a result from this dialog.
            new NewStageDialog(getObjectID()).show(getFragmentManager(), null);
        } else if (v.getId() == R.id.bld_frg_object_add_photo) {
            Intent intent = CommonActionBarFAct.createIntent(getActivity(), ObjectPhotoFragment.class);
            // The photo screen receives the object ID under this extra key.
            intent.putExtra("DESTINATION_ID_KEY", getObjectID());
            startActivity(intent);
        }
    }

    @Override
    public void onValueChanged(View v, String newValue) {
        boolean needUpdate;
        switch (v.getId()) {
            case R.id.bld_frg_object_requisites_name:
                // Each branch compares only the edited field with the model; setupModel below then
                // copies all four inputs.
                needUpdate = !TextUtils.equals(mModel.mName, mInputName.getValue());
                break;
            case R.id.bld_frg_object_requisites_address:
                needUpdate = !TextUtils.equals(mModel.mAddress, mInputAddress.getValue());
                break;
            case R.id.bld_frg_object_requisites_amount_buildings:
                String amount = mInputAmountBuildings.getValue();
                // An empty count is not accepted: the field is reset to the model's value, e.g.
                // clearing it when the model holds 4 puts "4" back, and no update happens.
                if(!TextUtils.isEmpty(amount)){
                    needUpdate = mModel.mAmountBuildings != Integer.valueOf(mInputAmountBuildings.getValue());
                } else {
                    needUpdate = false;
                    mInputAmountBuildings.setValue(String.valueOf(mModel.mAmountBuildings));
                }
                break;
            case R.id.bld_frg_object_requisites_information:
                needUpdate = !TextUtils.equals(mModel.mInformation, mInputInformation.getValue());
                break;
            default:
                needUpdate = false;
        }

        // The model changes only on a real difference, so setting an unchanged value does not
        // rewrite the model or the caption.
        if (needUpdate)
            setupModel();
    }

    @Override
    public void saveModel() {
        // Writes the edited model in one call; canSave decides whether it is complete enough.
        DbObject.setObjectModel(mModel);
    }

    @Override
    public void setupModel() {
        mModel.mName = mInputName.getValue();
        mModel.mAddress = mInputAddress.getValue();
        // Parses the building count from text; the input was set to integer type in onCreateView.
        mModel.mAmountBuildings = Integer.valueOf(mInputAmountBuildings.getValue());
        mModel.mInformation = mInputInformation.getValue();

        // The caption follows the edited name immediately, before anything is saved.
        swActionBar.setCapture(ObjectFragment.sTitle + mModel.mName);
    }

    @Override
    public boolean canSave() {
        // Saving needs a non-empty name, a non-empty stage ID and an area that is neither -1
        // (reset by a city change) nor 0.
        return !TextUtils.isEmpty(mModel.mName) && !TextUtils.isEmpty(mModel.mBuildingStageID) &&
                mModel.mAreaID != -1 && mModel.mAreaID != 0;
    }

    @Override
    public String getCantSaveMessage() {
        // The message always names all three required fields, not just the missing ones.
        return TextUtils.join(", ", new String[]{getString(R.string.bld_name), getString(R.string.bld_object_requisites_area), getString(R.string.bld_stage)});
    }

    @Override
    public boolean onBackPressed() {
        boolean hasChanges = false;

        // A fresh copy is read from the database and compared with the edited model; returning
        // true after showing the dialog reports the back press as handled.
        if (!DbObject.getObjectModel(getObjectID()).equalsObject(mModel)) {
            hasChanges = true;
        }

        if (hasChanges)
            showSaveDialog();

        return hasChanges;
    }

    @Override
    protected void showSaveDialog() {
        final MessageDialog dialog = new MessageDialog(getActivity(),
                Html.fromHtml(getString(R.string.bld_msg_exit)), false);
        dialog.setOnButton(R.string.label_yes, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yes finishes the activity without saving the model; No only dismisses the
                // dialog.
                getActivity().finish();
                dialog.dismiss();
            }
        });
        dialog.setCancelButton(R.string.label_no, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void populateData() {
        mInputName.setValue(mModel.mName);
        mInputAddress.setValue(mModel.mAddress);
        mInputAmountBuildings.setValue(String.valueOf(mModel.mAmountBuildings));
        mInputInformation.setValue(mModel.mInformation);
        // Stage controls are set up before the geography spinners; each part reads only the model.
        initStageInfoControls();
        initGeographySpinners();
    }

    private void initGeographySpinners() {
        int count;
        if (mModel.mAreaID != -1) {
            //if Area assigned, getting City for Area
            mModel.mCityID = DbObject.getCityByArea(mModel.mAreaID);

            if (mModel.mCityID != -1) {
                // initialize Area spinner with list of Areas and select current object Area
                mSpinnerArea.setEnabled(true);
                mSpinnerArea.initSpinner(DbBase.open(DbObject.createAreaList(String.valueOf(mModel.mCityID))), DbObject.GeographyModel.class);
                // Position 0 is selected first so that an area missing from the list still leaves
                // a valid selection.
                mSpinnerArea.setSelectedPosition(0);
                count = mSpinnerArea.getAdapter().getCount();
                for (int i = 0; i < count; i++) {
                    if (((DbObject.GeographyModel) mSpinnerArea.getAdapter().getItem(i)).mGeographyID == mModel.mAreaID) {
                        mSpinnerArea.setSelectedPosition(i);
                        break;
                    }
                }
                // initialize City spinner and select current object City
                count = mSpinnerCity.getAdapter().getCount();
                for (int i = 0; i < count; i++) {
                    if (((DbObject.GeographyModel) mSpinnerCity.getAdapter().getItem(i)).mGeographyID == mModel.mCityID) {
                        mSpinnerCity.setSelectedPosition(i);
                        break;
                    }
                }
            } else {
                //City not assigned but Area assigned
                mSpinnerArea.setSelectedPosition(0);
            }
        } else {
            if (mModel.mCityID != -1) {
                //City assigned but Area not assigned
                // initialize City spinner and select current object City
                count = mSpinnerCity.getAdapter().getCount();
                for (int i = 0; i < count; i++) {
                    if (((DbObject.GeographyModel) mSpinnerCity.getAdapter().getItem(i)).mGeographyID == mModel.mCityID) {
                        // If this notifies the city listener, mModel.mCityID already equals the
                        // selected ID, so the listener's area reload is skipped and the areas are
                        // loaded explicitly below.
                        mSpinnerCity.setSelectedPositionAndNotify(i);
                        break;
                    }
                }
                // initialize Area spinner with list of Areas
                mSpinnerArea.initSpinner(DbBase.open(DbObject.createAreaList(String.valueOf(mModel.mCityID))), DbObject.GeographyModel.class);
                mSpinnerArea.setSelectedPosition(0);
            }
        }
    }

    private void initStageInfoControls() {
        // Selecting 0 first means that when no stage matches the model's stage ID, the first stage
        // stays selected.
        mSpinnerStage.setSelectedPosition(0);

        final int stageCount = mSpinnerStage.getAdapter().getCount();
        if (stageCount > 0) {
            mButtonStage.setVisibility(View.GONE);
            mSpinnerStage.setVisibility(View.VISIBLE);

            for (int i = 0; i < stageCount; ++i) {
                final DbBuildingStagesList.BuildingStageModel iModel = (DbBuildingStagesList.BuildingStageModel) mSpinnerStage.getAdapter().getItem(i);
                if (iModel.mStageId.equals(mModel.mBuildingStageID)) {
                    mSpinnerStage.setSelectedPosition(i);
                    break;
                }
            }
        } else {
            mButtonStage.setVisibility(View.VISIBLE);
            mSpinnerStage.setVisibility(View.GONE);
        }
    }

    private final ChangeListener mConcreteStageChangeListener = new ChangeListener() {
        @Override
        public void onChanged(Object inciter) {
            // The cursor may still be null if a change arrives before onCreate assigns it.
            if (mStagesCursor != null)
                mStagesCursor.requery();
        }
    };

    private final DataSetObserver mConcreteStageDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Each requery of the stages cursor rebuilds the controls and reselects the model's
            // stage.
            initStageInfoControls();
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touching a spinner or the add-stage button clears focus from whichever input has it;
        // returning false lets the touch reach the view's own handling.
        View focused = getActivity().getCurrentFocus();
        if (focused != null)
            focused.clearFocus();

        return false;
    }
}
