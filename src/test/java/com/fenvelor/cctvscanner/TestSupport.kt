package com.fenvelor.cctvscanner

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.net.ConnectivityManager
import android.net.IpPrefix
import android.net.LinkAddress
import android.net.LinkProperties
import android.net.RouteInfo
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.fenvelor.cctvscanner.devices.CCTVScannerDatabase
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.InetAddress

/** The app's context in a Robolectric test. */
fun appContext(): Context = ApplicationProvider.getApplicationContext()

/** Closes the shared database and deletes it, so the next test starts with an empty one. */
fun closeDatabase() {
    val field = CCTVScannerDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }
    (field.get(null) as CCTVScannerDatabase?)?.let { db ->
        val path = db.openHelper.writableDatabase.path!!
        db.close()
        SQLiteDatabase.deleteDatabase(File(path))
    }
    field.set(null, null)
}

/** Starts and ends each test with no database; ordered outside the activity's rule. */
class EmptyDatabaseRule : ExternalResource() {
    override fun before() = closeDatabase()
    override fun after() = closeDatabase()
}

/** Gives the active network a loopback address, 127.0.0.2/29, with gateway .1 and DNS .53. */
fun setLoopbackNetwork() {
    val cm = appContext().getSystemService(ConnectivityManager::class.java)!!
    val properties = LinkProperties().apply {
        addLinkAddress(LinkAddress(InetAddress.getByName("127.0.0.2"), 29))
        addRoute(RouteInfo(IpPrefix("0.0.0.0/0"), InetAddress.getByName("127.0.0.1"), null))
        setDnsServers(listOf(InetAddress.getByName("127.0.0.53")))
    }
    shadowOf(cm).setLinkProperties(cm.activeNetwork, properties)
}

/** Waits for a node with [text] (Room and the scan answer on other threads). */
fun ComposeTestRule.waitForText(text: String, timeoutMs: Long = 10_000) =
    waitUntil(timeoutMs) {
        onAllNodes(hasText(text), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    }

/** Waits for the latest toast to hold [text] and returns it. */
fun ComposeTestRule.waitForToast(text: String): String {
    waitUntil(10_000) {
        waitForIdle() // runs the main looper, where the view models' coroutines resume
        ShadowToast.getTextOfLatestToast()?.contains(text) == true
    }
    return ShadowToast.getTextOfLatestToast()
}

/** Scrolls the screen's lazy list to the node with [text], which may not be composed yet. */
fun ComposeTestRule.scrollTo(text: String) {
    onNode(hasScrollAction()).performScrollToNode(hasText(text))
}

/** Clicks a menu entry or a dialog's button and waits for its window to close, so that the next click reaches the screen. */
fun ComposeTestRule.clickClosing(text: String) {
    waitForText(text)
    val roots = { onAllNodes(isRoot()).fetchSemanticsNodes().size }
    val open = roots()
    onNodeWithText(text).performClick()
    waitUntil(5_000) { roots() < open }
}

/** Types [value] into the text field labelled [label]. */
fun ComposeTestRule.fill(label: String, value: String) {
    onNode(hasSetTextAction() and hasText(label)).performTextReplacement(value)
}
