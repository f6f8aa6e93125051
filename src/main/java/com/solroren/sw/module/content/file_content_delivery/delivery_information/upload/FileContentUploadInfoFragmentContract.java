/*
 * Defines the view, presenter and model roles for the upload-info screen; the presenter observes
 * the model's LiveData and pushes each value to the view.
 */
package com.solroren.sw.module.content.file_content_delivery.delivery_information.upload;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import com.solroren.dbProviders.mainDb.content.InfoModel;
import com.solroren.sw.corelib.ui.toolbar.patterns.mvpbase.BaseModel;
import com.solroren.sw.corelib.ui.toolbar.patterns.mvpbase.BasePresenter;
import com.solroren.sw.corelib.ui.toolbar.patterns.mvpbase.BaseView;

import java.util.List;

public interface FileContentUploadInfoFragmentContract {

    interface View extends BaseView {
        void setHeader(int processedFilesCount, int filesToLoadSize);

        void setProgress(int progress, String currentLoadingFileId);

        void setDownloadContentFileList(List<InfoModel> infoModelList);

        /**
         * Owner that scopes the presenter's LiveData observers, so updates stop once it is
         * destroyed.
         */
        LifecycleOwner getLifecycleOwner();
    }

    interface Presenter extends BasePresenter<View, Model> {
        void initView();
    }

    interface Model extends BaseModel {
        int getFilesToLoad();

        MutableLiveData<List<InfoModel>> getDownloadContentFileList();

        MutableLiveData<Integer> getLoadedFilesObs();

        MutableLiveData<Integer> getLoadingFileProgressObs();

        /**
         * Id of the file that the latest progress value belongs to, read together with the
         * progress LiveData.
         */
        String getmCurrentLoadingFileContentId();
    }
}
