package com.solroren.sw.module.content.image_stitcher

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.solroren.dbProviders.mainDb.content.ContentFileModel

/**
 * Stitch statuses of the photo matrix cells of one content, read from the database; the total is
 * the fold of the cell statuses.
 */
class ImageStitcherViewModel : ViewModel() {
	private var contentId: String? = null
	private var statuses: Map<OriginalImageData, StitchStatus> = emptyMap()
	private val totalStatus = MutableLiveData<StitchStatus>(StitchStatus.None)

	fun setContentId(contentId: String) {
		this.contentId = contentId
		reload()
	}

	/** The content's files changed: statuses are read again. */
	fun setModel(list: List<ContentFileModel>) = reload()

	fun removeImageAt(x: Int, y: Int) {
		statuses = statuses.filterKeys { it.x != x || it.y != y }
		totalStatus.value = StitchStatus.fold(statuses.values)
	}

	fun statusOf(x: Int, y: Int): StitchStatus =
		statuses.entries.firstOrNull { it.key.x == x && it.key.y == y }?.value ?: StitchStatus.None

	fun getTotalStatus(): StitchStatus = totalStatus.value ?: StitchStatus.None

	fun getTotalStatusLD(): LiveData<StitchStatus> = totalStatus

	private fun reload() {
		val id = contentId ?: return
		statuses = DbImageStitcher.getStatusesFromDb(id)
		totalStatus.value = StitchStatus.fold(statuses.values)
	}
}
