/*
 * Wraps a Throwable in a serializable data class whose string form is Failure(exception).
 */
package app.util

import java.io.Serializable

data class Failure(val exception: Throwable) : Serializable {
    override fun toString(): String {
        return "Failure($exception)"
    }
}
