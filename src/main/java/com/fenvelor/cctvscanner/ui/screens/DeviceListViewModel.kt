package com.fenvelor.cctvscanner.ui.screens

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.fenvelor.cctvscanner.devices.CCTVScannerDatabase
import com.fenvelor.cctvscanner.devices.DeviceEntity
import com.fenvelor.cctvscanner.devices.DeviceType
import com.fenvelor.cctvscanner.devices.ManufacturerFingerprint
import com.fenvelor.cctvscanner.devices.ProjectEntity
import com.fenvelor.cctvscanner.projects.ProjectBackupManager
import com.fenvelor.cctvscanner.projects.ProjectReport
import com.fenvelor.cctvscanner.scanner.ScanEngine
import com.fenvelor.cctvscanner.settings.CompanyInfo
import com.fenvelor.cctvscanner.settings.LicenseManager
import com.fenvelor.cctvscanner.settings.LicenseStore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Holds the state for the project and device lists: the projects, the selected project,
 * its devices, project scan progress, backup events and the license state.
 *
 * The Room `Flow`s are exposed as `StateFlow`s. `stateIn(... WhileSubscribed(5_000))`
 * stops the upstream Room observers 5 seconds after the last collector goes away.
 */
class DeviceListViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The Application context outlives any Activity, so holding it here ties nothing to a screen's
     * lifetime.
     */
    private val appContext = application
    private val db = CCTVScannerDatabase.getInstance(application)
    private val deviceDao = db.deviceDao()
    private val projectDao = db.projectDao()
    private val backupManager = ProjectBackupManager(application)
    private val scanEngine = ScanEngine()

    private val _projectScanState = MutableStateFlow<ProjectScanState>(ProjectScanState.Idle)
    val projectScanState: StateFlow<ProjectScanState> = _projectScanState.asStateFlow()

    /**
     * Result of the most recent backup, export or import call. Cleared with
     * [clearBackupEvent] once it has been shown.
     */
    private val _backupEvent = MutableStateFlow<BackupUiEvent?>(null)
    val backupEvent: StateFlow<BackupUiEvent?> = _backupEvent.asStateFlow()

    /** One-shot informational message (e.g. "IP already added"). */
    private val _infoMessage = MutableStateFlow<String?>(null)
    val infoMessage: StateFlow<String?> = _infoMessage.asStateFlow()

    /**
     * License state. Defaults from the persisted store; can flip to true in-session via
     * [activateLicense].
     */
    private val _isLicensed = MutableStateFlow(LicenseStore.isLicensed(application))
    val isLicensed: StateFlow<Boolean> = _isLicensed.asStateFlow()

    /**
     * Same conflation as [infoMessage]: an identical event is not re-emitted until this clear
     * runs.
     */
    fun clearBackupEvent() { _backupEvent.value = null }
    /**
     * StateFlow drops a value equal to the current one. The same message is shown again only if it
     * was cleared in between.
     */
    fun clearInfoMessage() { _infoMessage.value = null }

    /**
     * Attempts to validate the (mobile, key) pair as a valid license and stores the
     * activation on success. Returns false if either value is not a number or the key
     * does not match.
     */
    fun activateLicense(mobileNumber: String, enteredKey: String): Boolean {
        // Both inputs are trimmed and must parse as Long, otherwise the call returns false without
        // touching the stored state.
        val mobile = mobileNumber.trim().toLongOrNull() ?: return false
        val entered = enteredKey.trim().toLongOrNull() ?: return false
        if (!LicenseManager.isValidKey(mobile, entered)) return false
        // Stores the trimmed text, not the parsed number, so leading zeros survive: " 0987 " is
        // stored as "0987" but validated as 987.
        LicenseStore.activate(appContext, mobileNumber.trim())
        _isLicensed.value = true
        return true
    }

    /**
     * Emits an empty list until Room delivers its first result.
     */
    val projects: StateFlow<List<ProjectEntity>> = projectDao.observeAll()
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5_000),
            initialValue = emptyList()
        )

    private val _selectedProjectId = MutableStateFlow<Long?>(null)
    val selectedProjectId: StateFlow<Long?> = _selectedProjectId.asStateFlow()

    /**
     * Sort order for the device list. Kept in memory only; resets to [DeviceSortOrder.IP]
     * on app restart. Survives switching projects.
     */
    private val _sortOrder = MutableStateFlow(DeviceSortOrder.IP)
    val sortOrder: StateFlow<DeviceSortOrder> = _sortOrder.asStateFlow()

    /**
     * Devices for the currently-selected project. Sort order comes from [_sortOrder]; the
     * `flatMapLatest` ensures changing the project re-subscribes upstream with the current
     * sort. The `stateIn` shuts the subscription down after 5 s of unobserved silence.
     */
    val devices: StateFlow<List<DeviceEntity>> = _selectedProjectId
        .flatMapLatest { id ->
            if (id == null) flowOf(emptyList())
            else _sortOrder.flatMapLatest { order ->
                when (order) {
                    // Each sort order maps to its own DAO query. Changing the order re-subscribes
                    // only this inner flow, and the selected project stays the same.
                    DeviceSortOrder.IP -> deviceDao.observeByProjectSortedByIp(id)
                    DeviceSortOrder.MANUFACTURER -> deviceDao.observeByProjectSortedByManufacturer(id)
                    DeviceSortOrder.TYPE -> deviceDao.observeByProjectSortedByType(id)
                }
            }
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    fun selectProject(id: Long) {
        _selectedProjectId.value = id
    }

    fun setSortOrder(order: DeviceSortOrder) {
        _sortOrder.value = order
    }

    /** Creates a new project and selects it. */
    fun createProject(name: String, location: String?, customer: String?, siteId: String?) {
        viewModelScope.launch {
            // The upsert returns the new row id, and selecting it switches [devices] to the new,
            // empty project.
            val newId = projectDao.upsert(
                ProjectEntity(
                    name = name,
                    location = location,
                    customer = customer,
                    siteId = siteId,
                )
            )
            _selectedProjectId.value = newId
        }
    }

    /**
     * Saves a discovered or manually-added device into the currently-selected project.
     * `manufacturer` and `confidence` are derived from the MAC prefix.
     *
     * No-op if no project is selected.
     */
    fun saveDiscoveredDevice(
        ip: String,
        macAddress: String?,
        name: String,
        deviceType: DeviceType,
        httpPort: Int?,
        rtspPort: Int?,
        onvifAvailable: Boolean,
        onvifXAddr: String?,
        responseTimeMs: Long?
    ) {
        // The project id is read before launching, so switching projects right after the call does
        // not redirect this save.
        val projectId = _selectedProjectId.value ?: return
        val guess = ManufacturerFingerprint.lookup(macAddress)
        viewModelScope.launch {
            deviceDao.upsert(
                DeviceEntity(
                    projectId = projectId,
                    name = name,
                    deviceType = deviceType,
                    ipAddress = ip,
                    macAddress = macAddress,
                    manufacturer = guess.manufacturer,
                    manufacturerConfidence = guess.confidence,
                    httpPort = httpPort,
                    rtspPort = rtspPort,
                    onvifAvailable = onvifAvailable,
                    onvifXAddr = onvifXAddr,
                    isOnline = true,
                    lastResponseTimeMs = responseTimeMs,
                )
            )
        }
    }

    fun deleteDevice(device: DeviceEntity) {
        viewModelScope.launch { deviceDao.delete(device) }
    }

    /**
     * Re-pings every device in the currently-selected project one after another, updating
     * its [DeviceEntity.isOnline] flag in place via [ScanEngine.isHostReachable].
     *
     * Progress is exposed via [projectScanState] so the UI can render a progress indicator.
     */
    fun scanProjectDevices() {
        // Without a selected project, nothing is scanned and the state is left unchanged.
        _selectedProjectId.value ?: return
        // Works from the list [devices] holds at call time, not a fresh query, so devices added
        // while the scan runs are not pinged. An empty list returns before any state change, so
        // [projectScanState] stays as it was.
        val targets = devices.value
        if (targets.isEmpty()) return

        viewModelScope.launch {
            _projectScanState.value = ProjectScanState.Scanning(done = 0, total = targets.size)
            var online = 0
            // Hosts are pinged strictly one after another. Progress is emitted after each host:
            // with 4 devices the states run Scanning(0,4), Scanning(1,4) … Scanning(4,4), then
            // Done(online, 4).
            targets.forEachIndexed { index, device ->
                val reachable = scanEngine.isHostReachable(device.ipAddress)
                if (reachable) online++
                // The row is read again, so an edit made during the ping is kept.
                deviceDao.update(
                    (deviceDao.getById(device.id) ?: device).copy(
                        isOnline = reachable,
                        updatedAt = System.currentTimeMillis(),
                    )
                )
                _projectScanState.value = ProjectScanState.Scanning(
                    done = index + 1,
                    total = targets.size,
                )
            }
            // `online` counts only hosts whose ping succeeded, so Done(3, 4) means one of four did
            // not answer.
            _projectScanState.value = ProjectScanState.Done(
                online = online,
                total = targets.size,
            )
        }
    }

    fun resetProjectScanState() {
        _projectScanState.value = ProjectScanState.Idle
    }

    /**
     * Saves a device the user typed in manually. Computes the manufacturer hint from the
     * MAC (if supplied) and skips the insert, with an info message, if the IP already
     * exists in this project.
     */
    fun addDeviceManually(
        name: String,
        ipAddress: String,
        macAddress: String?,
        deviceType: DeviceType
    ) {
        // The project id is captured before the coroutine starts. The duplicate lookup and the
        // insert both run against that id.
        val projectId = _selectedProjectId.value ?: return
        val guess = ManufacturerFingerprint.lookup(macAddress)
        viewModelScope.launch {
            val existing = deviceDao.findByIp(projectId, ipAddress)
            if (existing != null) {
                _infoMessage.value = "$ipAddress is already in this project as \"${existing.name}\"."
                return@launch
            }
            deviceDao.upsert(
                DeviceEntity(
                    projectId = projectId,
                    name = name,
                    deviceType = deviceType,
                    ipAddress = ipAddress,
                    macAddress = macAddress,
                    manufacturer = guess.manufacturer,
                    manufacturerConfidence = guess.confidence,
                    isOnline = false,
                )
            )
        }
    }

    /**
     * Bulk-saves a list of discovered hosts as devices in one project. Skips any IP that
     * already exists in the target project. If `projectId` is null and `newProjectName` is
     * non-blank, creates a new project with that name on the fly.
     *
     * Each new device is named "Camera <last octet of its IP>" and gets
     * [DeviceType.UNKNOWN]; the operator can rename it or change the type afterwards.
     */
    fun saveDiscoveredDevicesBulk(
        devices: List<DiscoveredDeviceUi>,
        projectId: Long?,
        newProjectName: String? = null,
    ) {
        viewModelScope.launch {
            // With no `projectId` and a null or blank `newProjectName`, the whole call returns
            // without saving anything and without a message.
            val targetId = projectId ?: run {
                val name = newProjectName?.takeIf { it.isNotBlank() } ?: return@launch
                projectDao.upsert(ProjectEntity(name = name))
            }
            var added = 0
            var skipped = 0
            devices.forEach { d ->
                val existing = deviceDao.findByIp(targetId, d.host.ip)
                if (existing != null) {
                    skipped++
                    return@forEach
                }
                val name = "Camera " + d.host.ip.substringAfterLast('.')
                deviceDao.upsert(
                    DeviceEntity(
                        projectId = targetId,
                        name = name,
                        deviceType = DeviceType.UNKNOWN,
                        ipAddress = d.host.ip,
                        macAddress = d.macAddress,
                        manufacturer = d.manufacturerGuess.manufacturer,
                        manufacturerConfidence = d.manufacturerGuess.confidence,
                        httpPort = if (ScanEngine.HTTP_PORT in d.host.openPorts) ScanEngine.HTTP_PORT else null,
                        rtspPort = if (554 in d.host.openPorts) 554 else null,
                        onvifAvailable = false,
                        onvifXAddr = null,
                        isOnline = true,
                        lastResponseTimeMs = d.host.responseTimeMs,
                    )
                )
                added++
            }
            // The target project is selected even when every host was skipped. The info message
            // appears only if at least one host was skipped.
            _selectedProjectId.value = targetId
            if (skipped > 0) {
                _infoMessage.value = "Added $added device(s); skipped $skipped already in this project."
            }
        }
    }

    /**
     * Updates the device's display name in place. The caller passes the entity to mutate
     * so it doesn't need to be refetched by id.
     */
    fun renameDevice(device: DeviceEntity, newName: String) {
        viewModelScope.launch {
            deviceDao.update(
                device.copy(
                    name = newName,
                    updatedAt = System.currentTimeMillis(),
                )
            )
        }
    }

    /**
     * Updates a device's name / IP / MAC / location. Recomputes the manufacturer and its confidence
     * from the MAC so the brand tag stays in sync. If the new IP collides with another device
     * in the same project, surfaces an info message and bails out.
     */
    fun editDevice(
        device: DeviceEntity,
        newName: String,
        newIp: String,
        newMac: String?,
        newLocation: String?,
    ) {
        // The manufacturer guess is always recomputed from `newMac`, so clearing the MAC also
        // replaces the previous brand and confidence.
        val guess = ManufacturerFingerprint.lookup(newMac)
        viewModelScope.launch {
            // The duplicate check runs only when the IP changed. Excluding the device's own id
            // keeps an unchanged row from counting as a collision with itself.
            if (newIp != device.ipAddress) {
                val collision = deviceDao.findByIp(device.projectId, newIp)
                if (collision != null && collision.id != device.id) {
                    _infoMessage.value =
                        "$newIp is already used by \"${collision.name}\" in this project."
                    return@launch
                }
            }
            deviceDao.update(
                device.copy(
                    name = newName,
                    ipAddress = newIp,
                    macAddress = newMac,
                    manufacturer = guess.manufacturer,
                    manufacturerConfidence = guess.confidence,
                    location = newLocation,
                    updatedAt = System.currentTimeMillis(),
                )
            )
        }
    }

    fun renameProject(project: ProjectEntity, newName: String) {
        viewModelScope.launch {
            projectDao.update(project.copy(name = newName))
        }
    }

    fun deleteProject(project: ProjectEntity) {
        viewModelScope.launch {
            projectDao.delete(project)
            // Selection is cleared only when the deleted project was the selected one. [devices]
            // then falls back to an empty list.
            if (_selectedProjectId.value == project.id) {
                _selectedProjectId.value = null
            }
        }
    }

    /**
     * Writes the currently-selected project to the URI the user picked.
     */
    fun exportSelectedProject(destination: Uri) {
        val projectId = _selectedProjectId.value ?: run {
            _backupEvent.value = BackupUiEvent.Failed("Select a project first.")
            return
        }
        viewModelScope.launch {
            try {
                val project = projectDao.getById(projectId) ?: error("Project not found.")
                // Queries the project's devices afresh, by IP: [devices] may be stale or empty
                // when nothing collects it or the selection just changed.
                val deviceList = deviceDao.observeByProjectSortedByIp(projectId).first()
                backupManager.exportTo(destination, project, deviceList)
                _backupEvent.value = BackupUiEvent.ExportSucceeded(destination)
            } catch (e: Exception) {
                _backupEvent.value = BackupUiEvent.Failed(e.message ?: "Export failed.")
            }
        }
    }

    /**
     * Saves a local backup of the currently-selected project and reports the resulting
     * file to the user.
     */
    fun backupSelectedProjectLocally() {
        val projectId = _selectedProjectId.value ?: run {
            _backupEvent.value = BackupUiEvent.Failed("Select a project first.")
            return
        }
        viewModelScope.launch {
            try {
                val project = projectDao.getById(projectId) ?: error("Project not found.")
                // Like export, this backs up the project's devices queried afresh.
                val deviceList = deviceDao.observeByProjectSortedByIp(projectId).first()
                val file = backupManager.backupLocally(project, deviceList)
                _backupEvent.value = BackupUiEvent.LocalBackupSucceeded(file)
            } catch (e: Exception) {
                _backupEvent.value = BackupUiEvent.Failed(e.message ?: "Backup failed.")
            }
        }
    }

    /**
     * Writes a text report of the selected project, headed by [companyInfo] when there is one,
     * and tells the user where it was written.
     */
    fun generateReport(companyInfo: CompanyInfo?) {
        val projectId = _selectedProjectId.value ?: run {
            _infoMessage.value = "Select a project first."
            return
        }
        viewModelScope.launch {
            val project = projectDao.getById(projectId) ?: return@launch
            val deviceList = deviceDao.observeByProjectSortedByIp(projectId).first()
            val file = ProjectReport.write(appContext, companyInfo, project, deviceList)
            _infoMessage.value = "Report saved to ${file.absolutePath}"
        }
    }

    /**
     * Reads a backup file from the given URI and inserts the project + its devices with
     * fresh IDs (so it never collides with what's already in the database).
     */
    fun importProjectFrom(source: Uri) {
        viewModelScope.launch {
            try {
                val imported = backupManager.importFrom(source)
                // Zeroing the id lets the upsert assign a new row id. The project is inserted
                // first because its new id is needed to re-point every imported device.
                val newProjectId = projectDao.upsert(imported.project.copy(id = 0))
                imported.devices.forEach { device ->
                    deviceDao.upsert(device.copy(id = 0, projectId = newProjectId))
                }
                _selectedProjectId.value = newProjectId
                _backupEvent.value = BackupUiEvent.ImportSucceeded(
                    projectName = imported.project.name,
                    deviceCount = imported.devices.size,
                )
            } catch (e: Exception) {
                // Any exception in this block is reported as a bad backup file, including failures
                // while writing to the database after a successful read.
                _backupEvent.value = BackupUiEvent.Failed("Invalid or unreadable backup file: ${e.message}")
            }
        }
    }
}
