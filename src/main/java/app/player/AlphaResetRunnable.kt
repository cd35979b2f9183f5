/*
 * Holds a view and, when run, sets its alpha back to fully opaque.
 */
package app.player

import android.view.View

class AlphaResetRunnable ( val view: View ) : Runnable {
    override fun run() {
        view.alpha = 1.0f
    }
}
