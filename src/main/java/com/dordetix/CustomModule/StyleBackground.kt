/*
 * Picks one of two background variants from the JSON object's kind string.
 */
package com.dordetix.CustomModule

import org.json.JSONObject

sealed class StyleBackground {
    data class Image(val source: StyleImageSource) : StyleBackground()

    object BlurredProfilePicture : StyleBackground()

    companion object {
        fun parse(json: JSONObject): StyleBackground =
            if (json.getString("kind") == "blurredProfilePicture") {
                BlurredProfilePicture
            } else {
                // Every other kind is read as an image source from this same object, and a missing
                // kind makes getString throw JSONException.
                Image(StyleImageSource.parse(json))
            }
    }
}
