@file:JvmName("DeviceListViewModelKt")

package com.fenvelor.cctvscanner.ui.screens

/** Free-tier project limit. */
const val FREE_PROJECT_LIMIT = 2
