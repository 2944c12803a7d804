/*
 * Drives the Projects screen through MainActivity on a fresh database, doing what a user would do:
 * create, search and pick projects, pass the licence gate, add, edit, sort and re-check devices,
 * export and import through the document launchers, and write reports. The last test calls
 * DeviceListViewModel directly and checks the database and the written files. Helpers wait for
 * dialogs to close and for Room and the coroutines to settle before the next step.
 */
package com.fenvelor.cctvscanner.ui.screens

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.fenvelor.cctvscanner.MainActivity
import com.fenvelor.cctvscanner.appContext
import com.fenvelor.cctvscanner.EmptyDatabaseRule
import com.fenvelor.cctvscanner.devices.CCTVScannerDatabase
import com.fenvelor.cctvscanner.devices.DeviceType
import com.fenvelor.cctvscanner.fill
import com.fenvelor.cctvscanner.clickClosing
import com.fenvelor.cctvscanner.projects.ProjectBackupManager
import com.fenvelor.cctvscanner.waitForText
import com.fenvelor.cctvscanner.waitForToast
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File

/** Jobs 6 to 13 and the projects' view model calls of job 14, from the app's start. */
@RunWith(AndroidJUnit4::class)
// A height alone: a width qualifier makes Robolectric hang on dialogs with text fields.
@Config(qualifiers = "h2000dp")
class ProjectsScreenTest {
    @get:Rule(order = 0)
    val emptyDatabase = EmptyDatabaseRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Every test starts on the Projects tab.
     */
    @Before
    fun openProjects() {
        click("Projects")
    }

    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    /**
     * Fills the name and then each labelled field; clickClosing waits for the dialog to close, and
     * waitForText waits for Room to emit the new project.
     */
    private fun newProject(name: String, vararg fields: Pair<String, String>) {
        click("New")
        (listOf("Project name" to name) + fields).forEach { (label, value) -> compose.fill(label, value) }
        compose.clickClosing("Create")
        compose.waitForText(name)
    }

    private fun addDevice(name: String, ip: String, mac: String = "", type: DeviceType? = null) {
        click("Add")
        compose.fill("Name", name)
        compose.fill("IP address", ip)
        // An empty MAC still replaces the field's text, so no value lingers from an earlier
        // dialog.
        compose.fill("MAC address", mac)
        if (type != null) {
            // The type button shows the current type, IP Camera; clicking it opens the menu of
            // types.
            click("Type: IP Camera")
            compose.clickClosing(type.displayName)
        }
        compose.clickClosing("Save")
    }

    /**
     * Each device row has its own Edit and Remove buttons, so the button is picked by its sibling
     * holding the device name.
     */
    private fun rowButton(label: String, deviceName: String) =
        compose.onNode(hasText(label) and hasAnySibling(hasText(deviceName))).performClick()

    /**
     * The top edge in root coordinates is used to compare the on-screen order of two rows.
     */
    private fun top(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    /** Hands [uri] back to the document launcher that the last click started. */
    private fun answerLauncher(uri: Uri) {
        // Takes the intent of the launcher the last click started and completes it with RESULT_OK
        // and the given uri.
        val started = shadowOf(compose.activity).nextStartedActivityForResult
        shadowOf(compose.activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    @Test
    fun createSearchAndPickProjectsBehindTheLicenceGate() {
        newProject("Alpha", "Location" to "Depot")
        newProject("Beta", "Customer" to "Acme", "Site ID" to "S-2")
        // With two projects made, a third New shows the licence dialog instead of the project
        // form.
        click("New")
        compose.onNodeWithText("Activate License").assertExists()
        compose.fill("Mobile number", "5550100")
        compose.fill("License key", "12345")
        click("Activate")
        compose.onNodeWithText("That key doesn't match this mobile number. Double-check both and try again.").assertExists()
        click("Call 5550100123")
        val dial = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL to "tel:5550100123", dial.action to dial.dataString)
        compose.clickClosing("Cancel")
        click("New")
        compose.onNodeWithText("Activate License").assertExists()
        compose.clickClosing("Cancel")

        // Beta is the selected project, so its label is the picker's button.
        click("Beta")
        // "dep" matches Alpha through its location "Depot"; Beta has no match.
        compose.fill("Search projects", "dep")
        compose.onNodeWithText("Beta").assertExists() // the picker's own label; no Beta entry
        compose.clickClosing("Alpha")
        compose.onNodeWithText("Beta").assertDoesNotExist()
    }

    @Test
    fun renameThenDeleteAfterConfirming() {
        newProject("Alpha")
        click("Rename")
        compose.fill("Project name", "Gamma")
        compose.clickClosing("Save")
        compose.waitForText("Gamma")
        click("Delete")
        compose.onNodeWithText("Delete \"Gamma\" and all its devices? This cannot be undone.").assertExists()
        compose.clickClosing("Delete project")
        compose.waitForText("Select a project")
        compose.onNodeWithText("Gamma").assertDoesNotExist()
    }

    @Test
    fun addEditSortAndRecheckDevices() {
        newProject("Site")
        addDevice("Cam", "127.0.0.8", mac = "E4:D5:8B:00:00:01")
        compose.waitForText("Manufacturer: Hikvision")
        // A second device with the same IP is refused with a toast.
        addDevice("Copy", "127.0.0.8")
        compose.waitForToast("127.0.0.8 is already in this project as \"Cam\".")
        addDevice("Recorder", "127.0.0.7", type = DeviceType.NVR)
        compose.waitForText("2 device(s)")
        // The default sort is by IP, so .7 comes before .8.
        assertTrue(top("Recorder") < top("Cam"))
        click("Sort: IP")
        compose.clickClosing("By type")
        compose.waitUntil { top("Cam") < top("Recorder") }

        rowButton("Edit", "Cam")
        // A plain click, because an invalid IP keeps the dialog open and shows the error.
        compose.fill("IP address", "300.1.1.1")
        click("Save")
        compose.onNodeWithText("\"300\" must be between 0 and 255").assertExists()
        // Taking another device's IP closes the dialog but saves nothing, and a toast names the
        // clash.
        compose.fill("IP address", "127.0.0.7")
        compose.clickClosing("Save")
        compose.waitForToast("127.0.0.7 is already used by \"Recorder\" in this project.")
        rowButton("Edit", "Cam")
        compose.fill("IP address", "127.0.0.9")
        compose.fill("Location", "Gate")
        compose.clickClosing("Save")
        compose.waitForText("Location: Gate")
        compose.onNodeWithText("IP: 127.0.0.9").assertExists()

        compose.onNodeWithText("Online").assertDoesNotExist()
        // The re-check pings both loopback devices, so both show as online.
        click("Scan")
        compose.waitForText("2 of 2 online")
        compose.waitForText("Online")
        compose.onNodeWithText("Offline").assertDoesNotExist()
        rowButton("Remove", "Cam")
        compose.waitForText("1 device(s)")
    }

    @Test
    fun exportThenImportThroughTheDocumentLaunchers() {
        newProject("Alpha", "Customer" to "Acme")
        addDevice("Cam", "127.0.0.8")
        compose.waitForText("1 device(s)")
        val uri = Uri.parse("content://backups/alpha.json")
        val written = ByteArrayOutputStream()
        // The export writes into this stream through the content resolver.
        shadowOf(appContext().contentResolver).registerOutputStream(uri, written)
        click("Export")
        answerLauncher(uri)
        compose.waitForToast("Project exported.")
        // The exported JSON puts a space after each colon.
        assertTrue(written.toString().contains("\"customer\": \"Acme\""))

        click("Delete")
        compose.clickClosing("Delete project")
        shadowOf(appContext().contentResolver).registerInputStream(uri, ByteArrayInputStream(written.toByteArray()))
        click("Import project")
        answerLauncher(uri)
        compose.waitForToast("Imported \"Alpha\" with 1 device(s).")
        compose.waitForText("Cam")

        // A backup with no project fails to import and shows the error toast.
        shadowOf(appContext().contentResolver).registerInputStream(uri, ByteArrayInputStream("{}".toByteArray()))
        click("Import")
        answerLauncher(uri)
        compose.waitForToast("Invalid or unreadable backup file")
    }

    @Test
    fun reportOptionsThenRunReport() {
        newProject("Depot", "Location" to "North", "Customer" to "Acme", "Site ID" to "S-7")
        addDevice("Cam", "127.0.0.8", mac = "E4:D5:8B:00:00:01")
        addDevice("Recorder", "127.0.0.7", type = DeviceType.NVR)
        compose.waitForText("2 device(s)")
        click("Report Options")
        compose.fill("Company name", "Secure Co")
        compose.fill("Phone", "555-0199")
        compose.clickClosing("Generate")
        // The toast's text after its prefix is the report file's path.
        val report = File(compose.waitForToast("Report saved to ").removePrefix("Report saved to "))
        assertTrue(report.path.contains("/reports/"))
        val text = report.readText()
        listOf(
            "Secure Co\n555-0199\n", "Project: Depot", "Location: North", "Customer: Acme", "Site ID: S-7",
            "Cam | IP Camera | 127.0.0.8 | E4:D5:8B:00:00:01 | Hikvision | - | offline",
            "Recorder | NVR | 127.0.0.7 | - | - | - | offline",
        ).forEach { assertTrue(it, text.contains(it)) }

        report.delete()
        // Clears the last toast, so the wait below cannot match the earlier report's message.
        ShadowToast.reset()
        // Run Report reuses the options saved above, so the report opens with the same company
        // header.
        click("Run Report")
        val again = File(compose.waitForToast("Report saved to ").removePrefix("Report saved to "))
        assertTrue(again.readText().startsWith("Secure Co\n555-0199\n"))
    }

    @Test
    fun viewModelCallsWithoutScreens() {
        // Scoped to the activity, this is the same instance the screen observes.
        val viewModel = ViewModelProvider(compose.activity)[DeviceListViewModel::class.java]
        compose.runOnUiThread { viewModel.backupSelectedProjectLocally() }
        compose.waitForToast("Select a project first.")
        newProject("Alpha")
        compose.runOnUiThread {
            // The MAC's prefix gives this device its manufacturer line.
            viewModel.saveDiscoveredDevice("127.0.0.4", "3C:EF:8C:00:00:04", "Cam", DeviceType.IP_CAMERA, 80, 554, false, null, 3)
        }
        compose.waitForText("Manufacturer: Dahua")
        val alpha = viewModel.selectedProjectId.value!!
        // A rename saved before the list shows it, as when it lands during a re-check, is kept.
        val dao = CCTVScannerDatabase.getInstance(appContext()).deviceDao()
        // The rename is written straight to the DAO, and the re-check starts before the list has
        // emitted it.
        compose.runOnUiThread {
            runBlocking { dao.update(viewModel.devices.value.single().copy(name = "Gate")) }
            viewModel.scanProjectDevices()
        }
        compose.waitForText("1 of 1 online")
        val device = runBlocking { dao.findByIp(alpha, "127.0.0.4")!! }
        // The re-check kept the newer name while marking the device online.
        assertEquals("Gate" to true, device.name to device.isOnline)
        compose.runOnUiThread { viewModel.resetProjectScanState() }
        compose.onNodeWithText("1 of 1 online").assertDoesNotExist()

        // Backup and export hold the selected project's devices though no screen shows them.
        newProject("Beta")
        // A second view model that no screen observes, so its device list has no collector.
        val unwatched = DeviceListViewModel(viewModel.getApplication())
        val uri = Uri.parse("content://backups/alpha.json")
        val written = ByteArrayOutputStream()
        shadowOf(appContext().contentResolver).registerOutputStream(uri, written)
        val backups = ProjectBackupManager(viewModel.getApplication())
        compose.runOnUiThread {
            unwatched.selectProject(alpha)
            unwatched.backupSelectedProjectLocally()
            unwatched.exportSelectedProject(uri)
        }
        // Each round runs the main looper so that the coroutines can finish, until both the export
        // and the local backup exist.
        compose.waitUntil(10_000) { compose.waitForIdle(); written.size() > 0 && backups.listLocalBackups().isNotEmpty() }
        listOf(written.toString(), backups.listLocalBackups().single().readText()).forEach {
            assertTrue(it, it.contains("\"name\": \"Gate\""))
        }
    }
}
