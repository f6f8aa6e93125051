/*
 * Base for the fragments of the photo matrix screen, sharing the hosting activity's
 * PhotoMatrixViewModel, ImageStitcherViewModel and MatrixState so every fragment and
 * MatrixActivity see the same instances. Content file list updates go to the stitcher for the
 * fragment's whole life and to onContentFileModelChanged while the fragment is active. Once the
 * view exists, setupUI runs first, then photoMatrix updates are routed to observeMatrix. Both the
 * insert and the confirmed-delete paths mark the report session as edited before changing the
 * data.
 */
package com.solroren.sw.module.content.photo_puzzle_content.photo_matrix

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.solroren.dbProviders.mainDb.content.ContentFileModel
import com.solroren.sw.module.content.R
import com.solroren.sw.module.content.camera.PhotoCameraActivity
import com.solroren.sw.module.content.image_stitcher.ImageStitcherViewModel
import com.solroren.sw.module.content.photo_puzzle_content.widgets.PhotoResult
import com.solroren.sw.module.content.photo_puzzle_content.widgets.ui.DeletePhotoDialog

abstract class BaseMatrixFragment : Fragment() {

    protected lateinit var viewModel: PhotoMatrixViewModel
    protected lateinit var imageStitcher: ImageStitcherViewModel
    /**
     * Activity-scoped, so values set here, such as activityResultCode, are what MatrixActivity
     * reads when going back.
     */
    protected lateinit var matrixState: MatrixState
    protected var actionBar: ActionBar? = null
    /**
     * Registered with observeForever, so it keeps feeding the stitcher even while the fragment is
     * stopped, until onDestroy removes it.
     */
    private val stitcherObserver = Observer<List<ContentFileModel>> { list ->
        imageStitcher.setModel(list)
    }

    /**
     * Called only from the confirmation dialog's listener; position is the (x, y) cell passed to
     * showDeleteDialog, possibly null.
     */
    abstract fun delete(position: Pair<Int, Int>?)
    abstract fun setupUI()
    abstract fun observeMatrix(matrix: List<List<PhotoMatrix.Child>>)
    /**
     * Layout resource inflated in onCreateView.
     */
    abstract fun resId(): Int
    /**
     * When true, openEmptyPreview returns without starting the camera.
     */
    abstract fun showLimit(): Boolean

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws if the host is not an AppCompatActivity.
        actionBar = (activity as AppCompatActivity).supportActionBar
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Using the activity as owner makes the view model survive fragment replacement and be
        // shared with MatrixActivity.
        matrixState = ViewModelProvider(requireActivity()).get(MatrixState::class.java)
        viewModel = ViewModelProvider(requireActivity()).get(PhotoMatrixViewModel::class.java)
        imageStitcher =
            ViewModelProvider(requireActivity()).get(ImageStitcherViewModel::class.java)
        // Must be paired with the removeObserver in onDestroy, otherwise the lambda keeps this
        // fragment reachable after it is gone.
        viewModel.contentFileModelLiveData.observeForever(stitcherObserver)
        // Lifecycle-bound, so this callback stops when the fragment is destroyed, unlike the
        // forever observer above.
        viewModel.contentFileModelLiveData.observe(this, ::onContentFileModelChanged)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(resId(), container, false)
        setHasOptionsMenu(true)
        return view
    }

    override fun onResume() {
        super.onResume()
        (activity as AppCompatActivity?)
            ?.supportActionBar
            ?.setShowHideAnimationEnabled(false)
    }

    override fun onDestroy() {
        viewModel.contentFileModelLiveData.removeObserver(stitcherObserver)
        super.onDestroy()
    }


    protected fun showDeleteDialog(position: Pair<Int, Int>?) {
        activity?.let { activity ->
            DeletePhotoDialog.newInstance(
                R.string.delete_dialog_title,
                DeletePhotoDialog.InteractionListener {
                    // The id is passed both wrapped in single quotes and bare.
                    val contentId = viewModel.contentModel.mContentId
                    viewModel.getReportHelper().editSession(
                        "'$contentId'", contentId
                    )
                    delete(position)
                }
            ).show(activity.supportFragmentManager, DeletePhotoDialog.javaClass.simpleName)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUI()
        observeViewModel()
    }

    open fun observeViewModel() {
        // Tied to the view lifecycle, so observation ends with the view and restarts with a new
        // view.
        viewModel.photoMatrix.observe(viewLifecycleOwner) { matrix ->
            observeMatrix(matrix)
            // A deactivated content model gets no modelUpdate after matrix changes.
            if (!viewModel.contentModel.mDeactivated) {
                viewModel.modelUpdate()
            }
        }
    }

    open fun onContentFileModelChanged(contentFileModel: List<ContentFileModel>) {}

    protected fun insertPhoto(data: Intent) {
        val contentId = viewModel.contentModel.mContentId
        viewModel.getReportHelper().editSession(
            "'$contentId'", contentId
        )
        // Null when the Intent has no extras or no "photo_result" entry; the null is handed on to
        // onPhotoInsert unchanged.
        val photoResult = data.extras?.getParcelable<PhotoResult>(
            "photo_result"
        )
        viewModel.onPhotoInsert(photoResult)
        viewModel.updateContentFileModel()
    }

    protected fun openEmptyPreview(x: Int, y: Int) {
        if (showLimit()) {
            return
        } else {
            val i = Intent(activity, PhotoCameraActivity::class.java)
            i.putExtra(
                "camera_preview",
                viewModel.generatePreview(Pair(x, y))
            )
            i.putExtra(
                "BUNDLE_SAVE_HELPER", viewModel.getFileSaveHelper()
            )
            // Request code 1 identifies this camera launch when its result comes back to the
            // fragment.
            startActivityForResult(i, 1)
        }
    }

}
