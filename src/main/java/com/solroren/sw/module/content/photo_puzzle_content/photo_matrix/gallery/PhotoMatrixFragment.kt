/*
 * Hosts the photo matrix screen: a vertical PhotoMatrixAdapter fed from the view model, a send
 * button and a stitching-status indicator. Observers of selection mode, the selected count and the
 * stitcher's total status switch the action bar between its normal and selection looks. Sending is
 * enabled only while stitching is neither Queued nor Doing and the view model allows it.
 * ChildAdapter reports taps back through InteractionListener. In selection mode a tap toggles
 * selection; otherwise it opens a preview or the capture screen. photoMatrixAdapter is lateinit,
 * so setupUI has to assign it before any observer or callback uses it.
 */
package com.solroren.sw.module.content.photo_puzzle_content.photo_matrix.gallery


import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.solroren.dbProviders.mainDb.content.ContentFileModel
import com.solroren.sw.corelib.ui.dialog.OkCancelDialog
import com.solroren.sw.corelib.ui.dialog.OkCancelDialogBuilder
import com.solroren.sw.module.content.ContentUtils
import com.solroren.sw.module.content.R
import com.solroren.sw.module.content.databinding.FragmentPhotoMatrixBinding
import com.solroren.sw.module.content.image_stitcher.StitchStatus
import com.solroren.sw.module.content.photo_puzzle_content.photo_matrix.BaseMatrixFragment
import com.solroren.sw.module.content.photo_puzzle_content.photo_matrix.PhotoMatrix
import com.solroren.sw.module.content.photo_puzzle_content.photo_matrix.preview.PreviewMatrixFragment
import com.solroren.sw.module.content.photo_puzzle_content.utils.VerticalPhotoLimit
import com.solroren.sw.module.content.photo_puzzle_content.utils.notNullValue
import com.solroren.sw.module.content.photo_puzzle_content.utils.openFragment
import com.solroren.sw.module.content.photo_report.ImageRecognitionDialogFragment

const val CAMERA_PREVIEW = "camera_preview"
const val CONTENT_ID = "content_id"
const val REPORT_HELPER = "report_helper"

class PhotoMatrixFragment : BaseMatrixFragment(), ChildAdapter.InteractionListener {

    private lateinit var photoMatrixAdapter: PhotoMatrixAdapter
    private var actionDelete : MenuItem? = null
    private var viewBinding : FragmentPhotoMatrixBinding? = null
    private var menu: Menu? = null

    companion object {
        /**
         * The same tag shows the stitching-warning dialog and finds it again after the fragment is
         * recreated.
         */
        private const val imagesDontStitchedDialogTag = "ImagesDontStitchedDialogFragment"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restored dialog loses its lambda listener, so the OK action is attached again here.
        val dialog = childFragmentManager.findFragmentByTag(imagesDontStitchedDialogTag)
        if (dialog is OkCancelDialog) dialog.setOnOkListener { showConfirmDialog() }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // On a fresh start with no content files, the fragment goes straight to openEmptyPreview
        // for cell (0, 0).
        if (viewModel.contentFileModel.isNullOrEmpty() && savedInstanceState == null) {

            openEmptyPreview(0, 0)
        }
        // The image-recognition dialog may survive recreation in the activity's fragment manager,
        // so its send listener is attached again.
        restoreDialog()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Binds to the view the base class inflated from resId.
        viewBinding = view?.let { FragmentPhotoMatrixBinding.bind(it) }
        return view
    }

    override fun onResume() {
        super.onResume()

        (activity as? AppCompatActivity)?.supportActionBar?.show()
    }

    private fun restoreDialog() {
        val fragment = activity?.supportFragmentManager?.findFragmentByTag("TAG_DIALOG_FRAGMENT") as DialogFragment?
        if (fragment != null)
            (fragment as ImageRecognitionDialogFragment).setSendListener { sendPhotos() }
    }

    override fun resId(): Int = R.layout.fragment_photo_matrix

    override fun showLimit(): Boolean =
        ContentUtils.isPhotoReportLimit(activity, viewBinding?.tvSendPhotos, viewBinding?.contentView)

    /**
     * Stitcher entries are removed using selectedPositions before deleteSelectedRange runs against
     * the content resolver.
     */
    override fun delete(position: Pair<Int, Int>?) {
        viewModel.modelUpdate()

        viewModel.selectedPositions.forEach {
            imageStitcher.removeImageAt(it.x, it.y)
        }

        viewModel.deleteSelectedRange(requireActivity().contentResolver)
    }

    override fun observeViewModel() {
        super.observeViewModel()

        viewModel.selectionMode.observe(viewLifecycleOwner) {
            photoMatrixAdapter.isSelectionMode = it

            refreshSendState(selectionModeState = it)

            if (it)
                enableSelectionMode()
            else
                disableSelectionMode()
        }

        viewModel.selectedItemsCount.observe(viewLifecycleOwner) {
            // Shows the selected count as the title, or the content name when the count is null.
            actionBar?.title = it?.toString() ?: viewModel.contentModel.mContentName
        }

        // Every total-status change refreshes all rows and cells, so each cell's stitch background
        // is redrawn.
        imageStitcher.getTotalStatusLD().observe(viewLifecycleOwner){ totalStatus ->
            photoMatrixAdapter.notifyDataSetChangedWithChildren()

            // Maps the status to the indicator colour and label; for example, Doing gives the
            // doing colour and the "doing" text.
            val (color, resTitle) = totalStatus.let {
                when(totalStatus) {
                    StitchStatus.None -> com.solroren.sw.corelib.R.color.image_stitching_state_none to R.string.stitching_photo_status_none
                    StitchStatus.Queued -> com.solroren.sw.corelib.R.color.image_stitching_state_queued to R.string.stitching_photo_status_queued
                    StitchStatus.Doing -> com.solroren.sw.corelib.R.color.image_stitching_state_doing to R.string.stitching_photo_status_doing
                    StitchStatus.Done -> com.solroren.sw.corelib.R.color.image_stitching_state_done to R.string.stitching_photo_status_done
                    StitchStatus.Error -> com.solroren.sw.corelib.R.color.image_stitching_state_error to R.string.stitching_photo_status_error
                }
            }

            // Example: with Queued, imageStitcherState is false, so the send controls are disabled
            // whatever buttonSendEnabled says.
            refreshSendState(
                imageStitcherState = totalStatus !in listOf(StitchStatus.Doing, StitchStatus.Queued),
                buttonSendState = viewModel.buttonSendEnabled,
                selectionModeState = viewModel.selectionMode.notNullValue
            )

            viewBinding?.tvStitchStatus?.setText(resTitle)
            viewBinding?.stitchStatusIndicator?.setBackgroundResource(color)
        }
    }

    /**
     * Each setter calls notifyDataSetChanged, so this triggers two full rebinds.
     */
    override fun observeMatrix(matrix: List<List<PhotoMatrix.Child>>) {
        photoMatrixAdapter.matrix = matrix
        photoMatrixAdapter.synced = viewModel.adapterReadOnlyMode
    }

    override fun onContentFileModelChanged(contentFileModel: List<ContentFileModel>) {
        photoMatrixAdapter.notifyDataSetChangedWithChildren()
    }

    override fun setupUI() {
        // PhotoMatrixAdapter calls this as (childIndex, row), so x is the cell index and y the row
        // index.
        photoMatrixAdapter = PhotoMatrixAdapter(this) { x, y ->
            imageStitcher.statusOf(x, y)
        }

        viewBinding?.rvParent?.let {
            it.layoutManager = LinearLayoutManager(it.context, RecyclerView.VERTICAL, false)
            it.adapter = photoMatrixAdapter
        }

        initSendPhotos()
    }

    private fun initSendPhotos() {
        refreshSendState()

        viewBinding?.tvSendPhotos?.setText(viewModel.getReportHelper().getButtonSendExitText())

        viewBinding?.tvSendPhotos?.setOnClickListener {
            checkImageStitching()
        }
    }

    /**
     * Review or deactivated content returns at once. Queued, Doing or Error first shows a warning
     * whose OK continues to showConfirmDialog. None or Done goes straight to showConfirmDialog.
     */
    private fun checkImageStitching() = when {
        viewModel.review || viewModel.contentModel.mDeactivated -> returnToQuestionnaire()

        imageStitcher.getTotalStatus() !in listOf(StitchStatus.None, StitchStatus.Done) -> {
            OkCancelDialogBuilder.builder(
                R.string.stitching_photo_status_confirm_dialog_message,
                R.string.content_button_send_exit_photo_report,
                com.solroren.sw.corelib.R.string.button_cancel
            )
                .setAutoDismiss(true)
                .setOkButtonListener { showConfirmDialog() }
                .build()
                .show(childFragmentManager, imagesDontStitchedDialogTag)
        }

        else -> showConfirmDialog()
    }

    private fun showConfirmDialog() {
        // The report helper decides whether the image-recognition dialog comes before sending.
        if (viewModel.getReportHelper().toShowConfirmDialog())
            showIRDialog()
        else
            sendPhotos()
    }

    /**
     * The defaults read live state, so callers can pass nothing. The stitcher observer passes its
     * fresh status explicitly instead.
     */
    private fun refreshSendState(
        imageStitcherState: Boolean = imageStitcher.getTotalStatus() !in listOf(StitchStatus.Doing, StitchStatus.Queued),
        buttonSendState: Boolean = viewModel.buttonSendEnabled,
        selectionModeState: Boolean = viewModel.selectionMode.notNullValue,
    ) {
        // Sending needs both conditions. In selection mode the send controls are GONE rather than
        // just disabled.
        val isEnabled = imageStitcherState && buttonSendState
        val showScreenState = if (selectionModeState) View.GONE else View.VISIBLE

        viewBinding?.tvSendPhotos?.isEnabled = isEnabled
        viewBinding?.stitchStatusIndicator?.isEnabled = isEnabled
        viewBinding?.tvStitchStatus?.isEnabled = isEnabled

        viewBinding?.tvSendPhotos?.visibility = showScreenState
        viewBinding?.stitchStatusIndicator?.visibility = showScreenState
        viewBinding?.tvStitchStatus?.visibility = showScreenState
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            android.R.id.home -> {
                // In selection mode the home arrow leaves selection instead of the screen.
                if (viewModel.selectionMode.notNullValue)
                    viewModel.disableSelectionMode()
                else
                    activity?.onBackPressed()
                true
            }
            R.id.action_delete -> {
                    showDeleteDialog(null)
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }

    private fun disableSelectionMode() {
        actionBar?.setBackgroundDrawable(
            context?.let {
                ColorDrawable(ContextCompat.getColor(
                    it, com.solroren.sw.corelib.R.color._color_brand))
            }
        )
        actionDelete?.isVisible = false
        actionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back)
        actionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun enableSelectionMode() {
        actionDelete?.isVisible = true
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setHomeAsUpIndicator(R.drawable.ic_undo)
        actionBar?.setBackgroundDrawable(
            context?.let {
                ColorDrawable(
                    ContextCompat.getColor(
                        it, android.R.color.black
                    )
                )
            })
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        this.menu = menu
        inflater.inflate(R.menu.preview_menu, menu)
        actionDelete = menu.findItem(R.id.action_delete)
        // The menu may be built after selection mode has already changed, so the delete item's
        // visibility comes from the current value.
        actionDelete?.isVisible = viewModel.selectionMode.notNullValue

        super.onCreateOptionsMenu(menu, inflater)
    }

    private fun showIRDialog() {
        val supportFragmentManager = this.activity?.supportFragmentManager
        // An existing dialog under the tag is reused, otherwise a new one is made. The send
        // listener is set either way.
        val dialogFragment =
            supportFragmentManager?.findFragmentByTag("TAG_DIALOG_FRAGMENT") as DialogFragment?
                ?: ImageRecognitionDialogFragment.getInstance()
        val fragment = dialogFragment as ImageRecognitionDialogFragment
        fragment.setSendListener { sendPhotos() }
        if (supportFragmentManager != null)
            fragment.show(
                supportFragmentManager,
                "TAG_DIALOG_FRAGMENT"
            )
    }

    private fun sendPhotos() {
        // The content id is wrapped in single quotes before it is passed.
        viewModel.getReportHelper().sendSingleSessionReport("'${viewModel.contentModel.mContentId}'")
        returnToQuestionnaire()
    }

    override fun onItemLongClick(x: Int, y: Int) {
        // Long presses are ignored while stitching is queued or running, so selection and deletion
        // cannot start then.
        if (imageStitcher.getTotalStatus() !in listOf(StitchStatus.Doing, StitchStatus.Queued)){
            viewModel.enableSelectionMode(x, y)
        }
    }

    override fun onItemClick(x: Int, y: Int, isSelectedMode: Boolean) {
        if (isSelectedMode) {
            viewModel.updateSelection(x, y)

            // Deselecting the last item leaves selection mode.
            if (viewModel.selectedPositions.isEmpty())
                viewModel.disableSelectionMode()
        } else
            clickActions(x, y)
    }

    override fun isDeactivated() = viewModel.contentModel.mDeactivated

    /**
     * ADDED with content opens the preview. EMPTY opens capture only if VerticalPhotoLimit.check
     * passes for the row. Anything else shows a toast. A null item does nothing.
     */
    private fun clickActions(x: Int, y: Int) {
        viewModel.getItemAt(x, y)?.let {
            if (it.type == PhotoMatrix.Child.Type.ADDED && it.content != null)
                openAddedPreview(x, y)

            else if (it.type == PhotoMatrix.Child.Type.EMPTY) {
                if (VerticalPhotoLimit.check(x))
                    openEmptyPreview(x, y)
            }
            else
                Toast.makeText(context, resources.getText(R.string.msg_content_not_available), Toast.LENGTH_SHORT).show()
        }
    }

    private fun openAddedPreview(x: Int, y: Int) {
        viewModel.setCurrentItem(Pair(x, y))
        requireActivity().openFragment(R.id.flMatrix, PreviewMatrixFragment::class, addToBackStack = true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only request code 1 is handled. On OK the photo is inserted and the send state is
        // refreshed. On cancel the code is recorded, and an empty matrix returns to the
        // questionnaire.
        when (requestCode) {
            1 -> when (resultCode) {
                Activity.RESULT_OK -> {
                    data?.let {
                        insertPhoto(data)
                        refreshSendState()
                    }
                }

                Activity.RESULT_CANCELED -> {
                    matrixState.activityResultCode = Activity.RESULT_CANCELED

                    if (viewModel.matrixAsList.size == 0)
                        returnToQuestionnaire()
                }
            }
        }
    }

    private fun returnToQuestionnaire() {
        // The flag is set before the back press.
        matrixState.showQuestionary = true
        activity?.onBackPressed()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The binding is dropped with the view. Every use of viewBinding is null-safe.
        viewBinding = null
    }
}
