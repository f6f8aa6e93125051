/*
 * Parcelable grid position, defaulting to (0, 0), with a mutable list of nullable preview URIs.
 */
package com.solroren.sw.module.content.photo_puzzle_content.widgets

import android.net.Uri
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class MatrixPreview(val position: Pair<Int, Int> = Pair(0, 0), val previews: MutableList<Uri?> = mutableListOf()) : Parcelable
