/*
 * Activity that asks for fine location permission on creation and then shows the mission screen
 * through Compose.
 */
package com.fenvelor.cctvscanner

import android.Manifest
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

class MainActivity : ComponentActivity() {

    /**
     * Registered as a field initializer so the launcher exists before the activity starts, as the
     * activity result API requires.
     */
    private val requestLocationPermission: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        // The result is not used here
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Request location permission at startup
        requestLocationPermission.launch(Manifest.permission.ACCESS_FINE_LOCATION)

        // Content is set right after the request is launched, without waiting for the permission
        // dialog to answer.
        setContent {
            // Call MVP mission statement screen
            MVPMissionScreen()
        }
    }
}
