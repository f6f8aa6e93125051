/*
 * Parcelable pairing of an integer position pair with a non-null image URI.
 */
package com.solroren.sw.module.content.photo_puzzle_content.widgets

import android.net.Uri
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class PhotoResult(val position: Pair<Int, Int>, val path: Uri) : Parcelable
