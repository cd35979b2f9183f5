/*
 * Base for a context made of one element. fold applies the operation once to this element, and get
 * and minusKey compare only against its own key. plus hands the merge to ElementCombiner, so the
 * CombineOp replacement and ordering rules apply.
 */
package app.util.context

abstract class AbstractContextElement(override val key: CoroutineContext.Key<*>) : CoroutineContext.Element {
    override fun <R> fold(initial: R, operation: (R, CoroutineContext.Element) -> R): R {
        return operation(initial, this)
    }

    override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? {
        @Suppress("UNCHECKED_CAST")
        return if (this.key == key) this as E else null
    }

    /**
     * Removing its own key leaves nothing, so it returns EmptyContext rather than a wrapper.
     */
    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
        return if (this.key == key) EmptyContext else this
    }

    operator fun plus(context: CoroutineContext): CoroutineContext {
        return CoroutineContext.Element.ElementCombiner.combine(this, context)
    }
}
