/*
 * Robolectric tests drive the HT v2 detail, settings and firmware-upgrade screens against one
 * simulated sensor, `cellar`, which each test loads with history, a unit or a state before
 * connecting. The @Before step readies that sensor and takes the current time in seconds, which
 * the history tests use to date their records. Helpers connect through the HT card to the detail
 * screen, open settings from it, count chart points and read the database row keyed by the
 * sensor's MAC. After each UI action the tests check the sensor's state, the stored row, on-screen
 * text, toasts and activity result codes.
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
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.contrarywind.view.WheelView;
import com.github.mikephil.charting.charts.LineChart;
import com.valnora.sensor.client.db.HtSensorDbUtil;
import com.valnora.sensor.client.db.bean.SensorInfo;
import com.valnora.sensor.client.view.activity.FirmwareUpgradeActivity;
import com.valnora.sensor.client.view.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import standin.mix.StandInHtV2;

/** HT v2 sensor (type 3) after connecting: jobs.md section 2, H2-H10, and the mistakes they check. */
@RunWith(RobolectricTestRunner.class)
public class HtV2JobsTest {

    /**
     * The MAC reappears without colons in the exported file name checked by h3. The null second
     * argument fits h4's note that the scanned sensor has no name, so the default name is used.
     */
    private final StandInHtV2 cellar = new StandInHtV2("A0:00:00:00:03:11", null, -45, "12345678");
    /**
     * Whole seconds since the epoch, taken again before every test; records are dated as offsets
     * from it, so `now - 3 * 86400` is three days back.
     */
    private long now;

    @Before
    public void inRange() {
        MixScreens.inRange(cellar);
        // Seconds, like the record timestamps; taking it here keeps the one-hour-old record in h2
        // inside the day tab.
        now = System.currentTimeMillis() / 1000;
    }

    /**
     * Each call connects again through the HT card (R.id.ll_ht) and returns a new detail activity,
     * so a test keeps the one it gets.
     */
    private Activity detail() {
        return MixScreens.connect(R.id.ll_ht, cellar);
    }

    /**
     * Opens settings from a fresh detail screen; the cast is needed because dialogs are looked up
     * through the support fragment manager.
     */
    private FragmentActivity settings() {
        return (FragmentActivity) open(detail(), R.id.iv_device_setting);
    }

    /**
     * Counts the entries in the chart's first data set; h2 takes this as the number of history
     * records shown in the selected tab.
     */
    private static int points(Activity detail) {
        LineChart chart = detail.findViewById(R.id.linechart);
        return chart.getData().getDataSetByIndex(0).getValues().size();
    }

    /**
     * The row is queried afresh on each call, so every assertion sees what the app last wrote for
     * this MAC.
     */
    private static SensorInfo stored(StandInHtV2 sensor) {
        return HtSensorDbUtil.queryHtSensorInfo(sensor.getMac());
    }

    @Test
    public void h2SyncsTheHistoryAndChartsItByDayWeekAndMonth() {
        // Records aged 20 days, 3 days and 1 hour: the day tab should keep 1 record, the week tab
        // 2 and the month tab all 3.
        cellar.history.add(new StandInHtV2.Record(now - 20 * 86400, 18.5f, 40f));
        cellar.history.add(new StandInHtV2.Record(now - 3 * 86400, 21f, 45.5f));
        cellar.history.add(new StandInHtV2.Record(now - 3600, 23.25f, 50f));
        Activity detail = detail();
        click(detail, R.id.tv_sync_data);
        // Sync finishes asynchronously, so the test polls until all three records are charted
        // before it switches tabs.
        waitFor(() -> points(detail) == 3);
        click(detail, R.id.tv_device_detail_day);
        assertEquals(1, points(detail));
        click(detail, R.id.tv_device_detail_week);
        assertEquals(2, points(detail));
        click(detail, R.id.tv_device_detail_month);
        assertEquals(3, points(detail));
    }

    @Test
    public void syncWithoutHistoryOrAfterTheLinkDroppedShowsItsMessage() {
        Activity detail = detail();
        // With no records on the sensor, sync shows the no-history toast; after the link drops,
        // the same button shows the disconnected toast.
        assertEquals(detail.getString(R.string.no_history_data), toastAfter(() -> click(detail, R.id.tv_sync_data)));
        cellar.disconnect();
        // Gives the app 500 ms to notice the dropped link before the second tap.
        AppStart.idle(500);
        assertEquals(detail.getString(R.string.disconnected), toastAfter(() -> click(detail, R.id.tv_sync_data)));
    }

    @Test
    public void h3ExportsTheHistoryAsCsvInFahrenheitAndShowsThePath() {
        // With the sensor in Fahrenheit, the 25 °C record is exported as 77.0 (25 × 9/5 + 32);
        // humidity is written unchanged.
        cellar.setFahrenheit(true);
        cellar.history.add(new StandInHtV2.Record(now - 60, 25f, 50f));
        FragmentActivity detail = (FragmentActivity) detail();
        // Set up before the click so that the bytes written by the export land in this stream.
        ByteArrayOutputStream csv = MixScreens.nextDownload(detail);
        click(detail, R.id.tv_export_data);

        String path = text(dialog(detail, "export_data_show_dialog"), R.id.tv_dialog_message);
        // The dialog message holds the path: a folder for the default name S3, the MAC with its
        // colons removed, then 8 date digits and 6 time digits; (?s) lets the match cross line
        // breaks in the message.
        assertTrue(path, path.matches("(?s).*/Download/Sensor/ht_history/S3/A00000000311-\\d{8}-\\d{6}\\.csv"));
        String written = new String(csv.toByteArray(), StandardCharsets.UTF_8);
        // Only the header and the first row's number, temperature and humidity are checked; the
        // time column varies and is left open.
        assertTrue(written, written.startsWith("Num,Temperature, Humidity,Time\n1 ,77.0, 50.0, "));
    }

    @Test
    public void h4RenamesTheSensorInTheDatabaseWithinEightCharacters() {
        Activity detail = detail();
        // the scanned sensor has no name: the default one is saved and shown
        assertEquals("S3", stored(cellar).getName());
        // The detail title shows the same default name as the database.
        assertEquals("S3", text(detail.getWindow().getDecorView(), R.id.tv_title));
        click(detail, R.id.iv_device_setting);
        // Settings is started for a result; the request intent is kept so the result can be handed
        // back to the detail later.
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent request = shadowOf(detail).peekNextStartedActivity();
        FragmentActivity settings = (FragmentActivity) AppStart.follow(detail);
        click(settings, R.id.ll_ht_setting_name);
        // An empty name and a name containing "!" are both refused with the same empty-name toast.
        assertEquals(settings.getString(R.string.empty_door_name), toastAfter(() -> enterName(settings, "htName", "")));
        assertEquals(settings.getString(R.string.empty_door_name), toastAfter(() -> enterName(settings, "htName", "Cellar!")));
        // "Basement12" has ten characters; it is stored and shown cut to its first eight,
        // "Basement".
        enterName(settings, "htName", "Basement12");
        assertEquals("Basement", stored(cellar).getName());
        assertEquals("Basement", text(settings.getWindow().getDecorView(), R.id.tv_title));
        // back on the detail, its title follows
        shadowOf(detail).receiveResult(request, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        // Robolectric does not pass results between activities by itself, so the title changes
        // only after the settings result is delivered by hand above.
        assertEquals("Basement", text(detail.getWindow().getDecorView(), R.id.tv_title));
    }

    @Test
    public void h5SwitchesTheDeviceToFahrenheitAndClosesTheSettings() {
        FragmentActivity settings = settings();
        // Tapping the switch first opens a confirmation dialog; nothing reaches the sensor until
        // its OK is tapped.
        click(settings, R.id.switch_temperature_unit);
        dialog(settings, "modify_temp_unit").findViewById(R.id.tv_reset_ok).performClick();
        assertTrue(cellar.isFahrenheit());
        // Unit value 1 is stored for Fahrenheit.
        assertEquals(1, stored(cellar).getTemperatureUnit());
        // Settings finishes with result code 22 after the unit change.
        assertEquals(22, shadowOf(settings).getResultCode());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void h6SetsTheAlarmThresholdsAndSwitchesTheAlarm() {
        // Keeps MainActivity so that the same main screen can reconnect later in the test.
        MainActivity main = AppStart.toMain();
        FragmentActivity settings = (FragmentActivity) open(MixScreens.connect(main, R.id.ll_ht, cellar), R.id.iv_device_setting);
        CompoundButton alarm = settings.findViewById(R.id.switch_alarm_setting);
        // no thresholds yet: the switch goes back off
        assertEquals(settings.getString(R.string.no_have_set_ht_value), toastAfter(() -> click(settings, R.id.switch_alarm_setting)));
        assertFalse(alarm.isChecked());

        click(settings, R.id.ll_device_setting_set);
        // Temperature wheel items are offset by 40, so item 35 is -5 °C and item 66 is 26 °C;
        // humidity items equal the percentage.
        View picker = dialog(settings, "select_humi_temp");
        ((WheelView) picker.findViewById(R.id.wv_min_temp)).setCurrentItem(-5 + 40);
        ((WheelView) picker.findViewById(R.id.wv_max_temp)).setCurrentItem(26 + 40);
        ((WheelView) picker.findViewById(R.id.wv_min_humi)).setCurrentItem(20);
        ((WheelView) picker.findViewById(R.id.wv_max_humi)).setCurrentItem(60);
        // Confirming saves the thresholds to the database; the next two asserts check the 26 °C
        // maximum and the 20 % humidity minimum.
        picker.findViewById(R.id.tv_confirm).performClick();
        AppStart.idle(300);
        assertEquals(26f, stored(cellar).getAlarmMaxTemp(), 0f);
        assertEquals(20, stored(cellar).getAlarmMinHumi());

        click(settings, R.id.switch_alarm_setting);
        // The thresholds go to the sensor only when the switch is turned on; the test polls until
        // the first value is the maximum temperature in hundredths.
        waitFor(() -> cellar.getAlarm()[0] == 2600);
        // Order is max temperature, min temperature, max humidity, min humidity, each × 100; -5 °C
        // becomes -500, and its 16-bit form is -500 & 0xFFFF = 65036.
        assertArrayEquals(new int[]{2600, -500 & 0xFFFF, 6000, 2000}, cellar.getAlarm());
        assertTrue(alarm.isChecked());

        // after reconnecting, the thresholds read from the device preselect the picker
        cellar.disconnect();
        AppStart.idle(500);
        // A new connection from the same main screen, so the picker's preselection has to come
        // from the values read back off the sensor.
        FragmentActivity again = (FragmentActivity) open(MixScreens.connect(main, R.id.ll_ht, cellar), R.id.iv_device_setting);
        click(again, R.id.ll_device_setting_set);
        picker = dialog(again, "select_humi_temp");
        // Preselection at -5 + 40 shows that the negative minimum survived the 16-bit round trip.
        assertEquals(-5 + 40, ((WheelView) picker.findViewById(R.id.wv_min_temp)).getCurrentItem());
        assertEquals(26 + 40, ((WheelView) picker.findViewById(R.id.wv_max_temp)).getCurrentItem());
        ((DialogFragment) again.getSupportFragmentManager().findFragmentByTag("select_humi_temp")).dismiss();

        // With the alarm on, a second tap switches it off: the sensor gets ALARM_OFF and the
        // database flag becomes false.
        click(again, R.id.switch_alarm_setting);
        waitFor(() -> cellar.getAlarm()[0] == StandInHtV2.ALARM_OFF);
        assertFalse(stored(cellar).getIsOpenHtAlarm());
    }

    @Test
    public void h7SwitchesTheStorageOff() {
        FragmentActivity settings = settings();
        // The storage switch starts on; one tap turns it off and shows the success toast.
        assertEquals(settings.getString(R.string.modify_success), toastAfter(() -> click(settings, R.id.switch_ht_store)));
        assertFalse(cellar.isStorageOn());
    }

    @Test
    public void h8ResetsTheDeviceAndItsRecord() {
        // Fahrenheit is set first so that the reset shows up as a change back to Celsius.
        cellar.setFahrenheit(true);
        FragmentActivity settings = settings();
        click(settings, R.id.ll_device_setting_reset);
        dialog(settings, "comm_reset").findViewById(R.id.tv_reset_ok).performClick();
        waitFor(() -> !cellar.isFahrenheit());
        // Reset is recorded in the database while the default name S3 is kept.
        waitFor(() -> stored(cellar).getIsResetBefore());
        assertEquals("S3", stored(cellar).getName());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void h9UnbindForgetsThePasswordAndDisconnects() {
        FragmentActivity settings = settings();
        click(settings, R.id.tv_unbind_device);
        // The password is blanked at once and settings returns result code 21; the disconnect
        // comes later, so it is polled.
        assertEquals("", stored(cellar).getPassword());
        assertEquals(21, shadowOf(settings).getResultCode());
        waitFor(() -> !cellar.isConnected());
    }

    @Test
    public void h10UpgradesTheFirmwareFromThePickedBinFile() {
        FragmentActivity settings = settings();
        // 333 bytes and the 8-byte head need one packet more than the image alone
        pickFirmware(settings, document("s3-fw.bin", new byte[333]));
        // Picking the .bin file starts the upgrade screen, which follow returns.
        FragmentActivity upgrade = (FragmentActivity) AppStart.follow(settings);
        assertEquals(FirmwareUpgradeActivity.class, upgrade.getClass());
        // leaving asks first, and only OK leaves
        upgrade.getOnBackPressedDispatcher().onBackPressed();
        // A back press opens this dialog instead of leaving. Because the dialog is not cancelable,
        // only its buttons can close it.
        assertEquals(upgrade.getString(R.string.upgrade_disconnect), text(dialog(upgrade, "not exit!"), R.id.tv_dialog_message));
        assertFalse(((DialogFragment) upgrade.getSupportFragmentManager().findFragmentByTag("not exit!")).isCancelable());

        // The upgrade carries on while the dialog is up; the sensor counts one finished upgrade
        // before the screen finishes and the progress reaches 100.
        waitFor(() -> cellar.getFirmwareUpgrades() == 1);
        waitFor(() -> upgrade.isFinishing());
        MixScreens.waitForToast(upgrade.getString(R.string.firmware_upgrade_success));
        assertEquals(100, ((ProgressBar) upgrade.findViewById(R.id.pb_firm_upgrade)).getProgress());
        assertEquals("100%", text(upgrade.getWindow().getDecorView(), R.id.tv_upgrade_num));
    }

    @Test
    public void firmwareFileMistakesShowTheirMessages() {
        FragmentActivity settings = settings();
        // No file picked shows the no-package toast right away.
        assertEquals(settings.getString(R.string.no_select_upgrade_package), toastAfter(() -> pickFirmware(settings, null)));
        pickFirmware(settings, document("s3-fw.txt", new byte[1]));
        // A .txt file is refused when the pick result comes back, with the bin-only toast.
        assertEquals(settings.getString(R.string.only_support_bin), toastAfter(() -> AppStart.follow(settings)));
        pickFirmware(settings, document("missing.bin", null));
        // A document with no content gives the file-select error.
        assertEquals(settings.getString(R.string.file_select_error), toastAfter(() -> AppStart.follow(settings)));
        // None of the three cases starts an upgrade on the sensor.
        assertEquals(0, cellar.getFirmwareUpgrades());
    }
}
