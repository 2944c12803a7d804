package com.fenvelor.cctvscanner.devices

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Room entity for a discovered device.
 *
 * Nullable fields are filled in as scan data becomes available.
 *
 * Deleting a project also deletes its devices. The ipAddress index is not unique, so one address
 * can appear on several rows. copy() keeps the existing createdAt and updatedAt, because their
 * defaults apply only on construction, so a changed row needs updatedAt passed explicitly.
 */
@Entity(
    tableName = "devices",
    foreignKeys = [
        ForeignKey(
            entity = ProjectEntity::class,
            parentColumns = ["id"],
            childColumns = ["projectId"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [Index("projectId"), Index("ipAddress")]
)
data class DeviceEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,

    val projectId: Long,

    val name: String,

    @ColumnInfo(name = "type")
    val deviceType: DeviceType = DeviceType.UNKNOWN,

    val location: String? = null,

    val ipAddress: String,

    val macAddress: String? = null,

    val hostname: String? = null,

    val manufacturer: String? = null,

    val manufacturerConfidence: ManufacturerConfidence = ManufacturerConfidence.UNKNOWN,

    val model: String? = null,

    val firmwareVersion: String? = null,

    // Service ports discovered during scan (null = not yet scanned or not open)
    val httpPort: Int? = null,
    val httpsPort: Int? = null,
    val rtspPort: Int? = null,
    @ColumnInfo(name = "onvifDetected")
    val onvifAvailable: Boolean = false,
    val onvifXAddr: String? = null,

    // Discovery state
    val isOnline: Boolean = false,
    val lastResponseTimeMs: Long? = null,

    val notes: String? = null,

    val isConfigured: Boolean = false,

    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis()
)
