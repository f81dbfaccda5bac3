/*
 * Holds one optional SelectPluginLayout for kotlinx serialization.
 */
package com.raltetia.modelmapper.model.txn

import kotlinx.serialization.Serializable

/**
 * Default null lets input without a plugin field still decode.
 */
@Serializable
data class SelectPlugin (
    val plugin: SelectPluginLayout? = null
)
