/*
 * Draws the app's top-level screen inside its Material colour scheme: a title, a one-line
 * statement of purpose, then a two-tab row whose selection decides which of the two screens is
 * composed beneath it. The chosen tab is the only state here, an index where 0 means Scan and 1
 * means Projects. The message host is composed after the tab branch, so it stays active on either
 * tab.
 */
package com.fenvelor.cctvscanner

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.fenvelor.cctvscanner.ui.screens.DeviceListMessages
import com.fenvelor.cctvscanner.ui.screens.DeviceListScreen
import com.fenvelor.cctvscanner.ui.screens.ScanScreen
import com.fenvelor.cctvscanner.ui.theme.IpScanProColorScheme

/**
 * The app's root: its mission line, then the Scan screen and the projects screen behind two tabs,
 * and the projects' messages.
 */
@Composable
fun MVPMissionScreen() {
    MaterialTheme(colorScheme = IpScanProColorScheme) {
        Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
            // rememberSaveable keeps the index through rotation and other activity recreation, so
            // the user stays on the same tab.
            var tab by rememberSaveable { mutableIntStateOf(0) }
            Column {
                Text(
                    text = "CCTV Scanner",
                    style = MaterialTheme.typography.headlineMedium,
                    modifier = Modifier.padding(start = 16.dp, top = 16.dp, end = 16.dp),
                )
                Text(
                    text = "Find every camera, recorder and switch on the site's LAN, and keep them by project.",
                    modifier = Modifier.padding(16.dp),
                )
                TabRow(selectedTabIndex = tab) {
                    Tab(selected = tab == 0, onClick = { tab = 0 }, text = { Text("Scan Network") })
                    Tab(selected = tab == 1, onClick = { tab = 1 }, text = { Text("Projects") })
                }
                // Only the chosen screen is in composition; switching tabs drops the other
                // screen's plain remembered state, such as its open dialogs.
                if (tab == 0) ScanScreen() else DeviceListScreen()
                DeviceListMessages()
            }
        }
    }
}
