/*
 * Pairs a possibly null manufacturer name with a confidence level.
 */
package com.fenvelor.cctvscanner.devices

data class ManufacturerGuess(
    val manufacturer: String?,
    val confidence: ManufacturerConfidence
)
