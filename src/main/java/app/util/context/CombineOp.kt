/*
 * Adds one element to an accumulated context during a fold. Any element with the same key is
 * replaced, and an Interceptor is kept in the rightmost position.
 */
package app.util.context

object CombineOp : Function2<CoroutineContext, CoroutineContext.Element, CoroutineContext> {

    override fun invoke(acc: CoroutineContext, element: CoroutineContext.Element): CoroutineContext {

        // Dropping the same key first makes a duplicate replace the old element rather than sit
        // beside it. If nothing else remains, the element alone is the result.
        val removed = acc.minusKey(element.key)

        return if (removed === EmptyContext) element else {

            // make sure interceptor is always last in the context after plus
            val interceptor = removed[Interceptor]
            if (interceptor == null) CombinedContext(removed, element) else {
                val left = removed.minusKey(Interceptor)
                // With acc holding A and an interceptor I, adding B gives
                // CombinedContext(CombinedContext(A, B), I). With acc holding only I, it gives
                // CombinedContext(B, I).
                if (left === EmptyContext) CombinedContext(element, interceptor) else
                    CombinedContext(
                        CombinedContext(left, element),
                        interceptor
                    )
            }
        }
    }
}
