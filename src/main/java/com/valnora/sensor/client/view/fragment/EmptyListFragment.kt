/*
 * Plain fragment that only inflates the empty-list layout, with no state and no listeners.
 */
package com.valnora.sensor.client.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.valnora.sensor.client.R

/**
 * 空列表展示页
 */
class EmptyListFragment : Fragment() {
    /**
     * Inflates without attaching to the container, letting the fragment manager add the view.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_empty_list, container, false)
}
