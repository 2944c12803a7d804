/*
 * Snapshot of scan progress: addresses scanned out of total, plus the IP currently being probed.
 */
package com.fenvelor.cctvscanner.scanner

data class ScanProgress(
    val scanned: Int,
    val total: Int,
    val currentIp: String
)
