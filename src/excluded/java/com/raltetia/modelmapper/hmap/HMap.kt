/*
 * Holds one mutable map from typed keys to values of any type, starting empty.
 */
package com.raltetia.modelmapper.hmap

internal class HMap {
    val map: MutableMap<TypedKey<*>, Any> = mutableMapOf()
}
