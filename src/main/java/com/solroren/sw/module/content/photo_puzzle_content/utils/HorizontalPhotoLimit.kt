/*
 * Reads the horizontal photo limit from user preferences, where 0 means unlimited; a null value
 * makes either method throw.
 */
package com.solroren.sw.module.content.photo_puzzle_content.utils

import com.solroren.sw.corelib.db.binders.UserPrefs
import kotlin.math.min

object HorizontalPhotoLimit {
    /**
     * With a limit of 3, positions 0 to 2 pass and position 3 fails.
     */
    fun check(horizontalPosition: Int): Boolean {
        val horizontalLimit = UserPrefs.getObj().IR_HORIZONTAL_PHOTO_LIMIT.get() as Int?

        // a limit of 0 means no limit
        return horizontalLimit == 0 || horizontalLimit!! > horizontalPosition
    }

    /**
     * A limit of 3 caps size 5 to 3; size 2 stays 2.
     */
    fun sizeOrPref(size: Int): Int {
        val horizontalLimit = UserPrefs.getObj().IR_HORIZONTAL_PHOTO_LIMIT.get() as Int?

        return when (horizontalLimit == 0) {
            true -> size
            false -> min(horizontalLimit!!, size)
        }
    }
}
