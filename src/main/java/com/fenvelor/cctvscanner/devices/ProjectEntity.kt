package com.fenvelor.cctvscanner.devices

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Represents a deployment project with its site details.
 *
 * An id of 0 lets Room assign a new key on insert. createdAt is set when the object is built, not
 * when it is saved.
 */
@Entity(
    tableName = "projects"
)
data class ProjectEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0L,

    val name: String,

    val location: String? = null,

    val customer: String? = null,

    val siteId: String? = null,

    val createdAt: Long = System.currentTimeMillis()
)
