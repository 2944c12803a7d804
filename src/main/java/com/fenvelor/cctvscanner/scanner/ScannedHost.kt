/*
 * Result of probing one IP: reachability, open ports, response time, and ICMP reachability (false
 * unless set).
 */
package com.fenvelor.cctvscanner.scanner

data class ScannedHost(
    val ip: String,
    val isReachable: Boolean,
    val openPorts: Set<Int>,
    val responseTimeMs: Long,
    val icmpReachable: Boolean = false
)
