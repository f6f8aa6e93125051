/*
 * Holds a password check's outcome; the defaults mean no error and no message.
 */
package com.solroren.sw.module.login

data class PasswordValidationResult(
        val errorTextRes: Int = 0,
        val errorType: ValidationErrorType = ValidationErrorType.NO_ERROR
)
