/*
 * Opens a popup menu from a row's overflow button. The chosen item (share, set as ringtone or set
 * as notification tone) is passed to the matching ToneAdapter method with the tone at the position
 * captured at bind time. The button is dimmed to half alpha, and an AlphaResetRunnable is posted
 * 100 ms later.
 */
package tone.list

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu
import com.renvolor.loud.R
import app.player.AlphaResetRunnable

class OverflowClickListener(
    private val adapter: ToneAdapter,
    private val position: Int
) : View.OnClickListener {


    override fun onClick(view: View) {

        view.alpha = 0.5f

        Handler(Looper.getMainLooper()).postDelayed(
            AlphaResetRunnable(view), 100
        )

        val popupMenu = PopupMenu(adapter.context, view)
        popupMenu.menuInflater.inflate(R.menu.overflow_menu, popupMenu.menu)
        popupMenu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                when (item.itemId) {
                    R.id.share -> {
                        Log.e("tag", "share")
                        // The adapter methods may only record the action and request a permission,
                        // and a later grant broadcast repeats the call.
                        adapter.shareTone(adapter.models[position])
                    }

                    R.id.ringtone -> {
                        Log.e("tag", "ringtone")
                        adapter.setAsRingTone(adapter.models[position])
                    }

                    R.id.notification -> {
                        Log.e("tag", "notification")
                        adapter.setAsNotificationTone(adapter.models[position])
                    }
                }

                // Returns true for every item, including unhandled ids, so each click counts as
                // consumed.
                return true
            }
        })
        popupMenu.show()
    }
}
