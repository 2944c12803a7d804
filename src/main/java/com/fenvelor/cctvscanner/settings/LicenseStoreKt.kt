@file:JvmName("LicenseStoreKt")

package com.fenvelor.cctvscanner.settings

/** Sales contact number for licenses. */
const val LICENSE_SALES_PHONE = "5550100123"
