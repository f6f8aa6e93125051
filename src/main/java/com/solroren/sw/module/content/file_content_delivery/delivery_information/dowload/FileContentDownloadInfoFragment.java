/*
 * Displays the download page: a header showing how many files are ready out of all listed files,
 * and a list of file entries with the progress of the file being loaded. createPresenter connects
 * a ViewModel-backed model and a presenter to this view. Once the layout is inflated, the
 * presenter's initView starts observing the model. The presenter then calls
 * setDownloadContentFileList, setHeader and setProgress on this fragment. The list adapter exists
 * only after the first list value arrives, and each new list replaces it.
 */
package com.solroren.sw.module.content.file_content_delivery.delivery_information.dowload;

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

public class FileContentDownloadInfoFragment
        extends MvpFragment<FileContentDownloadInfoFragmentContract.Presenter>
        implements FileContentDownloadInfoFragmentContract.View {

    public static final String TAG = "FileContentDownloadInfoFragment";
    private ListViewEmpty mList;
    private TextView mHeaderText;
    private ContentInfoAdapter mAdapter;

    @Override
    protected FileContentDownloadInfoFragmentContract.Presenter createPresenter() {
        // ViewModelProviders.of(this) scopes the model to this fragment. The same instance is
        // returned while the fragment lives, including across configuration changes, and its
        // receivers stay registered until the model is cleared.
        FileContentDownloadInfoModel model = ViewModelProviders.of(this).get(FileContentDownloadInfoModel.class);
        FileContentDownloadInfoPresenter presenter = new FileContentDownloadInfoPresenter();
        presenter.setModel(model);
        presenter.setView(this);
        return presenter;
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_content_file_download_progress;
    }

    @Override
    protected void onCreate(Bundle dataToRestore,
                            FileContentDownloadInfoFragmentContract.Presenter presenter) {
        super.onCreate(dataToRestore, presenter);
        mShowNavigationBack = false;
        mShowCommonMenuToolbar = false;
        setRetainInstance(false);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout rootLayout, Bundle savedInstanceState) {
        super.onCreateView(inflater, rootLayout, savedInstanceState);
        // The page is shown inside the parent fragment's tabbed screen, so its own toolbar is
        // hidden.
        mFragmentToolbar.setVisibility(View.GONE);
        hideInetAvailabilityView();

        View contentDownfloadInfo = inflater.inflate(R.layout.frg_file_content_dwnload_info, null);

        mList = contentDownfloadInfo.findViewById(R.id.frg_file_content_download_info_list);
        mHeaderText = contentDownfloadInfo.findViewById(R.id.frg_file_content_download_info_header_text);
        // mList and mHeaderText must be assigned before initView, because the observers it
        // registers write into them once the fragment is started.
        getPresenter().initView();
        rootLayout.addView(contentDownfloadInfo);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setHeader(int loadedFilesCount, int allFilesCount) {
        // Fills the header format string with the loaded count and then the total, for example 3
        // and 10.
        mHeaderText.setText(getString(R.string.file_content_delivery_page_downloads_header, loadedFilesCount, allFilesCount));
    }

    @Override
    public void setProgress(int progress, String fileContentId) {
        // Passes the progress, together with the id of the file it belongs to, to the current list
        // adapter.
        mAdapter.updateLoadingProgress(progress, fileContentId);
    }

    @Override
    public void setDownloadContentFileList(List<InfoModel> contentFileInfoList) {
        // Each delivered list builds a new adapter that replaces the previous one, so the list
        // always reflects the latest database query.
        mAdapter = new ContentInfoAdapter(getContext(), contentFileInfoList, 0);
        mList.setAdapter(mAdapter);
    }

    @Override
    public LifecycleOwner getLifecycleOwner() {
        // Returning the fragment ties the presenter's observers to this fragment's lifecycle. They
        // receive values only while it is started and are removed when it is destroyed.
        return this;
    }

}
