package com.fenvelor.cctvscanner.configuration

import com.fenvelor.cctvscanner.network.computeNetworkAndBroadcast

/**
 * Reusable, pure-logic validator for static IP configuration.
 * Extend it here, leave calling code unchanged.
 */
object IpValidation {
    /**
     * Only 1 to 3 ASCII digits, so signs, spaces, empty parts and long values like "0001" are
     * rejected before parsing.
     */
    private val octetRegex = Regex("^\\d{1,3}$")

    /** Validates that [ip] is a syntactically valid IPv4 address. */
    fun validateIpv4(ip: String): ValidationResult {
        // Only the outer string is trimmed and the split is literal. "192.168.1.1." gives 5 parts
        // and fails, and "1. 2.3.4" fails the digit check.
        val parts: List<String> = ip.trim().split(".")
        if (parts.size != 4) {
            return ValidationResult.error("IP address must have 4 parts (e.g. 192.168.1.100)")
        }
        for (part in parts) {
            if (!octetRegex.matches(part)) {
                return ValidationResult.error("\"$part\" is not a valid number")
            }
            val value = part.toIntOrNull()
                ?: return ValidationResult.error("\"$part\" is not a valid number")
            // Three digits can still be out of range, e.g. "300". Leading zeros pass: "010" is 10.
            if (value !in 0..255) {
                return ValidationResult.error("\"$part\" must be between 0 and 255")
            }
        }
        return ValidationResult.ok()
    }

    /** Accepts subnet prefixes from /1 to /30. */
    fun validatePrefixLength(prefixLength: Int): ValidationResult {
        // /31 and /32 leave no host addresses between the network and broadcast addresses.
        return if (prefixLength in 1..30) {
            ValidationResult.ok()
        } else {
            ValidationResult.error("Subnet prefix must be between /1 and /30")
        }
    }

    /** Validates that [ip] is a usable host address in the /[prefixLength] subnet. */
    fun validateHostAddress(ip: String, prefixLength: Int): ValidationResult {
        // Syntax is checked first, so the address maths only sees a well-formed address. The
        // prefix length is not checked here.
        val ipValidation = validateIpv4(ip)
        if (!ipValidation.isValid) return ipValidation

        val (networkAddr, broadcastAddr) = computeNetworkAndBroadcast(ip, prefixLength)

        if (ip == networkAddr) {
            return ValidationResult.error("$ip is the network address for this subnet, not a usable host IP")
        }
        if (ip == broadcastAddr) {
            return ValidationResult.error("$ip is the broadcast address for this subnet, not a usable host IP")
        }
        return ValidationResult.ok()
    }

    /**
     * Convenience wrapper that validates all fields and gives you
     * one combined list of error messages.
     */

    fun validateStaticConfig(
        ip: String,
        prefixLength: Int,
        gateway: String?,
        dns1: String?,
        dns2: String?,
    ): List<String> = buildList {
        // Errors accumulate rather than stopping at the first one, and an empty list means the
        // config is valid. A bad prefix still runs the host check.
        validateHostAddress(ip, prefixLength).errorMessage?.let { add(it) }
        validatePrefixLength(prefixLength).errorMessage?.let { add(it) }
        // gateway and dns are optional — only validated when non-null and non-blank
        gateway?.takeIf {
            it.isNotBlank()
        }?.let {
            validateIpv4(it).errorMessage?.let { msg -> add("Gateway: $msg") }
        }

        dns1?.takeIf { it.isNotBlank() }?.let {
            validateIpv4(it).errorMessage?.let { msg -> add("Primary DNS: $msg") }
        }
        dns2?.takeIf {
            it.isNotBlank()
        }?.let {
            validateIpv4(it).errorMessage?.let { msg -> add("Secondary DNS: $msg") }
        }
    }
}
