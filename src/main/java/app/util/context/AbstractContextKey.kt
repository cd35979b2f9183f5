package app.util.context

/**
 * E is the key's element type and must extend the base type B.
 */
abstract class AbstractContextKey<B : Context2.Element, E : B> : Context2.Key<E>
