/*
 * Copies each new name text into the shared state, replacing the previous value entirely.
 */
package com.fenvelor.cctvscanner.ui.screens

import androidx.compose.runtime.MutableState

internal class NewProjectNameChanged(
    private val name: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        name.value = value
    }
}
