package com.fenvelor.cctvscanner.ui.screens

import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList

internal class SelectAllAction(
    private val selectedIps: SnapshotStateList<String>,
    private val devices: State<List<DiscoveredDeviceUi>>
) : Function1<Boolean, Unit> {
    override fun invoke(checked: Boolean) {
        selectedIps.clear()
        if (checked) {
            // distinct keeps the selection free of duplicate IPs if two devices report one address.
            selectedIps.addAll(devices.value.map { it.host.ip }.distinct())
        }
    }
}
