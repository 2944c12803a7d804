package com.fenvelor.cctvscanner.devices

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Query
import androidx.room.Update
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

/**
 * Every database query we perform on discovered devices lives here.
 * Room turns each function into working SQL at build time -
 * a typo in any query is caught by the compiler, not at runtime.
 */
@Dao
interface DeviceDao {
    /**
     * Inserts, or updates the row with the same primary key. Room returns the new row id on insert
     * and -1 on update.
     */
    @Upsert
    suspend fun upsert(device: DeviceEntity): Long

    /** All devices in a project with the given online status, live-updated. */
    @Query("SELECT * FROM devices WHERE projectId = :projectId AND isOnline = :online")
    fun observeByProjectAndOnlineStatus(projectId: Long, online: Boolean): Flow<List<DeviceEntity>>

    /** Live-updated list of devices with the given ONVIF detection flag. */
    @Query("SELECT * FROM devices WHERE projectId = :projectId AND onvifDetected = :onvif")
    fun observeByProjectAndOnvif(projectId: Long, onvif: Boolean): Flow<List<DeviceEntity>>

    /** All devices in a project, ordered by their IP address as a readable string. */
    @Query("SELECT * FROM devices WHERE projectId = :projectId ORDER BY ipAddress ASC")
    fun observeByProjectSortedByIp(projectId: Long): Flow<List<DeviceEntity>>

    /**
     * Text sorts with SQLite's default case-sensitive BINARY collation, so "Zeta" comes before
     * "acme".
     */
    @Query("SELECT * FROM devices WHERE projectId = :projectId ORDER BY manufacturer ASC")
    fun observeByProjectSortedByManufacturer(projectId: Long): Flow<List<DeviceEntity>>

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM devices WHERE id = :id")
    suspend fun getById(id: Long): DeviceEntity?

    /**
     * Finds a device we have already seen on this project by its IP.
     * Returns null when the IP has never been seen in this project before.
     */
    @Query("SELECT * FROM devices WHERE projectId = :projectId AND ipAddress = :ip")
    suspend fun findByIp(projectId: Long, ip: String): DeviceEntity?

    @Update
    suspend fun update(device: DeviceEntity)

    /**
     * Rows are matched by primary key only, so other fields of the passed entity are ignored. No
     * match makes it a no-op.
     */
    @Delete
    suspend fun delete(device: DeviceEntity)

    /** All devices in a project that are still flagged as not yet configured. */
    @Query("SELECT * FROM devices WHERE projectId = :projectId AND isConfigured = 0")
    fun observeUnconfigured(projectId: Long): Flow<List<DeviceEntity>>

    /** Counts matching devices without loading the full list. */
    @Query("SELECT COUNT(*) FROM devices WHERE projectId = :projectId AND type = :type")
    suspend fun countByType(projectId: Long, type: DeviceType): Int

    /** All devices in a project, grouped by type so similar hardware is contiguous. */
    @Query("SELECT * FROM devices WHERE projectId = :projectId ORDER BY type ASC, ipAddress ASC")
    fun observeByProjectSortedByType(projectId: Long): Flow<List<DeviceEntity>>
}
