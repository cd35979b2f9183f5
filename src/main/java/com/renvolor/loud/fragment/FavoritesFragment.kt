/*
 * Shows the tones marked as favorites in a list and filters them when a search broadcast arrives.
 * onCreateView inflates the layout and keeps the RecyclerView. onActivityCreated then registers
 * the SearchTone receiver, builds the list and attaches the adapter, so it relies on onCreateView
 * having run first. onDestroyView unregisters that receiver and detaches the adapter. onPause
 * stops any playing tone and clears the selection.
 */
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

class FavoritesFragment : Fragment() {

  var recyclerView: RecyclerView? = null
  var adapter: ToneAdapter? = null
  /**
   * Cleared and refilled in each onActivityCreated, so a recreated view does not keep items from
   * the previous one.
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
    // Pairs with registerReceiver in onActivityCreated. The receiver lives only as long as the
    // view.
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
      // the selection and redraws every row.
      adapter!!.run { if (selectedPosition != -1) models[selectedPosition].playing = false; selectedPosition = -1; notifyDataSetChanged() }
    }
  }

  override fun onStop() {
    super.onStop()
    Log.e("tag","stop")
  }

  private val searchReceiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      // A missing query extra becomes an empty string, which goes to filterTones like any other
      // query.
      val query = intent.getStringExtra("query") ?: ""
      adapter!!.filterTones(query)
    }
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    activity!!.registerReceiver(searchReceiver, IntentFilter("SearchTone"))
    // Keeps only the items whose title isFavorite reports true, in the order ToneCatalogue.tones()
    // returns them.
    tracks.clear()
    for (item in ToneCatalogue.tones()) {
      if (context!!.isFavorite(item.title)) tracks.add(item)
    }

    adapter = ToneAdapter(context!!, tracks, ArrayList())
    recyclerView!!.layoutManager =
      LinearLayoutManager(context, RecyclerView.VERTICAL, false)
    recyclerView!!.itemAnimator = DefaultItemAnimator()
    recyclerView!!.adapter = adapter
  }
}
