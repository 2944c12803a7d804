/*
 * Builds a LocalNetworkInfo from the active network. It takes the first IPv4 link address and its
 * prefix, the first non-wildcard route gateway, the DNS servers and the Wi-Fi SSID. It throws
 * NetworkInfoUnavailableException as soon as a required piece is missing. The top-level helpers
 * convert between dotted IPv4 strings and 32-bit values held in a Long, and derive the mask, the
 * network and broadcast addresses, the usable range and the host list from those values.
 */
package com.fenvelor.cctvscanner.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import java.net.Inet4Address

class NetworkInfoProvider(private val context: Context) {

    @Throws(NetworkInfoUnavailableException::class)
    fun getCurrentNetworkInfo(): LocalNetworkInfo {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE)
            as ConnectivityManager

        val activeNetwork = cm.activeNetwork
            ?: throw NetworkInfoUnavailableException(
                "No active network connection. Connect to the CCTV LAN's Wi-Fi first."
            )

        val linkProperties = cm.getLinkProperties(activeNetwork)
            ?: throw NetworkInfoUnavailableException(
                "Could not read link properties for the active network."
            )

        val linkAddress = linkProperties.linkAddresses
            .firstOrNull { it.address is Inet4Address }
            ?: throw NetworkInfoUnavailableException(
                "No IPv4 address found. This app scans IPv4 LANs only."
            )

        val phoneIp = linkAddress.address.hostAddress
            ?: throw NetworkInfoUnavailableException(
                "Could not determine phone IPv4 address."
            )

        val prefixLength = linkAddress.prefixLength
        val subnetMask = prefixLengthToSubnetMask(prefixLength)

        val gateway = linkProperties.routes
            .mapNotNull { it.gateway?.takeUnless { g -> g.isAnyLocalAddress }?.hostAddress }
            .firstOrNull()

        val dnsServers = linkProperties.dnsServers
            .mapNotNull { it.hostAddress }

        val ssid = getSsid()
        val (network, broadcast) = computeNetworkAndBroadcast(phoneIp, prefixLength)
        // A /24 gives 2^8 - 2 = 254, which leaves out the network and broadcast addresses. A
        // prefix of 31 or 32 gives 0.
        val totalHosts = if (prefixLength >= 31) 0 else (1 shl (32 - prefixLength)) - 2
        val firstUsable = incrementIp(network)
        val lastUsable = decrementIp(broadcast)

        return LocalNetworkInfo(
            ssid            = ssid,
            phoneIp         = phoneIp,
            prefixLength    = prefixLength,
            subnetMask      = subnetMask,
            gateway         = gateway,
            dnsServers      = dnsServers,
            cidr            = "$network/$prefixLength",
            firstUsableHost = firstUsable,
            lastUsableHost  = lastUsable,
            totalHosts      = totalHosts
        )
    }

    /**
     * Returns the current Wi-Fi SSID without quotes, or null if it is blank,
     * unknown, or the required permission is missing.
     */
    private fun getSsid(): String? {
        return try {
            val wm = context.applicationContext
                .getSystemService(Context.WIFI_SERVICE) as WifiManager
            // The SSID string carries surrounding double quotes, which are trimmed here. "<unknown
            // ssid>" is the placeholder returned when the name is unavailable.
            val rawSsid = wm.connectionInfo?.ssid?.trim('"')
            if (rawSsid.isNullOrBlank() || rawSsid == "<unknown ssid>") null else rawSsid
        } catch (_: SecurityException) {
            null
        }
    }
}

fun prefixLengthToSubnetMask(prefixLength: Int): String {
    // The mask is computed in a Long and cut to 32 bits. Example: prefix 24 gives 0xFFFFFF00,
    // which prints as 255.255.255.0.
    val mask = if (prefixLength == 0) 0L else (0xFFFFFFFFL shl (32 - prefixLength)) and 0xFFFFFFFFL
    return listOf(24, 16, 8, 0).joinToString(".") { shift -> ((mask shr shift) and 0xFF).toString() }
}

fun ipToLong(ip: String): Long {
    // A non-numeric part throws NumberFormatException here, before the count check. A wrong number
    // of parts, such as "10.0.1", fails the require with IllegalArgumentException.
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
    require(end - start <= 65534) { "Range too large — limit scans to a single /16 or smaller." }
    // Every address is materialised into the list at once, before it is returned.
    return (start..end).map { longToIp(it) }
}
