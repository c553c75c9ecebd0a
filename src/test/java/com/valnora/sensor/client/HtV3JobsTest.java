/*
 * Robolectric tests drive the HT v3 detail, settings and firmware screens with two simulated
 * loggers: lab, which has humidity, and fridge, which the tests show without humidity. Each test
 * sets history, alarm ranges, unit or refusal on a logger, connects through the HT card, acts in
 * the UI, then checks the logger's state, its database row, toasts and on-screen text. Two tests
 * call NumUtils and SectionFilter directly, without a device. The @Before step readies both
 * loggers and records the current time in seconds for dating records.
 */
package com.valnora.sensor.client;

import static com.valnora.sensor.client.MixScreens.click;
import static com.valnora.sensor.client.MixScreens.dialog;
import static com.valnora.sensor.client.MixScreens.document;
import static com.valnora.sensor.client.MixScreens.enterName;
import static com.valnora.sensor.client.MixScreens.open;
import static com.valnora.sensor.client.MixScreens.pickFirmware;
import static com.valnora.sensor.client.MixScreens.text;
import static com.valnora.sensor.client.MixScreens.toastAfter;
import static com.valnora.sensor.client.MixScreens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.InputFilter;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.contrarywind.view.WheelView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.valnora.sensor.client.db.HtV3SensorDbUtil;
import com.valnora.sensor.client.db.bean.HtV3SensorInfo;
import com.valnora.sensor.client.util.NumUtils;
import com.valnora.sensor.client.util.SectionFilter;
import com.valnora.sensor.client.view.activity.FirmwareUpgradeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import standin.mix.StandInHtV3;
import standin.mix.StandInHtV3Logger;

/** HT v3 sensors (types 30 and 32) after connecting: jobs.md section 3, V1-V9, and their mistakes. */
@RunWith(RobolectricTestRunner.class)
public class HtV3JobsTest {

    /**
     * The MACs of the two loggers differ in the 30/32 part; only fridge, built with true as its
     * last argument, has its humidity views hidden in v1 and in the refusal test.
     */
    private final StandInHtV3Logger lab = new StandInHtV3Logger("A0:00:00:00:30:11", "Lab", -50, "11112222", false);
    private final StandInHtV3Logger fridge = new StandInHtV3Logger("A0:00:00:00:32:11", "Fridge", -55, "33334444", true);
    private long now;

    @Before
    public void inRange() {
        MixScreens.inRange(lab, fridge);
        // Whole seconds, matching the record timestamps added by the tests.
        now = System.currentTimeMillis() / 1000;
    }

    /**
     * The first data set holds the temperatures; v1 reads both their count and their values.
     */
    private static List<Entry> temperatures(Activity detail) {
        LineChart chart = detail.findViewById(R.id.linechart);
        return chart.getData().getDataSetByIndex(0).getValues();
    }

    /**
     * Reads the v3 sensor table by MAC, fresh on each call.
     */
    private static HtV3SensorInfo stored(StandInHtV3 sensor) {
        return HtV3SensorDbUtil.queryHtSensorInfo(sensor.getMac());
    }

    /**
     * Each call connects again and opens settings from the new detail screen.
     */
    private FragmentActivity settings(StandInHtV3 sensor) {
        return (FragmentActivity) open(MixScreens.connect(R.id.ll_ht, sensor), R.id.iv_device_setting);
    }

    /** The button of the DialogX dialog shown over the activity. */
    private static void tapDialogButton(Activity activity, int id) {
        // DialogX dialogs are added to the activity's window rather than shown as fragments, so
        // the button is found in the decor view, and the test waits until it appears.
        waitFor(() -> activity.getWindow().getDecorView().findViewById(id) != null);
        activity.getWindow().getDecorView().findViewById(id).performClick();
        // Lets the work started by the click run before the caller checks its effects.
        AppStart.idle(300);
    }

    @Test
    public void v1SyncsTheTemperatureOnlyHistoryWithItsInvalidPointAndTheDayTab() {
        // Records aged 3 days, 2 hours and 1 hour; the middle one has a NaN temperature and stands
        // for an invalid reading.
        fridge.history.add(new StandInHtV3.Record(now - 3 * 86400, -18f, 0f));
        fridge.history.add(new StandInHtV3.Record(now - 7200, Float.NaN, 0f));
        fridge.history.add(new StandInHtV3.Record(now - 3600, -17.5f, 0f));
        fridge.setAlarm(true, false, -25f, -10f, 0, 0);
        Activity detail = MixScreens.connect(R.id.ll_ht, fridge);
        assertEquals(View.GONE, detail.findViewById(R.id.tv_humidity_show).getVisibility());
        // The alarm range set above draws two limit lines, and the temperature-only logger charts
        // a single data set with the humidity view hidden.
        assertEquals(2, ((LineChart) detail.findViewById(R.id.linechart)).getAxisLeft().getLimitLines().size());
        assertEquals(1, ((LineChart) detail.findViewById(R.id.linechart)).getData().getDataSetCount());
        click(detail, R.id.tv_sync_data);
        waitFor(() -> temperatures(detail).size() == 3);
        assertEquals(-18f, temperatures(detail).get(0).getY(), 0f);
        // The invalid point is charted as Float.MAX_VALUE rather than dropped, so the chart still
        // has 3 entries.
        assertEquals(Float.MAX_VALUE, temperatures(detail).get(1).getY(), 0f);
        click(detail, R.id.tv_device_detail_day);
        // The day tab keeps the last two records, the invalid one included.
        assertEquals(2, temperatures(detail).size());
    }

    @Test
    public void syncWithoutHistoryOrAfterTheLinkDroppedShowsItsMessage() {
        Activity detail = MixScreens.connect(R.id.ll_ht, lab);
        // Same two messages as for v2: no history first, then disconnected after the link drops.
        assertEquals(detail.getString(R.string.no_history_data), toastAfter(() -> click(detail, R.id.tv_sync_data)));
        lab.disconnect();
        AppStart.idle(500);
        assertEquals(detail.getString(R.string.disconnected), toastAfter(() -> click(detail, R.id.tv_sync_data)));
    }

    @Test
    public void v2ExportsTheHistoryAsCsvAndShowsThePath() {
        // A Celsius logger, so 21.5 and 55.5 are written unchanged.
        lab.history.add(new StandInHtV3.Record(now - 60, 21.5f, 55.5f));
        FragmentActivity detail = (FragmentActivity) MixScreens.connect(R.id.ll_ht, lab);
        ByteArrayOutputStream csv = MixScreens.nextDownload(detail);
        click(detail, R.id.tv_export_data);

        String path = text(dialog(detail, "export_data_show_dialog"), R.id.tv_dialog_message);
        // The file goes under the same S3 folder as v2, named after lab's MAC without colons.
        assertTrue(path, path.matches("(?s).*/Download/Sensor/ht_history/S3/A00000003011-\\d{8}-\\d{6}\\.csv"));
        String written = new String(csv.toByteArray(), StandardCharsets.UTF_8);
        assertTrue(written, written.startsWith("Num,Temperature, Humidity,Time\n1 ,21.5, 55.5, "));
    }

    @Test
    public void v3RenamesTheSensorOnTheDeviceAndInTheDatabase() {
        FragmentActivity settings = settings(lab);
        click(settings, R.id.ll_ht_setting_name);
        assertEquals(settings.getString(R.string.empty_door_name), toastAfter(() -> enterName(settings, "htName", "")));
        enterName(settings, "htName", "Lab 2");
        // The name is written to the logger itself, so the test waits for it there before checking
        // the database and the title.
        waitFor(() -> "Lab 2".equals(lab.getName()));
        assertEquals("Lab 2", stored(lab).getName());
        assertEquals("Lab 2", text(settings.getWindow().getDecorView(), R.id.tv_title));
        // a name whose letters take more than one byte each reaches the device whole
        click(settings, R.id.ll_ht_setting_name);
        // ü takes two bytes in UTF-8; the wait passes only if the device holds all of "Küche".
        enterName(settings, "htName", "Küche");
        waitFor(() -> "Küche".equals(lab.getName()));
    }

    @Test
    public void v4ChangesTheUnitAfterTheConfirmation() {
        FragmentActivity settings = settings(fridge);
        // v3 loggers ask twice: a change-unit dialog and then modify_temp_unit, and both must be
        // confirmed.
        click(settings, R.id.switch_temperature_unit);
        dialog(settings, "change unit dialog").findViewById(R.id.tv_reset_ok).performClick();
        dialog(settings, "modify_temp_unit").findViewById(R.id.tv_reset_ok).performClick();
        assertTrue(fridge.isFahrenheit());
        // Unit 1 is stored for Fahrenheit, and settings returns code 22, as with v2.
        assertEquals(1, stored(fridge).getTemperatureUnit());
        assertEquals(22, shadowOf(settings).getResultCode());
    }

    @Test
    public void v5SetsTheAlarmRangesAndSwitches() {
        FragmentActivity settings = settings(lab);
        click(settings, R.id.tv_temp_alarm);
        // Items are offset by 40: item 50 is 10 °C and item 70 is 30 °C.
        View range = dialog(settings, "temperature select alarm");
        ((WheelView) range.findViewById(R.id.wv_min)).setCurrentItem(10 + 40);
        ((WheelView) range.findViewById(R.id.wv_max)).setCurrentItem(30 + 40);
        range.findViewById(R.id.tv_dialog_ok).performClick();
        // Values are sent in hundredths; the first slot is the maximum, 30 °C as 3000.
        waitFor(() -> lab.getAlarm()[0] == 3000);
        // The label shows the range as min--max with one decimal.
        assertEquals("10.0°C--30.0°C", text(settings.getWindow().getDecorView(), R.id.tv_temp_alarm));

        click(settings, R.id.tv_humi_alarm);
        range = dialog(settings, "humidity select alarm");
        ((WheelView) range.findViewById(R.id.wv_min)).setCurrentItem(20);
        ((WheelView) range.findViewById(R.id.wv_max)).setCurrentItem(60);
        range.findViewById(R.id.tv_dialog_ok).performClick();
        waitFor(() -> lab.getAlarm()[2] == 6000);
        // Final order is max temperature, min temperature, max humidity, min humidity, each × 100.
        assertArrayEquals(new int[]{3000, 1000, 6000, 2000}, lab.getAlarm());

        click(settings, R.id.switch_alarm_temperature_setting);
        // The switch turns on the temperature alarm alone, and the humidity alarm stays off.
        waitFor(lab::isAlarmTemperatureOn);
        assertTrue(stored(lab).getIsAlarmTemperature());
        assertFalse(lab.isAlarmHumidityOn());

        // in °F the stored °C range is shown converted, and the picked °F range is sent in °C
        fridge.setFahrenheit(true);
        // Stored range -20 to -10 °C on a Fahrenheit logger.
        fridge.setAlarm(true, false, -20f, -10f, 0, 0);
        FragmentActivity fridgeSettings = settings(fridge);
        click(fridgeSettings, R.id.tv_temp_alarm);
        range = dialog(fridgeSettings, "temperature select alarm");
        // -20 °C is -4 °F and -10 °C is 14 °F; the picker uses the same 40 offset in °F.
        assertEquals(-4 + 40, ((WheelView) range.findViewById(R.id.wv_min)).getCurrentItem());
        assertEquals(14 + 40, ((WheelView) range.findViewById(R.id.wv_max)).getCurrentItem());
        ((WheelView) range.findViewById(R.id.wv_max)).setCurrentItem(59 + 40);
        // Picking 59 °F as the maximum sends 15 °C, which is 1500 in hundredths.
        range.findViewById(R.id.tv_dialog_ok).performClick();
        waitFor(() -> fridge.getAlarm()[0] == 1500);
        // The untouched minimum of -20 °C is -2000; the short cast reads the 16-bit value as
        // signed.
        assertEquals(-2000, (short) fridge.getAlarm()[1]);
        // The label keeps showing the range in °F.
        assertEquals("-4.0°F--59.0°F", text(fridgeSettings.getWindow().getDecorView(), R.id.tv_temp_alarm));
    }

    @Test
    public void fahrenheitConversionsRoundExactHalvesUp() {
        // -0.25 °C is 31.55 °F, and 32.9 °F is 0.5 °C
        assertEquals(31.6f, NumUtils.Companion.translateTemp(-0.25f, 1), 0f);
        // 32.9 °F converts to exactly 0.5 °C ((32.9 − 32) × 5/9), and the exact half rounds up to
        // 1.
        assertEquals(1f, NumUtils.Companion.translateHuaTemp(32.9f, 0), 0f);
    }

    @Test
    public void anIntervalReplacedWholeIsCheckedAsItWillRead() {
        // A bare EditText whose filter bounds the value to 100..5000.
        EditText interval = new EditText(RuntimeEnvironment.getApplication());
        interval.setFilters(new InputFilter[]{new SectionFilter(100, 5000)});
        interval.setText("1000");
        // All four characters are replaced in one edit; the filter has to judge the result "2000",
        // which is in range, for the text to change.
        interval.getText().replace(0, 4, "2000");
        assertEquals("2000", interval.getText().toString());
    }

    @Test
    public void aRefusedAlarmSwitchGoesBackAndTheHumidityRowIsHiddenForType32() {
        FragmentActivity settings = settings(lab);
        // From here on the logger refuses writes.
        lab.setRefusing(true);
        CompoundButton humidity = settings.findViewById(R.id.switch_alarm_humidity_setting);
        // The refused switch shows the failure toast and unchecks itself, and the logger keeps
        // humidity alarms off.
        assertEquals(settings.getString(R.string.modify_failure), toastAfter(() -> click(settings, R.id.switch_alarm_humidity_setting)));
        assertFalse(humidity.isChecked());
        assertFalse(lab.isAlarmHumidityOn());
        // a refused range leaves the shown and kept range as it was
        String range = text(settings.getWindow().getDecorView(), R.id.tv_temp_alarm);
        // The range label is read before the attempt so the refused change can be compared against
        // it.
        click(settings, R.id.tv_temp_alarm);
        View picker = dialog(settings, "temperature select alarm");
        ((WheelView) picker.findViewById(R.id.wv_max)).setCurrentItem(30 + 40);
        // Confirming a new 30 °C maximum while refused gives the failure toast.
        assertEquals(settings.getString(R.string.modify_failure), toastAfter(() -> picker.findViewById(R.id.tv_dialog_ok).performClick()));
        assertEquals(range, text(settings.getWindow().getDecorView(), R.id.tv_temp_alarm));

        FragmentActivity fridgeSettings = settings(fridge);
        // For fridge the whole humidity alarm row is hidden.
        assertEquals(View.GONE, fridgeSettings.findViewById(R.id.ll_humidity_alarm).getVisibility());
    }

    @Test
    public void v6SwitchesTheStorageOff() {
        FragmentActivity settings = settings(fridge);
        // Storage starts on; one tap turns it off and shows the success toast.
        assertEquals(settings.getString(R.string.modify_success), toastAfter(() -> click(settings, R.id.switch_ht_store)));
        assertFalse(fridge.isStorageOn());
    }

    @Test
    public void v7ResetsTheDeviceAndItsRecord() {
        // The temperature alarm is on before the reset, so its clearing shows that the reset
        // reached the logger.
        lab.setAlarm(true, false, 10f, 30f, 20, 60);
        FragmentActivity settings = settings(lab);
        click(settings, R.id.ll_device_setting_reset);
        // The reset confirmation is a DialogX dialog, tapped through the window.
        tapDialogButton(settings, R.id.common_dialog_confirm_btn);
        waitFor(() -> !lab.isAlarmTemperatureOn());
        waitFor(settings::isFinishing);
        // Settings finishes with result code 21, and the row records the reset.
        assertEquals(21, shadowOf(settings).getResultCode());
        assertTrue(stored(lab).getIsResetBefore());
    }

    @Test
    public void v8UnbindForgetsThePasswordAndDisconnects() {
        FragmentActivity settings = settings(fridge);
        click(settings, R.id.tv_unbind_device);
        // For v3 the screen is awaited before the password is checked, since the unbind completes
        // asynchronously here.
        waitFor(settings::isFinishing);
        assertEquals("", stored(fridge).getPassword());
        assertEquals(21, shadowOf(settings).getResultCode());
        waitFor(() -> !fridge.isConnected());
    }

    @Test
    public void v9UpgradesTheFirmwareFromThePickedBinFile() {
        // the upgrade dialog, up when the screen turns, comes back with it and still takes the file
        Activity first = settings(fridge);
        // A second instance of the same settings activity, built from the first one's intent so
        // that its controller can recreate it.
        ActivityController<? extends Activity> turning = Robolectric.buildActivity(first.getClass(), first.getIntent()).setup();
        // Opens the upgrade dialog before the recreation.
        click((FragmentActivity) turning.get(), R.id.ll_device_setting_firmware_upgrade);
        // Recreating simulates a configuration change such as rotation; the dialog must come back
        // and still accept the picked file.
        FragmentActivity settings = (FragmentActivity) turning.recreate().get();
        // 320 bytes and the 8-byte head need one packet more than the image alone
        pickFirmware(settings, document("v3-fw.bin", new byte[320]));
        // The upgrade screen is started from the recreated instance.
        Activity upgrade = AppStart.follow(settings);
        assertEquals(FirmwareUpgradeActivity.class, upgrade.getClass());
        // The logger counts one finished upgrade, then the screen finishes and the success toast
        // appears.
        waitFor(() -> fridge.getFirmwareUpgrades() == 1);
        waitFor(upgrade::isFinishing);
        MixScreens.waitForToast(upgrade.getString(R.string.firmware_upgrade_success));
    }
}
