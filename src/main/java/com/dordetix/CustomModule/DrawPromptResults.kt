/*
 * Bundles a Bitmap with an integer textHeight into one immutable value.
 */
package com.dordetix.CustomModule

import android.graphics.Bitmap

data class DrawPromptResults(
    val image: Bitmap,
    val textHeight:Int
)
