/*
 * Converts both device enums to and from their constant names so Room can store them as text.
 */
package com.fenvelor.cctvscanner.devices

import androidx.room.TypeConverter

class DeviceTypeConverters {
    @TypeConverter fun fromDeviceType(value: DeviceType): String = value.name
    /**
     * valueOf throws for unrecognized names, so stale or mistyped stored values read back as
     * UNKNOWN.
     */
    @TypeConverter fun toDeviceType(value: String): DeviceType =
        runCatching { DeviceType.valueOf(value) }.getOrDefault(DeviceType.UNKNOWN)

    @TypeConverter fun fromConfidence(value: ManufacturerConfidence): String = value.name
    @TypeConverter fun toConfidence(value: String): ManufacturerConfidence =
        runCatching { ManufacturerConfidence.valueOf(value) }.getOrDefault(ManufacturerConfidence.UNKNOWN)
}
