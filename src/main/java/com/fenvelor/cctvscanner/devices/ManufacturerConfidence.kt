package com.fenvelor.cctvscanner.devices

/**
 * How the manufacturer of a device was determined.
 */
enum class ManufacturerConfidence {
    /** Matched against the packaged OUI prefix list */
    CONFIRMED_MAC_OUI,
    /** Inferred from HTTP banner text */
    HEURISTIC_BANNER,
    /** No data to determine manufacturer */
    UNKNOWN
}
