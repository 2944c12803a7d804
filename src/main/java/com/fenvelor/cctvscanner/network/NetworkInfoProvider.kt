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

        // Only the first IPv4 address is used. IPv6 addresses are ignored, and an interface
        // without IPv4 throws.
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
            .mapNotNull { it.gateway?.hostAddress }
            .firstOrNull { it != "0.0.0.0" }

        val dnsServers = linkProperties.dnsServers
            .mapNotNull { it.hostAddress }

        val ssid = getSsid()
        val (network, broadcast) = computeNetworkAndBroadcast(phoneIp, prefixLength)
        // Prefixes of 31 or 32 leave no host range. For example, /24 gives 2^8 - 2 = 254.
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
        // A missing permission yields a null SSID instead of failing the whole lookup.
        return try {
            val wm = context.applicationContext
                .getSystemService(Context.WIFI_SERVICE) as WifiManager
            // Android reports the SSID in double quotes, or as "<unknown ssid>" when it cannot be
            // read.
            val rawSsid = wm.connectionInfo?.ssid?.trim('"')
            if (rawSsid.isNullOrBlank() || rawSsid == "<unknown ssid>") null else rawSsid
        } catch (_: SecurityException) {
            null
        }
    }
}
