/*
 * Renders one lazy-list item of the scan screen. It shows an optional network info card, a custom
 * IP range card, a status area chosen by the current ScanUiState, and a selection bar once devices
 * exist. All state lives in holders passed in by the caller. Reading their values during
 * composition makes the item recompose when they change. Button handlers are action objects built
 * from the view model and the same holders, so the range card, the actions and this item all share
 * one set of state.
 */
package com.fenvelor.cctvscanner.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.fenvelor.cctvscanner.network.LocalNetworkInfo

/**
 * The class owns none of these holders. It keeps them together so the caller can build it once and
 * call it like a composable through invoke. Writes made by the range card or the actions land in
 * the caller's holders.
 */
internal class ScanScreenItemContent(
    private val networkInfo: State<LocalNetworkInfo?>,
    private val useCustomRange: MutableState<Boolean>,
    private val startIpInput: MutableState<String>,
    private val rangeError: MutableState<String?>,
    private val endIpInput: MutableState<String>,
    private val uiState: State<ScanUiState>,
    private val viewModel: ScanViewModel,
    private val devices: State<List<DiscoveredDeviceUi>>,
    private val selectedIps: SnapshotStateList<String>,
    private val showAddToProjectDialog: MutableState<Boolean>
) {
  @Composable
  operator fun invoke(
    item: LazyItemScope
  ) {
      Spacer(Modifier.height(12.dp))

      // While network info is null the card is skipped, but both spacers around it still render.
      val info = networkInfo.value
      if (info != null) {
        Card(modifier = Modifier.fillMaxWidth()) {
          NetworkInfoContent(info)
        }
      }

      Spacer(Modifier.height(12.dp))

      Card(modifier = Modifier.fillMaxWidth()) {
        CustomRangeContent(
          useCustomRange = useCustomRange,
          startIpInput = startIpInput,
          rangeError = rangeError,
          endIpInput = endIpInput,
        )
      }

      Spacer(Modifier.height(16.dp))

      // Copied into a local val so each when branch can smart-cast it; the value behind
      // State.value cannot be smart-cast directly.
      val state = uiState.value
      when (state) {
        is ScanUiState.Idle -> {
          // Idle offers a start button whose handler receives the range inputs and the error
          // holder alongside the view model.
          Button(
            onClick = StartScanAction(
              viewModel = viewModel,
              useCustomRange = useCustomRange,
              startIpInput = startIpInput,
              endIpInput = endIpInput,
              rangeError = rangeError,
            ),
            modifier = Modifier.fillMaxWidth().height(56.dp),
            shape = RoundedCornerShape(12.dp),
          ) {
            Text("Start Scan")
          }
        }

        is ScanUiState.Scanning -> {
          Column {
            LinearProgressIndicator(
              progress = if (state.total > 0) {
                state.scanned.toFloat() / state.total
              } else {
                0.0f
              },
              modifier = Modifier.fillMaxWidth(),
            )
            Spacer(Modifier.height(4.dp))
            Text(
              text = "Scanning ${state.scanned} / ${state.total}   (${state.currentIp})",
            )
            Spacer(Modifier.height(8.dp))
            // The error container colour sets the cancel button apart from the other actions.
            Button(
              onClick = CancelScanAction(viewModel),
              colors = ButtonDefaults.buttonColors(
                containerColor = MaterialTheme.colorScheme.error
              ),
            ) {
              Text("Cancel")
            }
          }
        }

        is ScanUiState.Done -> {
          // Done puts the host count on the left and the button on the far right.
          Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
            content = {
              Text("Found ${state.hosts.size} device(s)")
              Button(onClick = AddFoundHostsAction(viewModel, useCustomRange, startIpInput, endIpInput, rangeError)) {
                Text("Scan Again")
              }
            },
          )
        }

        is ScanUiState.NetworkError -> {
          // These two sit directly in the item's layout with no Column or Row of their own.
          Text(state.message, color = MaterialTheme.colorScheme.error)
          Button(onClick = RetryAction(viewModel)) {
            Text("Retry")
          }
        }
      }

      // The selection bar appears only after at least one device has been discovered.
      if (devices.value.isNotEmpty()) {
        Spacer(Modifier.height(8.dp))
        Row(
          modifier = Modifier.fillMaxWidth(),
          horizontalArrangement = Arrangement.SpaceBetween,
          verticalAlignment = Alignment.CenterVertically,
          content = {
            Row(verticalAlignment = Alignment.CenterVertically) {
              // Every discovered device is selected
              val allSelected = selectedIps.size == devices.value.size
              // The handler is remembered with the devices holder as its key. A new
              // SelectAllAction is built only if a different holder object is passed in, not when
              // the list inside changes.
              Checkbox(
                checked = allSelected,
                onCheckedChange = remember(devices) { SelectAllAction(selectedIps, devices) },
              )
              // Example: 3 of 5 devices picked reads "Select All (3/5)" and leaves the box
              // unchecked.
              Text("Select All (${selectedIps.size}/${devices.value.size})")
            }
            Button(
              onClick = remember { ShowAddToProjectAction(showAddToProjectDialog) },
              enabled = selectedIps.isNotEmpty(),
            ) {
              // The button is enabled only while at least one IP is selected. Its handler is
              // remembered once and built from the dialog flag holder.
              Text("Add to Project")
            }
          },
        )
      }
      // This spacer renders in every state, giving the item the same bottom gap whether or not the
      // selection bar is shown.
      Spacer(Modifier.height(8.dp))
  }
}
