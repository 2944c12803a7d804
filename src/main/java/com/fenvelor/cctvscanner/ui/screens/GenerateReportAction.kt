/*
 * Packs the company name, address and phone from the report form into a CompanyInfo and passes it
 * to onGenerate; each field is trimmed, and an empty field stays an empty string, not null.
 */
package com.fenvelor.cctvscanner.ui.screens

import androidx.compose.runtime.MutableState
import com.fenvelor.cctvscanner.settings.CompanyInfo

internal class GenerateReportAction(
    private val onGenerate: (CompanyInfo) -> Unit,
    private val companyNameState: MutableState<String>,
    private val addressState: MutableState<String>,
    private val phoneState: MutableState<String>
) : Function0<Unit> {
    override fun invoke() {
        onGenerate(CompanyInfo(
            companyNameState.value.trim(),
            addressState.value.trim(),
            phoneState.value.trim()
        ))
    }
}
