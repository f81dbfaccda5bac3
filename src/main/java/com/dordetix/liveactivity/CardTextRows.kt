/*
 * Three choices of rows: headline with counts, counts alone, or headline alone.
 */
package com.dordetix.liveactivity

// Which text rows the collapsed card shows.
enum class CardTextRows {
    HEADLINE_AND_COUNTS,
    COUNTS_ONLY,
    HEADLINE_ONLY,
}
