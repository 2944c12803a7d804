/*
 * Text-change handler that writes the edited location into its state exactly as typed, without
 * trimming.
 */
package com.fenvelor.cctvscanner.ui.screens

import androidx.compose.runtime.MutableState

internal class EditDeviceLocationChanged(
    private val locationState: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(value: String) {
        locationState.value = value
    }
}
