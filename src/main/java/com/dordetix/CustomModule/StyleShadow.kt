/*
 * Reads an optional drop-shadow JSON object into offsets, blur radius and color; missing numeric
 * fields become zero.
 */
package com.dordetix.CustomModule

import org.json.JSONObject

/** Drop shadow, in the design coordinates of the v2 JSON. */
data class StyleShadow(val offsetX: Float, val offsetY: Float, val blurRadius: Float, val color: Int) {
    companion object {
        /**
         * A null object yields no shadow, while a present object without a color key throws,
         * because getString requires it.
         */
        fun parse(json: JSONObject?): StyleShadow? {
            if (json == null) return null
            return StyleShadow(
                offsetX = json.optDouble("offsetX", 0.0).toFloat(),
                offsetY = json.optDouble("offsetY", 0.0).toFloat(),
                blurRadius = json.optDouble("blurRadius", 0.0).toFloat(),
                color = parseRgbaHex(json.getString("color")),
            )
        }
    }
}
