/*
 * Converts a project and its devices to and from JSON text. The root holds schemaVersion,
 * exportedAt, a project object and a devices array. export writes every field of both entities and
 * pretty-prints the result, and import_ builds new entities from that same shape. Import does not
 * restore everything: projectId is set to 0, and the exported isOnline and lastResponseTimeMs
 * values are not read back.
 */
package com.fenvelor.cctvscanner.projects

import com.fenvelor.cctvscanner.devices.DeviceEntity
import com.fenvelor.cctvscanner.devices.DeviceType
import com.fenvelor.cctvscanner.devices.ManufacturerConfidence
import com.fenvelor.cctvscanner.devices.ProjectEntity
import org.json.JSONArray
import org.json.JSONObject

object ProjectJsonCodec {

    /**
     * Written at the root of every export under the key schemaVersion.
     */
    private const val SCHEMA_VERSION = 1

    fun export(project: ProjectEntity, devices: List<DeviceEntity>): String {
        val root = JSONObject().apply {
            put("schemaVersion", SCHEMA_VERSION)
            put("exportedAt", System.currentTimeMillis())
            put("project", JSONObject().apply {
                put("name", project.name)
                put("location", project.location)
                put("customer", project.customer)
                put("siteId", project.siteId)
                put("createdAt", project.createdAt)
            })
            put("devices", JSONArray().apply {
                for (device in devices) {
                    // JSONObject.put with a null value leaves the key out, so null fields are
                    // absent from the output, and import_ maps absent keys back to null.
                    put(JSONObject().apply {
                        put("name", device.name)
                        put("deviceType", device.deviceType.name)
                        put("location", device.location)
                        put("ipAddress", device.ipAddress)
                        put("macAddress", device.macAddress)
                        put("hostname", device.hostname)
                        put("manufacturer", device.manufacturer)
                        // Enums are stored by name, and import_ turns each name back into a value
                        // with valueOf.
                        put("manufacturerConfidence", device.manufacturerConfidence.name)
                        put("model", device.model)
                        put("firmwareVersion", device.firmwareVersion)
                        put("httpPort", device.httpPort)
                        put("httpsPort", device.httpsPort)
                        put("rtspPort", device.rtspPort)
                        put("onvifAvailable", device.onvifAvailable)
                        put("onvifXAddr", device.onvifXAddr)
                        put("isOnline", device.isOnline)
                        put("lastResponseTimeMs", device.lastResponseTimeMs)
                        put("notes", device.notes)
                    })
                }
            })
        }
        // Indents each nesting level by two spaces so the file is readable.
        return root.toString(2)
    }

    /**
     * More lenient than the export format: missing optional fields become null and
     * missing or unknown enum names fall back to UNKNOWN.
     */
    fun import_(json: String): ImportedProject {
        // Malformed text throws JSONException here. A missing project object, project name, device
        // name or device ipAddress also throws further down, and the whole import then fails.
        val root = JSONObject(json)

        val projectJson = root.getJSONObject("project")
        // createdAt falls back to the current time when it is absent. location, customer and
        // siteId become null when they are absent or hold JSON null.
        val project = ProjectEntity(
            name = projectJson.getString("name"),
            location = projectJson.optStringOrNull("location"),
            customer = projectJson.optStringOrNull("customer"),
            siteId = projectJson.optStringOrNull("siteId"),
            createdAt = projectJson.optLong("createdAt", System.currentTimeMillis())
        )

        // A backup with no devices array imports as a project with no devices.
        val devicesJson = root.optJSONArray("devices") ?: JSONArray()
        val devices = (0 until devicesJson.length()).map { i ->
            val d = devicesJson.getJSONObject(i)
            // Every imported device starts with isOnline false and no response time, whatever the
            // file says.
            DeviceEntity(
                projectId = 0,
                name = d.getString("name"),
                deviceType = runCatching { DeviceType.valueOf(d.getString("deviceType")) }
                    .getOrDefault(DeviceType.UNKNOWN),
                location = d.optStringOrNull("location"),
                ipAddress = d.getString("ipAddress"),
                macAddress = d.optStringOrNull("macAddress"),
                hostname = d.optStringOrNull("hostname"),
                manufacturer = d.optStringOrNull("manufacturer"),
                manufacturerConfidence = runCatching {
                    // getString throws if the key is missing, and valueOf throws on a name that is
                    // not in the enum. runCatching turns either failure into UNKNOWN, the same way
                    // as for deviceType above.
                    ManufacturerConfidence.valueOf(d.getString("manufacturerConfidence"))
                }.getOrDefault(ManufacturerConfidence.UNKNOWN),
                model = d.optStringOrNull("model"),
                firmwareVersion = d.optStringOrNull("firmwareVersion"),
                httpPort = d.optIntOrNull("httpPort"),
                httpsPort = d.optIntOrNull("httpsPort"),
                rtspPort = d.optIntOrNull("rtspPort"),
                onvifAvailable = d.optBoolean("onvifAvailable", false),
                onvifXAddr = d.optStringOrNull("onvifXAddr"),
                isOnline = false,
                lastResponseTimeMs = null,
                notes = d.optStringOrNull("notes")
            )
        }

        return ImportedProject(project, devices)
    }

    /**
     * Returns null both when the key is absent and when it holds JSON null, so {"notes": null} and
     * {} each give null.
     */
    private fun JSONObject.optStringOrNull(key: String): String? =
        if (has(key) && !isNull(key)) getString(key) else null

    /**
     * Handles null the same way for integers, but a present value that is not numeric makes getInt
     * throw.
     */
    private fun JSONObject.optIntOrNull(key: String): Int? =
        if (has(key) && !isNull(key)) getInt(key) else null
}
