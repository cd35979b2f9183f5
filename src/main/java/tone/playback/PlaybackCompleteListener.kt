/*
 * When a tone ends, TonePlayer's repeatEnabled decides whether to restart the same tone or move on
 * with playNext.
 */
package tone.playback

import android.util.Log
import com.renvolor.loud.TonePlayer
import app.player.MediaPlayerManager

class PlaybackCompleteListener(
    private val player: TonePlayer
) : MediaPlayerManager.CompletionCallback {

    override fun onComplete() {
        Log.e("tag", "onComplete")

        if (player.repeatEnabled) {
            player.startPlayback()
        } else {
            player.playNext()
        }
    }
}
