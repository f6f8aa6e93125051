package com.solroren.sw.module.content.photo_puzzle_content.utils

class PercentUtil {
    /**
     * Convert from the percentage scaled by 1000 to the relative value [0..1]
     */
    fun toFloat(value: Int): Float {
        // No clamping: 250 gives 0.25, 1500 gives 1.5.
        return value / 1000f
    }
}
