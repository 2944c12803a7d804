package com.fenvelor.cctvscanner.ui.screens

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.fenvelor.cctvscanner.devices.ProjectEntity
import com.fenvelor.cctvscanner.settings.CompanyInfoStore

/**
 * New: without a license, a user who already has [FREE_PROJECT_LIMIT] projects gets the license
 * dialog instead of the new-project dialog.
 */
internal class OpenDialogs(
    private val isLicensed: State<Boolean>,
    private val projects: State<List<ProjectEntity>>,
    private val showLicenseDialog: MutableState<Boolean>,
    private val showNewProjectDialog: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        if (!isLicensed.value && projects.value.size >= FREE_PROJECT_LIMIT) {
            showLicenseDialog.value = true
        } else {
            showNewProjectDialog.value = true
        }
    }
}

/** Asks where to save the selected project, suggesting a JSON file named after it. */
internal class ExportClick(
    private val exportLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val project: ProjectEntity
) : Function0<Unit> {
    override fun invoke() {
        exportLauncher.launch("${project.name}.json")
    }
}

/** Asks for a JSON backup to import. */
internal class ImportClick(
    private val importLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>
) : Function0<Unit> {
    override fun invoke() {
        importLauncher.launch(arrayOf("application/json"))
    }
}

/** Import from the empty state does the same as Import. */
internal typealias ImportFromEmpty = ImportClick

/** Writes the report with the saved company details, or with none if they were never saved. */
internal class RunReport(
    private val viewModel: DeviceListViewModel
) : Function0<Unit> {
    override fun invoke() {
        viewModel.generateReport(CompanyInfoStore.get(viewModel.getApplication()))
    }
}

/** Re-checks every device of the selected project. */
internal class StartScan(
    private val viewModel: DeviceListViewModel
) : Function0<Unit> {
    override fun invoke() {
        viewModel.scanProjectDevices()
    }
}
