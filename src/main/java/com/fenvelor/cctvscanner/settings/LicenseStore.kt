package com.fenvelor.cctvscanner.settings

import android.content.Context

/**
 * Persists the activation state. Stored privately (MODE_PRIVATE).
 */
object LicenseStore {

    private const val PREFS_NAME = "license_info"
    private const val KEY_IS_LICENSED = "is_licensed"
    private const val KEY_MOBILE = "mobile_number"

    /** True once the app has been activated on this device. */
    fun isLicensed(context: Context): Boolean =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_IS_LICENSED, false)

    /** Records the activation together with the mobile number. */
    fun activate(context: Context, mobileNumber: String) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(KEY_IS_LICENSED, true)
            .putString(KEY_MOBILE, mobileNumber)
            .apply()
    }
}
