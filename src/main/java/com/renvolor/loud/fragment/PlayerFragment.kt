/*
 * Fragment that only inflates the fragment_player layout. Its onDestroy adds nothing beyond the
 * base class.
 */
package com.renvolor.loud.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.renvolor.loud.R

class PlayerFragment : Fragment() {

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_player, container, false)
  }

  override fun onDestroy() {
    super.onDestroy()
  }
}
