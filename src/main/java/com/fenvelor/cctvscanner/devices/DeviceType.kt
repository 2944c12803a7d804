/*
 * Device categories, each constant carrying a human-readable label for display.
 */
package com.fenvelor.cctvscanner.devices

enum class DeviceType(val displayName: String) {
    IP_CAMERA("IP Camera"),
    NVR("NVR"),
    DVR("DVR"),
    POE_SWITCH("PoE Switch"),
    ROUTER("Router"),
    UNKNOWN("Unknown Network Device")
}
