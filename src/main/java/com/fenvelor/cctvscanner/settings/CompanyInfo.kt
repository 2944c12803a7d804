package com.fenvelor.cctvscanner.settings

/** Company details: name, address and phone. */
data class CompanyInfo(
    val name: String,
    val address: String,
    val phone: String
)
