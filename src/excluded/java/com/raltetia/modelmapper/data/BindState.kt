/*
 * Enumerates binding states; only the offer position state is defined.
 */
package com.raltetia.modelmapper.data

internal enum class BindState {
    OFFER_POSITION,
}
