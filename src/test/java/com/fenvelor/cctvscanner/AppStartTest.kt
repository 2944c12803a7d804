/*
 * Starts the app on an empty database and checks that the first screen asks for location access
 * and that its bottom navigation switches between the Scan and Projects screens and back. Along
 * the way it prints every text on the first screen to standard output and writes a PNG of the
 * window.
 */
package com.fenvelor.cctvscanner

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Job 1, and the README's start command: prints the first screen's text and saves a PNG of it. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    /**
     * Order 0 puts this rule outside the activity rule, so the database is deleted before the
     * activity starts and again after it is gone.
     */
    @get:Rule(order = 0)
    val emptyDatabase = EmptyDatabaseRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun startAsksForLocationAndReachesBothScreens() {
        // single() fails unless the last permission request asked for exactly one permission.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(compose.activity).lastRequestedPermission.requestedPermissions.single())
        compose.onNodeWithText("CCTV Scanner").assertExists()
        compose.onNodeWithText("Custom range").assertExists()
        printScreenAndSavePng()

        compose.onNodeWithText("Projects").performClick()
        compose.onNodeWithText("Saved Projects").assertExists()
        // Returning to Scan proves the navigation works both ways, not just away from the start
        // screen.
        compose.onNodeWithText("Scan Network").performClick()
        compose.onNodeWithText("Custom range").assertExists()
    }

    private fun printScreenAndSavePng() {
        // The unmerged tree keeps each Text node separate, so texts that a parent merges for
        // accessibility are still listed one by one.
        val texts = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
        println("First screen:\n" + texts.joinToString("\n") { "  $it" })
        val view = compose.activity.window.decorView
        // The native graphics mode set on the class makes this draw real pixels; the bitmap takes
        // the decor view's measured size.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // A relative path, so the file lands under the directory the test run starts in.
        val png = File("target/start-screen.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${png.absolutePath}")
    }
}
