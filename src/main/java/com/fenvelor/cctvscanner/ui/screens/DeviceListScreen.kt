/*
 * Composes the projects screen from the projects view model's flows, and hosts a message component
 * that turns the model's one-shot events into toasts. The screen collects each flow as State and
 * keeps its dialog and menu flags in remembered states, then hands both to the list content, which
 * reads them and flips the flags. Each dialog below is shown while its flag is set and clears the
 * flag after calling the view model. Export and import go through the system document picker,
 * whose chosen file is passed on to the view model.
 */
package com.fenvelor.cctvscanner.ui.screens

import android.app.Application
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fenvelor.cctvscanner.settings.CompanyInfoStore

/**
 * The projects screen: the project picker and its actions, the selected project's devices, and the
 * dialogs those open.
 */
@Composable
fun DeviceListScreen(viewModel: DeviceListViewModel = viewModel()) {
    // Kept as State objects, not delegated values, so the list content and labels can read them
    // lazily.
    val projects = viewModel.projects.collectAsState()
    val selectedProjectId by viewModel.selectedProjectId.collectAsState()
    val devices = viewModel.devices.collectAsState()
    val isLicensed = viewModel.isLicensed.collectAsState()
    val projectScanState = viewModel.projectScanState.collectAsState()
    val sortOrder = viewModel.sortOrder.collectAsState()
    // Null when no project is selected or the id no longer matches any project; rename and delete
    // stay hidden then.
    val selectedProject = projects.value.firstOrNull { it.id == selectedProjectId }

    // Plain remember, so these flags and the search text reset when this screen leaves
    // composition, for example on a tab switch.
    val projectSearchQuery = remember { mutableStateOf("") }
    val showLicenseDialog = remember { mutableStateOf(false) }
    val showNewProjectDialog = remember { mutableStateOf(false) }
    val showRenameDialog = remember { mutableStateOf(false) }
    val showDeleteConfirm = remember { mutableStateOf(false) }
    val showReportDialog = remember { mutableStateOf(false) }
    val showAddManualDialog = remember { mutableStateOf(false) }
    val showSortMenu = remember { mutableStateOf(false) }

    // The result is null when the user cancels the picker, and then nothing is exported.
    val exportLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/json")) {
        it?.let(viewModel::exportSelectedProject)
    }
    val importLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) {
        it?.let(viewModel::importProjectFrom)
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
        content = DeviceListItemsLambda(
            selectedProject, isLicensed, projects, projectSearchQuery, viewModel, showLicenseDialog,
            showNewProjectDialog, showRenameDialog, showDeleteConfirm, exportLauncher, importLauncher,
            showReportDialog, projectScanState, devices, showAddManualDialog, showSortMenu, sortOrder,
        ),
    )

    if (showLicenseDialog.value) {
        LicenseDialog(viewModel, onDismiss = CloseFlagAction(showLicenseDialog)) {
            // Once activated, New goes on to the new-project dialog.
            showLicenseDialog.value = false
            showNewProjectDialog.value = true
        }
    }
    if (showNewProjectDialog.value) {
        NewProjectDialog(onDismiss = CloseFlagAction(showNewProjectDialog)) { name, location, customer, siteId ->
            viewModel.createProject(name, location, customer, siteId)
            showNewProjectDialog.value = false
        }
    }
    // Needs both a selected project and the flag; the project shown is whichever is selected at
    // each recomposition.
    if (selectedProject != null && showRenameDialog.value) {
        RenameProjectDialog(selectedProject, onDismiss = CloseFlagAction(showRenameDialog)) {
            viewModel.renameProject(selectedProject, it)
            showRenameDialog.value = false
        }
    }
    if (selectedProject != null && showDeleteConfirm.value) {
        DeleteProjectDialog(selectedProject, onDismiss = CloseFlagAction(showDeleteConfirm)) {
            viewModel.deleteProject(selectedProject)
            showDeleteConfirm.value = false
        }
    }
    if (showReportDialog.value) {
        // Read and saved through the view model's application, as Run Report reads them.
        val app = viewModel.getApplication<Application>()
        // The saved details are read on every recomposition while the dialog is open, but the
        // dialog only uses them to fill its fields on first display.
        ReportOptionsDialog(CompanyInfoStore.get(app), onDismiss = CloseFlagAction(showReportDialog)) {
            // Saved before generating, so the report and the next opening of this dialog use the
            // same details.
            CompanyInfoStore.save(app, it)
            viewModel.generateReport(it)
            showReportDialog.value = false
        }
    }
    if (showAddManualDialog.value) {
        AddDeviceDialog(onDismiss = CloseFlagAction(showAddManualDialog)) { name, ip, mac, type ->
            viewModel.addDeviceManually(name, ip, mac, type)
            showAddManualDialog.value = false
        }
    }
}

/**
 * Shows each backup outcome and info message of the projects' view model once, then clears it. The
 * app's root shows them, so a message from the Scan screen's Add to Project shows there too.
 */
@Composable
fun DeviceListMessages(viewModel: DeviceListViewModel = viewModel()) {
    val context = LocalContext.current
    val backupEvent by viewModel.backupEvent.collectAsState()
    val infoMessage by viewModel.infoMessage.collectAsState()
    // Keyed on the event value, so each change of value restarts it, and a null value ends it
    // without a toast.
    LaunchedEffect(backupEvent) {
        val event = backupEvent ?: return@LaunchedEffect
        val message = when (event) {
            is BackupUiEvent.ExportSucceeded -> "Project exported."
            is BackupUiEvent.LocalBackupSucceeded -> "Backup saved to ${event.file.absolutePath}"
            is BackupUiEvent.ImportSucceeded -> "Imported \"${event.projectName}\" with ${event.deviceCount} device(s)."
            is BackupUiEvent.Failed -> event.message
        }
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
        viewModel.clearBackupEvent()
    }
    // Same pattern for plain info messages: one long toast per new message, then the view model is
    // told to clear it.
    LaunchedEffect(infoMessage) {
        val message = infoMessage ?: return@LaunchedEffect
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
        viewModel.clearInfoMessage()
    }
}
