package app.util.context

import java.io.Serializable

/**
 * Identity for combining. fold returns initial, get is always null, and minusKey returns itself.
 */
object EmptyContext : Context2, Serializable {
    override fun <E : Context2.Element> get(key: Context2.Key<E>): E? = null

    override fun <R> fold(initial: R, operation: (R, Context2.Element) -> R): R = initial

    override fun minusKey(key: Context2.Key<*>): Context2 = this

    override fun hashCode(): Int = 0

    override fun toString(): String = "EmptyCoroutineContext"

}
