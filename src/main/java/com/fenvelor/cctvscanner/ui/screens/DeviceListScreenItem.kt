/*
 * Renders the header section of the device list inside a lazy list: a project picker with a search
 * query, a New button, actions for the selected project, scan progress, and a device count with a
 * sort menu. Lists, the license flag, scan state and sort order arrive as read-only State, so
 * reading their values here makes this item recompose when they change. Dialog flags are
 * MutableState holders owned by the caller, which this item hands to small handler objects used as
 * click callbacks. Report, scan and sort actions receive the view model. When no project is
 * selected, only an import entry is offered.
 */
package com.fenvelor.cctvscanner.ui.screens

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.fenvelor.cctvscanner.devices.DeviceEntity
import com.fenvelor.cctvscanner.devices.ProjectEntity

/**
 * Declared on LazyItemScope, so it can only be called from inside a lazy list item block.
 */
@Composable
internal fun LazyItemScope.DeviceListScreenItem(
    selectedProject: ProjectEntity?,
    isLicensed: State<Boolean>,
    projects: State<List<ProjectEntity>>,
    projectSearchQuery: MutableState<String>,
    viewModel: DeviceListViewModel,
    showLicenseDialog: MutableState<Boolean>,
    showNewProjectDialog: MutableState<Boolean>,
    showRenameDialog: MutableState<Boolean>,
    showDeleteConfirm: MutableState<Boolean>,
    exportLauncher: ManagedActivityResultLauncher<String, Uri?>,
    importLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    showReportDialog: MutableState<Boolean>,
    projectScanState: State<ProjectScanState>,
    devices: State<List<DeviceEntity>>,
    showAddManualDialog: MutableState<Boolean>,
    showSortMenu: MutableState<Boolean>,
    sortOrder: State<DeviceSortOrder>,
) {
    Spacer(modifier = Modifier.height(12.dp))
    Text(text = "Saved Projects", style = MaterialTheme.typography.headlineSmall)
    Spacer(modifier = Modifier.height(8.dp))
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1f gives the picker all the row width left over after the New button and its
        // spacer.
        Box(modifier = Modifier.weight(1f)) {
            // The project menu's open state is remembered locally, unlike the caller-owned sort
            // menu flag, so it resets to closed whenever this item leaves composition.
            val expanded = remember { mutableStateOf(false) }
            val currentName = selectedProject?.name ?: "Select a project"
            // The handler is remembered without keys and reused on every recomposition, which
            // works because expanded is the same remembered holder each time.
            OutlinedButton(
                onClick = remember { ToggleExpanded(expanded) },
                modifier = Modifier.fillMaxWidth(),
                content = ProjectNameLabel(currentName),
            )
            DropdownMenu(
                expanded = expanded.value,
                onDismissRequest = remember { CloseExpanded(expanded) },
                content = ProjectMenuContent(projectSearchQuery, projects, viewModel, expanded),
            )
        }
        Spacer(modifier = Modifier.width(8.dp))
        Button(
            onClick = remember(isLicensed, projects) {
                OpenDialogs(isLicensed, projects, showLicenseDialog, showNewProjectDialog)
            },
            content = { Text(text = "New") },
        )
    }
    // Rename, delete, export, import, report and scan controls exist only while a project is
    // selected.
    if (selectedProject != null) {
        Spacer(modifier = Modifier.height(8.dp))
        Row(verticalAlignment = Alignment.Top) {
            TextButton(
                onClick = remember { OpenRenameDialog(showRenameDialog) },
                content = { Text(text = "Rename") },
            )
            TextButton(
                onClick = remember { OpenDeleteConfirm(showDeleteConfirm) },
                content = { Text(text = "Delete") },
            )
        }
        Spacer(modifier = Modifier.height(8.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // This handler is not remembered, so a new one is built on every recomposition and
            // captures the currently selected project.
            OutlinedButton(
                onClick = ExportClick(exportLauncher, selectedProject),
                modifier = Modifier.weight(1f),
                content = { Text(text = "Export") },
            )
            OutlinedButton(
                onClick = ImportClick(importLauncher),
                modifier = Modifier.weight(1f),
                content = { Text(text = "Import") },
            )
        }
        Spacer(modifier = Modifier.height(6.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The view model is passed directly here, unlike the dialog buttons, which only
            // receive their visibility flags.
            OutlinedButton(
                onClick = RunReport(viewModel),
                modifier = Modifier.weight(1f),
                content = { Text(text = "Run Report") },
            )
            OutlinedButton(
                onClick = remember { OpenReportDialog(showReportDialog) },
                modifier = Modifier.weight(1f),
                content = { Text(text = "Report Options") },
            )
        }
        Spacer(modifier = Modifier.height(8.dp))
        Row(verticalAlignment = Alignment.Top) {
            // Derived on each recomposition from the scan state, and used both for the button
            // label and to block a second scan.
            val scanning = projectScanState.value is ProjectScanState.Scanning
            // Scanning needs at least one device and no scan already running
            val canScan = devices.value.isNotEmpty() && !scanning
            val shape = RoundedCornerShape(10.dp)
            // The button is disabled when the list is empty or a scan is already running; with
            // zero devices it stays disabled even when idle.
            Button(
                enabled = canScan,
                onClick = StartScan(viewModel),
                shape = shape,
                content = ScanLabel(scanning),
            )
            Spacer(modifier = Modifier.width(8.dp))
            OutlinedButton(
                onClick = remember { AddManualClick(showAddManualDialog) },
                content = { Text(text = "Add") },
            )
        }
        // The value is read once into a local so Kotlin can smart-cast it to Scanning or Done and
        // reach their fields.
        val scanState = projectScanState.value
        if (scanState is ProjectScanState.Scanning) {
            Spacer(modifier = Modifier.height(4.dp))
            // done is converted to Float before dividing, so the result is a fraction and not a
            // truncated integer quotient; for example, 3 of 12 gives 0.25.
            LinearProgressIndicator(
                progress = scanState.done.toFloat() / scanState.total,
                modifier = Modifier.fillMaxWidth(),
            )
            Text(
                text = "Checking ${scanState.done} / ${scanState.total}",
                style = MaterialTheme.typography.bodySmall,
            )
        } else if (scanState is ProjectScanState.Done) {
            Spacer(modifier = Modifier.height(4.dp))
            // A finished scan leaves a summary such as "5 of 8 online"; any other state shows no
            // status line.
            Text(
                text = "${scanState.online} of ${scanState.total} online",
                style = MaterialTheme.typography.bodySmall,
            )
        }
    } else {
        Spacer(modifier = Modifier.height(4.dp))
        TextButton(
            onClick = ImportFromEmpty(importLauncher),
            content = { Text(text = "Import project") },
        )
    }
    Spacer(modifier = Modifier.height(12.dp))
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The count is the size of the full devices list received from the caller.
        Text(text = "${devices.value.size} device(s)")
        // The Box anchors the sort dropdown to the position of the sort button.
        Box {
            TextButton(
                onClick = remember { OpenSortMenu(showSortMenu) },
                content = SortOrderLabel(sortOrder),
            )
            // Unlike the project menu, this menu's visibility is the caller's showSortMainu flag,
            // so whether it is open is controlled outside this item.
            DropdownMenu(
                expanded = showSortMenu.value,
                onDismissRequest = remember { CloseSortMenu(showSortMenu) },
                content = SortMenuContent(viewModel, showSortMenu),
            )
        }
    }
    Spacer(modifier = Modifier.height(8.dp))
}
