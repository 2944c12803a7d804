package com.fenvelor.cctvscanner.settings

import android.content.Context

/**
 * Persists the company details (name / address / phone). Stored privately (MODE_PRIVATE).
 */
object CompanyInfoStore {

    private const val PREFS_NAME = "company_info"
    private const val KEY_NAME = "name"
    private const val KEY_ADDRESS = "address"
    private const val KEY_PHONE = "phone"

    /** Saved company info, or null if the details have never been entered. */
    fun get(context: Context): CompanyInfo? {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val name = prefs.getString(KEY_NAME, null) ?: return null
        return CompanyInfo(
            name = name,
            address = prefs.getString(KEY_ADDRESS, "").orEmpty(),
            phone = prefs.getString(KEY_PHONE, "").orEmpty()
        )
    }

    fun save(context: Context, info: CompanyInfo) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_NAME, info.name)
            .putString(KEY_ADDRESS, info.address)
            .putString(KEY_PHONE, info.phone)
            .apply()
    }
}
