package com.solroren.sw.module.content.camera

import android.Manifest

private const val EXTENSION = "jpg"
const val PHOTO_NAME = "PHOTO_NAME"
const val PHOTO_RESULT = "photo_result"
const val RESULT_OK = "RESULT_OK"
const val RESULT_CANCELED = "RESULT_CANCELED"

private const val REQUEST_CODE_PERMISSIONS = 10
/**
 * These are 1.333… and 1.777…; Double operands avoid the integer 4/3 = 1.
 */
private const val RATIO_4_3_VALUE = 4.0 / 3.0
private const val RATIO_16_9_VALUE = 16.0 / 9.0
private val REQUIRED_PERMISSIONS = arrayOf(Manifest.permission.CAMERA)
