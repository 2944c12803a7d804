/*
 * Shows the current network's figures as one column of text lines, filling in a placeholder
 * wherever a value can be missing.
 */
package com.fenvelor.cctvscanner.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.fenvelor.cctvscanner.network.LocalNetworkInfo

/** The current network's figures, inside the Scan screen's network card. */
@Composable
internal fun NetworkInfoContent(info: LocalNetworkInfo) {
    Column(modifier = Modifier.padding(12.dp)) {
        Text("Current Network", style = MaterialTheme.typography.titleMedium)
        // A null SSID, when the network name cannot be read, shows as "Unknown" rather than
        // "null".
        Text("SSID: ${info.ssid ?: "Unknown"}")
        Text("Phone IP: ${info.phoneIp}")
        Text("CIDR: ${info.cidr}")
        Text("Subnet mask: ${info.subnetMask}")
        Text("Gateway: ${info.gateway ?: "None"}")
        Text("DNS: ${info.dnsServers.ifEmpty { listOf("None") }.joinToString(", ")}")
        Text("Usable range: ${info.firstUsableHost} - ${info.lastUsableHost}")
        Text("Hosts: ${info.totalHosts}")
    }
}
