/*
 * Sets up an activity screen: after the base class creates it, it inflates the subclass's layout,
 * runs initStatusBar, then calls the onViewsReady hook.
 */
package com.valnora.sensor.client.app;

import android.os.Bundle;

import androidx.annotation.LayoutRes;

import com.melrelix.common.base.BaseActivity;

public abstract class BaseSensorActivity extends BaseActivity {
    protected void onViewsReady() {
    }

    @LayoutRes
    protected abstract int getLayoutResId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        initStatusBar();
        // Runs last, so overrides can look up views from the layout that setContentView just
        // inflated.
        onViewsReady();
    }
}
