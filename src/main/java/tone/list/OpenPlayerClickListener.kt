package tone.list

import android.content.Intent
import android.util.Log
import android.view.View
import app.tone.ToneCatalogue
import com.renvolor.loud.TonePlayer

class OpenPlayerClickListener(
    private val adapter: ToneAdapter,
    private val position: Int
) : View.OnClickListener {

    override fun onClick(view: View) {

        // Looks up the tone's index in the full list from ToneCatalogue.tones(), since position only
        // indexes the possibly filtered list.
        val tones = ToneCatalogue.tones()

        // Index of the tapped tone within the full tone list
        var index = 0
        for ((i, tone) in tones.withIndex()) {
            if (tone.title == adapter.models[position].title) {
                index = i
                break
            }
        }
        Log.e("tag", "index: $index")

        adapter.context.startActivity(
            Intent(adapter.context, TonePlayer::class.java)
                .apply {
                    putExtra("index", index)
                }
        )
    }
}
