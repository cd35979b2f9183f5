package tone.playback

/**
 * Wraps a Kotlin lambda so it can be passed where b.q.v.c_2.b_2 is expected.
 */
class BooleanFunctionAdapter(
    private val function: () -> Boolean
) : b.q.v.c_2.b_2 {
    override fun a(): Boolean = function()
}
