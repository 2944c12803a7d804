/*
 * Snapshot of the phone's current IPv4 network, with addresses held as dotted strings, as built by
 * getCurrentNetworkInfo.
 */
package com.fenvelor.cctvscanner.network

data class LocalNetworkInfo(
    val ssid: String?,
    val phoneIp: String,
    val prefixLength: Int,
    val subnetMask: String,
    val gateway: String?,
    val dnsServers: List<String>,
    val cidr: String,
    val firstUsableHost: String,
    val lastUsableHost: String,
    val totalHosts: Int
)
