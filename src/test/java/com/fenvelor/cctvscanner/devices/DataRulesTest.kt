/*
 * Checks the data layer without the UI: an in-memory Room database for the DAO queries, then the
 * type converters, the JSON backup codec, the IP validators, the vendor lookup and the network
 * figures read from a faked loopback link. Each test builds what it needs from scratch, and the
 * database is closed after every test.
 */
package com.fenvelor.cctvscanner.devices

import androidx.room.Room
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.fenvelor.cctvscanner.appContext
import com.fenvelor.cctvscanner.configuration.IpValidation
import com.fenvelor.cctvscanner.network.NetworkInfoProvider
import com.fenvelor.cctvscanner.projects.ProjectJsonCodec
import com.fenvelor.cctvscanner.setLoopbackNetwork
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** The rules the jobs rest on: the DAOs' given SQL, the converters, the JSON codec and the validators. */
@RunWith(AndroidJUnit4::class)
class DataRulesTest {
    /**
     * A fresh in-memory database per test instance, apart from the app's shared one; main-thread
     * queries are allowed because runBlocking calls the DAOs on the test thread.
     */
    private val db = Room.inMemoryDatabaseBuilder(appContext(), CCTVScannerDatabase::class.java)
        .allowMainThreadQueries().build()
    private val projects = db.projectDao()
    private val devices = db.deviceDao()

    @After
    fun tearDown() = db.close()

    /**
     * The block defaults to returning the entity unchanged, so callers copy in only the fields a
     * query reads.
     */
    private fun device(projectId: Long, name: String, ip: String, block: DeviceEntity.() -> DeviceEntity = { this }) =
        DeviceEntity(projectId = projectId, name = name, ipAddress = ip).block()

    @Test
    fun projectQueries() = runBlocking {
        // upsert returns the new row's id, which is then used as the project id.
        val old = projects.upsert(ProjectEntity(name = "Depot", customer = "Acme", createdAt = 1))
        val new = projects.upsert(ProjectEntity(name = "Mall", siteId = "S-9", createdAt = 2))
        // The project with createdAt 2 comes before the one with 1, so the list runs newest first.
        assertEquals(listOf("Mall", "Depot"), projects.observeAll().first().map { it.name })
        // The caller supplies the wildcards; "%acm%" finds the customer "Acme" whatever its case,
        // and the next line finds a project by its site ID.
        assertEquals(listOf("Depot"), projects.search("%acm%").first().map { it.name })
        assertEquals(listOf("Mall"), projects.search("S-9").first().map { it.name })
        projects.update(projects.getById(old)!!.copy(name = "Yard"))
        assertEquals("Yard", projects.getById(old)?.name)
        devices.upsert(device(new, "Cam", "127.0.0.9"))
        // Deleting the project also removes its device, as the next two checks confirm.
        projects.delete(projects.getById(new)!!)
        assertNull(projects.getById(new))
        assertNull(devices.findByIp(new, "127.0.0.9"))
    }

    @Test
    fun deviceQueriesReadTheGivenColumns() = runBlocking {
        val p = projects.upsert(ProjectEntity(name = "Site"))
        val other = projects.upsert(ProjectEntity(name = "Other"))
        val nvrId = devices.upsert(device(p, "NVR", "127.0.0.20") {
            copy(deviceType = DeviceType.NVR, manufacturer = "acme", onvifAvailable = true, isOnline = true, isConfigured = true)
        })
        devices.upsert(device(p, "Cam", "127.0.0.3") { copy(deviceType = DeviceType.IP_CAMERA, manufacturer = "Zeta") })
        // The same IP in another project; findByIp below still returns only this project's "Cam".
        devices.upsert(device(other, "Elsewhere", "127.0.0.3"))

        assertEquals(listOf("127.0.0.20", "127.0.0.3"), devices.observeByProjectSortedByIp(p).first().map { it.ipAddress })
        // Also a text sort: capital "Zeta" comes before lower-case "acme".
        assertEquals(listOf("Zeta", "acme"), devices.observeByProjectSortedByManufacturer(p).first().map { it.manufacturer })
        assertEquals(listOf("Cam", "NVR"), devices.observeByProjectSortedByType(p).first().map { it.name })
        assertEquals(listOf("NVR"), devices.observeByProjectAndOnlineStatus(p, true).first().map { it.name })
        assertEquals(listOf("NVR"), devices.observeByProjectAndOnvif(p, true).first().map { it.name })
        assertEquals(listOf("Cam"), devices.observeUnconfigured(p).first().map { it.name })
        assertEquals(1, devices.countByType(p, DeviceType.NVR))
        assertEquals("Cam", devices.findByIp(p, "127.0.0.3")?.name)

        val nvr = devices.getById(nvrId)!!
        // Upserting an existing row returns -1, yet the rename still takes effect, as the check
        // two lines down shows.
        assertEquals(-1L, devices.upsert(nvr.copy(name = "Recorder")))
        devices.update(devices.getById(nvrId)!!.copy(location = "Rack"))
        assertEquals("Recorder" to "Rack", devices.getById(nvrId)!!.let { it.name to it.location })
        // Deleting the stale copy of the row still removes it, because the row is matched by its
        // id.
        devices.delete(nvr)
        assertNull(devices.getById(nvrId))
    }

    @Test
    fun convertersFallBackToUnknown() {
        // Names the enums do not know convert to UNKNOWN instead of throwing.
        val converters = DeviceTypeConverters()
        assertEquals(DeviceType.UNKNOWN, converters.toDeviceType("THERMAL_CAMERA"))
        assertEquals(DeviceType.NVR, converters.toDeviceType(converters.fromDeviceType(DeviceType.NVR)))
        assertEquals(ManufacturerConfidence.UNKNOWN, converters.toConfidence("GUESSED"))
    }

    @Test
    fun jsonCodecRoundTripAndLenientImport() {
        val project = ProjectEntity(name = "Depot", location = "North", customer = null, siteId = "7", createdAt = 5)
        val cam = DeviceEntity(
            projectId = 3, name = "Cam", deviceType = DeviceType.IP_CAMERA, ipAddress = "127.0.0.4",
            macAddress = "E4:D5:8B:00:00:01", manufacturer = "Hikvision",
            manufacturerConfidence = ManufacturerConfidence.CONFIRMED_MAC_OUI, rtspPort = 554, isOnline = true,
        )
        // Export, then import, must give back the same project.
        val imported = ProjectJsonCodec.import_(ProjectJsonCodec.export(project, listOf(cam)))
        assertEquals(project, imported.project)
        // Imported devices belong to no stored project yet and start offline.
        assertEquals(cam.copy(projectId = 0, isOnline = false, createdAt = 0, updatedAt = 0),
            imported.devices.single().copy(createdAt = 0, updatedAt = 0))

        // The fields left out fall back to defaults, and the unknown type "DRONE" becomes UNKNOWN.
        val lenient = ProjectJsonCodec.import_(
            """{"project":{"name":"Bare","location":null},"devices":[{"name":"X","ipAddress":"127.0.0.5","deviceType":"DRONE"}]}"""
        )
        assertNull(lenient.project.location)
        assertEquals(DeviceType.UNKNOWN, lenient.devices.single().deviceType)
        assertEquals(ManufacturerConfidence.UNKNOWN, lenient.devices.single().manufacturerConfidence)
        // A backup with no devices array imports with an empty device list.
        assertTrue(ProjectJsonCodec.import_("""{"project":{"name":"Empty"}}""").devices.isEmpty())
    }

    @Test
    fun ipValidation() {
        // Surrounding spaces are trimmed, and a leading zero, as in "010", is accepted.
        assertTrue(IpValidation.validateIpv4(" 127.0.0.010 ").isValid)
        // The trailing dot counts as a fifth, empty part, so the check on the number of parts
        // rejects the address.
        assertEquals("IP address must have 4 parts (e.g. 192.168.1.100)", IpValidation.validateIpv4("127.0.0.1.").errorMessage)
        // A sign is rejected, even though it could otherwise parse as a number.
        assertEquals("\"+1\" is not a valid number", IpValidation.validateIpv4("127.0.0.+1").errorMessage)
        assertEquals("\"300\" must be between 0 and 255", IpValidation.validateIpv4("127.0.0.300").errorMessage)
        // Only /1 to /30 pass, so 1 is valid and both 0 and 31 fail.
        assertEquals(listOf(true, false, false), listOf(1, 0, 31).map { IpValidation.validatePrefixLength(it).isValid })
        assertTrue(IpValidation.validateHostAddress("127.0.0.0", 29).errorMessage!!.contains("network address"))
        assertTrue(IpValidation.validateHostAddress("127.0.0.7", 29).errorMessage!!.contains("broadcast address"))
        // All errors come back together, in the order address, prefix, gateway. With /31 the block
        // holding .2 is .2 to .3, so .2 is its network address. The blank and null fields add no
        // errors.
        assertEquals(
            listOf(
                "127.0.0.2 is the network address for this subnet, not a usable host IP",
                "Subnet prefix must be between /1 and /30", "Gateway: \"x\" is not a valid number",
            ),
            IpValidation.validateStaticConfig("127.0.0.2", 31, "127.0.0.x", " ", null),
        )
    }

    @Test
    fun manufacturerFingerprint() {
        // Dashes and lower case are accepted, and a prefix match gives the confirmed-OUI
        // confidence.
        assertEquals(ManufacturerGuess("Hikvision", ManufacturerConfidence.CONFIRMED_MAC_OUI), ManufacturerFingerprint.lookup("e4-d5-8b-12-34-56"))
        assertEquals("Dahua", ManufacturerFingerprint.lookup("3CEF8C000000").manufacturer)
        // A MAC too short to hold a full prefix gives no vendor and UNKNOWN.
        assertEquals(ManufacturerGuess(null, ManufacturerConfidence.UNKNOWN), ManufacturerFingerprint.lookup("e4:d5"))
        // Only one vendor is reported although the banner names two, and its name is re-cased
        // rather than copied from the banner.
        assertEquals(ManufacturerGuess("Cp plus", ManufacturerConfidence.HEURISTIC_BANNER),
            ManufacturerFingerprint.lookupFromHttpBanner("Server: CP PLUS DVR, Axis inside"))
        assertNull(ManufacturerFingerprint.lookupFromHttpBanner("Server: nginx").manufacturer)
    }

    @Test
    fun networkInfoFiguresForLoopbackNetwork() {
        setLoopbackNetwork()
        val info = NetworkInfoProvider(appContext()).getCurrentNetworkInfo()
        assertEquals("127.0.0.2", info.phoneIp)
        assertEquals("127.0.0.0/29" to "255.255.255.248", info.cidr to info.subnetMask)
        assertEquals("127.0.0.1" to listOf("127.0.0.53"), info.gateway to info.dnsServers)
        // The /29 holds 8 addresses; leaving out network .0 and broadcast .7 gives .1 to .6, which
        // is 6 hosts.
        assertEquals(Triple("127.0.0.1", "127.0.0.6", 6), Triple(info.firstUsableHost, info.lastUsableHost, info.totalHosts))
    }
}
