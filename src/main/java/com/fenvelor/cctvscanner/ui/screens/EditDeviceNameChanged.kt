/*
 * Writes the edited device name into its state as typed; the save action also passes it on
 * untrimmed.
 */
package com.fenvelor.cctvscanner.ui.screens

import androidx.compose.runtime.MutableState

internal class EditDeviceNameChanged(
    private val nameState: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(value: String) {
        nameState.value = value
    }
}
