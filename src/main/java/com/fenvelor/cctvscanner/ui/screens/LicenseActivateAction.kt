/*
 * Asks the view model to activate a license from the entered mobile number and key. On success it
 * calls onActivated; otherwise it sets a mismatch error that the field handlers clear again.
 */
package com.fenvelor.cctvscanner.ui.screens

import androidx.compose.runtime.MutableState

internal class LicenseActivateAction(
    private val viewModel: DeviceListViewModel,
    private val onActivated: () -> Unit,
    private val mobileNumberState: MutableState<String>,
    private val licenseKeyState: MutableState<String>,
    private val errorState: MutableState<String?>
) : Function0<Unit> {
    override fun invoke() {
        // Both values are passed untrimmed, so any spaces the user typed reach activateLicense.
        if (viewModel.activateLicense(mobileNumberState.value, licenseKeyState.value)) {
            onActivated.invoke()
        } else {
            errorState.value = "That key doesn't match this mobile number. Double-check both and try again."
        }
    }
}
