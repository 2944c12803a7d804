/*
 * Pairs a project with its devices, as returned by ProjectJsonCodec.import_ when a backup is read.
 */
package com.fenvelor.cctvscanner.projects

import com.fenvelor.cctvscanner.devices.DeviceEntity
import com.fenvelor.cctvscanner.devices.ProjectEntity

data class ImportedProject(
    val project: ProjectEntity,
    val devices: List<DeviceEntity>
)
