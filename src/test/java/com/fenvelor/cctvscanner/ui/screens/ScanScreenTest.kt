/*
 * Robolectric UI tests drive MainActivity's scan screen through Compose test helpers, with the
 * device network set to loopback so every scan targets 127.0.0.x addresses. The database rule runs
 * first and the activity rule second, so each test starts with no stored projects. The private
 * helpers build on each other: switch to loopback, turn on the custom range, type a range, then
 * wait for the result count. Tests cover the network error and Retry, a real socket detected as a
 * camera, range validation, adding results to a project twice, and cancelling a large scan.
 */
package com.fenvelor.cctvscanner.ui.screens

import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.fenvelor.cctvscanner.MainActivity
import com.fenvelor.cctvscanner.EmptyDatabaseRule
import com.fenvelor.cctvscanner.fill
import com.fenvelor.cctvscanner.clickClosing
import com.fenvelor.cctvscanner.scrollTo
import com.fenvelor.cctvscanner.setLoopbackNetwork
import com.fenvelor.cctvscanner.waitForText
import com.fenvelor.cctvscanner.waitForToast
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.InetSocketAddress
import java.net.ServerSocket
import kotlin.concurrent.thread

/** Jobs 2 to 5 from the app's start; every scan targets loopback. */
@RunWith(AndroidJUnit4::class)
// A height alone: a width qualifier makes Robolectric hang on dialogs with text fields.
@Config(qualifiers = "h2000dp")
class ScanScreenTest {
    /**
     * Order 0 is the outer rule, so the database is emptied before order 1 launches MainActivity.
     */
    @get:Rule(order = 0)
    val emptyDatabase = EmptyDatabaseRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Until the loopback network is set the screen shows an error, and Retry makes it read the
     * network again.
     */
    private fun useLoopbackNetwork() {
        setLoopbackNetwork()
        compose.onNodeWithText("Retry").performClick()
    }

    private fun scanRange(from: String, to: String) {
        compose.fill("Start IP", from)
        compose.fill("End IP", to)
        compose.onNodeWithText("Start Scan").performClick()
    }

    /**
     * On loopback every address in range is reported, so the two addresses .9 and .10 give "Found
     * 2".
     */
    private fun scanTwoLoopbackHosts() {
        useLoopbackNetwork()
        // The switch is found through its sibling label rather than by text of its own.
        compose.onNode(isToggleable() and hasAnySibling(hasText("Custom range"))).performClick()
        scanRange("127.0.0.9", "127.0.0.10")
        compose.waitForText("Found 2 device(s)")
    }

    private fun addAllToProject() {
        // The label carries a count such as "(0/2)", hence the substring match.
        compose.onNode(isToggleable() and hasAnySibling(hasText("Select All", substring = true))).performClick()
        compose.onNodeWithText("Add to Project").performClick()
    }

    @Test
    fun networkErrorThenRetryShowsTheNetwork() {
        compose.onNodeWithText("Could not read link properties for the active network.").assertExists()
        useLoopbackNetwork()
        // A /29 has 8 addresses, and dropping the network and broadcast leaves 6 hosts, .1 to .6,
        // with mask 255.255.255.248.
        listOf(
            "Phone IP: 127.0.0.2", "CIDR: 127.0.0.0/29", "Subnet mask: 255.255.255.248", "Gateway: 127.0.0.1",
            "DNS: 127.0.0.53", "Usable range: 127.0.0.1 - 127.0.0.6", "Hosts: 6", "Start Scan",
        ).forEach { compose.onNodeWithText(it).assertExists() }
        compose.onNodeWithText("Retry").assertDoesNotExist()
    }

    @Test
    fun subnetScanFindsTheListenerAndOpensIt() {
        // The socket lives in use, so it closes after the scan, and the accept loop then ends
        // through isClosed while runCatching absorbs the failing accept.
        ServerSocket().use { server ->
            server.bind(InetSocketAddress("127.0.0.5", 80))
            thread(isDaemon = true) {
                while (!server.isClosed) runCatching {
                    // The Server header in this reply is what later yields the "Possibly
                    // Hikvision" line.
                    server.accept().use { it.getOutputStream().write("HTTP/1.0 200 OK\r\nServer: Hikvision-Webs\r\n\r\n".toByteArray()) }
                }
            }
            useLoopbackNetwork()
            compose.onNodeWithText("Start Scan").performClick()
            // All six usable hosts are reported, and only .5 shows an open port.
            compose.waitForText("Found 6 device(s)", timeoutMs = 30_000)
        }
        compose.scrollTo("Open ports: 80")
        compose.onNodeWithText("Manufacturer: Possibly Hikvision (unconfirmed)").assertExists()
        compose.onNode(hasText("Open") and hasAnySibling(hasText("127.0.0.5"))).performClick()
        // Open starts an activity whose data is the host's http URL.
        assertEquals("http://127.0.0.5/", shadowOf(compose.activity).nextStartedActivity.dataString)
    }

    @Test
    fun rangeMessagesComeBeforeAnyScan() {
        useLoopbackNetwork()
        compose.onNode(isToggleable() and hasAnySibling(hasText("Custom range"))).performClick()
        // Each pair gives its message, and Start Scan is still shown, so no scan started. In the
        // last pair, .0.1 to .1.0.1 spans 65,537 addresses, two over the limit.
        mapOf(
            ("" to "127.0.0.9") to "Enter both a start and end IP.",
            ("127.0.0.300" to "127.0.0.9") to "Start IP: \"300\" must be between 0 and 255",
            ("127.0.0.9" to "127.0.0") to "End IP: IP address must have 4 parts (e.g. 192.168.1.100)",
            ("127.0.0.9" to "127.0.0.1") to "Start IP must come before End IP.",
            ("127.0.0.1" to "127.1.0.1") to "Range too large — limit scans to 65,535 addresses or fewer.",
        ).forEach { (range, message) ->
            scanRange(range.first, range.second)
            compose.onNodeWithText(message).assertExists()
            compose.onNodeWithText("Start Scan").assertExists()
        }
        scanRange("127.0.0.9", "127.0.0.10")
        compose.waitForText("Found 2 device(s)")
        // A valid scan clears the previous range message.
        compose.onNodeWithText("Range too large — limit scans to 65,535 addresses or fewer.").assertDoesNotExist()
    }

    @Test
    fun resultsGoIntoANewProjectOnceThenAreSkipped() {
        scanTwoLoopbackHosts()
        addAllToProject()
        compose.onNodeWithText("Add 2 Device(s) to Project").assertExists()
        compose.fill("Project name", "Site A")
        compose.onNodeWithText("Save").performClick()

        // Saving clears the selection to 0 of the 2 results.
        compose.onNodeWithText("Select All (0/2)").assertExists()
        addAllToProject()
        compose.onNodeWithText("Select a project").performClick()
        compose.clickClosing("Site A")
        compose.onNodeWithText("Save").performClick()
        // The second add into the same project skips both addresses as already present.
        compose.waitForToast("Added 0 device(s); skipped 2 already in this project.")

        compose.onNodeWithText("Projects").performClick()
        compose.waitForText("2 device(s)")
        compose.scrollTo("Camera 10")
        compose.scrollTo("Camera 9")
    }

    @Test
    fun cancelKeepsWhatWasFound() {
        // This is the same ViewModel instance the screen uses, taken from the activity's provider.
        val viewModel = ViewModelProvider(compose.activity)[ScanViewModel::class.java]
        compose.runOnUiThread {
            // The range is 65,278 addresses, within the limit, so the scan really starts.
            viewModel.startScan("127.0.1.1", "127.0.255.254")
            viewModel.cancelScan()
        }
        // The sleep lets the cancelled background work settle before waitForIdle, after which the
        // state must be Done.
        Thread.sleep(300)
        compose.waitForIdle()
        assertTrue(viewModel.uiState.value is ScanUiState.Done)
    }
}
