/*
 * Activity-scoped flags shared between MatrixActivity and its fragments, including the
 * back-navigation result code.
 */
package com.solroren.sw.module.content.photo_puzzle_content.photo_matrix

import android.app.Activity
import androidx.lifecycle.ViewModel

class MatrixState : ViewModel() {
    var showQuestionary = false
    var activityResultCode: Int = Activity.RESULT_OK
}
