package tone.playback

/**
 * Wraps a Kotlin lambda so it can be passed where navigation-ui's
 * AppBarConfiguration.OnNavigateUpListener is expected.
 */
class BooleanFunctionAdapter(
    private val function: () -> Boolean
) : androidx.navigation.ui.AppBarConfiguration.OnNavigateUpListener {
    override fun onNavigateUp(): Boolean = function()
}
