package com.fenvelor.cctvscanner.ui.screens

import com.fenvelor.cctvscanner.scanner.ScannedHost

/** What the Scan screen shows below its network and range cards. */
sealed class ScanUiState {
    data object Idle : ScanUiState()
    data class Scanning(val scanned: Int, val total: Int, val currentIp: String) : ScanUiState()
    data class Done(val hosts: List<ScannedHost>) : ScanUiState()
    data class NetworkError(val message: String) : ScanUiState()
}
