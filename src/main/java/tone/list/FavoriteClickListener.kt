/*
 * Toggles a tone's favorite flag when its heart button is tapped. The flag is a boolean in the
 * "iRingTones" shared preferences, keyed by the tone's title, so tones with the same title share
 * one flag.
 */
package tone.list

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import app.player.AlphaResetRunnable

class FavoriteClickListener(
    private val adapter: ToneAdapter,
    private val position: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        view.alpha = 0.5f
        Handler(Looper.getMainLooper()).postDelayed(
            AlphaResetRunnable(view), 100
        )

        val favorite = adapter.context
            .getSharedPreferences("iRingTones", Context.MODE_PRIVATE)
            .getBoolean(adapter.models[position].title, false)
        if (!favorite) {
            adapter.context
                .getSharedPreferences("iRingTones", Context.MODE_PRIVATE)
                .edit()
                .putBoolean(adapter.models[position].title, true)
                .apply()
        } else {
            adapter.context
                .getSharedPreferences("iRingTones", Context.MODE_PRIVATE)
                .edit()
                .putBoolean(adapter.models[position].title, false)
                .apply()
        }
        // Redraws every row, so onBindViewHolder rereads the flag and switches the heart between
        // heart1 and heart2.
        adapter.notifyDataSetChanged()
    }
}
