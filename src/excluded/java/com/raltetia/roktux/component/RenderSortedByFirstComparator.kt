/*
 * Orders Pair values by their first element as an Int; anything else fails the cast.
 */
package com.raltetia.roktux.component

class RenderSortedByFirstComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int =
        compareValues(((a as Pair<*, *>).first as Number).toInt(), ((b as Pair<*, *>).first as Number).toInt())

}
