/*
 * Writes the edited company name into its state as typed; trimming happens only when the report is
 * generated.
 */
package com.fenvelor.cctvscanner.ui.screens

import androidx.compose.runtime.MutableState

internal class GenerateReportCompanyNameChanged(
    private val companyNameState: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(value: String) {
        companyNameState.value = value
    }
}
