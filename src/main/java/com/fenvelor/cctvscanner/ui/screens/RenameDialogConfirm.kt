/*
 * Passes the name state's value to onConfirm, read at call time rather than at construction.
 */
package com.fenvelor.cctvscanner.ui.screens

import androidx.compose.runtime.MutableState

internal class RenameDialogConfirm(
    private val onConfirm: (String) -> Unit,
    private val name: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        onConfirm(name.value)
    }
}
