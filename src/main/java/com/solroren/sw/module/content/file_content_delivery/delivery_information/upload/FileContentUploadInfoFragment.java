/*
 * Screen that shows the upload list, a header comparing processed files with the total, and live
 * progress for the file now loading. createPresenter links a ViewModel-backed model and a
 * presenter to this view. onCreateView inflates the layout and then asks the presenter to start
 * observing. The presenter's observers call back into setHeader, setDownloadContentFileList and
 * setProgress.
 */
package com.solroren.sw.module.content.file_content_delivery.delivery_information.upload;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProviders;

import com.solroren.dbProviders.mainDb.content.InfoModel;
import com.solroren.sw.corelib.ui.toolbar.patterns.mvpbase.MvpFragment;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.module.content.R;
import com.solroren.sw.module.content.file_content_delivery.delivery_information.info_adapter.ContentInfoAdapter;

import java.util.List;

public class FileContentUploadInfoFragment extends MvpFragment<FileContentUploadInfoFragmentContract.Presenter>
        implements FileContentUploadInfoFragmentContract.View {
    public static final String TAG = "FileContentUploadInfoFragment";
    private ListViewEmpty mList;
    private TextView mHeaderText;

    private ContentInfoAdapter mAdapter;

    @Override
    protected FileContentUploadInfoFragmentContract.Presenter createPresenter() {
        // ViewModelProviders scopes the model to this fragment, so the same instance, with its
        // receivers and data, survives a configuration change.
        FileContentUploadInfoFragmentContract.Model model =
                ViewModelProviders.of(this).get(FileContentUploadInfoModel.class);
        FileContentUploadInfoFragmentContract.Presenter presenter = new FileContentUploadInfoPresenter();
        presenter.setModel(model);
        presenter.setView(this);
        return presenter;
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_content_file_upload_progress;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState, FileContentUploadInfoFragmentContract.Presenter presenter) {
        super.onCreate(savedInstanceState, presenter);
        // Turns off the back navigation and the common menu toolbar for this screen.
        mShowNavigationBack = false;
        mShowCommonMenuToolbar = false;
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mFragmentToolbar.setVisibility(View.GONE);
        hideInetAvailabilityView();

        View contentView = inflater.inflate(R.layout.frg_file_content_upload_info, null);
        mList = contentView.findViewById(R.id.frg_file_content_upload_info_list);
        mHeaderText = contentView.findViewById(R.id.frg_file_content_upload_info_header_text);
        // The list and header views are looked up before initView, because the observers it
        // registers write into them.
        getPresenter().initView();
        container.addView(contentView);
    }

    @Override
    public void setHeader(int processedFilesCount, int filesToLoadSize) {
        mHeaderText.setText(getString(R.string.file_content_delivery_page_uploads_header, processedFilesCount, filesToLoadSize));
    }

    @Override
    public void setProgress(int progress, String fileId) {
        // Needs mAdapter, which exists only after setDownloadContentFileList has run at least
        // once.
        mAdapter.updateLoadingProgress(progress, fileId);
    }

    @Override
    public void setDownloadContentFileList(List<InfoModel> infoModelList) {
        // A new adapter is built for every list emission, so the progress and file id held by the
        // previous adapter are not carried over.
        mAdapter = new ContentInfoAdapter(
                getContext(),
                infoModelList,
                1
        );
        mList.setAdapter(mAdapter);
    }

    @Override
    public LifecycleOwner getLifecycleOwner() {
        return this;
    }
}
