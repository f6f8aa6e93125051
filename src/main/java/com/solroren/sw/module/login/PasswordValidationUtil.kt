/*
 * Checks a new password and its confirmation against the rules of a secure level, and returns a
 * result holding a string resource and a ValidationErrorType. validatePassword maps the level to a
 * password type and passes both strings to one of four validators. Each validator is a when chain
 * in which the first failing check wins, so the order of branches decides which message the user
 * sees. Only the strong path ends in a second chain that looks at which character classes are
 * present.
 */
package com.solroren.sw.module.login

import com.solroren.sw.corelib.secure.SecureLevelPassword
import java.util.regex.Pattern

class PasswordValidationUtil {
    /**
     * pTwo is the confirmation. Every path compares it with pOne only after that level's content
     * rules pass, so a weak password is reported as weak even when the two entries differ.
     */
    fun validatePassword(securePasswordLevel: Int, pOne: String, pTwo: String): PasswordValidationResult =
        when (SecureLevelPassword.getPasswordTypeBySecureLevel(securePasswordLevel)) {
            SecureLevelPassword.PASSWORD_SIMPLE -> validateSimplePassword(pOne, pTwo)
            SecureLevelPassword.PASSWORD_STRONG -> validateStrongPassword(pOne, pTwo)
            SecureLevelPassword.PASSWORD_CUSTOM -> validateCustomPassword(pOne, pTwo)
            else -> validateAsPasswordOff(pOne, pTwo)
        }

    /**
     * Used for any type other than simple, strong or custom. No content rules apply, so two equal
     * strings pass, even when both are empty.
     */
    private fun validateAsPasswordOff(pOne: String, pTwo: String): PasswordValidationResult = when {
        isPasswordNotTheSame(pOne, pTwo) -> {
            PasswordValidationResult(
                R.string.label_login_password_no_same,
                ValidationErrorType.REGULAR_ERROR
            )
        }
        else -> PasswordValidationResult()
    }

    // SimplePasswordValidation - 8 digit password don't use 3 same symbols in a row
    private fun validateSimplePassword(pOne: String, pTwo: String): PasswordValidationResult =
        when {
            // Checked before the digit regex because "[0-9]+" needs at least one character and
            // would otherwise report an empty entry as a non-digit one.
            pOne.isEmpty() -> {
                PasswordValidationResult(
                    R.string.label_password_new_password_empty,
                    ValidationErrorType.REGULAR_ERROR
                )
            }
            // Any character other than 0-9 fails here before the length is looked at, so "12ab"
            // gets the digits-only message, not too-short.
            !SIMPLE_PASSWORD_VALIDATION_REGEX.toRegex().matches(pOne) -> {
                PasswordValidationResult(
                    R.string.label_password_only_digits,
                    ValidationErrorType.REGULAR_ERROR
                )
            }
            // "1234567" fails here; "12345678" goes on to the repeat check.
            pOne.length < MIN_PASSWORD_LEN_SIMPLE -> {
                PasswordValidationResult(
                    R.string.label_password_too_short,
                    ValidationErrorType.REGULAR_ERROR
                )
            }
            // Runs only on all-digit input of eight or more: "12333456" fails on three 3s in a
            // row, while "12334456" passes.
            hasThreeSameSymbols(pOne) -> {
                PasswordValidationResult(
                    R.string.label_password_repeatable_digits,
                    ValidationErrorType.REGULAR_ERROR
                )
            }
            isPasswordNotTheSame(pOne, pTwo) -> {
                PasswordValidationResult(
                    R.string.label_login_password_no_same,
                    ValidationErrorType.REGULAR_ERROR
                )
            }
            else -> PasswordValidationResult()
        }

    // StrongPasswordValidation - 12 char password don't use 3 same symbols in a row
    // at least 3 out of 4 rules(contain: upperCase, lowerCase, Number, specialChar)
    private fun validateStrongPassword(pOne: String, pTwo: String): PasswordValidationResult = when {
        // Empty comes first for the same reason as on the simple path, because the character-set
        // regex needs at least one character.
        pOne.isEmpty() -> {
            PasswordValidationResult(
                R.string.label_password_new_password_empty,
                ValidationErrorType.REGULAR_ERROR
            )
        }
        // Rejects any character outside ASCII letters, digits and the listed symbols, such as a
        // space or an accented letter, whatever the length.
        !STRONG_PASSWORD_VALIDATION_REGEX.toRegex().matches(pOne) -> {
            PasswordValidationResult(
                R.string.label_password_only_latinletters_numbers_symbols,
                ValidationErrorType.REGULAR_ERROR
            )
        }
        pOne.length < MIN_PASSWORD_LEN_STRONG -> {
            PasswordValidationResult(
                R.string.label_password_too_short_symbols,
                ValidationErrorType.REGULAR_ERROR
            )
        }
        // Same run-of-three rule as the simple path, but over any allowed character, so "Xaaa..."
        // fails.
        hasThreeSameSymbols(pOne) -> {
            PasswordValidationResult(
                R.string.label_password_repeatable_symbols,
                ValidationErrorType.REGULAR_ERROR
            )
        }
        // Every string reaching this branch has already matched the character set, so control
        // passes to the class checks, which also compare the two entries.
        STRONG_PASSWORD_VALIDATION_REGEX.toRegex().matches(pOne) -> {
            checkStrongPasswordComplexityRules(pOne, pTwo)
        }
        else -> PasswordValidationResult()
    }

    // CustomPasswordValidation - 12 char password
    // 2 out of 4 rules(contain: upperCase, lowerCase, Number, specialChar)
    private fun validateCustomPassword(pOne: String, pTwo: String): PasswordValidationResult = when {
        pOne.isEmpty() -> {
            PasswordValidationResult(
                R.string.label_password_new_password_empty,
                ValidationErrorType.REGULAR_ERROR
            )
        }

        // Length is checked before classes, so a short password is reported as too short even if
        // it also lacks classes. This path has no character-set or repeat check.
        pOne.length < MIN_PASSWORD_LEN_STRONG -> {
            PasswordValidationResult(
                R.string.label_password_too_short_symbols,
                ValidationErrorType.REGULAR_ERROR
            )
        }

        // Needs two of the four classes and is the only branch here that uses LONG_ERROR.
        // "abcdefghijkl" has one class and fails; "abcdefghijk1" has two and passes.
        !checkIfCustomPasswordMatchComplexityRules(pOne) -> {
            PasswordValidationResult(
                R.string.label_password_2_of_4_requirements_match,
                ValidationErrorType.LONG_ERROR
            )
        }
        isPasswordNotTheSame(pOne, pTwo) -> {
            PasswordValidationResult(
                R.string.label_login_password_no_same,
                ValidationErrorType.REGULAR_ERROR
            )
        }
        else -> PasswordValidationResult()
    }

    /**
     * Plain string equality, so case and trailing spaces count: "abc" and "abc " differ.
     */
    private fun isPasswordNotTheSame(password: String, pTwo: String): Boolean =
        password != pTwo

    /**
     * Finds any character followed by at least two copies of itself; "aab" and "abab" pass,
     * "xaaay" fails.
     */
    private fun hasThreeSameSymbols(password: String): Boolean =
        THREE_SAME_SYMBOLS_REGEX.toRegex().find(password) != null

    // return true(condition is passing) if at least 2 of 4 rules are met by the password
    private fun checkIfCustomPasswordMatchComplexityRules(
        password: String
    ): Boolean {
        // find succeeds on one matching character anywhere in the string. The Pattern is compiled
        // anew on every call.
        val isContainsUpperCase: Boolean = Pattern.compile(UPPER_CASE_REGEX).matcher(password).find()
        val isContainsLowerCase: Boolean = Pattern.compile(LOWER_CASE_REGEX).matcher(password).find()
        val isContainsNumber: Boolean = Pattern.compile(NUMBER_REGEX).matcher(password).find()
        val isContainsSymbol: Boolean = Pattern.compile(SPECIAL_CHAR_REGEX).matcher(password).find()

        // "ABCDEFGHIJK!" has upper case and a symbol, a count of 2, so it passes.
        return arrayOf(
            isContainsUpperCase,
            isContainsLowerCase,
            isContainsNumber,
            isContainsSymbol
        ).count { it } >= 2
    }

    private fun checkStrongPasswordComplexityRules(
        password: String,
        pTwo: String,
    ): PasswordValidationResult {
        // Each character allowed by the strong character-set regex belongs to exactly one of these
        // four classes, so for input coming from validateStrongPassword at least one flag is true.
        val isContainsUpperCase = Pattern.compile(UPPER_CASE_REGEX).matcher(password).find()
        val isContainsLowerCase = Pattern.compile(LOWER_CASE_REGEX).matcher(password).find()
        val isContainsNumber = Pattern.compile(NUMBER_REGEX).matcher(password).find()
        val isContainsSymbol = Pattern.compile(SPECIAL_CHAR_REGEX).matcher(password).find()

        // The ten branches cover every mix of one or two classes, each with a resource named after
        // the missing classes, so only three or four classes reach the equality check.
        // "abcdefgh1234" has only lower case and digits and gets the
        // upper-case-and-special-character message.
        return when {
            isContainsUpperCase &&
                    isContainsLowerCase &&
                    !isContainsNumber &&
                    !isContainsSymbol -> PasswordValidationResult(
                R.string.label_password_contains_number_special_char,
                ValidationErrorType.REGULAR_ERROR
            )
            !isContainsUpperCase &&
                    !isContainsLowerCase &&
                    isContainsNumber &&
                    isContainsSymbol -> PasswordValidationResult(
                R.string.label_password_contains_letters,
                ValidationErrorType.REGULAR_ERROR
            )
            !isContainsUpperCase &&
                    isContainsLowerCase &&
                    !isContainsNumber &&
                    isContainsSymbol -> PasswordValidationResult(
                R.string.label_password_contains_uppercase_number,
                ValidationErrorType.REGULAR_ERROR
            )
            !isContainsUpperCase &&
                    isContainsLowerCase &&
                    isContainsNumber &&
                    !isContainsSymbol -> PasswordValidationResult(
                R.string.label_password_contains_uppercase_special_char,
                ValidationErrorType.REGULAR_ERROR
            )
            isContainsUpperCase &&
                    !isContainsLowerCase &&
                    isContainsNumber &&
                    !isContainsSymbol -> PasswordValidationResult(
                R.string.label_password_contains_lowercase_special_char,
                ValidationErrorType.REGULAR_ERROR
            )
            isContainsUpperCase &&
                    !isContainsLowerCase &&
                    !isContainsNumber &&
                    isContainsSymbol -> PasswordValidationResult(
                R.string.label_password_contains_letter_lowercase_number,
                ValidationErrorType.REGULAR_ERROR
            )
            isContainsUpperCase &&
                    !isContainsLowerCase &&
                    !isContainsNumber &&
                    !isContainsSymbol -> PasswordValidationResult(
                R.string.label_password_contains_lowercase_number_special_char,
                ValidationErrorType.REGULAR_ERROR
            )
            !isContainsUpperCase &&
                    isContainsLowerCase &&
                    !isContainsNumber &&
                    !isContainsSymbol -> PasswordValidationResult(
                R.string.label_password_contains_uppercase_number_special_char,
                ValidationErrorType.REGULAR_ERROR
            )
            !isContainsUpperCase &&
                    !isContainsLowerCase &&
                    isContainsNumber &&
                    !isContainsSymbol -> PasswordValidationResult(
                R.string.label_password_contains_uppercase_lowercase_special_char,
                ValidationErrorType.REGULAR_ERROR
            )
            !isContainsUpperCase &&
                    !isContainsLowerCase &&
                    !isContainsNumber &&
                    isContainsSymbol -> PasswordValidationResult(
                R.string.label_password_contains_uppercase_lowercase_number,
                ValidationErrorType.REGULAR_ERROR
            )
            // Reached only with three or four classes present, e.g. "Abcdefgh1234".
            isPasswordNotTheSame(password, pTwo) -> {
                PasswordValidationResult(
                    R.string.label_login_password_no_same,
                    ValidationErrorType.REGULAR_ERROR
                )
            }
            else -> PasswordValidationResult()

        }
    }

    companion object {
        private const val SIMPLE_PASSWORD_VALIDATION_REGEX = "[0-9]+"
        /**
         * The Kotlin escapes leave \- and \\ in the pattern, so hyphen and backslash are literal
         * members of the class, and "\$" is a plain dollar sign.
         */
        private const val STRONG_PASSWORD_VALIDATION_REGEX = "[a-zA-Z0-9!@#\$%^&*()_+|~\\-=\\\\`{}\\[\\]:\";'<>?,.\\/]+"
        /**
         * \1 repeats the captured character and {2,} asks for two or more repeats, so three or
         * more identical characters in a row match.
         */
        private const val THREE_SAME_SYMBOLS_REGEX = "(.)\\1{2,}"

        private const val MIN_PASSWORD_LEN_SIMPLE = 8
        private const val MIN_PASSWORD_LEN_STRONG = 12

        private const val NUMBER_REGEX = "\\d"
        private const val UPPER_CASE_REGEX = "[A-Z]"
        private const val LOWER_CASE_REGEX = "[a-z]"
        /**
         * Same symbol set as in STRONG_PASSWORD_VALIDATION_REGEX, which keeps the class checks in
         * line with the allowed-character check.
         */
        private const val SPECIAL_CHAR_REGEX = "[!@#\$%^&*()_+|~\\-=\\\\`{}\\[\\]:\";'<>?,.\\/]"
    }
}
