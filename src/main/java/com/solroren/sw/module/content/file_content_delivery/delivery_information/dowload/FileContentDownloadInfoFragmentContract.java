/*
 * Defines the view, presenter and model roles of the download page and what each offers the
 * others. The model exposes the file list, the count of ready files and the progress of the
 * current file as LiveData, together with the total file count and the id of the file being
 * loaded. The presenter's initView connects these to the view's setters using the view's lifecycle
 * owner.
 */
package com.solroren.sw.module.content.file_content_delivery.delivery_information.dowload;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import com.solroren.dbProviders.mainDb.content.InfoModel;
import com.solroren.sw.corelib.ui.toolbar.patterns.mvpbase.BaseModel;
import com.solroren.sw.corelib.ui.toolbar.patterns.mvpbase.BasePresenter;
import com.solroren.sw.corelib.ui.toolbar.patterns.mvpbase.BaseView;

import java.util.List;

public interface FileContentDownloadInfoFragmentContract {
    interface View extends BaseView{
        void setHeader(int currentFilesCount, int allFilesCount);
        void setProgress(int progress, String fileContentId);
        void setDownloadContentFileList(List <InfoModel> contentFileInfoList);
        LifecycleOwner getLifecycleOwner();
    }


    interface Presenter extends BasePresenter<View, Model> {
        void initView();
    }


    interface Model extends BaseModel {
        MutableLiveData<List<InfoModel>> getDownloadContentFileList();
        int getFilesToLoad();
        MutableLiveData<Integer> getLoadedFilesObs();
        MutableLiveData<Integer> getLoadingFileProgressObs();
        /**
         * Returns the id that belongs with the latest progress value, so the view can tell which
         * file that progress refers to.
         */
        String getmCurrentLoadingFileContentId();
    }
}
