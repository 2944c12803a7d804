/*
 * Writes each edited name into the state that RenameDialogConfirm later reads and passes on.
 */
package com.fenvelor.cctvscanner.ui.screens

import androidx.compose.runtime.MutableState

internal class RenameNameChanged(
    private val name: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        name.value = value
    }
}
