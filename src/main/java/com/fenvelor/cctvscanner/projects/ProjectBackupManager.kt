/*
 * Moves project backups between the app and storage, with ProjectJsonCodec doing the JSON
 * conversion in both directions. exportTo and importFrom go through the content resolver for a
 * document Uri, while backupLocally and listLocalBackups share a backups folder in the app's
 * external files directory. A file written by backupLocally shows up in listLocalBackups, newest
 * first.
 */
package com.fenvelor.cctvscanner.projects

import android.content.Context
import android.net.Uri
import com.fenvelor.cctvscanner.devices.DeviceEntity
import com.fenvelor.cctvscanner.devices.ProjectEntity
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ProjectBackupManager(private val context: Context) {

    /** Writes a project as JSON to the document behind [uri]. */
    fun exportTo(uri: Uri, project: ProjectEntity, devices: List<DeviceEntity>) {
        val json = ProjectJsonCodec.export(project, devices)
        // A null stream from the resolver becomes an IllegalStateException via error, and use
        // closes the stream even if write throws.
        context.contentResolver.openOutputStream(uri)?.use { stream ->
            stream.write(json.toByteArray(Charsets.UTF_8))
        } ?: error("Could not open the selected location for writing.")
    }

    /** Reads a backup JSON created by [exportTo] from the document behind [uri]. */
    fun importFrom(uri: Uri): ImportedProject {
        val json = context.contentResolver.openInputStream(uri)?.use { stream ->
            stream.readBytes().toString(Charsets.UTF_8)
        } ?: error("Could not open the selected file for reading.")
        return ProjectJsonCodec.import_(json)
    }

    /** Writes a timestamped backup to the app's external files directory. */
    fun backupLocally(project: ProjectEntity, devices: List<DeviceEntity>): File {
        val dir = File(context.getExternalFilesDir(null), "backups").apply { mkdirs() }
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        // Each character other than a letter, digit, underscore or hyphen becomes an underscore,
        // so "Site A/1" gives "Site_A_1".
        val safeName = project.name.replace(Regex("[^A-Za-z0-9_-]"), "_")
        val file = File(dir, "${safeName}_$timestamp.json")
        file.writeText(ProjectJsonCodec.export(project, devices), Charsets.UTF_8)
        return file
    }

    fun listLocalBackups(): List<File> {
        val dir = File(context.getExternalFilesDir(null), "backups")
        // If the folder does not exist, listFiles returns null and this returns an empty list.
        return dir.listFiles()?.filter { it.extension == "json" }?.sortedByDescending { it.lastModified() }
            ?: emptyList()
    }
}
