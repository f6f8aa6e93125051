/*
 * Hosts the photo matrix screen: it reads the content id, a FileSaveHelper and a HelperModel from
 * the launching Intent, prepares the shared view models and opens PhotoMatrixFragment on a fresh
 * start. While started, one receiver refreshes the content file list and another applies per-photo
 * upload statuses for the current content. On back it returns the current content file list with
 * the result code held in MatrixState, which fragments may have changed.
 */
package com.solroren.sw.module.content.photo_puzzle_content.photo_matrix

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider

import com.solroren.dbProviders.mainDb.content.ContentFileModel
import com.solroren.sw.module.content.FileSaveHelper
import com.solroren.sw.module.content.R
import com.solroren.sw.module.content.db.DbContent
import com.solroren.sw.module.content.image_stitcher.ImageStitcherViewModel
import com.solroren.sw.module.content.photo_puzzle_content.photo_matrix.gallery.PhotoMatrixFragment
import com.solroren.sw.module.content.photo_puzzle_content.utils.openFragment
import com.solroren.sw.module.content.photo_puzzle_content.widgets.HelperModel

class MatrixActivity : AppCompatActivity() {

    private lateinit var viewModel: PhotoMatrixViewModel
    private lateinit var imageStitcher: ImageStitcherViewModel

    private lateinit var matrixState: MatrixState

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_matrix)

        // Created with this activity as owner, so fragments calling
        // ViewModelProvider(requireActivity()) get these same instances.
        viewModel = ViewModelProvider(this).get(PhotoMatrixViewModel::class.java)
        imageStitcher =
            ViewModelProvider(this).get(ImageStitcherViewModel::class.java)
        matrixState = ViewModelProvider(this).get(MatrixState::class.java)
        setupViewModel()
        // Only on a fresh start; after recreation the FragmentManager restores the fragment, so
        // opening it again would add a duplicate.
        if (savedInstanceState == null) {
            openFragment(
                R.id.flMatrix,
                fragmentClass = PhotoMatrixFragment::class
            )
        }
    }

    private fun setupViewModel() {
        // Without a content_id nothing is set up and no exception is thrown; the two helpers are
        // required only when the id is present.
        intent.extras?.getString("content_id")?.let { contentId ->
            val fileHelper = intent.extras?.getParcelable<FileSaveHelper<ContentFileModel>>(
                "BUNDLE_SAVE_HELPER"
            )
                ?: throw IllegalArgumentException("MatrixActivity: необхідно передати FileSaveHelper<ContentFileModel> з ключем BUNDLE_SAVE_HELPER в Intent")
            val reportHelper = intent.extras?.getParcelable<HelperModel>("report_helper")
                ?: throw IllegalArgumentException("MatrixActivity: необхідно передати HelperModel з ключем report_helper в Intent")

            // The content model is built from the content id taken from the Intent.
            val contentModel = DbContent.createPhotoReport(contentId)

            viewModel.setup(fileHelper, reportHelper, contentModel)
            imageStitcher.setContentId(contentId)
        }
    }

    private val mUploadImagesReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null) {
                // Missing extras fall back to empty strings, so such a broadcast matches only when
                // the first file's contentId is itself empty.
                val path = intent.getStringExtra("CONTENT_FILE_PATH_TO_UPDATE") ?: ""
                val contentId = intent.getStringExtra("CONTENT_FILE_ID_TO_UPDATE") ?: ""
                // State defaults to 1 when the extra is absent.
                val state = intent.getIntExtra(
                    "PHOTO_STATE_TO_SET",
                    1
                )
                val photoQualityStatus = intent.getStringExtra("PHOTO_QUALITY_STATUS")

                // Only the first file's contentId is compared; broadcasts for other content, or
                // arriving while the list is empty, are ignored.
                if (viewModel.contentFileModel.isNotEmpty() && viewModel.contentFileModel[0].contentId == contentId) {

                    val uri = Uri.parse(path)
                    viewModel.updatePhotoStatuses(uri, state, photoQualityStatus)
                    viewModel.updateModelIfAllPhotosSent(contentId)
                }
            }
        }
    }

    private val mResponsesReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Either action registered in onStart triggers a full refresh; the Intent's contents
            // are not read.
            viewModel.updateContentFileModel()
        }
    }

    override fun onStart() {
        super.onStart()
        val filterResponses = IntentFilter("UPDATE_IR_RESPONSES")
        filterResponses.addAction("UPDATE_IR_REASONS_SESSION_NO_RESULT")
        //for android 13 add flag not exported
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // With RECEIVER_NOT_EXPORTED only broadcasts sent from this app are delivered.
            registerReceiver(
                mResponsesReceiver, filterResponses,
                RECEIVER_NOT_EXPORTED
            )

            val filterImageUpdateStatuses = IntentFilter("UPDATE_IR_STATUSES")
            registerReceiver(
                mUploadImagesReceiver, filterImageUpdateStatuses,
                RECEIVER_NOT_EXPORTED
            )
        } else {
            registerReceiver(mResponsesReceiver, filterResponses)

            val filterImageUpdateStatuses = IntentFilter("UPDATE_IR_STATUSES")
            registerReceiver(mUploadImagesReceiver, filterImageUpdateStatuses)
        }
    }

    override fun onStop() {
        super.onStop()
        // Registration happens in every onStart, so each onStop has a matching pair to unregister.
        unregisterReceiver(mResponsesReceiver)
        unregisterReceiver(mUploadImagesReceiver)
    }


    override fun onBackPressed() {
        val result = Intent()

        // A new ArrayList is passed because putParcelableArrayListExtra takes an ArrayList.
        result.putParcelableArrayListExtra(
            "ContentFragment.BUNDLE_RECENTLY_SAVED_FILES",
            ArrayList(viewModel.contentFileModel)
        )

        // RESULT_OK unless a fragment has changed activityResultCode in the shared MatrixState.
        setResult(matrixState.activityResultCode, result)
        super.onBackPressed()
    }
}
