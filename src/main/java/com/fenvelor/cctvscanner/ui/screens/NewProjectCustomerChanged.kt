/*
 * Stores each edited customer text in the shared Compose state, replacing the previous value.
 */
package com.fenvelor.cctvscanner.ui.screens

import androidx.compose.runtime.MutableState

internal class NewProjectCustomerChanged(
    private val customer: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        customer.value = value
    }
}
