package com.fenvelor.cctvscanner.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Starts a subnet scan, or a custom-range scan once the range passes its checks. The range's
 * message, or null, replaces the last one.
 */
internal class StartScanAction(
    private val viewModel: ScanViewModel,
    private val useCustomRange: MutableState<Boolean>,
    private val startIpInput: MutableState<String>,
    private val endIpInput: MutableState<String>,
    private val rangeError: MutableState<String?>
) : Function0<Unit> {
    override fun invoke() {
        rangeError.value = runScan(viewModel, useCustomRange.value, startIpInput.value, endIpInput.value)
    }
}

/** Scan Again runs the same scan as Start Scan. */
internal typealias AddFoundHostsAction = StartScanAction
