/*
 * Serializable font entry that reads snake_case keys into a name and URL, which input must supply;
 * a missing style or PostScript name becomes null, and a missing weight becomes "400".
 */
package com.raltetia.network.model.txn

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class InitFontItem(
    @SerialName("font_name") val fontName: String,
    @SerialName("font_url") val fontUrl: String,
    @SerialName("font_style") val fontStyle: String? = null,
    @SerialName("font_weight") val fontWeight: String = "400",
    @SerialName("font_post_script_name") val fontPostScriptName: String? = null,
)
