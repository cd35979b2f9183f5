/*
 * Declares an empty key base whose element type E is bounded by the supertype B.
 */
package app.util.context

abstract class AbstractContextKey<B : CoroutineContext.Element, E : B> : CoroutineContext.Key<E>
