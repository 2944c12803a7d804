package com.fenvelor.cctvscanner.ui.screens

/** Progress of the re-check that pings each device of the selected project. */
sealed class ProjectScanState {
    data object Idle : ProjectScanState()
    data class Scanning(val done: Int, val total: Int) : ProjectScanState()
    data class Done(val online: Int, val total: Int) : ProjectScanState()
}
