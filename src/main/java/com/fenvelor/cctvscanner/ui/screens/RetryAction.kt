package com.fenvelor.cctvscanner.ui.screens

internal class RetryAction(
    private val viewModel: ScanViewModel
) : Function0<Unit> {
    override fun invoke() {
        // Reads the network again; a working one clears the error and brings back Start Scan.
        viewModel.refreshNetworkInfo()
    }
}
