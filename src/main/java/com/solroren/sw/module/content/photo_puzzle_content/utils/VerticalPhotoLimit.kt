package com.solroren.sw.module.content.photo_puzzle_content.utils

import com.solroren.sw.corelib.db.binders.UserPrefs
import kotlin.math.min

object VerticalPhotoLimit {

    /**
     * Check 'UserOption.IrVerticalPhotoLimit'
     *
     * @param verticalPosition gives 'position of item in the vertical list',
     *                         should be zero-based
     * @return true if 'position' meets the limit or false
     */
    fun check(verticalPosition: Int): Boolean {
        val limit = UserPrefs.getObj().IR_VERTICAL_PHOTO_LIMIT.get()

        // A limit above 4 throws IllegalArgumentException. The option is reread on every call.
        require(limit <= 4) {
            "UserOption 'IrVerticalPhotoLimit' must be in [0..4]"
        }

        val isNoLimits = limit == 0

        // For limit 2, positions 0 and 1 pass and position 2 fails. Limit 0 lets every position
        // pass.
        return isNoLimits || limit > verticalPosition
    }

    /**
     * Check 'UserOption.IrVerticalPhotoLimit'
     *
     * @param size gives 'the size of vertical cell',
     *                         should be positive non-zero value
     * @return the minimum of the 'size' and the UserOption.IrVerticalPhotoLimit value and
     *         if option is not set (ZERO) - size
     */
    fun sizeOrPref(size: Int): Int {
        val limit = UserPrefs.getObj().IR_VERTICAL_PHOTO_LIMIT.get()

        require(limit <= 4) {
            "UserOption 'IrVerticalPhotoLimit' must be in [0..4]"
        }

        val isNoLimits = limit == 0

        return if (isNoLimits) {
            size
        } else {
            // For size 6 and limit 3 the result is 3; for size 2 and limit 3 it is 2.
            min(size, limit)
        }
    }
}
