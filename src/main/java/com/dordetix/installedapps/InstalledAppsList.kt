package com.dordetix.installedapps

import java.security.MessageDigest

/**
 * Pure list logic for [InstalledAppsModule], kept free of Android types.
 */
object InstalledAppsList {

    /**
     * The package candidates worth checking, normalised for a stable hash: blanks dropped,
     * own package excluded, de-duplicated, sorted.
     */
    fun candidatePackages(candidates: Iterable<String>, ownPackage: String): List<String> =
        candidates
            .filter { it.isNotEmpty() && it != ownPackage }
            .distinct()
            .sorted()

    /**
     * A lowercase hex SHA-256 over the sorted [packageNames] joined by newlines, so the same
     * set of packages always hashes identically.
     */
    fun hashOf(packageNames: Iterable<String>): String {
        // Sorting again here makes the hash independent of input order, even for callers that skip
        // candidatePackages.
        val bytes = MessageDigest.getInstance("SHA-256")
            .digest(packageNames.sorted().joinToString("\n").toByteArray(Charsets.UTF_8))
        // SHA-256 yields 32 bytes, so the string is always 64 lowercase hex characters, even for
        // an empty list.
        return buildString(bytes.size * 2) {
            for (byte in bytes) {
                // Masking undoes sign extension, so byte -1 becomes 255 and prints "ff", not a
                // negative index.
                val value = byte.toInt() and 0xFF
                append(HEX_DIGITS[value ushr 4])
                append(HEX_DIGITS[value and 0x0F])
            }
        }
    }

    private const val HEX_DIGITS = "0123456789abcdef"
}
