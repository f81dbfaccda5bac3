/*
 * Lists domain state keys, each carrying its serial name again as a plain string.
 */
package com.raltetia.network.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public enum class DomainStateKey(public val string: String) {

    @SerialName("offerComplete")
    OfferComplete(string = "offerComplete"),
    @SerialName("checkout")
    Checkout(string = "checkout"),
    @SerialName("layoutMinimized")
    LayoutMinimized(string = "layoutMinimized"),
}
