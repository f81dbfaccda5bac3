/*
 * Lists three color modes; PartnerAppConfigMode holds one, or null, and parcels it by name.
 */
package com.raltetia.core.models

enum class ColorMode {
    LIGHT,
    DARK,
    SYSTEM
}
