/*
 * Guesses a device's vendor either from the first six hex digits of a MAC address, looked up in a
 * fixed prefix table, or from known vendor names found in banner text. Both paths return a
 * ManufacturerGuess whose confidence says which path matched, or UNKNOWN with a null name when
 * nothing did. The table is built once, when the object is first used, and is only read afterward.
 */
package com.fenvelor.cctvscanner.devices

/**
 * Identifies CCTV device manufacturer from MAC OUI prefix or HTTP banner text.
 *
 * Detection is based on packaged OUI prefixes and local MAC address data.
 */
object ManufacturerFingerprint {

    /**
     * Keys are six uppercase hex digits with no separators, the same form normalizeOui produces,
     * and values are vendor names.
     */
    private val ouiTable: Map<String, String> = buildMap {
        listOf(
            "E4D58B", "C8A702", "085411", "08A189", "08CC81", "240F9B", "2432AE", "244845",
            "2CA59C", "40ACBF", "4419B6", "44A642", "4C62DF", "4CBD8F", "4CF5DC", "50E538",
            "5803FB", "5850ED", "5C345B", "64DB8B", "686DBC", "80F5AE", "8CE748", "94E1AC",
            "989DE5", "98DF82", "98F112", "A0FF0C", "A41437", "A4D5C2", "ACCB51", "B4A382",
            "BC5E33", "BCAD28", "BCBAC2", "C0517E", "C056E3", "C06DED", "DC07F8", "1012FB",
            "E0BAAD", "E0CA3C", "E0DF13", "ECA971", "A42902", "A4A459", "80489F", "E8A0ED",
            "FC9FFD", "040312", "0C75D2", "1868CB", "188025", "2428FD", "2857BE", "340962",
            "3C1BF8", "4447CC", "548C81", "54C415", "743FC2", "807C62", "80BEAF", "849A40",
            "988B0A", "ACB92F", "BC9B5E", "C42F90", "D4E853", "DCD26A", "ECC89C", "F84DFC",
            "4C1F86", "A44BD9", "88DE39", "849459", "083BC1", "00BC99", "04EECD", "8C22D2",
            "48785B", "CC13F3", "40B570", "B0FF0D"
        ).forEach { put(it, "Hikvision") }

        // If a prefix appeared in both lists, the later put would overwrite the earlier one.
        listOf(
            "08EDED", "14A78B", "38AF29", "3CE36B", "3CEF8C", "5CF51A", "64FD29", "74C929",
            "8CE9B4", "9C1463", "A0BD1D", "BC325F", "C0395A", "C4AAC4", "D4430E", "E0508B",
            "E4246C", "F8CE07", "30DDAA", "F4B1C2", "FCB69D", "24526A", "4C11BF", "6C1C71",
            "9002A9", "98F9CC", "B44C3B", "E02EFE", "FC5F49", "4C99E8", "407AA4"
        ).forEach { put(it, "Dahua") }
    }

    /**
     * Identify manufacturer from a MAC address.
     * This is a PASSIVE LOOKUP — no network calls.
     */
    fun lookup(macAddress: String?): ManufacturerGuess {
        val oui = normalizeOui(macAddress) ?: return ManufacturerGuess(null, ManufacturerConfidence.UNKNOWN)
        val vendor = ouiTable[oui] ?: return ManufacturerGuess(null, ManufacturerConfidence.UNKNOWN)
        return ManufacturerGuess(vendor, ManufacturerConfidence.CONFIRMED_MAC_OUI)
    }

    /**
     * Heuristic guess from banner text: the first known vendor name it contains.
     */
    fun lookupFromHttpBanner(bannerText: String?): ManufacturerGuess {
        if (bannerText.isNullOrBlank()) {
            return ManufacturerGuess(null, ManufacturerConfidence.UNKNOWN)
        }
        val lower = bannerText.lowercase()
        val known = listOf("hikvision", "dahua", "uniview", "cp plus", "cp-plus",
            "tiandy", "axis", "reolink")
        // The first listed name found wins, so a banner mentioning two vendors reports whichever
        // comes earlier in this list.
        val match = known.firstOrNull { lower.contains(it) }
            ?: return ManufacturerGuess(null, ManufacturerConfidence.UNKNOWN)
        // Only the first letter is capitalized, e.g. "cp plus" becomes "Cp plus".
        return ManufacturerGuess(
            match.replaceFirstChar { it.uppercase() },
            ManufacturerConfidence.HEURISTIC_BANNER
        )
    }

    private fun normalizeOui(mac: String?): String? {
        if (mac.isNullOrBlank()) return null
        // Drops every non-hex character, e.g. "ab:cd:ef:01:23:45" becomes "ABCDEF012345", whose
        // first six characters give "ABCDEF".
        val clean = mac.replace(Regex("[^A-Fa-f0-9]"), "").uppercase()
        // Fewer than six hex digits after cleaning yields null, which lookup reports as UNKNOWN.
        return if (clean.length >= 6) clean.substring(0, 6) else null
    }
}
