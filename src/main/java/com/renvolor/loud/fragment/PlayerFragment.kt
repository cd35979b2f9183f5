package com.renvolor.loud.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.renvolor.loud.R

/**
 * Only inflates its layout. It registers no receiver and stops no playback, so there is nothing to
 * tear down.
 */
class PlayerFragment : Fragment() {

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    val root = inflater.inflate(R.layout.fragment_player, container, false)
    val textView: TextView = root.findViewById(R.id.text_home)
    return root
  }

  override fun onDestroy() {
    super.onDestroy()
  }
}
