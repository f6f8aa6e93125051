/*
 * Shared state for the sort dashboard. Two click flags start false and clicks set them to true.
 * The current SortModel starts with no value. The helper's observers consume each flag by setting
 * it back to false, so it acts as a one-shot event.
 */
package com.solroren.sw.SWE.routes.sort_dashboard;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;

public class SortDashBoardViewModel extends ViewModel {
    private final MutableLiveData<Boolean> mButton1Clicked = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> mButton2Clicked = new MutableLiveData<>(false);

    private final MutableLiveData<SortHelper.SortModel> mSortModel = new MutableLiveData<>();

    public SortDashBoardViewModel() {

    }

    public void setButton1Click(){
        // setValue must run on the main thread; click listeners run there.
        mButton1Clicked.setValue(true);
    }
    public MutableLiveData<Boolean> getButton1Click(){
        return mButton1Clicked;
    }

    public void setButton2Click(){
        mButton2Clicked.setValue(true);
    }
    public MutableLiveData<Boolean> getButton2Click(){
        return mButton2Clicked;
    }

    public MutableLiveData<SortHelper.SortModel> getSortModel() {
        return mSortModel;
    }

    public void setSortModel(SortHelper.SortModel sortModel){
        // Unlike the helper's updateSortModel, this does not filter out null.
        mSortModel.setValue(sortModel);
    }
}
