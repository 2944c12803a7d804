/*
 * Draws the scan screen's range card from four states that the caller owns and reads. A checkbox
 * switches the custom range on or off, and only while it is on are the start and end fields and
 * the range message shown. This code never sets the message; it only clears it.
 */
package com.fenvelor.cctvscanner.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** The range card: a custom-range switch and, when on, the start and end fields and their message. */
@Composable
internal fun CustomRangeContent(
    useCustomRange: MutableState<Boolean>,
    startIpInput: MutableState<String>,
    rangeError: MutableState<String?>,
    endIpInput: MutableState<String>,
) {
    Column(modifier = Modifier.padding(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Toggling in either direction clears the message, so an old error does not come back
            // when the range is switched on again.
            Checkbox(
                checked = useCustomRange.value,
                onCheckedChange = {
                    useCustomRange.value = it
                    rangeError.value = null
                },
            )
            Text("Custom range")
        }
        // The fields leave composition when the switch is off, but their text stays in the
        // caller's states and reappears when it is switched back on.
        if (useCustomRange.value) {
            OutlinedTextField(
                value = startIpInput.value,
                onValueChange = { startIpInput.value = it },
                label = { Text("Start IP") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = endIpInput.value,
                onValueChange = { endIpInput.value = it },
                label = { Text("End IP") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            rangeError.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        }
    }
}
