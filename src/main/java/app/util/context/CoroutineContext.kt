/*
 * Defines a keyed collection of elements. get looks up by key, fold visits elements with an
 * accumulator, and minusKey returns the context without one key. Each Element is itself a
 * one-element context.
 */
package app.util.context

interface CoroutineContext {

    operator fun <E: Element> get(key: Key<E>): E?

    fun <R> fold(initial: R, operation: (R, Element) -> R): R

    fun minusKey(key: Key<*>): CoroutineContext

    interface Key<E : Element>

    interface Element : CoroutineContext {
        val key: Key<*>

        override operator fun <E : Element> get(key: Key<E>): E? =
            @Suppress("UNCHECKED_CAST")
            if (this.key == key) this as E else null

        object ElementCombiner {
            // folds every element of the given context onto this element
            fun combine(element: Element, context: CoroutineContext): CoroutineContext =
                if (context === EmptyContext) element else context.fold(element, CombineOp)
        }
    }

}
