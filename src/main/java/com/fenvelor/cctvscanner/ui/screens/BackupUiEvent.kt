package com.fenvelor.cctvscanner.ui.screens

import android.net.Uri
import java.io.File

/** Outcome events of backup export, local backup and import. */
sealed class BackupUiEvent {
    data class ExportSucceeded(val uri: Uri) : BackupUiEvent()
    data class LocalBackupSucceeded(val file: File) : BackupUiEvent()
    data class ImportSucceeded(val projectName: String, val deviceCount: Int) : BackupUiEvent()
    data class Failed(val message: String) : BackupUiEvent()
}
