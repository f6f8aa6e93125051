/*
 * Models a stitching job's state as a sealed set of singletons, each carrying the integer stored
 * in the database. The invoke operator maps a stored integer back to a state, and fold merges many
 * states into one by priority.
 */
package com.solroren.sw.module.content.image_stitcher

sealed class StitchStatus(
    val dbValue: Int
) {
    object None : StitchStatus(0)
    object Queued : StitchStatus(1)
    object Doing : StitchStatus(2)
    object Error : StitchStatus(3)
    object Done : StitchStatus(4)

    companion object {

        /**
         * Any integer other than 1 to 4, including 0, maps to None.
         */
        operator fun invoke(dbValue: Int): StitchStatus = when (dbValue) {
            1 -> Queued
            2 -> Doing
            3 -> Error
            4 -> Done
            else -> None
        }

        @JvmStatic
        fun fold(statuses: Iterable<StitchStatus>): StitchStatus {
            var result: StitchStatus = None
            statuses.forEach { next ->
                if (result == next) {
                    return@forEach
                }
                when {
                    result is Doing || next is Doing -> result = Doing
                    result is Queued || next is Queued -> result = Queued
                    result is Error || next is Error -> result = Error
                    result is Done || next is Done -> result = Done
                    else -> result = None
                }
            }
            return result
        }
    }
}
