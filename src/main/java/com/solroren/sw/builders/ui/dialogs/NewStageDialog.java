/*
 * Lets the user add a stage to a building or change the dates of an existing one, then writes it
 * through DbNewStage.createNewStage. The constructor picks the mode: a stage item means edit, a
 * building id means new. After re-creation, onCreate restores that choice from the saved state.
 * onCreateView then loads the stage choices with init and fills the fields with
 * initDataFromBundle. The spinner and date widgets write into the shared mModel that the save
 * button stores. init must run before initDataFromBundle, because the latter searches the spinner
 * adapter that init fills.
 */
package com.solroren.sw.builders.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.compat.dialog.MessageDialog;
import com.solroren.sw.builders.base.CommonActionBarFAct;
import com.solroren.sw.builders.base.Utils;
import com.solroren.sw.builders.db.stages.DbBuildingStagesList;
import com.solroren.sw.builders.db.stages.DbNewStage;
import com.solroren.sw.builders.ui.photo.StagePhotoFragment;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.widget.DateOnlyWidget;
import com.solroren.sw.core.widget.SpinnerWidget;
import com.solroren.sw.corelib.db.utils.JulianDay;

import java.util.Calendar;

public class NewStageDialog extends DialogFragment
{
    /**
     * Bundle keys for the values that onSaveInstanceState keeps and onCreate reads back.
     */
    private static final String STATE_BUILDING_ID = "buildingId";
    private static final String STATE_STAGE_ID = "stageId";
    private static final String STATE_START_DATE = "startDate";
    private static final String STATE_FINISH_DATE = "finishDate";

    private TextView mDialogTitle;
    private Button mSaveButton;
    private SpinnerWidget mStageSpinner;
    private DateOnlyWidget mStartTime;
    private DateOnlyWidget mFinishTime;
    private Button mStagePhoto;
    /**
     * Holds the building, the stage and both dates as Julian day numbers; every listener in init
     * edits this one object, and save passes it on whole.
     */
    private DbNewStage.ConcreteObjectStagesModel mModel = new DbNewStage.ConcreteObjectStagesModel();
    /**
     * True when editing an existing stage; it locks the stage spinner and changes the stage list
     * query in init.
     */
    private boolean mIsEdit;
    /**
     * The stage being edited, or null for a new stage; initDataFromBundle copies its values into
     * mModel.
     */
    DbBuildingStagesList.ConcreteBuildingStageModel mStageModel;
    
    
    public NewStageDialog(DbBuildingStagesList.ConcreteBuildingStageModel item)
    {
        mIsEdit = true;
        mModel.mBuildingId = item.mBuildingId;
        mStageModel = item;
    }

    public NewStageDialog(String buildingId)
    {
        mIsEdit = false;
        mModel.mBuildingId = buildingId;
        mStageModel = null;
    }

    /**
     * The system re-creates a shown dialog through this (a rotation, a restored process). onCreate
     * then takes the building and the edited stage back from the saved state.
     */
    public NewStageDialog()
    {
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Only the building id and the edited stage's own id and dates are kept, so a restored
        // dialog starts again from the stage's stored values.
        outState.putString(STATE_BUILDING_ID, mModel.mBuildingId);
        if (mStageModel != null)
        {
            outState.putString(STATE_STAGE_ID, mStageModel.mStageId);
            outState.putDouble(STATE_START_DATE, mStageModel.mStartDate);
            outState.putDouble(STATE_FINISH_DATE, mStageModel.mFinishDate);
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.bld_fd_new_stage, container, false);
        mDialogTitle = (TextView) view.findViewById(R.id.bld_fd_dialog_title);
        mSaveButton = (Button) view.findViewById(R.id.bld_fd_new_stage_save);
        mStageSpinner = (SpinnerWidget) view.findViewById(R.id.bld_fd_new_stage_stage);
        mStartTime = (DateOnlyWidget) view.findViewById(R.id.bld_fd_new_stage_start);
        mFinishTime = (DateOnlyWidget) view.findViewById(R.id.bld_fd_new_stage_finish);
        mStagePhoto = (Button) view.findViewById(R.id.bld_fd_new_stage_add_photo);
        mStageSpinner.setEnabled(!mIsEdit);
        
        init();
        initDataFromBundle();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Drops the dialog's own title bar; the layout shows its title in its own text view.
        setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());
        super.onCreate(savedInstanceState);

        // A building id that is already set means a constructor with arguments ran and there is
        // nothing to restore. A null id with a saved state means the system used the empty
        // constructor. Without a saved stage id the dialog stays in new-stage mode, because
        // mIsEdit keeps its default of false.
        if (mModel.mBuildingId == null && savedInstanceState != null)
        {
            mModel.mBuildingId = savedInstanceState.getString(STATE_BUILDING_ID);
            if (savedInstanceState.containsKey(STATE_STAGE_ID))
            {
                mIsEdit = true;
                mStageModel = new DbBuildingStagesList.ConcreteBuildingStageModel();
                mStageModel.mBuildingId = mModel.mBuildingId;
                mStageModel.mStageId = savedInstanceState.getString(STATE_STAGE_ID);
                mStageModel.mStartDate = savedInstanceState.getDouble(STATE_START_DATE);
                mStageModel.mFinishDate = savedInstanceState.getDouble(STATE_FINISH_DATE);
            }
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dlg = super.onCreateDialog(savedInstanceState);
        // Widens the window to the screen and lets its height follow the content.
        dlg.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dlg.getWindow().setBackgroundDrawableResource(R.drawable.panel_background);
        dlg.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                // Consume [Menu] and [Search] buttons; [Back] closes the dialog
                if ((keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0)
                        || (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0))
                {
                    return true;
                }
                // init calls setCancelable(false), so Back would not close the dialog by itself
                // and is dismissed here. Only the first press counts; repeats from a held key
                // return false.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
                {
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        return dlg;
    }
    
    private void init()
    {
        setCancelable(false);
        // Passes !mIsEdit, so the stage list query differs between adding and editing.
        Cursor filterCursor = DbBase.open(DbNewStage.getObjectStageList(mModel.mBuildingId, !mIsEdit));
        int recCount = filterCursor.getCount();
        // With no stages to offer, the spinner and save button are disabled and no listeners are
        // attached. The dialog can then only be closed with Back.
        if(recCount > 0)
        {
            mStageSpinner.initSpinner(filterCursor, DbNewStage.ObjectStagesModel.class);
            mStageSpinner.setSelectedPosition(0);
            mStageSpinner.setOnItemSelectListener(new SpinnerWidget.OnItemSelectListener()
            {
                @Override
                public void onItemSelect(SpinnerWidget widget, Object selectedItem, int position)
                {
                    DbNewStage.ObjectStagesModel item = (DbNewStage.ObjectStagesModel) selectedItem;
                    mModel.mStageId = item.mStageId;
                }
            });
            // mModel takes the first stage here itself, matching the selection made above, so a
            // save without touching the spinner stores that stage.
            mModel.mStageId = ((DbNewStage.ObjectStagesModel) mStageSpinner.getAdapter().getItem(0)).mStageId;
            
            mStartTime.setOnDataChanged(new DateOnlyWidget.OnDateChangedListener()
            {
                @Override
                public void onDateChanged(View view, Calendar newData)
                {
                    // Dates are kept as Julian day numbers, so the save check compares them as
                    // plain doubles.
                    mModel.mStartDate = JulianDay.dateToJulianDay(newData);
                }
            });
            
            mFinishTime.setOnDataChanged(new DateOnlyWidget.OnDateChangedListener()
            {
                @Override
                public void onDateChanged(View view, Calendar newData)
                {
                    mModel.mFinishDate = JulianDay.dateToJulianDay(newData);
                }
            });

            mSaveButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Equal dates pass, so a stage that starts and finishes on the same day saves.
                    // A start of day N+1 against a finish of day N shows the message instead.
                    if (mModel.mStartDate > mModel.mFinishDate)
                    {
                        MessageDialog dialog = new MessageDialog(getActivity(), 0, R.string.bld_objects_stage_invalid_date_msg);
                        dialog.show();
                    } else
                    {
                        DbNewStage.createNewStage(mModel);
                        // The dialog closes only after createNewStage returns; on the invalid-date
                        // path it stays open for the user to correct the dates.
                        NewStageDialog.this.dismiss();
                    }
                }
            });
            
            mStagePhoto.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Opens the photo screen for the building and for whichever stage mModel holds
                    // at the moment of the click.
                    Intent intent = CommonActionBarFAct.createIntent(getActivity(),
                            StagePhotoFragment.class);
                    intent.putExtra("DESTINATION_ID_KEY", mModel.mBuildingId);
                    intent.putExtra("DESTINATION_STAGE_ID_KEY", mModel.mStageId);
                    startActivity(intent);
                }
            });
        } else
        {
            mStageSpinner.setEnabled(false);
            mSaveButton.setEnabled(false);
        }
    }
    
    private void initDataFromBundle()
    {
        if (mStageModel != null)
        {
            // Edit mode copies the stored stage into mModel, replacing the first-item stage that
            // init chose.
            mDialogTitle.setText(R.string.bld_objects_edit_stage);
            mModel.mBuildingId = mStageModel.mBuildingId;
            mModel.mStageId = mStageModel.mStageId;
            mModel.mStartDate = mStageModel.mStartDate;
            mModel.mFinishDate = mStageModel.mFinishDate;

            // Scans the spinner items for the edited stage id, then selects and locks it. If the
            // id is absent, the spinner stays at position 0 while mModel keeps the edited id.
            Adapter adapter = mStageSpinner.getAdapter();
            for(int i = 0; i< adapter.getCount(); i++)
            {
                if(((DbNewStage.ObjectStagesModel)adapter.getItem(i)).mStageId.equals(mStageModel.mStageId))
                {
                    mStageSpinner.setSelectedPosition(i);
                    mStageSpinner.setEnabled(false);
                    break;
                }
            }
        } else
        {
            // A new stage starts and finishes on today's date, so it passes the save check until
            // the user moves either date.
            Calendar dateTime = Utils.getInstanceDateOnly();
            mModel.mStartDate = JulianDay.dateToJulianDay(dateTime);
            mModel.mFinishDate = JulianDay.dateToJulianDay(dateTime);
        }
        // Both dates are converted back from Julian days, so the widgets show exactly what mModel
        // holds.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(JulianDay.julianDayToDate(mModel.mStartDate));
        mStartTime.setDateTime(calendar);

        calendar.setTime(JulianDay.julianDayToDate(mModel.mFinishDate));
        mFinishTime.setDateTime(calendar);
    }
}
