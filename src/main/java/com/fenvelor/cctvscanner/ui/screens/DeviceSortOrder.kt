package com.fenvelor.cctvscanner.ui.screens

/** Sort field for the device list. */
enum class DeviceSortOrder { IP, MANUFACTURER, TYPE }
