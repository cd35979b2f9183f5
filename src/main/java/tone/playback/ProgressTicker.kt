/*
 * Runs every second once started. It calls updateProgress only while the player reports playing,
 * then always reposts the player's progressRunnable on progressHandler 1000 ms later.
 */
package tone.playback

import com.renvolor.loud.TonePlayer

class ProgressTicker(private val player: TonePlayer) : Runnable {
    override fun run() {

        if (!player.playing) {
            player.progressHandler!!.postDelayed(
                player.progressRunnable!!,
                1000L
            )
        } else {
            player.updateProgress()
            player.progressHandler!!.postDelayed(
                player.progressRunnable!!,
                1000L
            )
        }
    }
}
