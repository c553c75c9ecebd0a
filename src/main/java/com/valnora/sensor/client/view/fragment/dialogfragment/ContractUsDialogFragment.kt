/*
 * Inflates the contact layout and makes its close text dismiss the dialog; nothing else in the
 * layout is bound here.
 */
package com.valnora.sensor.client.view.fragment.dialogfragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.melrelix.common.base.BaseDialogFragment
import com.valnora.sensor.client.R

/**
 * Shows how to contact the company, with a button that closes the dialog.
 */
class ContractUsDialogFragment : BaseDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_fragment_contract_us, container, false)
        // The close view is looked up in the freshly inflated view because the fragment's own view
        // is not set until onCreateView returns.
        view.findViewById<TextView>(R.id.tv_contract_us_close).setOnClickListener { dismiss() }
        return view
    }
}
