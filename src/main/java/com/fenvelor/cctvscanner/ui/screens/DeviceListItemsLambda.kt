/*
 * Builds the device list as a reusable function object that fills a LazyListScope in a fixed
 * order: one header item that receives every project, license, dialog, launcher and sort state,
 * then one row per device, then a trailing spacer. The class only forwards the states and
 * launchers it is given, and the header and row content classes read and change them. The same
 * order of items is emitted each time invoke runs.
 */
package com.fenvelor.cctvscanner.ui.screens

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.fenvelor.cctvscanner.devices.DeviceEntity
import com.fenvelor.cctvscanner.devices.ProjectEntity

/**
 * Implements Function1<LazyListScope, Unit> so an instance can be passed wherever a LazyListScope
 * content lambda is expected.
 */
internal class DeviceListItemsLambda(
    private val selectedProject: ProjectEntity?,
    private val isLicensedState: State<Boolean>,
    private val projectsState: State<List<ProjectEntity>>,
    private val projectSearchQueryState: MutableState<String>,
    private val viewModel: DeviceListViewModel,
    private val showLicenseDialogState: MutableState<Boolean>,
    private val showNewProjectDialogState: MutableState<Boolean>,
    private val showRenameDialogState: MutableState<Boolean>,
    private val showDeleteConfirmState: MutableState<Boolean>,
    private val exportLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val importLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val showReportDialogState: MutableState<Boolean>,
    private val projectScanState: State<ProjectScanState>,
    private val devicesState: State<List<DeviceEntity>>,
    private val showAddManualDialogState: MutableState<Boolean>,
    private val showSortMenuState: MutableState<Boolean>,
    private val sortOrderState: State<DeviceSortOrder>
) : Function1<LazyListScope, Unit> {
    override fun invoke(scope: LazyListScope) {
        // Header item with project controls, actions and the device toolbar
        scope.item(content = DeviceListHeaderContent(
            selectedProject = selectedProject,
            isLicensedState = isLicensedState,
            projectsState = projectsState,
            projectSearchQueryState = projectSearchQueryState,
            viewModel = viewModel,
            showLicenseDialogState = showLicenseDialogState,
            showNewProjectDialogState = showNewProjectDialogState,
            showRenameDialogState = showRenameDialogState,
            showDeleteConfirmState = showDeleteConfirmState,
            exportLauncher = exportLauncher,
            importLauncher = importLauncher,
            showReportDialogState = showReportDialogState,
            projectScanState = projectScanState,
            devicesState = devicesState,
            showAddManualDialogState = showAddManualDialogState,
            showSortMenuState = showSortMenuState,
            sortOrderState = sortOrderState
        ))
        // The device list is read once so the count, the key lookup and the row content all index
        // the same list; reading devicesState again inside the key lambda could see a list of a
        // different size.
        val items = devicesState.value
        scope.items(
            count = items.size,
            key = { index: Int -> DeviceListKeyFunction(items[index]) },
            itemContent = DeviceListItemContent(items, viewModel)
        )
        scope.item(content = DeviceListFixedContent.trailingSpacer)
    }
}
