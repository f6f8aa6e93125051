package com.solroren.sw.module.content.photo_puzzle_content.photo_matrix.gallery

/**
 * Keys shared across files; renaming breaks data stored or passed under the old value.
 */
const val CAMERA_PREVIEW = "camera_preview"
const val CONTENT_ID = "content_id"
const val REPORT_HELPER = "report_helper"
