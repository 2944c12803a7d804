package com.fenvelor.cctvscanner.ui.screens

import com.fenvelor.cctvscanner.devices.ManufacturerGuess
import com.fenvelor.cctvscanner.scanner.ScannedHost

/**
 * Display model for a single discovered device.
 *
 *  - [host] carries the raw probe result (IP, latency, reachability flags).
 *  - [macAddress] may be null when it is not known.
 *  - [manufacturerGuess] is the guessed manufacturer of the device.
 */
data class DiscoveredDeviceUi(
    val host: ScannedHost,
    val macAddress: String?,
    val manufacturerGuess: ManufacturerGuess
)
