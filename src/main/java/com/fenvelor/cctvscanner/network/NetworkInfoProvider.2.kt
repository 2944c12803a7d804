package com.fenvelor.cctvscanner.network

fun prefixLengthToSubnetMask(prefixLength: Int): String {
    val mask = if (prefixLength == 0) 0L else (0xFFFFFFFFL shl (32 - prefixLength)) and 0xFFFFFFFFL
    return listOf(24, 16, 8, 0).joinToString(".") { shift -> ((mask shr shift) and 0xFF).toString() }
}

fun ipToLong(ip: String): Long {
    val parts = ip.split(".").map { it.toLong() }
    require(parts.size == 4) { "Invalid IPv4 address: $ip" }
    return (parts[0] shl 24) or (parts[1] shl 16) or (parts[2] shl 8) or parts[3]
}

fun longToIp(value: Long): String {
    val a = (value shr 24) and 0xFF
    val b = (value shr 16) and 0xFF
    val c = (value shr 8) and 0xFF
    val d = value and 0xFF
    return "$a.$b.$c.$d"
}

fun incrementIp(ip: String): String = longToIp(ipToLong(ip) + 1)

fun decrementIp(ip: String): String = longToIp(ipToLong(ip) - 1)

/**
 * Derives the network and broadcast address from any IP inside the subnet and its
 * prefix length, e.g. (192.168.1.67, 24) -> (192.168.1.0, 192.168.1.255).
 */
fun computeNetworkAndBroadcast(ip: String, prefixLength: Int): Pair<String, String> {
    val ipLong = ipToLong(ip)
    val mask = if (prefixLength == 0) 0L
    else (0xFFFFFFFFL shl (32 - prefixLength)) and 0xFFFFFFFFL
    val network = ipLong and mask
    // mask.inv() also sets the upper 32 bits, so the and keeps only the host bits.
    val broadcast = network or ((0xFFFFFFFFL) and mask.inv())
    return longToIp(network) to longToIp(broadcast)
}

/**
 * Expands an inclusive IPv4 range into a list of individual host addresses.
 * Ranges spanning more than 65535 addresses are rejected.
 */
fun expandIpRange(firstHost: String, lastHost: String): List<String> {
    val start = ipToLong(firstHost)
    val end = ipToLong(lastHost)
    require(start <= end) { "Range start must not be after range end." }
    // end - start of 65534 means 65535 addresses, the most allowed.
    require(end - start <= 65534) { "Range too large — limit scans to a single /16 or smaller." }
    return (start..end).map { longToIp(it) }
}
