/*
 * Callable handler that cancels the scan of the given view model.
 */
package com.fenvelor.cctvscanner.ui.screens

internal class CancelScanAction(
    private val viewModel: ScanViewModel
) : Function0<Unit> {
    override fun invoke() {
        viewModel.cancelScan()
    }
}
