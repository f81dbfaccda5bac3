/*
 * Maps each SignalType to the EventType of the same name; the when has no else branch.
 */
package com.raltetia.roktux.event

import com.raltetia.modelmapper.uimodel.SignalType

fun SignalType.toEventType() = when (this) {
    SignalType.SignalResponse -> EventType.SignalResponse
    SignalType.SignalGatedResponse -> EventType.SignalGatedResponse
}
