package app.util.context

/**
 * A context of a left context and one element. Folding visits the left first, then the element.
 */
class CombinedContext(
    private val left: CoroutineContext,
    private val element: CoroutineContext.Element
) : CoroutineContext {

    /**
     * The element is looked up before the left, so a match in the element is returned without
     * searching further.
     */
    override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? = element[key] ?: left[key]

    override fun <R> fold(initial: R, operation: (R, CoroutineContext.Element) -> R): R =
        operation(left.fold(initial, operation), element)

    /**
     * Dropping the element leaves the left; a left that becomes empty leaves the lone element.
     */
    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
        // A key appears once per context, so nothing with this key can remain in the left.
        if (element[key] != null) return left
        val newLeft = left.minusKey(key)
        return when {
            // Returning this when nothing was removed lets callers detect no change with ===.
            newLeft === left -> this
            newLeft === EmptyContext -> element
            else -> CombinedContext(newLeft, element)
        }
    }
}
