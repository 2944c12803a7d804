package com.fenvelor.cctvscanner.ui.screens

import androidx.compose.runtime.MutableState

/** Raises a dialog's or menu's flag: the screens' Open and Show buttons. */
internal class OpenFlagAction(
    private val flag: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        flag.value = true
    }
}

/** Lowers a dialog's or menu's flag: the menus' dismiss requests. */
internal class CloseFlagAction(
    private val flag: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        flag.value = false
    }
}

internal class ToggleExpanded(
    private val expanded: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        expanded.value = !expanded.value
    }
}

internal typealias ShowAddToProjectAction = OpenFlagAction
internal typealias OpenRenameDialog = OpenFlagAction
internal typealias OpenDeleteConfirm = OpenFlagAction
internal typealias OpenReportDialog = OpenFlagAction
internal typealias AddManualClick = OpenFlagAction
internal typealias OpenSortMenu = OpenFlagAction
internal typealias CloseExpanded = CloseFlagAction
internal typealias CloseSortMenu = CloseFlagAction
