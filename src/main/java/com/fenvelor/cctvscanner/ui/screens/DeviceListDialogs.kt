/*
 * Holds the projects screen's dialogs, all built from one form dialog with a title, stacked
 * content, a confirm button and Cancel. Each dialog keeps its inputs in remembered states created
 * when it enters composition, so closing and reopening it starts from its initial values. The
 * callers decide when a dialog is shown and what confirming does. Field changes and confirm clicks
 * go through small handler objects that receive the states they work on.
 */
package com.fenvelor.cctvscanner.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.fenvelor.cctvscanner.devices.DeviceEntity
import com.fenvelor.cctvscanner.devices.DeviceType
import com.fenvelor.cctvscanner.devices.ProjectEntity
import com.fenvelor.cctvscanner.settings.CompanyInfo
import com.fenvelor.cctvscanner.settings.LICENSE_SALES_PHONE

/** A labelled single-line text field, the dialogs' one kind of input. */
@Composable
private fun DialogField(label: String, state: MutableState<String>, onValueChange: (String) -> Unit) {
    // The field shows state.value but only reports edits to onValueChange, so the text changes
    // only if that handler stores it back into the state.
    OutlinedTextField(
        value = state.value,
        onValueChange = onValueChange,
        label = { Text(label) },
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
    )
}

/**
 * Draws nothing when message is null, so callers can pass their error state unchanged.
 */
@Composable
private fun ErrorText(message: String?) {
    message?.let { Text(it, color = MaterialTheme.colorScheme.error) }
}

/** A dialog with a title, a column of content, a confirm button and Cancel. */
@Composable
private fun FormDialog(
    title: String,
    confirmLabel: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    content: @Composable () -> Unit,
) {
    // Dismissing by tapping outside or pressing back calls the same onDismiss as Cancel.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { Column { content() } },
        confirmButton = { Button(onClick = onConfirm) { Text(confirmLabel) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}

/** Mobile number and key; Activate stores a matching pair, Call dials sales. */
@Composable
internal fun LicenseDialog(viewModel: DeviceListViewModel, onDismiss: () -> Unit, onActivated: () -> Unit) {
    val context = LocalContext.current
    // Unkeyed remember: the typed mobile number and key live only while the dialog is composed.
    val mobile = remember { mutableStateOf("") }
    val key = remember { mutableStateOf("") }
    val error = remember { mutableStateOf<String?>(null) }
    FormDialog(
        title = "Activate License",
        confirmLabel = "Activate",
        onConfirm = LicenseActivateAction(viewModel, onActivated, mobile, key, error),
        onDismiss = onDismiss,
    ) {
        // The limit comes from the shared constant, so this text follows any change to it.
        Text("The free version holds $FREE_PROJECT_LIMIT projects. Enter your mobile number and license key to add more.")
        DialogField("Mobile number", mobile, LicenseMobileChanged(mobile, error))
        DialogField("License key", key, LicenseKeyChanged(key, error))
        ErrorText(error.value)
        TextButton(onClick = LicenseCallAction(context)) { Text("Call $LICENSE_SALES_PHONE") }
    }
}

@Composable
internal fun NewProjectDialog(onDismiss: () -> Unit, onCreate: (String, String?, String?, String?) -> Unit) {
    val name = remember { mutableStateOf("") }
    val location = remember { mutableStateOf("") }
    val customer = remember { mutableStateOf("") }
    val siteId = remember { mutableStateOf("") }
    // Positional arguments in FormDialog's order: title, confirm label, confirm handler, dismiss
    // handler, then the trailing content.
    FormDialog("New Project", "Create", NewProjectDialogCreate(onCreate, name, location, customer, siteId), onDismiss) {
        DialogField("Project name", name, NewProjectNameChanged(name))
        DialogField("Location", location, NewProjectLocationChanged(location))
        DialogField("Customer", customer, NewProjectCustomerChanged(customer))
        DialogField("Site ID", siteId, NewProjectSiteIdChanged(siteId))
    }
}

@Composable
internal fun RenameProjectDialog(project: ProjectEntity, onDismiss: () -> Unit, onConfirm: (String) -> Unit) {
    // Keyed on the project id: a different project resets the field to that project's name, while
    // recompositions for the same project keep the user's edits.
    val name = remember(project.id) { mutableStateOf(project.name) }
    FormDialog("Rename Project", "Save", RenameDialogConfirm(onConfirm, name), onDismiss) {
        DialogField("Project name", name, RenameNameChanged(name))
    }
}

@Composable
internal fun DeleteProjectDialog(project: ProjectEntity, onDismiss: () -> Unit, onConfirm: () -> Unit) {
    // No fields here, so confirm goes straight to the caller's handler.
    FormDialog("Delete Project", "Delete project", onConfirm, onDismiss) {
        Text("Delete \"${project.name}\" and all its devices? This cannot be undone.")
    }
}

/** Company details for the report, filled from the saved ones; Generate saves them and writes it. */
@Composable
internal fun ReportOptionsDialog(saved: CompanyInfo?, onDismiss: () -> Unit, onGenerate: (CompanyInfo) -> Unit) {
    // Prefilled once from saved, and blank for any detail that was never saved; later changes to
    // saved do not refresh fields that are already open.
    val companyName = remember { mutableStateOf(saved?.name.orEmpty()) }
    val address = remember { mutableStateOf(saved?.address.orEmpty()) }
    val phone = remember { mutableStateOf(saved?.phone.orEmpty()) }
    FormDialog("Report Options", "Generate", GenerateReportAction(onGenerate, companyName, address, phone), onDismiss) {
        DialogField("Company name", companyName, GenerateReportCompanyNameChanged(companyName))
        DialogField("Address", address, GenerateReportAddressChanged(address))
        DialogField("Phone", phone, GenerateReportPhoneChanged(phone))
    }
}

/** Name, IP, MAC and location of a device; Save checks the IP first. */
@Composable
internal fun EditDeviceDialog(
    device: DeviceEntity,
    onDismiss: () -> Unit,
    onSave: (name: String, ip: String, mac: String?, location: String?) -> Unit,
) {
    // Started from the device's current values, with empty text for a missing MAC or location.
    val name = remember { mutableStateOf(device.name) }
    val ip = remember { mutableStateOf(device.ipAddress) }
    // The IP error state is shared by the IP field's handler and the save action, and is shown
    // right under the IP field.
    val ipError = remember { mutableStateOf<String?>(null) }
    val mac = remember { mutableStateOf(device.macAddress.orEmpty()) }
    val location = remember { mutableStateOf(device.location.orEmpty()) }
    FormDialog("Edit Device", "Save", EditDeviceSaveAction(onSave, ip, ipError, name, mac, location), onDismiss) {
        DialogField("Name", name, EditDeviceNameChanged(name))
        DialogField("IP address", ip, EditDeviceIpChanged(ip, ipError))
        ErrorText(ipError.value)
        DialogField("MAC address", mac, EditDeviceMacChanged(mac))
        DialogField("Location", location, EditDeviceLocationChanged(location))
    }
}

/** A device typed in by hand: name, IP (checked like an edit), MAC and type. */
@Composable
internal fun AddDeviceDialog(onDismiss: () -> Unit, onAdd: (String, String, String?, DeviceType) -> Unit) {
    val name = remember { mutableStateOf("") }
    val ip = remember { mutableStateOf("") }
    val ipError = remember { mutableStateOf<String?>(null) }
    val mac = remember { mutableStateOf("") }
    // noLocation is never shown in a field; it only fills the location slot of the shared save
    // action.
    val noLocation = remember { mutableStateOf("") }
    // New devices start as IP cameras until another type is picked.
    val type = remember { mutableStateOf(DeviceType.IP_CAMERA) }
    val typeMenu = remember { mutableStateOf(false) }
    // Reuses the edit dialog's save action; the wrapper drops its location argument and passes the
    // type chosen in the menu, read when Save is pressed.
    val save = EditDeviceSaveAction({ n, i, m, _ -> onAdd(n, i, m, type.value) }, ip, ipError, name, mac, noLocation)
    FormDialog("Add Device", "Save", save, onDismiss) {
        DialogField("Name", name, EditDeviceNameChanged(name))
        DialogField("IP address", ip, EditDeviceIpChanged(ip, ipError))
        ErrorText(ipError.value)
        DialogField("MAC address", mac, EditDeviceMacChanged(mac))
        // The Box anchors the dropdown to the type button.
        Box {
            OutlinedButton(onClick = OpenFlagAction(typeMenu)) { Text("Type: ${type.value.displayName}") }
            DropdownMenu(expanded = typeMenu.value, onDismissRequest = CloseFlagAction(typeMenu)) {
                // One menu item per DeviceType in declaration order; picking one stores it and
                // closes the menu.
                DeviceType.entries.forEach { entry ->
                    DropdownMenuItem(
                        text = { Text(entry.displayName) },
                        onClick = {
                            type.value = entry
                            typeMenu.value = false
                        },
                    )
                }
            }
        }
    }
}
