/*
 * Supplies the device list's per-row pieces: a key function, and a row renderer that takes an
 * index and draws that device's card. While the row's edit flag is set, the renderer also draws
 * the edit dialog. The edit flag is remembered per device id, so it belongs to the row's device
 * rather than to its position.
 */
package com.fenvelor.cctvscanner.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.fenvelor.cctvscanner.devices.DeviceEntity

/** Device rows are keyed by their row id. */
internal object DeviceListKeyFunction : (DeviceEntity) -> Any {
    /**
     * Stable keys let a row's remembered state, such as its edit flag, move with its device when
     * the list is resorted or a row is removed.
     */
    override fun invoke(device: DeviceEntity): Any = device.id
}

/** Row [index] of [items]: the device's details, with Edit and Remove. */
internal fun DeviceListItemContent(
    items: List<DeviceEntity>,
    viewModel: DeviceListViewModel,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val device = items[index]
    val editing = remember(device.id) { mutableStateOf(false) }
    Card(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Column(modifier = Modifier.padding(12.dp)) {
            Text(device.name, style = MaterialTheme.typography.titleMedium)
            Text(device.deviceType.displayName)
            Text("IP: ${device.ipAddress}")
            device.macAddress?.let { Text("MAC: $it") }
            device.manufacturer?.let { Text("Manufacturer: $it") }
            device.location?.let { Text("Location: $it") }
            // Online is drawn in a fixed green, offline in the theme's error colour.
            Text(
                text = if (device.isOnline) "Online" else "Offline",
                color = if (device.isOnline) Color(0xFF2E7D32) else MaterialTheme.colorScheme.error,
            )
            Row {
                TextButton(onClick = OpenFlagAction(editing)) { Text("Edit") }
                // Removes the device at once; there is no confirmation step.
                TextButton(onClick = { viewModel.deleteDevice(device) }) { Text("Remove") }
            }
        }
    }
    if (editing.value) {
        // Saving passes the original device with the new values and closes the dialog; dismissing
        // closes it with nothing saved.
        EditDeviceDialog(
            device = device,
            onDismiss = CloseFlagAction(editing),
            onSave = { name, ip, mac, location ->
                viewModel.editDevice(device, name, ip, mac, location)
                editing.value = false
            },
        )
    }
}
