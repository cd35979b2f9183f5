/*
 * Toggles playback of one tone from its row's play/pause button and keeps the adapter's playing
 * row in step with MediaPlayerManager. The adapter's selectedPosition marks the playing row, or -1
 * for none. Its completionCallback holds the callback added by the last tap that started a tone.
 * That callback clears the row and pauses the player when the tone ends.
 */
package tone.list

import android.os.Handler
import android.os.Looper
import android.view.View
import app.player.AlphaResetRunnable
import app.player.MediaPlayerManager

class PlayClickListener(
    private val adapter: ToneAdapter,
    private val position: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        view.alpha = 0.5f
        Handler(Looper.getMainLooper()).postDelayed(
            AlphaResetRunnable(view), 100
        )

        // A new callback object is made on each click; the adapter keeps the last one added, so
        // removeListener takes out the callback of an earlier click.
        val completionCallback = object : MediaPlayerManager.CompletionCallback {
            override fun onComplete() {
                adapter.models[position].playing = false
                adapter.selectedPosition = -1
                MediaPlayerManager.pause()
                adapter.notifyDataSetChanged()
            }
        }

        adapter.models[position].playing = !adapter.models[position].playing

        if (!adapter.models[position].playing) {
            adapter.selectedPosition = -1
            MediaPlayerManager.pause()
            MediaPlayerManager.removeListener(adapter.completionCallback)
        } else {
            // Only one row plays at a time. For example, tapping row 3 while row 1 plays clears
            // row 1's flag before row 3 starts.
            if (adapter.selectedPosition != -1) {
                adapter.models[adapter.selectedPosition].playing = false
            }
            MediaPlayerManager.stop()
            MediaPlayerManager.removeListener(adapter.completionCallback)
            adapter.selectedPosition = position
            MediaPlayerManager.play(
                context = adapter.context,
                toneModel = adapter.models[position],
                pos = position
            )
            MediaPlayerManager.addListener(completionCallback)
            // Stored so the next tap, from this or any other row, can remove it before pausing or
            // starting again.
            adapter.completionCallback = completionCallback
        }

        adapter.notifyDataSetChanged()
    }
}
