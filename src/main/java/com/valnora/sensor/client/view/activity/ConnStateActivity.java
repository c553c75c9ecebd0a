/*
 * Shows the outcome of a sensor connection attempt passed in the launching intent and, on success,
 * lets the user name the sensor before moving on to its detail screen. onViewsReady picks one of
 * three panels from the outcome extra, prefills the name from the stored HT or door sensor record,
 * and wires the buttons. The success button saves the name for HT sensors, forwards the name and
 * readings to the matching detail activity, and finishes. Leaving through closeActivity or
 * onDestroy disconnects the sensor at the given address.
 */
package com.valnora.sensor.client.view.activity;

import android.content.Intent;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.ui.callback.ClickThrottleListener;

import com.valnora.sensor.client.R;
import com.valnora.sensor.client.app.BaseConnSensorActivity;
import com.valnora.sensor.client.db.DoorSensorDbUtil;
import com.valnora.sensor.client.db.HtSensorDbUtil;
import com.valnora.sensor.client.db.bean.DoorSensorInfo;
import com.valnora.sensor.client.db.bean.SensorInfo;
import com.valnora.sensor.client.view.activity.v2.HtDetailActivity;
import com.valnora.sensor.mix.SensorMixManager;

public class ConnStateActivity extends BaseConnSensorActivity {

    private SensorMixManager mixManager;

    /**
     * All three come from intent extras; the outcome is read from the key "success" and is
     * expected to be "success", "failure" or "exception".
     */
    private String address, resultState, sensorType;

    //温湿度传感器才需要的信息
    private float temperature, humidity;
    /**
     * Like temperature and humidity, this is only read on a successful HT connection and is
     * forwarded unchanged to HtDetailActivity.
     */
    private int temperatureUnit;

    //传感器信息
    private SensorInfo sensorInfo;
    private DoorSensorInfo doorSensorInfo;
    private EditText nameInput;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_conn_state;
    }

    @Override
    protected void closeActivity() {
        // Disconnects before handing off to the base class close; an empty address means there is
        // nothing to disconnect.
        if (!TextUtils.isEmpty(address)) {
            mixManager.disConnect(address);
        }
        super.closeActivity();
    }

    @Override
    protected void onViewsReady() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setupToolbar(toolbar);

        LinearLayout llSuccess = findViewById(R.id.ll_conn_state_success);
        LinearLayout llFailure = findViewById(R.id.ll_conn_state_failure);
        LinearLayout llException = findViewById(R.id.ll_conn_state_exception);

        nameInput = findViewById(R.id.et_conn_state_success_input_text);
        Button btSuccess = findViewById(R.id.btn_conn_state_confirm);
        Button btFailure = findViewById(R.id.btn_conn_state_reconnect_fail);
        Button btException = findViewById(R.id.btn_conn_state_reconnect);
        TextView tvState = findViewById(R.id.tv_title);
        // Removes every newline from inserted text, so the sensor name stays on one line even when
        // pasted.
        InputFilter inputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String speChat = "\n";
                String checkString = source.toString();
                String newString = checkString.replace(speChat, "");
                return newString;
            }
        };
        // Keeps the first filter already on the field and appends the newline filter; index 0 is
        // read unchecked, so the layout must give the field at least one filter.
        nameInput.setFilters(new InputFilter[]{nameInput.getFilters()[0], inputFilter});
        mixManager = SensorMixManager.getInstance(this);

        Intent intent = getIntent();
        if (intent != null) {
            address = intent.getStringExtra("address");
            resultState = intent.getStringExtra("success");
            sensorType = intent.getStringExtra("sensorType");
            // resultState must be non-null here; an unknown value leaves all three panels as the
            // layout defines them.
            if (resultState.equals("success")) {
                tvState.setText(R.string.conn_success);
                llSuccess.setVisibility(View.VISIBLE);
                llFailure.setVisibility(View.GONE);
                llException.setVisibility(View.GONE);
                if ("HT".equals(sensorType)) {
                    temperature = intent.getFloatExtra("temperature", 0);
                    humidity = intent.getFloatExtra("humidity", 0);
                    temperatureUnit = intent.getIntExtra("temperatureUnit", 0);
                    if (!TextUtils.isEmpty(address)) {
                        sensorInfo = HtSensorDbUtil.queryHtSensorInfo(address);
                        // An existing stored name prefills the field and the cursor moves to its
                        // end; without a record the field stays as laid out.
                        if (sensorInfo != null && !TextUtils.isEmpty(sensorInfo.getName())) {
                            nameInput.setText(sensorInfo.getName());
                            nameInput.setSelection(sensorInfo.getName().length());
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(address)) {
                        doorSensorInfo = DoorSensorDbUtil.queryDoorSensorInfo(address);
                        if (doorSensorInfo != null && !TextUtils.isEmpty(doorSensorInfo.getName())) {
                            nameInput.setText(doorSensorInfo.getName());
                            nameInput.setSelection(doorSensorInfo.getName().length());
                        }
                    }
                }
            } else if (resultState.equals("failure")) {
                tvState.setText(R.string.conn_failure);
                llSuccess.setVisibility(View.GONE);
                llFailure.setVisibility(View.VISIBLE);
                llException.setVisibility(View.GONE);
            } else if (resultState.equals("exception")) {
                tvState.setText(R.string.conn_alarm);
                llSuccess.setVisibility(View.GONE);
                llFailure.setVisibility(View.GONE);
                llException.setVisibility(View.VISIBLE);
            }
        }
        btSuccess.setOnClickListener(new ClickThrottleListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = nameInput.getText().toString();
                // An empty field falls back to the default name "S3".
                name = TextUtils.isEmpty(name) ? "S3" : name;


                Intent intent;
                if (sensorType.equals("HT")) {
                    // Only an existing HT record is updated with the new name; a door sensor's
                    // name is passed on through the intent alone.
                    if (sensorInfo != null) {
                        sensorInfo.setName(name);
                        HtSensorDbUtil.addSensorInfo(sensorInfo);
                    }
                    intent = new Intent(ConnStateActivity.this, HtDetailActivity.class);
                    intent.putExtra("address", address);
                    intent.putExtra("name", name);
                    intent.putExtra("temperature", temperature);
                    intent.putExtra("humidity", humidity);
                    intent.putExtra("temperatureUnit", temperatureUnit);
                } else {
                    intent = new Intent(ConnStateActivity.this, DoorDetailActivity.class);
                    intent.putExtra("address", address);
                    intent.putExtra("name", name);
                }
                startActivity(intent);
                // Finishing leads to onDestroy, which disconnects this address.
                finish();
            }
        }));
        // Both retry-labelled buttons simply close the screen.
        btException.setOnClickListener(new ClickThrottleListener(view -> finish()));
        btFailure.setOnClickListener(new ClickThrottleListener(view -> finish()));
    }

    @Override
    public void onDestroy() {
        if (!TextUtils.isEmpty(address)) {
            mixManager.disConnect(address);
        }
        super.onDestroy();
    }
}
