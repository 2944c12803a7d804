/*
 * Checks the edited IPv4 address and, only if it is valid, hands the name, IP, MAC and location to
 * the onSave callback.
 */
package com.fenvelor.cctvscanner.ui.screens

import androidx.compose.runtime.MutableState
import com.fenvelor.cctvscanner.configuration.IpValidation

internal class EditDeviceSaveAction(
    private val onSave: (
         name: String,
         ip: String,
         mac: String?,
         location: String?
    ) -> Unit,
    private val ipState: MutableState<String>,
    private val ipErrorState: MutableState<String?>,
    private val nameState: MutableState<String>,
    private val macState: MutableState<String>,
    private val locationState: MutableState<String>
) : Function0<Unit> {
    override fun invoke() {
        // The IP is trimmed both here and when it is saved, so surrounding spaces never reach
        // either the validator or onSave.
        val validation = IpValidation.validateIpv4(ipState.value.trim())
        if (!validation.isValid) {
            // On failure the message is shown and onSave is skipped; the next edit of the IP field
            // clears the message again.
            ipErrorState.value = validation.errorMessage
            return
        }
        onSave(
            nameState.value,
            ipState.value.trim(),
            macState.value.trim().ifBlank { null },
            locationState.value.trim().ifBlank { null }
        )
    }
}
