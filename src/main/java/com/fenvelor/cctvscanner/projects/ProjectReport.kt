/*
 * Builds a project's plain-text report and saves it as a file. write makes the reports folder,
 * derives a file name from the project name and the current time, and fills the file with the
 * output of text. text can also be used alone to get the same report as a string.
 */
package com.fenvelor.cctvscanner.projects

import android.content.Context
import com.fenvelor.cctvscanner.devices.DeviceEntity
import com.fenvelor.cctvscanner.devices.ProjectEntity
import com.fenvelor.cctvscanner.settings.CompanyInfo
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** A project's plain-text report, written under the app's external files folder beside the backups. */
object ProjectReport {

    fun write(context: Context, company: CompanyInfo?, project: ProjectEntity, devices: List<DeviceEntity>): File {
        val dir = File(context.getExternalFilesDir(null), "reports").apply { mkdirs() }
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        // Every character other than ASCII letters, digits, underscore and hyphen becomes an
        // underscore, so "Site A/2" gives "Site_A_2" and the file name holds no path separators.
        val safeName = project.name.replace(Regex("[^A-Za-z0-9_-]"), "_")
        return File(dir, "${safeName}_report_$timestamp.txt").apply {
            writeText(text(company, project, devices), Charsets.UTF_8)
        }
    }

    /** The company's details (when saved), the project's, then one line per device. */
    fun text(company: CompanyInfo?, project: ProjectEntity, devices: List<DeviceEntity>): String = buildString {
        if (company != null) {
            // Blank company fields are skipped, and the following empty line separates the company
            // block from the project details.
            listOf(company.name, company.address, company.phone).filter { it.isNotBlank() }.forEach(::appendLine)
            appendLine()
        }
        appendLine("Project: ${project.name}")
        // Missing project fields leave the label with nothing after it, while missing device
        // fields below print "-".
        appendLine("Location: ${project.location.orEmpty()}")
        appendLine("Customer: ${project.customer.orEmpty()}")
        appendLine("Site ID: ${project.siteId.orEmpty()}")
        appendLine()
        appendLine("Devices (${devices.size}): name | type | IP | MAC | manufacturer | location | status")
        devices.forEach { d ->
            appendLine(
                listOf(
                    d.name, d.deviceType.displayName, d.ipAddress, d.macAddress ?: "-", d.manufacturer ?: "-",
                    d.location ?: "-", if (d.isOnline) "online" else "offline",
                ).joinToString(" | ")
            )
        }
    }
}
