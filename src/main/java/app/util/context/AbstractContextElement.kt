package app.util.context

/**
 * A single element is a context holding only itself.
 */
abstract class AbstractContextElement(override val key: Context2.Key<*>) : Context2.Element {
    override fun <R> fold(initial: R, operation: (R, Context2.Element) -> R): R {
        return operation(initial, this)
    }

    override fun <E : Context2.Element> get(key: Context2.Key<E>): E? {
        @Suppress("UNCHECKED_CAST")
        return if (this.key == key) this as E else null
    }

    override fun minusKey(key: Context2.Key<*>): Context2 {
        // Removing its own key leaves EmptyContext.
        return if (this.key == key) EmptyContext else this
    }

    operator fun plus(context: Context2): Context2 {
        return Context2.Element.ElementCombiner.combine(this, context)
    }
}
