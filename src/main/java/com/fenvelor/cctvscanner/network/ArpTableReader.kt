package com.fenvelor.cctvscanner.network

import java.io.File

/**
 * Reads the Linux ARP table (/proc/net/arp) to obtain IP-to-MAC
 * mappings of devices already seen on the local network segment.
 */
object ArpTableReader {

    /**
     * Returns a map of IP address → MAC address from the ARP cache.
     * Entries with flags 0x0 or 00:00:00:00:00:00 (incomplete) are excluded.
     * Returns an empty map if the table cannot be read.
     *
     * Example entry in /proc/net/arp:
     *   192.168.1.50 0x1 0x2 aa:bb:cc:dd:ee:ff * wlp3s0
     */
    fun readArpTable(): Map<String, String> {
        return try {
            // If an IP appears on two lines, the later line wins in toMap.
            File("/proc/net/arp")
                .readLines()
                .drop(1) // skip header row
                .mapNotNull { line ->
                    val parts = line.trim().split(Regex("\\s+"))
                    // Short or malformed lines are skipped rather than failing the whole read.
                    if (parts.size < 4) null
                    else {
                        val ip = parts[0]
                        val flags = parts[2]
                        val mac = parts[3]
                        // 0x0 flag and all-zeros MAC mean incomplete ARP entries.
                        if (flags == "0x0" || mac == "00:00:00:00:00:00") null else ip to mac
                    }
                }
                .toMap()
        } catch (e: Exception) {
            // Any read error gives an empty map, which callers cannot tell apart from an empty
            // table.
            emptyMap()
        }
    }
}
