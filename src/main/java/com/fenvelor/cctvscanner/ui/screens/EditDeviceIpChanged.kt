/*
 * Stores the edited IP text and clears any earlier IP error, so the validation message disappears
 * as soon as the user types again.
 */
package com.fenvelor.cctvscanner.ui.screens

import androidx.compose.runtime.MutableState

internal class EditDeviceIpChanged(
    private val ipState: MutableState<String>,
    private val ipErrorState: MutableState<String?>
) : Function1<String, Unit> {
    override fun invoke(value: String) {
        ipState.value = value
        ipErrorState.value = null
    }
}
