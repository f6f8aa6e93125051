/*
 * Connects the download model to its view through three LiveData observers, all registered in
 * initView and bound to the view's lifecycle owner. setModel and setView must both be called
 * before initView. Saving and restoring state do nothing, because the data is kept in the model.
 */
package com.solroren.sw.module.content.file_content_delivery.delivery_information.dowload;

import android.os.Bundle;

public class FileContentDownloadInfoPresenter
        implements FileContentDownloadInfoFragmentContract.Presenter {

    private FileContentDownloadInfoFragmentContract.View mView;
    private FileContentDownloadInfoFragmentContract.Model mModel;

    @Override
    public void setView(FileContentDownloadInfoFragmentContract.View view) {
        mView = view;
    }

    @Override
    public void setModel(FileContentDownloadInfoFragmentContract.Model model) {
        mModel = model;
    }

    @Override
    public void saveState(Bundle toSave) {

    }

    @Override
    public void restoreState(Bundle savedState) {

    }

    @Override
    public void initView() {
        mModel.getDownloadContentFileList().observe(mView.getLifecycleOwner(), contentFileInfoModelList ->
                mView.setDownloadContentFileList(contentFileInfoModelList));

        mModel.getLoadedFilesObs().observe(mView.getLifecycleOwner(), countOfReadyToUseFiles ->
                {
                    // The header pairs the new ready count with the size of the current list, for
                    // example 4 ready of 12 listed.
                    mView.setHeader(countOfReadyToUseFiles, mModel.getFilesToLoad());
                });
        mModel.getLoadingFileProgressObs().observe(mView.getLifecycleOwner(), loadProgress ->
                {
                    // The progress is read again from the LiveData, which gives the value being
                    // dispatched. It is paired with the id the model stored just before setting
                    // that value.
                    mView.setProgress(mModel.getLoadingFileProgressObs().getValue(), mModel.getmCurrentLoadingFileContentId());
                });
    }
}
