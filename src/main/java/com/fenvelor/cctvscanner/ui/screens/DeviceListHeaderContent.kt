/*
 * Factories that return composable lambdas for the projects list header, its project and sort
 * menus, and button labels. Most take State objects rather than values and read .value inside the
 * returned lambda, so the lambda redraws when the state changes without being rebuilt. The header
 * factory only renames its arguments and passes them to DeviceListScreenItem. The project menu
 * matches the trimmed search text case-insensitively against name, customer, location and site ID,
 * skipping null fields. An empty search matches every project, since the name is always present
 * and contains the empty string, and "north" would match a project located at "North gate".
 */
package com.fenvelor.cctvscanner.ui.screens

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.fenvelor.cctvscanner.devices.DeviceEntity
import com.fenvelor.cctvscanner.devices.ProjectEntity

/** The device list's header item: [DeviceListScreenItem] with the screen's state. */
internal fun DeviceListHeaderContent(
    selectedProject: ProjectEntity?,
    isLicensedState: State<Boolean>,
    projectsState: State<List<ProjectEntity>>,
    projectSearchQueryState: MutableState<String>,
    viewModel: DeviceListViewModel,
    showLicenseDialogState: MutableState<Boolean>,
    showNewProjectDialogState: MutableState<Boolean>,
    showRenameDialogState: MutableState<Boolean>,
    showDeleteConfirmState: MutableState<Boolean>,
    exportLauncher: ManagedActivityResultLauncher<String, Uri?>,
    importLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    showReportDialogState: MutableState<Boolean>,
    projectScanState: State<ProjectScanState>,
    devicesState: State<List<DeviceEntity>>,
    showAddManualDialogState: MutableState<Boolean>,
    showSortMenuState: MutableState<Boolean>,
    sortOrderState: State<DeviceSortOrder>,
): @Composable LazyItemScope.() -> Unit = {
    DeviceListScreenItem(
        selectedProject = selectedProject,
        isLicensed = isLicensedState,
        projects = projectsState,
        projectSearchQuery = projectSearchQueryState,
        viewModel = viewModel,
        showLicenseDialog = showLicenseDialogState,
        showNewProjectDialog = showNewProjectDialogState,
        showRenameDialog = showRenameDialogState,
        showDeleteConfirm = showDeleteConfirmState,
        exportLauncher = exportLauncher,
        importLauncher = importLauncher,
        showReportDialog = showReportDialogState,
        projectScanState = projectScanState,
        devices = devicesState,
        showAddManualDialog = showAddManualDialogState,
        showSortMenu = showSortMenuState,
        sortOrder = sortOrderState,
    )
}

/**
 * Takes a plain String, so the caller must build a new lambda when the name changes.
 */
internal fun ProjectNameLabel(name: String): @Composable RowScope.() -> Unit = { Text(name) }

/**
 * The project menu: a search field, then each project whose name, customer, location or site ID
 * holds the search text. Picking one selects it and closes the menu.
 */
internal fun ProjectMenuContent(
    projectSearchQuery: MutableState<String>,
    projects: State<List<ProjectEntity>>,
    viewModel: DeviceListViewModel,
    expanded: MutableState<Boolean>,
): @Composable ColumnScope.() -> Unit = {
    OutlinedTextField(
        value = projectSearchQuery.value,
        onValueChange = { projectSearchQuery.value = it },
        label = { Text("Search projects") },
        singleLine = true,
        modifier = Modifier.padding(horizontal = 8.dp),
    )
    val query = projectSearchQuery.value.trim()
    projects.value
        .filter { project ->
            listOf(project.name, project.customer, project.location, project.siteId)
                .any { it?.contains(query, ignoreCase = true) == true }
        }
        .forEach { project ->
            DropdownMenuItem(
                text = { Text(project.name) },
                onClick = {
                    viewModel.selectProject(project.id)
                    expanded.value = false
                },
            )
        }
}

/**
 * Takes a plain Boolean, so the caller rebuilds the label when scanning starts or stops.
 */
internal fun ScanLabel(scanning: Boolean): @Composable RowScope.() -> Unit = {
    Text(if (scanning) "Scanning…" else "Scan")
}

/**
 * Reads the order inside the lambda, so the label follows setSortOrder without the lambda being
 * rebuilt.
 */
internal fun SortOrderLabel(sortOrder: State<DeviceSortOrder>): @Composable RowScope.() -> Unit = {
    Text("Sort: ${sortOrder.value.label}")
}

/** The sort menu: one entry per [DeviceSortOrder]; picking one applies it and closes the menu. */
internal fun SortMenuContent(
    viewModel: DeviceListViewModel,
    showSortMenu: MutableState<Boolean>,
): @Composable ColumnScope.() -> Unit = {
    DeviceSortOrder.entries.forEach { order ->
        DropdownMenuItem(
            text = { Text("By ${order.label}") },
            onClick = {
                viewModel.setSortOrder(order)
                showSortMenu.value = false
            },
        )
    }
}

/**
 * Lowercase names shared by the button ("Sort: type") and the menu items ("By type"). The when has
 * no else, so a new DeviceSortOrder entry will not compile until it gets a label here.
 */
private val DeviceSortOrder.label: String
    get() = when (this) {
        DeviceSortOrder.IP -> "IP"
        DeviceSortOrder.MANUFACTURER -> "manufacturer"
        DeviceSortOrder.TYPE -> "type"
    }
