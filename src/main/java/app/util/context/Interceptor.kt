/*
 * Element type whose companion object is its key, so Interceptor itself can be passed wherever a
 * key is expected.
 */
package app.util.context

interface Interceptor : CoroutineContext.Element {

    companion object InterceptorKey : CoroutineContext.Key<Interceptor>

}
