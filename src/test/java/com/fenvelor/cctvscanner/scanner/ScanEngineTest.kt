/*
 * Runs the scan engine against loopback addresses. It checks the ports found on a single host and
 * that a range scan reports progress and a found host once for each address.
 */
package com.fenvelor.cctvscanner.scanner

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.InetSocketAddress
import java.net.ServerSocket

class ScanEngineTest {
    private val engine = ScanEngine()

    @Test
    fun openPortIsListedAndRefusedPortsStillFindTheHost() = runBlocking {
        ServerSocket().use { server ->
            server.bind(InetSocketAddress("127.0.0.3", 8000))
            // probeHost can return null, but a loopback address always answers, so the non-null
            // assertion holds.
            val host = engine.probeHost("127.0.0.3")!!
            assertTrue(8000 in host.openPorts)
            assertFalse(554 in host.openPorts)
        }
        // Nothing listens now: the refused connects still show that the host is there.
        val host = engine.probeHost("127.0.0.3")!!
        assertFalse(8000 in host.openPorts)
        assertTrue(host.isReachable && engine.isHostReachable("127.0.0.3"))
    }

    @Test
    fun scanRangeProbesEveryAddressOnce() = runBlocking {
        val progress = mutableListOf<ScanProgress>()
        val found = mutableListOf<String>()
        // Both callbacks can run concurrently, so each list is guarded.
        engine.scanRange("127.0.0.9", "127.0.0.12", { synchronized(progress) { progress += it } }, { synchronized(found) { found += it.ip } })
        // Callbacks arrive in no fixed order, hence the sort; the counts 1 to 4 each appear once.
        assertEquals(listOf(1, 2, 3, 4), progress.map { it.scanned }.sorted())
        assertEquals(setOf(4), progress.map { it.total }.toSet())
        // Sorted as strings, so .9 comes last.
        assertEquals(listOf("127.0.0.10", "127.0.0.11", "127.0.0.12", "127.0.0.9"), found.sorted())
    }
}
