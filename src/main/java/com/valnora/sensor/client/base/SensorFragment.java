/*
 * Passes a layout resource id through to the base fragment's constructor and adds nothing else.
 */
package com.valnora.sensor.client.base;

import androidx.annotation.LayoutRes;

import com.melrelix.common.base.BaseFragment;

public class SensorFragment extends BaseFragment {
    public SensorFragment(@LayoutRes int layoutId) {
        super(layoutId);
    }
}
