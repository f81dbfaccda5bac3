/*
 * Maps the three textCase strings to enum values; any other string throws IllegalArgumentException
 * rather than falling back to a default.
 */
package com.dordetix.CustomModule

enum class TextCase {
    AS_IS,
    LOWERCASE,
    UPPERCASE;

    companion object {
        fun parse(value: String): TextCase = when (value) {
            "as-is" -> AS_IS
            "lowercase" -> LOWERCASE
            "uppercase" -> UPPERCASE
            else -> throw IllegalArgumentException("unknown textCase '$value'")
        }
    }
}
