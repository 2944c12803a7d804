/*
 * Reads the four shared form states each time it is invoked, so it sends their latest values to
 * onCreate.
 */
package com.fenvelor.cctvscanner.ui.screens

import androidx.compose.runtime.MutableState

internal class NewProjectDialogCreate(
    private val onCreate: (String, String?, String?, String?) -> Unit,
    private val name: MutableState<String>,
    private val location: MutableState<String>,
    private val customer: MutableState<String>,
    private val siteId: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // Blank optional fields are passed on as null
        onCreate(
            name.value,
            location.value.ifBlank { null },
            customer.value.ifBlank { null },
            siteId.value.ifBlank { null }
        )
    }
}
