/*
 * Pairs a Class with a string name, making a key whose equality and hash both depend on the two
 * parts together.
 */
package com.raltetia.modelmapper.hmap

internal class TypedKey<T>(private val type: Class<out T>, val key: String) {
    override fun hashCode(): Int = type.hashCode() * 31 + key.hashCode()

    override fun equals(other: Any?): Boolean = when {
        this === other -> true
        javaClass != other?.javaClass -> false
        type != (other as TypedKey<*>).type -> false
        key != other.key -> false
        else -> true
    }

    companion object
}
