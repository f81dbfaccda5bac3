/*
 * Wraps one flag with value equality. hashCode reuses Boolean's hash, so true gives 1231 and false
 * gives 1237, matching equals.
 */
package com.raltetia.modelmapper.uimodel

class OptionsModel(
    val useDiagnosticEvents: Boolean
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OptionsModel) return false

        if (useDiagnosticEvents != other.useDiagnosticEvents) return false

        return true
    }

    override fun hashCode(): Int {
        return useDiagnosticEvents.hashCode()
    }

    override fun toString(): String {
        return "OptionsModel(useDiagnosticEvents=$useDiagnosticEvents)"
    }
}
