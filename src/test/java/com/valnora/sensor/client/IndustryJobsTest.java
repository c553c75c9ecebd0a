/*
 * Robolectric tests walk from app start to the industrial HT list, the key dialog, the detail
 * screen and its configuration, advertising, history and firmware screens, against two simulated
 * sensors, lab and freezer. Before each test, reflection clears the BLE SDK's singleton instances
 * and connection state, and both sensors are built and registered with StandInAir. Helpers chain
 * together: industryList grants storage permissions, opens the card and waits for the scan; row
 * finds a list row by MAC; answerKeyDialog fills the latest input dialog; detail combines them;
 * confirm, pick and pickTime drive dialogs. Settle and idle calls give the asynchronous BLE work
 * time between steps.
 */
package com.valnora.sensor.client;

import static com.valnora.sensor.client.KeyedScreens.open;
import static com.valnora.sensor.client.KeyedScreens.signedZip;
import static com.valnora.sensor.client.KeyedScreens.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.contrarywind.view.WheelView;
import com.github.mikephil.charting.charts.LineChart;
import com.rennotia.industry.manager.ConnContext;
import com.rennotia.industry.manager.IndustrySensorBleManager;
import com.valnora.sensor.client.util.DataStoreUtil;
import com.valnora.sensor.client.view.activity.MainActivity;
import com.valnora.sensor.client.view.activity.industry_new_version.FirmwareUpgradeActivity;
import com.valnora.sensor.client.view.activity.industry_new_version.IndustryHtSensorDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.security.SecureRandom;
import java.util.Calendar;

import standin.StandInAir;
import standin.industry.StandInIndustrialHt;

/** Industrial HT sensors MST01 (N1-N10), from the app's start, with two stand-in sensors. */
@RunWith(RobolectricTestRunner.class)
public class IndustryJobsTest {

    /**
     * Lab's key, which is also the value the key dialog shows prefilled (n2).
     */
    private static final String DEFAULT_KEY = "3141592653589793";
    /**
     * Freezer's own key; it is 16 characters long, as the key-length test requires.
     */
    private static final String FREEZER_KEY = "Freezer-Key-0042";

    private StandInIndustrialHt lab;
    private StandInIndustrialHt freezer;

    @Before
    public void sensorsInRange() throws Exception {
        // each test is a fresh process: the SDK's singletons and connection state start empty
        for (Class<?> type : new Class<?>[]{IndustrySensorBleManager.class, Class.forName("com.rennotia.industry.manager.BaseBleManager")}) {
            // Both manager classes keep a static "instance"; BaseBleManager is reached by name,
            // and setting the field to null forces a fresh instance for this test.
            java.lang.reflect.Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Connection states and the retry count are static too, so they are cleared along with the
        // singletons.
        ConnContext.connectionStateMap.clear();
        ConnContext.resetRetryCount();
        // Lab is marked, which shows the marked icon on its row in n1.
        lab = new StandInIndustrialHt("D0:00:00:00:00:01", DEFAULT_KEY, "Lab-1", -45);
        lab.marked = true;
        freezer = new StandInIndustrialHt("D0:00:00:00:00:02", FREEZER_KEY, "Freezer", -80);
        // -18.5 °C shown in °F is -18.5 × 9/5 + 32 = -1.3, the value n1 expects.
        freezer.temperature = -18.5f;
        // The error flag makes the row show the exception view.
        freezer.sensorError = true;
        // Unit 1 is displayed as °F on the detail screen (n2).
        freezer.temperatureUnit = 1;
        StandInAir.put(lab);
        StandInAir.put(freezer);
    }

    // ---- the way there

    /** App start (storage readable for the history and the firmware file), industrial HT card: the scan list. */
    private MainActivity industryList() {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO);
        MainActivity main = AppStart.toMain();
        AppStart.click(main, R.id.ll_industrial_ht);
        // Waits for the scan to fill the list before the rows are read.
        AppStart.settle(3000);
        return main;
    }

    /**
     * Only rows currently laid out are searched; null is returned if none matches, and calling
     * performClick on it then throws.
     */
    private static View row(MainActivity main, StandInIndustrialHt sensor) {
        RecyclerView list = main.findViewById(R.id.rv_device_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows are matched by the displayed MAC, since names carry extra text after them (n1
            // uses startsWith).
            if (text(row, R.id.tv_scan_device_mac).equals(sensor.getMac())) {
                return row;
            }
        }
        return null;
    }

    private static void answerKeyDialog(String key) {
        // Takes the latest dialog of any kind, so the same helper also answers the rename dialog,
        // which uses the same input and OK ids.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_input_dialog_content)).setText(key);
        dialog.findViewById(R.id.tv_input_dialog_ok).performClick();
        AppStart.settle(3000);
    }

    /** App start to the sensor's detail screen, connected with its key. */
    private IndustryHtSensorDetailActivity detail(StandInIndustrialHt sensor, String key) {
        MainActivity main = industryList();
        // Tapping the row opens the key dialog, which is answered after the idle.
        row(main, sensor).performClick();
        AppStart.idle(300);
        answerKeyDialog(key);
        // A correct key starts the detail screen from main; settle lets the connection finish
        // reading the sensor.
        IndustryHtSensorDetailActivity detail = (IndustryHtSensorDetailActivity) AppStart.follow(main);
        AppStart.settle(2000);
        return detail;
    }

    /** Confirms the common DialogX dialog shown over the activity. */
    private static void confirm(Activity activity) {
        // Waits for the DialogX dialog to attach before the confirm button is looked up.
        AppStart.idle(300);
        activity.getWindow().getDecorView().findViewById(R.id.common_dialog_confirm_btn).performClick();
        AppStart.settle(3000);
    }


    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Sets the wheels of the dialog fragment with this tag (wheel id, item index pairs), then taps OK. */
    private static void pick(AppCompatActivity activity, String tag, int ok, int... wheelsAndItems) {
        // Arguments alternate wheel id and item index; an odd count would read past the array end.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        View view = dialog.requireDialog().getWindow().getDecorView();
        for (int i = 0; i < wheelsAndItems.length; i += 2) {
            ((WheelView) view.findViewById(wheelsAndItems[i])).setCurrentItem(wheelsAndItems[i + 1]);
        }
        view.findViewById(ok).performClick();
        // Gives the OK handler time to update the screen.
        AppStart.settle(1100);
    }

    // ---- N1..N10

    @Test
    public void n1ListsTheSensorsWithTheirValuesAndFilters() {
        MainActivity main = industryList();
        View a = row(main, lab);
        assertTrue(text(a, R.id.tv_scan_device_name).startsWith("Lab-1"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_marked).getVisibility());
        // Lab's default readings, shown in °C because lab's unit is left at its default.
        assertEquals("23.5℃", text(a, R.id.tv_circle_temperature));
        assertEquals("45.3%", text(a, R.id.tv_circle_humidity));
        View b = row(main, freezer);
        assertTrue(text(b, R.id.tv_scan_device_name).startsWith("Freezer"));
        assertEquals(View.VISIBLE, b.findViewById(R.id.cl_exception).getVisibility());
        assertEquals(main.getString(R.string.sensor_exception), text(b, R.id.tv_circle_exception));
        // Freezer's -18.5 °C reading shown in its °F unit.
        assertEquals("-1.3℉", text(b, R.id.tv_circle_temperature));

        ((EditText) main.findViewById(R.id.et_filter_device)).setText("fre");
        // The filter text applies after settling; matching "fre" leaves only freezer's row.
        AppStart.settle(1500);
        RecyclerView list = main.findViewById(R.id.rv_device_list);
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(row(main, freezer) != null);
    }

    @Test
    public void n2ConnectsWithTheKeyAndAWrongKeyFails() {
        MainActivity main = industryList();
        row(main, freezer).performClick();
        AppStart.idle(300);
        // The key dialog is prefilled with the default key, whatever the sensor.
        assertEquals(DEFAULT_KEY, ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input_dialog_content)).getText().toString());
        answerKeyDialog(DEFAULT_KEY);
        // The wrong key fails with a plain "connect fail" toast and leaves freezer unconnected.
        assertEquals("connect fail", toast());
        assertFalse(freezer.isConnected());

        row(main, freezer).performClick();
        AppStart.settle(1100);
        answerKeyDialog(FREEZER_KEY);
        // The accepted key is saved under the MAC followed by "device_secret_key".
        assertEquals(FREEZER_KEY, DataStoreUtil.INSTANCE.getStringData(freezer.getMac() + "device_secret_key"));
        Activity detail = AppStart.follow(main);
        AppStart.settle(2000);
        assertEquals(freezer.getMac(), text(detail.getWindow().getDecorView(), R.id.sensor_mac_tv));
        // Firmware version, name and unit are read from the connected sensor.
        assertEquals("V1.0.8", text(detail.getWindow().getDecorView(), R.id.tv_firmware_version));
        assertEquals("Freezer", text(detail.getWindow().getDecorView(), R.id.sensor_name_tv));
        assertEquals("°F", text(detail.getWindow().getDecorView(), R.id.sensor_temperature_unit_tv));
    }

    @Test
    public void theKeyMustBeGivenAndSixteenLong() {
        MainActivity main = industryList();
        row(main, lab).performClick();
        AppStart.idle(300);
        // An empty key gives the not-input toast; a 10-character key gives the length error, and
        // no connection is made.
        answerKeyDialog("");
        assertEquals(main.getString(R.string.not_input_secret), toast());
        answerKeyDialog("0123456789");
        assertEquals(main.getString(R.string.key_length_error), toast());
        assertFalse(lab.isConnected());
    }

    @Test
    public void n3RenamesTheSensor() {
        Activity detail = detail(lab, DEFAULT_KEY);
        AppStart.click(detail, R.id.sensor_name_layout);
        // The rename dialog shares the key dialog's ids, so the same helper answers it.
        answerKeyDialog("");
        assertEquals(detail.getString(R.string.empty_door_name), toast());
        answerKeyDialog("Lab-2");
        assertEquals(detail.getString(R.string.set_device_name_success_message), toast());
        assertEquals("Lab-2", lab.advertisedName);
        // Renaming leaves the HT advertising interval at 2000, the value n6 shows as "2 s".
        assertEquals(2000, lab.htInterval);
        assertEquals("Lab-2", text(detail.getWindow().getDecorView(), R.id.sensor_name_tv));
    }

    @Test
    public void n4SwitchesToFahrenheit() {
        Activity detail = detail(lab, DEFAULT_KEY);
        AppStart.click(detail, R.id.sensor_temperature_unit_layout);
        AppStart.idle(300);
        RecyclerView units = detail.getWindow().getDecorView().findViewById(R.id.unit_recyclerview);
        // The second unit row selects Fahrenheit, stored on the sensor as unit 1.
        units.getChildAt(1).performClick();
        AppStart.settle(2000);
        assertEquals(1, lab.temperatureUnit);
        assertEquals("°F", text(detail.getWindow().getDecorView(), R.id.sensor_temperature_unit_tv));
    }

    @Test
    public void n5ConfiguresTheAlarmsAndTheSamplingInterval() {
        AppCompatActivity config = (AppCompatActivity) open(detail(lab, DEFAULT_KEY), R.id.sensor_configuration_layout);
        assertEquals("10.0°C--30.0°C", text(config.getWindow().getDecorView(), R.id.alarm_temperature1_tv));
        assertEquals("30.0%--70.0%", text(config.getWindow().getDecorView(), R.id.alarm_humidity_tv));
        // The second temperature alarm is off, so its range shows as ****.
        assertEquals("****", text(config.getWindow().getDecorView(), R.id.alarm_temperature2_tv));
        // The 600-second interval shows as 0h10m0s.
        assertEquals("0h10m0s", text(config.getWindow().getDecorView(), R.id.alarm_samplingInterval_tv));

        ((Switch) config.findViewById(R.id.switch_temperature2_alarm)).setChecked(true);
        AppStart.click(config, R.id.temperature_alarm_group2);
        // With the 40 offset, item 60 is 20 °C and item 80 is 40 °C.
        pick(config, "temperature select alarm", R.id.tv_dialog_ok, R.id.wv_min, 40 + 20, R.id.wv_max, 40 + 40);
        AppStart.click(config, R.id.samplingInterval_alarm_group);
        // 1 h 30 min 0 s gives 5400 seconds.
        pick(config, "data_collection_interval_dialog", R.id.tv_confirm, R.id.wv_hour, 1, R.id.wv_minute, 30, R.id.wv_second, 0);
        AppStart.click(config, R.id.config_btn);
        confirm(config);

        assertEquals(config.getString(R.string.config_success), toast());
        assertEquals(5400, lab.samplingInterval);
        // The second temperature range is stored as max then min, with -128 in both humidity
        // slots.
        assertArrayEquals(new float[]{40f, 20f, -128f, -128f}, lab.ranges[1], 0f);
        // The first range keeps max temperature, min temperature, max humidity, min humidity,
        // matching the labels shown above.
        assertArrayEquals(new float[]{30f, 10f, 70f, 30f}, lab.ranges[0], 0f);

        // in °F, an alarm switched on shows its defaults in °F and sends them in °C
        AppCompatActivity cold = (AppCompatActivity) open(detail(freezer, FREEZER_KEY), R.id.sensor_configuration_layout);
        ((Switch) cold.findViewById(R.id.switch_temperature2_alarm)).setChecked(true);
        // A newly enabled alarm shows its 15–30 °C defaults as 59.0–86.0 °F.
        assertEquals("59.0°F--86.0°F", text(cold.getWindow().getDecorView(), R.id.alarm_temperature2_tv));
        AppStart.click(cold, R.id.config_btn);
        confirm(cold);
        // The freezer receives the defaults in °C, 30 and 15.
        assertArrayEquals(new float[]{30f, 15f, -128f, -128f}, freezer.ranges[1], 0f);
    }

    @Test
    public void theAlarmsMustOverlapAndTheIntervalFitOneDay() {
        // Range 2 (40–50 °C) does not overlap lab's range 1 (10–30 °C), so saving is refused.
        lab.ranges[1] = new float[]{50f, 40f, -128f, -128f};
        AppCompatActivity config = (AppCompatActivity) open(detail(lab, DEFAULT_KEY), R.id.sensor_configuration_layout);
        AppStart.click(config, R.id.config_btn);
        confirm(config);
        assertEquals(config.getString(R.string.two_alarm_temperature_is_error), toast());

        AppStart.click(config, R.id.samplingInterval_alarm_group);
        // A zero interval is refused with the interval-range toast.
        pick(config, "data_collection_interval_dialog", R.id.tv_confirm, R.id.wv_hour, 0, R.id.wv_minute, 0, R.id.wv_second, 0);
        assertEquals(config.getString(R.string.sampl_interval_zone), toast());
        AppStart.click(config, R.id.samplingInterval_alarm_group);
        // 24 h 1 min exceeds one day and gives the max-limit toast with 24 filled in.
        pick(config, "data_collection_interval_dialog", R.id.tv_confirm, R.id.wv_hour, 24, R.id.wv_minute, 1, R.id.wv_second, 0);
        assertEquals(String.format(config.getString(R.string.sampl_interval_max_limit), 24), toast());
        // Neither refused interval reaches the sensor, which keeps 600.
        assertEquals(600, lab.samplingInterval);
    }

    @Test
    public void n6ChangesTheAdvertisingParameters() {
        AppCompatActivity adv = (AppCompatActivity) open(detail(lab, DEFAULT_KEY), R.id.broadcast_parameter_configuration_layout);
        // ViewPager2's FragmentStateAdapter tags page fragments "f" plus the item id, so "f0" is
        // the first tab.
        View infoTab = adv.getSupportFragmentManager().findFragmentByTag("f0").requireView();
        assertEquals("1000 ms", text(infoTab, R.id.adv_interval_tv));
        assertEquals("0 dBm", text(infoTab, R.id.adv_tx_power_tv));
        ((SeekBar) infoTab.findViewById(R.id.adv_interval_seekbar)).setProgress(19);
        ((SeekBar) infoTab.findViewById(R.id.adv_tx_power_seekbar)).setProgress(7);
        // Progress 19 and 7 are sent as a 2000 ms interval and 4 dBm.
        infoTab.findViewById(R.id.config_btn).performClick();
        confirm(adv);
        assertEquals(2000, lab.deviceInfoInterval);
        assertEquals(4, lab.deviceInfoTxPower);

        ((androidx.viewpager2.widget.ViewPager2) adv.findViewById(R.id.viewPager2)).setCurrentItem(1, false);
        // The second tab's fragment is created only after the page change settles.
        AppStart.settle(2000);
        Fragment htTab = adv.getSupportFragmentManager().findFragmentByTag("f1");
        assertEquals("2 s", text(htTab.requireView(), R.id.adv_interval_tv));
        assertEquals("-4 dBm", text(htTab.requireView(), R.id.adv_tx_power_tv));
        ((SeekBar) htTab.requireView().findViewById(R.id.adv_interval_seekbar)).setProgress(4);
        // Progress 4 on the HT tab becomes a 5000 ms interval; the advertised name stays
        // unchanged.
        htTab.requireView().findViewById(R.id.config_btn).performClick();
        confirm(adv);
        assertEquals(adv.getString(R.string.config_success), toast());
        assertEquals(5000, lab.htInterval);
        assertEquals("Lab-1", lab.advertisedName);
    }

    @Test
    public void n7ReadsExportsAndChartsTheHistory() {
        Activity history = open(detail(lab, DEFAULT_KEY), R.id.historical_data_layout);
        // Showing before obtaining any data only prompts to read the history first.
        AppStart.click(history, R.id.show_btn);
        assertEquals(history.getString(R.string.show_ht_history_message), toast());

        AppStart.click(history, R.id.obtain_btn);
        confirm(history);
        String shown = text(history.getWindow().getDecorView(), R.id.common_dialog_content_tv);
        // The saved file lies under ht_history/MST01, named after the MAC without colons.
        assertTrue(shown, shown.contains("/ht_history/MST01/Industry-HT-D00000000001("));

        AppStart.settle(1000);
        AppStart.click(history, R.id.show_btn);
        AppStart.settle(2000);
        LineChart chart = history.getWindow().getDecorView().findViewById(R.id.linechart);
        int records = chart.getData().getDataSetByIndex(0).getEntryCount();
        // The charted count is allowed to be 144 or 145.
        assertTrue(String.valueOf(records), records >= 144 && records <= 145);
    }

    @Test
    public void theStartMustPrecedeTheEndAndAnEmptyPeriodSaysSo() {
        Activity history = open(detail(lab, DEFAULT_KEY), R.id.historical_data_layout);
        long day = 24 * 3600 * 1000L;
        long now = System.currentTimeMillis();
        // A start 4 days back and an end 3 days back form a valid period.
        pickTime(history, R.id.start_time_tv, now - 4 * day);
        pickTime(history, R.id.end_time_tv, now - 3 * day);
        // A start 1 day back falls after the end, so it is refused.
        pickTime(history, R.id.start_time_tv, now - day);
        assertEquals(history.getString(R.string.starttime_small_then_endtime), toast());
        // An end 5 days back falls before the start of 4 days back, so it is refused too.
        pickTime(history, R.id.end_time_tv, now - 5 * day);
        assertEquals(history.getString(R.string.endtime_more_then_starttime), toast());

        AppStart.click(history, R.id.obtain_btn);
        confirm(history);
        // The kept period holds no records, so the dialog says so.
        assertEquals(history.getString(R.string.no_history_ht_data_2), text(history.getWindow().getDecorView(), R.id.common_dialog_content_tv));
    }

    /** Taps the start or end time and picks the given time (to the minute) on the time picker. */
    private static void pickTime(Activity history, int id, long millis) {
        try {
            Thread.sleep(600); // the time views ignore a second tap within a second (wall clock)
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        AppStart.click(history, id);
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(millis);
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        // The year wheel begins five years before the current year; the month wheel is 0-based,
        // and day item n is day n + 1.
        int[][] wheels = {{R.id.year, time.get(Calendar.YEAR) - (Calendar.getInstance().get(Calendar.YEAR) - 5)},
                {R.id.month, time.get(Calendar.MONTH)}, {R.id.day, time.get(Calendar.DAY_OF_MONTH) - 1},
                {R.id.hour, time.get(Calendar.HOUR_OF_DAY)}, {R.id.min, time.get(Calendar.MINUTE)}};
        for (int[] wheel : wheels) {
            ((WheelView) picker.findViewById(wheel[0])).setCurrentItem(wheel[1]);
        }
        // Finishing the picker sets the tapped time view.
        picker.findViewById(R.id.tv_finish).performClick();
        AppStart.settle(1100);
    }

    @Test
    public void n8UpgradesFromASignedZipOnly() throws Exception {
        IndustryHtSensorDetailActivity detail = detail(lab, DEFAULT_KEY);
        // Random bytes, so the final check proves the image arrived unchanged.
        byte[] bin = new byte[1000];
        new SecureRandom().nextBytes(bin);
        File zip = signedZip(detail, "mst01", bin, "{\"ota-type\":\"01\"}");

        AppStart.click(detail, R.id.firmware_upgrade_layout);
        confirm(detail);
        // The detail screen asks for a document through ACTION_OPEN_DOCUMENT, and the zip is
        // returned as its result.
        Intent picker = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadowOf(detail).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(zip)));
        AppStart.idle(300);
        // A zip chosen this way is refused with the file-select error, and nothing is sent.
        assertEquals(detail.getString(R.string.file_select_error), toast());
        assertTrue(lab.firmwareImages.isEmpty());

        // the check stays in force; the upgrade itself is started as the detail screen starts it
        Intent upgrade = new Intent(detail, FirmwareUpgradeActivity.class)
                .putExtra("mac_key", lab.getMac()).putExtra("file_path_key", zip.getAbsolutePath());
        // Started with the same extras the detail screen uses: the MAC and the file path.
        Robolectric.buildActivity(FirmwareUpgradeActivity.class, upgrade).setup();
        AppStart.settle(5000);
        assertEquals(detail.getString(R.string.firmware_upgrade_success), toast());
        // The sensor received exactly the image inside the signed zip.
        assertArrayEquals(bin, lab.firmwareImages.get(0));
    }

    @Test
    public void n9ResetsTheSensor() {
        // A non-default interval before the reset.
        lab.samplingInterval = 60;
        Activity detail = detail(lab, DEFAULT_KEY);
        AppStart.click(detail, R.id.tv_reset_device);
        confirm(detail);
        assertEquals(detail.getString(R.string.reset_success), toast());
        assertEquals(1, lab.restarts);
        // The reset restarts the sensor once and brings the interval back to 600.
        assertEquals(600, lab.samplingInterval);
    }

    @Test
    public void n10PowersTheSensorOff() {
        Activity detail = detail(lab, DEFAULT_KEY);
        AppStart.click(detail, R.id.tv_power_off);
        confirm(detail);
        assertEquals(detail.getString(R.string.power_off_success), toast());
        // Power-off closes the detail screen, powers the sensor off and drops the connection.
        assertTrue(detail.isFinishing());
        assertTrue(lab.poweredOff);
        assertFalse(lab.isConnected());
    }
}
