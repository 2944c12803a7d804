/*
 * Stores the typed mobile number and clears the activation error, so a failed-match message
 * disappears on the next edit.
 */
package com.fenvelor.cctvscanner.ui.screens

import androidx.compose.runtime.MutableState

internal class LicenseMobileChanged(
    private val mobileNumberState: MutableState<String>,
    private val errorState: MutableState<String?>
) : Function1<String, Unit> {
    override fun invoke(value: String) {
        mobileNumberState.value = value
        errorState.value = null
    }
}
