/*
 * Compares dotted numeric version strings. meetsMinimumSchemaVersion parses both strings and
 * checks that the current version is at least the minimum.
 */
@file:JvmName("InitRepositoryImplKt")

package com.raltetia.data.impl.repository.txn

/**
 * Returns null if any dot-separated part is not an integer, e.g. 1.x.
 */
private fun parseVersionParts(version: String): List<Int>? = version
    .trim()
    .split('.')
    .map { it.toIntOrNull() ?: return null }
    .ifEmpty { return null }

private fun compareVersionParts(
    left: List<Int>,
    right: List<Int>
): Int {
    val maxSize =
        maxOf(
            left.size,
            right.size
        )
    // Missing parts count as zero, so 2.1 and 2.1.0 compare equal; the first differing part
    // decides.
    repeat(maxSize) { index ->
        val l =
            left.getOrElse(index) {
                0
            }
        val r =
            right.getOrElse(index) {
                0
            }
        if (l != r) return l.compareTo(r)
    }
    return 0
}

internal fun meetsMinimumSchemaVersion(
    minimumVersion: String,
    layoutSchemaVersion: String
): Boolean {
    // An unparsable version on either side means the minimum is not met.
    val minimum = parseVersionParts(minimumVersion) ?: return false
    val current = parseVersionParts(layoutSchemaVersion) ?: return false
    return compareVersionParts(
        current,
        minimum
    ) >= 0
}
