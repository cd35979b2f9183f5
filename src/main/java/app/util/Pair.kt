/*
 * Holds two covariant values in a serializable data class that prints itself as (first, second).
 */
package app.util

import java.io.Serializable

data class Pair<out A, out B>(
    val first: A,
    val second: B)
: Serializable {

    override fun toString() = "($first, $second)"

}
