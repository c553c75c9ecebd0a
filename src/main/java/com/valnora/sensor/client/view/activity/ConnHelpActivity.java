/*
 * Shows the static connection help layout with its toolbar set up through the base class; it holds
 * no state and handles no events.
 */
package com.valnora.sensor.client.view.activity;

import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;

import com.melrelix.common.base.BaseActivity;
import com.valnora.sensor.client.R;

public class ConnHelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_conn_help);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(toolbar);
    }
}
