/*
 * Error kinds, each carrying an optional duration; NO_ERROR carries null.
 */
package com.solroren.sw.module.login

enum class ValidationErrorType(val errorDurationTime: Long?) {
    NO_ERROR(null),
    REGULAR_ERROR(10_000),
    LONG_ERROR(15_000)
}
