/*
 * Reports, through a callback run just before the next draw, whether the TextView's last line ends
 * in an ellipsis.
 */
package com.solroren.sw.SWE.utils

import android.widget.TextView
import androidx.core.view.doOnPreDraw

object TextViewUtil {
    @JvmStatic
    fun TextView.isEllipsized(callback: (Boolean) -> Unit) {
        doOnPreDraw {
            val ellipsized =
                layout?.getEllipsisCount(lineCount - 1)?.let { it > 0 } ?: false
            callback.invoke(ellipsized)
        }
    }
}
