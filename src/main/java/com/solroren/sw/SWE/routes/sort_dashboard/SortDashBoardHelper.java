/*
 * Drives a two-button sort dashboard on a toolbar fragment. Button 1 cycles the distance sort and
 * button 2 the route sort, each through ascending, descending and back to the default sort. Clicks
 * only raise a flag in an activity-scoped view model. Observers on those flags clear the flag,
 * pick the next sort and hand it to the fragment. The current sort also lives in the view model,
 * and its observer restyles both buttons. Call bindViews before either register method, since both
 * use the bound views.
 */
package com.solroren.sw.SWE.routes.sort_dashboard;

import android.graphics.Color;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;

public class SortDashBoardHelper {
    @NonNull
    private final SortDashBoardViewModel mViewModel;
    @NonNull
    private final ToolbarFragment mFrg;

    private FrameLayout button1Holder;
    private FrameLayout button2Holder;

    private Button button1;
    private Button button2;

    /**
     * Observers are kept in fields so the same instances can later be passed to removeObserver.
     */
    private final Observer<SortHelper.SortModel> mSortChangeObserver = this::setSortMode;

    private final Observer<Boolean> mButton1ClickObserver = this::button1Clicked;
    private final Observer<Boolean> mButton2ClickObserver = this::button2Clicked;

    /**
     * These ids are compared with SortModel.mId; the default id 1000 and the route ids 1001 and
     * 1002 are declared locally further down.
     */
    private static final int SORT_ID_DISTANCE_ASC = 1005;
    private static final int SORT_ID_DISTANCE_DESC = 1006;

    public SortDashBoardHelper(@NonNull ToolbarFragment fragment) {
        mFrg = fragment;
        // Scoped to the activity, not the fragment, so the click flags and the sort model persist
        // while the activity lives.
        mViewModel  = new ViewModelProvider(fragment.requireActivity())
                .get(SortDashBoardViewModel.class);
    }

    public void bindViews(){
        ConstraintLayout dashBoard = mFrg.requireView().findViewById(R.id.sort_dashboard);
        button1Holder = dashBoard.findViewById(R.id.sort_dashboard_btn1_holder);
        button2Holder = dashBoard.findViewById(R.id.sort_dashboard_btn2_holder);

        button1 = dashBoard.findViewById(R.id.sort_dashboard_button1);
        button2 = dashBoard.findViewById(R.id.sort_dashboard_button2);
    }

    public void registerDashboardUpdateCallback() {
        // Both the button and its holder raise the same flag, so a tap on either area acts alike.
        button1.setOnClickListener(view -> mViewModel.setButton1Click());
        button1Holder.setOnClickListener(view -> mViewModel.setButton1Click());

        button2.setOnClickListener(view -> mViewModel.setButton2Click());
        button2Holder.setOnClickListener(view -> mViewModel.setButton2Click());

        // The owner is the activity, so this observer stays until it is removed. Because LiveData
        // hands an existing value to a new observer, the buttons are restyled at once from any
        // sort already stored.
        mViewModel.getSortModel().observe(mFrg.requireActivity(), mSortChangeObserver);
    }

    public void unregisterDashboardUpdateCallback(){
        button1Holder.setOnClickListener(null);
        button2Holder.setOnClickListener(null);

        mViewModel.getSortModel().removeObserver(mSortChangeObserver);
    }

    public void registerButtonClickCallbacks() {
        FragmentActivity fragmentActivity = mFrg.requireActivity();
        mViewModel.getButton1Click().observe(fragmentActivity, mButton1ClickObserver);
        mViewModel.getButton2Click().observe(fragmentActivity, mButton2ClickObserver);
        // Pushes the fragment's current sort into the view model so the styling matches it right
        // after registration.
        updateSortModel(mFrg.getSort());
    }

    public void unregisterButtonClickCallbacks(){
        mViewModel.getButton1Click().removeObserver(mButton1ClickObserver);
        mViewModel.getButton2Click().removeObserver(mButton2ClickObserver);
    }

    public void updateSortModel(SortHelper.SortModel model){
        // A null model is ignored, which keeps the previous value and styling.
        if (model != null)
            mViewModel.getSortModel().setValue(model);
    }

    private void button1Clicked(boolean buttonPressed){
        // The flag is set back to false before acting so each click is handled once. Setting false
        // notifies this observer again, which then does nothing. Without the reset, a later
        // observe call would receive the stale true and change the sort again.
        if (buttonPressed) {
            mViewModel.getButton1Click().setValue(false);
            SortHelper.SortModel sort = getSelectedSortMode(true);
            // A null result leaves the fragment's sort unchanged.
            if (sort != null)
                mFrg.setSortModel(sort);
        }
    }

    private void button2Clicked(boolean buttonPressed){
        if (buttonPressed) {
            mViewModel.getButton2Click().setValue(false);
            SortHelper.SortModel sort = getSelectedSortMode(false);
            if (sort != null)
                mFrg.setSortModel(sort);
        }
    }

    /**
     * For example, button 1 turns current id 1005 into 1006, turns 1006 into 1000, and turns any
     * other id, such as a route sort, into 1005. Button 2 cycles 1001, 1002 and 1000 the same way.
     */
    private SortHelper.SortModel getSelectedSortMode(boolean isButton1) {
        int sortMode;
        int currentSortMode  = mFrg.getSort().mId;
        final int SORT_ID_DEFAULT = 1000;
        if (isButton1){
            if (currentSortMode == SORT_ID_DISTANCE_ASC){
                sortMode = SORT_ID_DISTANCE_DESC;
            } else if (currentSortMode == SORT_ID_DISTANCE_DESC)
                sortMode = SORT_ID_DEFAULT;
            else
                sortMode = SORT_ID_DISTANCE_ASC;
        } else {
            final int SORT_ID_ROUTE_ASC = 1001;
            final int SORT_ID_ROUTE_DESC = 1002;
            if (currentSortMode == SORT_ID_ROUTE_ASC){
                sortMode = SORT_ID_ROUTE_DESC;
            } else if (currentSortMode == SORT_ID_ROUTE_DESC)
                sortMode = SORT_ID_DEFAULT;
            else
                sortMode = SORT_ID_ROUTE_ASC;
        }
        return mFrg.getSort(sortMode);
    }

    /**
     * The active button gets the active background, white text and an up or down arrow on its
     * right side. The other button gets the inactive background, black text and no icon. Any other
     * id, such as 1000, shows both buttons inactive.
     */
    private void setSortMode(@NonNull SortHelper.SortModel sortModel){
        switch (sortModel.mId){
            case SORT_ID_DISTANCE_ASC:
                button1Holder.setBackgroundResource(R.drawable.sort_dashboard_button_left_active);
                button2Holder.setBackgroundResource(R.drawable.sort_dashboard_button_right_inactive);
                button1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sort_white_arrow_up, 0);
                button1.setTextColor(Color.WHITE);
                button2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                button2.setTextColor(Color.BLACK);
                break;
            case SORT_ID_DISTANCE_DESC:
                button1Holder.setBackgroundResource(R.drawable.sort_dashboard_button_left_active);
                button2Holder.setBackgroundResource(R.drawable.sort_dashboard_button_right_inactive);
                button1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sort_white_arrow_down, 0);
                button1.setTextColor(Color.WHITE);
                button2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                button2.setTextColor(Color.BLACK);
                break;
            case 1001: //Asc Route sort button selected
                button1Holder.setBackgroundResource(R.drawable.sort_dashboard_button_left_inactive);
                button2Holder.setBackgroundResource(R.drawable.sort_dashboard_button_right_active);
                button1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                button1.setTextColor(Color.BLACK);
                button2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sort_white_arrow_up, 0);
                button2.setTextColor(Color.WHITE);
                break;
            case 1002: //Desc Route sort button selected
                button1Holder.setBackgroundResource(R.drawable.sort_dashboard_button_left_inactive);
                button2Holder.setBackgroundResource(R.drawable.sort_dashboard_button_right_active);
                button1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                button1.setTextColor(Color.BLACK);
                button2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sort_white_arrow_down, 0);
                button2.setTextColor(Color.WHITE);
                break;
            default:
                button1Holder.setBackgroundResource(R.drawable.sort_dashboard_button_left_inactive);
                button2Holder.setBackgroundResource(R.drawable.sort_dashboard_button_right_inactive);
                button1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                button1.setTextColor(Color.BLACK);
                button2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                button2.setTextColor(Color.BLACK);
                break;
        }
    }
}
