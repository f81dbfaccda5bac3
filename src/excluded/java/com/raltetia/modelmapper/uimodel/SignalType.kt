/*
 * Two kinds of signal: a plain response and a gated one.
 */
package com.raltetia.modelmapper.uimodel

enum class SignalType {
    SignalResponse,
    SignalGatedResponse,
}
