package com.fenvelor.cctvscanner.settings

/**
 * Implements the license-key algorithm: `key = (98280 * mobile) + 45796 - 9530096001`.
 */
object LicenseManager {

    private const val MULTIPLIER = 98280L
    private const val ADDEND = 45796L
    private const val SUBTRAHEND = 9530096001L

    /** Computes the key that must be entered for [mobileNumber]. */
    fun computeLicenseKey(mobileNumber: Long): Long =
        MULTIPLIER * mobileNumber + ADDEND - SUBTRAHEND

    /** True when [enteredKey] matches the computed key for [mobileNumber]. */
    fun isValidKey(mobileNumber: Long, enteredKey: Long): Boolean =
        computeLicenseKey(mobileNumber) == enteredKey
}
