/*
 * Connects the upload model to its view: initView registers three LiveData observers, so setModel
 * and setView must both be called first.
 */
package com.solroren.sw.module.content.file_content_delivery.delivery_information.upload;

import android.os.Bundle;

public class FileContentUploadInfoPresenter implements FileContentUploadInfoFragmentContract.Presenter {
    private FileContentUploadInfoFragmentContract.Model mModel;
    private FileContentUploadInfoFragmentContract.View mView;

    @Override
    public void initView() {
        mModel.getDownloadContentFileList().observe(mView.getLifecycleOwner(),
                infoModelList -> mView.setDownloadContentFileList(infoModelList));
        mModel.getLoadedFilesObs().observe(mView.getLifecycleOwner(),
                loadedFileCount -> mView.setHeader(loadedFileCount, mModel.getFilesToLoad()));
        mModel.getLoadingFileProgressObs().observe(mView.getLifecycleOwner(),
                progress -> mView.setProgress(mModel.getLoadingFileProgressObs().getValue(),
                        mModel.getmCurrentLoadingFileContentId()));
    }

    @Override
    public void setView(FileContentUploadInfoFragmentContract.View view) {
        mView = view;
    }

    @Override
    public void setModel(FileContentUploadInfoFragmentContract.Model model) {
        mModel = model;
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        //no implementation
    }

    @Override
    public void saveState(Bundle outState) {
        //no implementation
    }
}
