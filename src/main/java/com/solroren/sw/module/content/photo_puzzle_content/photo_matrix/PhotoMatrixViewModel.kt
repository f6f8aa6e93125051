/*
 * Holds the state of one content item's photo matrix screen: the PhotoMatrix grid, the content
 * file list read through ContentFileModelProvider, the current cell and the selection mode. setup
 * must run first, because it assigns the lateinit helpers that almost every other member reads.
 * modelUpdate reloads the file list and rebuilds the grid, and dispatchMatrix posts the grid to
 * observers. Selection, deletion and status updates change the grid first and then repost it, and
 * deletions also remove the selected files' database records.
 */
package com.solroren.sw.module.content.photo_puzzle_content.photo_matrix

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.net.Uri

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.solroren.dbProviders.mainDb.content.ContentFileModel
import com.solroren.dbProviders.mainDb.content.ContentModel
import com.solroren.sw.corelib.db.binders.UserPrefs
import com.solroren.sw.module.content.FileSaveHelper
import com.solroren.sw.module.content.db.DbContentFiles
import com.solroren.sw.module.content.photo_puzzle_content.ContentFileModelProvider
import com.solroren.sw.module.content.photo_puzzle_content.utils.PercentUtil
import com.solroren.sw.module.content.photo_puzzle_content.utils.getValue
import com.solroren.sw.module.content.photo_puzzle_content.widgets.CameraPreviewModel
import com.solroren.sw.module.content.photo_puzzle_content.widgets.HelperModel
import com.solroren.sw.module.content.photo_puzzle_content.widgets.MatrixPreview
import com.solroren.sw.module.content.photo_puzzle_content.widgets.PhotoResult
import com.solroren.sw.module.content.photo_puzzle_content.widgets.Position
import com.solroren.sw.module.content.photo_report.PhotoReportHelper

@SuppressLint("NullSafeMutableLiveData")
class PhotoMatrixViewModel : ViewModel() {
    /**
     * Assigned only in setup; any read before that throws UninitializedPropertyAccessException.
     */
    private lateinit var contentModelProvider: ContentFileModelProvider
    private lateinit var helperModel: HelperModel
    lateinit var contentModel: ContentModel
        private set
    private val matrix: PhotoMatrix = PhotoMatrix()

    private val _contentFileModelLiveData = MutableLiveData<List<ContentFileModel>>(emptyList())
    val contentFileModelLiveData
        get() = _contentFileModelLiveData as LiveData<List<ContentFileModel>>
    /**
     * Reads the LiveData's current value through the delegate, so it always reflects the list last
     * set by modelUpdate.
     */
    val contentFileModel: List<ContentFileModel> by contentFileModelLiveData

    /**
     * Holds the column and row of the current cell, (0, 0) until setCurrentItem is called; nothing
     * else in this class reads or changes it.
     */
    private var currentItem = Pair(0, 0)

    private val _photoMatrix = MutableLiveData<List<List<PhotoMatrix.Child>>>()
    private val _selectionMode = MutableLiveData(false)
    /**
     * Null means selection mode is off; otherwise it holds the number of selected cells.
     */
    private val _selectedItemsCount = MutableLiveData<Int?>(null)
    private lateinit var fileSaveHelper: FileSaveHelper<ContentFileModel>
    private lateinit var reportHelper: PhotoReportHelper

    val selectedPositions: List<Position>
        get() = matrix.selectedPositions
    val matrixAsList: List<Uri>
        get() = matrix.convertToList()

    /**
     * These getters read helpers built in setup and throw if called before it.
     */
    val review get() = reportHelper.isReview
    val buttonSendEnabled get() = reportHelper.getButtonSendExitEnableForCurrentSession(contentModel.mContentId)
    val adapterReadOnlyMode get() = contentModelProvider.model.readOnly

    /**
     * The provider must exist before modelUpdate, which reads it; dispatchMatrix runs last, so
     * observers get the grid that is already built.
     */
    fun setup(saveHelper: FileSaveHelper<ContentFileModel>, helperModel: HelperModel, contentModel: ContentModel) {
        this.helperModel = helperModel
        this.contentModel = contentModel
        fileSaveHelper = saveHelper
        this.contentModelProvider = ContentFileModelProvider(this.contentModel, helperModel)
        reportHelper = PhotoReportHelper(helperModel.startConfig.photoReportInfo, helperModel.startConfig.mIsReview)
        modelUpdate()
        dispatchMatrix()
    }

    val photoMatrix: LiveData<List<List<PhotoMatrix.Child>>>
        get() = _photoMatrix

    val selectionMode: LiveData<Boolean>
        get() = _selectionMode

    val selectedItemsCount: LiveData<Int?>
        get() = _selectedItemsCount

    fun getFileSaveHelper() = fileSaveHelper
    fun getReportHelper() = reportHelper

    fun getItemAt(x: Int, y: Int) = matrix.getValue(x, y)

    fun getCurrentItem() = currentItem

    fun setCurrentItem(currentItem: Pair<Int, Int>) {
        this.currentItem = currentItem
    }

    private fun cameraPreview(pair: Pair<Int, Int>): MatrixPreview = matrix.cameraPreviewData(pair)

    /**
     * contentIdFiles reads selectedPositions, so database removal has to run before resetSelection
     * clears them.
     */
    fun deleteSelectedRange(contentResolver: ContentResolver) {
        removeFromDataBase()
        matrix.markRangeAsDeleted(contentResolver)
        matrix.resetSelection()
        disableSelectionMode()
    }

    /**
     * Both registrations are removed for the same ids, and then modelUpdate reloads the file list
     * so it no longer holds the removed files.
     */
    private fun removeFromDataBase() {
        val contentFileId = contentIdFiles()
        DbContentFiles.unregisterContentFiles(contentFileId)
        DbContentFiles.unregisterContentFilesPermanent(contentFileId)
        modelUpdate()
    }

    /**
     * Each selected position gives its cell's content URI, and every file model whose local path
     * converts to that URI adds its id; e.g. two selected cells that match one file each give two
     * ids, and a cell that matches no file adds nothing.
     */
    private fun contentIdFiles(): List<String> {
        return selectedPositions
                .map { (x, y) -> matrix.matrix[x][y].content }
                .map { content ->
                    contentFileModel
                            .filter { localPathUri(it.localPath) == content }
                }.flatten().map { it.contentFileId }
    }

    /**
     * Only the cell whose path matches is changed; the whole grid is then posted again.
     */
    fun updatePhotoStatuses(path: Uri, photoStatus: Int, qualityStatus: String?) {
        matrix.updateMatrixWithPhotoStatus(path, photoStatus, qualityStatus)
        dispatchMatrix()
    }

    fun updateContentFileModel() {
        modelUpdate()
        matrix.reInitMatrix(contentFileModel)
        dispatchMatrix()
    }

    /**
     * The reload happens only when the provider reports that all scene photos are sent; otherwise
     * nothing changes.
     */
    fun updateModelIfAllPhotosSent(contentId: String) {
        if (contentModelProvider.checkWhetherAllScenePhotosSent(contentId))
            updateContentFileModel()
    }

    /**
     * Only cells of type ADDED can start a selection, and only outside review mode and while the
     * content is not deactivated; in any other case the call does nothing.
     */
    fun enableSelectionMode(x: Int, y: Int) {
        val photoMatrixItem = matrix.getValue(x, y)
        if (photoMatrixItem?.type == PhotoMatrix.Child.Type.ADDED && !review && !contentModel.mDeactivated) {
            matrix.updateSelection(x, y)
            dispatchMatrix()
            _selectionMode.postValue(true)
            _selectedItemsCount.postValue(selectedPositions.size)
        }
    }

    fun disableSelectionMode() {
        matrix.resetSelection()
        _selectionMode.postValue(false)
        _selectedItemsCount.postValue(null)
        dispatchMatrix()
    }

    fun onPhotoInsert(photoResult: PhotoResult?) {
        photoResult ?: return
        matrix.updateMatrix(photoResult)
        dispatchMatrix()
    }

    /**
     * The tapped cell is passed through updateSelection first, so contentIdFiles finds its file
     * records through the selection.
     */
    fun onItemDeleted(contentResolver: ContentResolver, xPosition: Int, yPosition: Int) {
        matrix.updateSelection(xPosition, yPosition)
        removeFromDataBase()
        matrix.markRangeAsDeleted(contentResolver)
        dispatchMatrix()
        modelUpdate()
    }

    fun updateSelection(x: Int, y: Int) {
        matrix.updateSelection(x, y)
        dispatchMatrix()
        _selectedItemsCount.postValue(selectedPositions.size)
    }

    /**
     * setValue is used instead of postValue because the next line reads contentFileModel through
     * the delegate, and a posted value would not be there yet, so the grid would be rebuilt from
     * the old list; setValue must be called on the main thread.
     */
    fun modelUpdate() {
        _contentFileModelLiveData.value = contentModelProvider.getContentFileModel()
        matrix.reInitMatrix(contentFileModel)
    }

    /**
     * postValue may merge several calls made before the main thread runs, so observers can see
     * only the latest grid.
     */
    private fun dispatchMatrix() = _photoMatrix.postValue(matrix.matrix)

    /**
     * Combines the selected cell's preview with user preferences; the four overlap values are
     * converted in left, right, top, bottom order by PercentUtil.toFloat, the same conversion used
     * for the transparency value.
     */
    fun generatePreview(pair: Pair<Int, Int>) = with(PercentUtil()) {
        val userPrefs = UserPrefs.getObj()
        CameraPreviewModel(
                preview = cameraPreview(pair),
                alpha = toFloat(userPrefs.OVERLAP_TRANSPARENCY.get()),
                percentage = listOf(
                        userPrefs.OVERLAPPING_LEFT.get(),
                        userPrefs.OVERLAPPING_RIGHT.get(),
                        userPrefs.OVERLAPPING_TOP.get(),
                        userPrefs.OVERLAPPING_BOTTOM.get()
                ).mapTo(mutableListOf(), ::toFloat),
                config = userPrefs.CAMERA_RESOLUTION.get(),
                imageQuality = userPrefs.IMAGE_QUALITY.get(),
                showGrid = userPrefs.SHOW_GRID.get(),
                photoAnalysisEnable = userPrefs.PHOTO_ANALYSIS.get()
        )
    }
}
