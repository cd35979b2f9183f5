/*
 * Keeps one app-wide MediaPlayer for tone playback, with playing and paused flags tracked beside
 * it. play creates a new player for the tone's raw resource, releases the previous one, and starts
 * it. When playback completes, the player is reset, both flags are cleared and every registered
 * CompletionCallback is notified. pause saves the position so that resume can seek back to it;
 * stop resets the player in any state.
 */
package app.player

import android.annotation.SuppressLint
import android.content.Context
import android.media.MediaPlayer
import android.util.Log
import app.tone.ToneModel

@SuppressLint("StaticFieldLeak")
object MediaPlayerManager {
    /**
     * Starts as an idle player so the first play call has a previous player to release.
     */
    var player = MediaPlayer()

    var playing = false
    var paused = false
    var pausedPosition = 0

    fun play(context: Context, toneModel: ToneModel, pos: Int) {
        playing = true
        paused = false
        // The resource name is the file name before its first dot, for example "bell.mp3" gives
        // "bell".
        val resId = context.resources.getIdentifier(
            toneModel.fileName.split(".")[0],
            "raw",
            context.packageName
        )
        try {
            val previous = player
            player = MediaPlayer.create(context, resId)
            previous.release()
            try {
                player.setOnPreparedListener {
                    it.start()
                }
                player.setOnCompletionListener {
                    player.reset()
                    playing = false
                    paused = false

                    Log.e("MyMediaPlayer", "complete")
                    for (listener in listeners)
                        listener!!.onComplete()
                }

                player.start()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    fun pause() {
        Log.e("MyMediaPlayer", "pause")
        if (player.isPlaying) {
            player.pause()
            paused = true
            playing = false
            // The position is read after pausing, so resume restarts at exactly this point.
            pausedPosition = player.currentPosition
        }
    }

    fun resume() {
        Log.e("MyMediaPlayer", "resume")
        if (paused) {
            player.seekTo(pausedPosition)
            player.start()
            playing = true
            paused = false
        }
    }

    fun stop() {
        Log.e("MyMediaPlayer", "stop")
        if (player.isPlaying) {
            player.pause()
            player.stop()
        }
        player.reset()
        playing = false
        paused = false
    }


    interface CompletionCallback {
        fun onComplete()
    }

    /**
     * Callbacks run in insertion order, and a callback added twice is notified twice.
     */
    val listeners = ArrayList<CompletionCallback?>()

    fun addListener(listener: CompletionCallback) {
        listeners.add(listener)
    }

    fun removeListener(listener: CompletionCallback?) {
        if (listener == null)
            return

        if (listeners.contains(listener)) {
            listeners.remove(listener)
        }
    }
}
