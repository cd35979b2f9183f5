package com.renvolor.loud.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.tone.ToneCatalogue
import com.renvolor.loud.R
import tone.list.ToneAdapter
import app.tone.ToneModel
import app.player.MediaPlayerManager

/**
 * Shows every catalogue tone in a list and filters it when a search broadcast arrives.
 * onCreateView keeps the RecyclerView, and onActivityCreated registers the SearchTone receiver and
 * attaches the adapter. onDestroyView undoes both, and onPause stops playback and clears the
 * selection.
 */
class HomeFragment : Fragment() {

  var recyclerView: RecyclerView? = null
  var adapter: ToneAdapter? = null
  /**
   * Reassigned in onActivityCreated to the list returned by ToneCatalogue.tones(), so the initial
   * empty list is used only before that.
   */
  var tracks = ArrayList<ToneModel>()

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    val root = inflater.inflate(R.layout.fragment_home, container, false)
    recyclerView = root.findViewById<RecyclerView>(R.id.recyclerView)
    return root
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Matches the registration in onActivityCreated, since the receiver is tied to the view's
    // lifetime.
    activity!!.unregisterReceiver(searchReceiver)
    recyclerView!!.adapter = null
  }

  override fun onDestroy() {
    super.onDestroy()
  }

  override fun onPause() {
    super.onPause()
    Log.e("tag","pause")
    if (MediaPlayerManager.playing) {
      MediaPlayerManager.stop()
      // Clears the playing flag only when a row is selected, where -1 means none. It then resets
      // the selection and redraws all rows.
      adapter!!.run { if (selectedPosition != -1) models[selectedPosition].playing = false; selectedPosition = -1; notifyDataSetChanged() }
    }
  }

  override fun onStop() {
    super.onStop()
    Log.e("tag","stop")
  }

  private val searchReceiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      // A missing query extra becomes an empty string before it is passed to filterTones.
      val query = intent.getStringExtra("query") ?: ""
      adapter!!.filterTones(query)
    }
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    activity!!.registerReceiver(searchReceiver, IntentFilter("SearchTone"))
    // Replaces the list outright with ToneCatalogue.tones(), with no favorites filter.
    tracks = ToneCatalogue.tones()

    // Built with the activity as its context, whereas the layout manager below uses the fragment's
    // context.
    adapter = ToneAdapter(activity!!, tracks, ArrayList())
    recyclerView!!.layoutManager =
      LinearLayoutManager(context, RecyclerView.VERTICAL, false)
    recyclerView!!.itemAnimator = DefaultItemAnimator()
    recyclerView!!.adapter = adapter
  }
}
