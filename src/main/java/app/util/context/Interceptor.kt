package app.util.context

interface Interceptor : Context2.Element {

    /**
     * The companion is the key, so ctx[Interceptor] looks up the interceptor.
     */
    companion object InterceptorKey : Context2.Key<Interceptor>

}
