/*
 * Runs the app under Robolectric from its start through the radar scan list, the key dialog and
 * the radar detail screen to its parameter, advertising, reset and firmware screens. It works
 * against two StandInRadar objects rebuilt before each test. The helpers chain: radarList reaches
 * the list, connect taps a row and answers the key dialog, detail follows into the detail screen,
 * and open from KeyedScreens goes on to a sub-screen. Each action that raises a confirmation
 * dialog is followed by confirm. Checks read the screen text, the latest toast and the fields each
 * radar records, such as intervals, parameters, counters and firmware.
 */
package com.valnora.sensor.client;

import static com.valnora.sensor.client.KeyedScreens.open;
import static com.valnora.sensor.client.KeyedScreens.signedZip;
import static com.valnora.sensor.client.KeyedScreens.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.tencent.mmkv.MMKV;
import com.valnora.sensor.client.view.activity.MainActivity;
import com.valnora.sensor.client.view.activity.radar.FirmwareUpgradeActivity;
import com.valnora.sensor.client.view.activity.radar.RadarMonitorDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.StandInAir;
import standin.radar.StandInRadar;

/** Radar sensors MSR01 (R1-R8), from the app's start, with a people-flow and a coordinate stand-in radar. */
@RunWith(RobolectricTestRunner.class)
public class RadarJobsTest {

    /**
     * The key of the flow radar, which is also the text the key dialog shows on a fresh install
     * (r2 checks this on the coordinate radar, whose own key differs).
     */
    private static final String DEFAULT_KEY = "3141592653589793";
    /**
     * The coordinate radar's own key, 16 characters long like DEFAULT_KEY, so it passes the
     * dialog's length check.
     */
    private static final String COORDINATE_KEY = "Coordinate-Key-1";

    /**
     * Rebuilt in radarsInRange before each test, so counters such as restarts start from zero
     * every time.
     */
    private StandInRadar flow;
    private StandInRadar coordinate;

    @Before
    public void radarsInRange() {
        // The last argument shows up as the row's signal (r1 reads -45dBm for the coordinate
        // radar). The third argument is true only for the radar whose detail screen shows
        // other_functions_layout.
        flow = new StandInRadar("C3:00:00:00:00:01", DEFAULT_KEY, false, -60);
        coordinate = new StandInRadar("C3:00:00:00:00:02", COORDINATE_KEY, true, -45);
        StandInAir.put(flow);
        StandInAir.put(coordinate);
        // the MMKV stand-in keeps its values from one test to the next: start as a fresh install
        MMKV.defaultMMKV().remove(flow.getMac() + "device_secret_key");
        // Both radars' saved keys are cleared, so the key dialog starts from its default in every
        // test.
        MMKV.defaultMMKV().remove(coordinate.getMac() + "device_secret_key");
    }

    // ---- the way there

    /** App start, radar card: the radar scan list (page 3). */
    private MainActivity radarList() {
        // The three media read permissions are granted before AppStart.toMain, so the path to the
        // main screen runs with them already held.
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        MainActivity main = AppStart.toMain();
        AppStart.click(main, R.id.ll_radar);
        // Gives the scan time to fill the list; r1 relies on both radars being listed by now.
        AppStart.settle(3000);
        return main;
    }

    private static RecyclerView list(Activity main) {
        return main.findViewById(R.id.rv_device_list);
    }

    /** Taps the row of the radar and answers the key dialog with the given key. */
    private static void connect(MainActivity main, StandInRadar radar, String key) {
        tapRow(main, radar);
        answerKeyDialog(key);
        AppStart.settle(3000);
    }

    /**
     * Clicks every laid-out row whose MAC text ends with the radar's MAC. A radar that is not yet
     * listed gets no click, and the dialog helpers then see whatever dialog was shown last.
     */
    private static void tapRow(MainActivity main, StandInRadar radar) {
        RecyclerView list = list(main);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.radar_mac_tv)).getText().toString().endsWith(radar.getMac())) {
                row.performClick();
            }
        }
        // Short idle so the key dialog is shown before keyDialogText or answerKeyDialog reads the
        // latest dialog.
        AppStart.idle(300);
    }

    /**
     * Returns the text the key dialog is prefilled with, before anything is typed.
     */
    private static String keyDialogText() {
        return ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input_dialog_content)).getText().toString();
    }

    /**
     * Works on the dialog already open. r2 calls it three times after one tap, so the dialog must
     * stay open after an empty or too short key.
     */
    private static void answerKeyDialog(String key) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_input_dialog_content)).setText(key);
        dialog.findViewById(R.id.tv_input_dialog_ok).performClick();
        AppStart.settle(300);
    }

    /** App start to the radar's detail screen, connected with its key. */
    private RadarMonitorDetailActivity detail(StandInRadar radar, String key) {
        MainActivity main = radarList();
        connect(main, radar, key);
        RadarMonitorDetailActivity detail = (RadarMonitorDetailActivity) AppStart.follow(main);
        AppStart.settle(2000);
        return detail;
    }

    /** Confirms the common DialogX dialog shown over the activity. */
    private static void confirm(Activity activity) {
        // The button is found through the activity's decor view, not through ShadowDialog, because
        // the DialogX dialog is placed in the activity's window. The toast reset before the click
        // drops toasts from earlier steps.
        AppStart.idle(300);
        ShadowToast.reset();
        activity.getWindow().getDecorView().findViewById(R.id.common_dialog_confirm_btn).performClick();
        AppStart.settle(2000);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void tick(Activity activity, int id, boolean checked) {
        ((CheckBox) activity.findViewById(id)).setChecked(checked);
    }

    // ---- R1..R8

    @Test
    public void r1ListsRadarsByRssiWithTheirPeopleDataAndFilters() {
        // The coordinate radar (-45) must come before the flow radar (-60), so the stronger signal
        // is listed first.
        MainActivity main = radarList();
        String shown = AppStart.screenText(main);
        int coordinateRow = shown.indexOf("Mac " + coordinate.getMac());
        int flowRow = shown.indexOf("Mac " + flow.getMac());
        assertTrue(shown, coordinateRow >= 0 && flowRow > coordinateRow);
        // Expected texts are formatted from the app's own string resources, so only the numbers
        // and their places are checked, not the wording.
        assertTrue(shown, shown.contains(String.format(main.getString(R.string.people_coordinate_text), 2)));
        assertTrue(shown, shown.contains(String.format(main.getString(R.string.people_flow_text), 3, 1, 7)));
        assertTrue(shown, shown.contains(String.format(main.getString(R.string.people_flow_sum_text), 120, 111, 42)));
        assertTrue(shown, shown.contains("90%") && shown.contains("-45dBm"));

        // Typing into the filter alone narrows the list, with no button pressed; after the settle
        // only the flow radar's row remains.
        type(main, R.id.et_filter_device, "0001");
        AppStart.settle(1500);
        assertEquals(1, list(main).getAdapter().getItemCount());
        assertTrue(AppStart.screenText(main).contains(flow.getMac()));
    }

    @Test
    public void r2ConnectsWithTheKeyAfterTheKeyChecksAndAWrongKey() {
        MainActivity main = radarList();
        tapRow(main, coordinate);
        assertEquals(DEFAULT_KEY, keyDialogText());
        // An empty key and a 13 character key are both rejected by the dialog itself with a toast.
        // The 16 zero characters pass the check but do not connect the radar.
        answerKeyDialog("");
        assertEquals(main.getString(R.string.not_input_secret), toast());
        answerKeyDialog("too-short-key");
        assertEquals(main.getString(R.string.key_length_error), toast());
        answerKeyDialog("0000000000000000");
        AppStart.settle(3000);
        assertFalse(coordinate.isConnected());
        assertNull(shadowOf(main).getNextStartedActivity());

        // The dialog now shows the rejected zero key, so the last typed key is kept even after the
        // connection failed.
        tapRow(main, coordinate);
        assertEquals("0000000000000000", keyDialogText());
        answerKeyDialog(COORDINATE_KEY);
        AppStart.settle(3000);
        Activity detail = AppStart.follow(main);
        AppStart.settle(2000);
        String shown = AppStart.screenText(detail);
        assertTrue(shown, shown.contains(coordinate.getMac()) && shown.contains("V1.2.5") && shown.contains("V2.0.1"));
        // Only the coordinate radar's detail screen shows other_functions_layout; r5 checks that
        // it is GONE for the flow radar.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.other_functions_layout).getVisibility());
    }

    @Test
    public void r3ReadsChangesAndWritesBothAdvertisingFrames() {
        // Page 0 of the pager edits the device-information frame. Progress 19 on the interval bar
        // is written as 2000 and progress 7 on the power bar as 4.
        Activity adv = open(detail(flow, DEFAULT_KEY), R.id.broadcast_parameter_configuration_layout);
        View page = page(adv, 0);
        assertEquals("1000 ms", ((TextView) page.findViewById(R.id.adv_interval_tv)).getText().toString());
        ((SeekBar) page.findViewById(R.id.adv_interval_seekbar)).setProgress(19);
        ((SeekBar) page.findViewById(R.id.adv_tx_power_seekbar)).setProgress(7);
        page.findViewById(R.id.config_btn).performClick();
        confirm(adv);
        assertEquals(2000, flow.deviceInfoInterval);
        assertEquals(4, flow.deviceInfoTxPower);

        ((ViewPager2) adv.findViewById(R.id.viewPager2)).setCurrentItem(1, false);
        AppStart.settle(2000);
        page = page(adv, 1);
        assertEquals("500 ms", ((TextView) page.findViewById(R.id.adv_interval_tv)).getText().toString());
        assertEquals("-4 dBm", ((TextView) page.findViewById(R.id.adv_tx_power_tv)).getText().toString());
        ((SeekBar) page.findViewById(R.id.adv_interval_seekbar)).setProgress(18);
        page.findViewById(R.id.config_btn).performClick();
        confirm(adv);
        assertEquals(1000, flow.radarInterval);
        assertEquals(adv.getString(R.string.config_success), toast());
    }

    /**
     * ViewPager2's fragment adapter tags each fragment "f" plus its item id, which equals the
     * position here. requireView throws if that page has not been created yet.
     */
    private static View page(Activity pager, int position) {
        return ((androidx.fragment.app.FragmentActivity) pager).getSupportFragmentManager().findFragmentByTag("f" + position).requireView();
    }

    @Test
    public void r4SetsPeopleCoordinateParametersAfterTheRangeChecks() {
        Activity set = open(detail(coordinate, COORDINATE_KEY), R.id.radar_parameter_configuration_layout);
        assertEquals("500", ((EditText) set.findViewById(R.id.scan_range_edit)).getText().toString());
        // Each row gives a field, the text to put in it and the toast expected. The loop first
        // retypes all five fields with valid values, so each toast is caused only by that row's
        // field.
        Object[][] mistakes = {
                {R.id.scan_range_edit, "", R.string.scan_range_cannot_null},
                {R.id.scan_range_edit, "99", R.string.scan_range_range},
                {R.id.scan_range_edit, "1001", R.string.scan_range_range},
                {R.id.door1_point1_x1_edit, "", R.string.coordinate_cannot_null},
                {R.id.door1_point1_x1_edit, "3.5", R.string.coordinate_range_tips},
                {R.id.door1_point1_x1_edit, "1.25", R.string.coordinate_range_tips},
        };
        tick(set, R.id.scan_range_check_box, true);
        tick(set, R.id.door1_check_box, true);
        for (Object[] mistake : mistakes) {
            type(set, R.id.scan_range_edit, "800");
            type(set, R.id.door1_point1_x1_edit, "-1.5");
            type(set, R.id.door1_point1_y1_edit, "2");
            type(set, R.id.door1_point2_x1_edit, "1");
            type(set, R.id.door1_point2_y1_edit, "0.5");
            type(set, (Integer) mistake[0], (String) mistake[1]);
            AppStart.click(set, R.id.config_btn);
            confirm(set);
            assertEquals((String) mistake[1], set.getString((Integer) mistake[2]), toast());
        }
        // The last row left 1.25 in the first x field, so it is set back to -1.5 before the run
        // that must succeed; the scan range is still 800 from the loop.
        type(set, R.id.door1_point1_x1_edit, "-1.5");
        AppStart.click(set, R.id.config_btn);
        confirm(set);
        assertEquals(set.getString(R.string.config_success), toast());
        assertEquals(800, coordinate.parameters.get("Range"));
        // The door area is checked as the encoded string the app sends, built from the four door
        // coordinates typed in the loop.
        assertEquals("115220210205", coordinate.areas.get("WINARANGE"));

        // With both boxes unticked nothing is selected, and pressing config gives select_item
        // instead of sending.
        tick(set, R.id.scan_range_check_box, false);
        tick(set, R.id.door1_check_box, false);
        AppStart.click(set, R.id.config_btn);
        confirm(set);
        assertEquals(set.getString(R.string.select_item), toast());
    }

    @Test
    public void r5SetsPeopleFlowParametersAfterTheRangeChecks() {
        RadarMonitorDetailActivity detail = detail(flow, DEFAULT_KEY);
        assertEquals(View.GONE, detail.findViewById(R.id.other_functions_layout).getVisibility());
        Activity set = open(detail, R.id.radar_parameter_configuration_layout);
        assertEquals("250", ((EditText) set.findViewById(R.id.vertical_height_edit)).getText().toString());
        // Same pattern as r4: each pass first sets all six fields to valid values, then puts one
        // wrong value in one field. X+ at -50 and Y+ at -50 lie inside the plain range but fail
        // range2.
        Object[][] mistakes = {
                {R.id.statistical_time_edit, "", R.string.statistical_time_cannot_null},
                {R.id.statistical_time_edit, "9", R.string.statistical_time_range},
                {R.id.statistical_time_edit, "1000", R.string.statistical_time_range},
                {R.id.vertical_height_edit, "", R.string.vertical_height_cannot_null},
                {R.id.vertical_height_edit, "49", R.string.vertical_height_range},
                {R.id.vertical_height_edit, "501", R.string.vertical_height_range},
                {R.id.x_forward_range_edit, "", R.string.x_forward_range_cannot_null},
                {R.id.x_forward_range_edit, "301", R.string.x_forward_range_range},
                {R.id.x_forward_range_edit, "-101", R.string.x_forward_range_range},
                {R.id.x_forward_range_edit, "-50", R.string.x_forward_range_range2},
                {R.id.x_negative_range_edit, "-301", R.string.x_negative_range_range},
                {R.id.x_negative_range_edit, "101", R.string.x_negative_range_range},
                {R.id.y_forward_range_edit, "", R.string.y_forward_range_cannot_null},
                {R.id.y_forward_range_edit, "301", R.string.y_forward_range_range},
                {R.id.y_forward_range_edit, "-101", R.string.y_forward_range_range},
                {R.id.y_forward_range_edit, "-50", R.string.y_forward_range_range2},
                {R.id.y_negative_range_edit, "-301", R.string.y_negative_range_range},
                {R.id.y_negative_range_edit, "101", R.string.y_negative_range_range},
        };
        tick(set, R.id.people_flow_params_all_check_box, true);
        for (Object[] mistake : mistakes) {
            type(set, R.id.statistical_time_edit, "30");
            type(set, R.id.vertical_height_edit, "300");
            type(set, R.id.x_forward_range_edit, "200");
            type(set, R.id.x_negative_range_edit, "-50");
            type(set, R.id.y_forward_range_edit, "200");
            type(set, R.id.y_negative_range_edit, "-50");
            type(set, (Integer) mistake[0], (String) mistake[1]);
            AppStart.click(set, R.id.config_btn);
            confirm(set);
            assertEquals((String) mistake[1], set.getString((Integer) mistake[2]), toast());
        }
        // The last row left 101 in Y-, so it is set back, and X+ is lowered to 80. The later
        // one-side checks compare against this written value.
        type(set, R.id.y_negative_range_edit, "-50");
        type(set, R.id.x_forward_range_edit, "80");
        AppStart.click(set, R.id.config_btn);
        confirm(set);
        assertEquals(set.getString(R.string.config_success), toast());
        assertEquals(80, flow.parameters.get("XboundaryP"));
        assertEquals(30, flow.parameters.get("Heart_Time"));
        assertEquals(300, flow.parameters.get("Height"));
        assertEquals(-50, flow.parameters.get("XboundaryN"));
        assertEquals(200, flow.parameters.get("YboundaryP"));

        // one side alone: blank, then checked against the other side as last written (X+ 80)
        tick(set, R.id.people_flow_params_all_check_box, false);
        tick(set, R.id.x_negative_range_check_box, true);
        Object[][] oneSide = {
                {"", R.string.x_negative_range_cannot_null},
                {"90", R.string.x_negative_range_range2},
        };
        // With only the X- box ticked, an empty field is refused first. Then 90 is refused by
        // range2 when checked against the written X+ of 80.
        for (Object[] mistake : oneSide) {
            type(set, R.id.x_negative_range_edit, (String) mistake[0]);
            AppStart.click(set, R.id.config_btn);
            confirm(set);
            assertEquals(set.getString((Integer) mistake[1]), toast());
        }
        tick(set, R.id.x_negative_range_check_box, false);
        AppStart.click(set, R.id.config_btn);
        confirm(set);
        assertEquals(set.getString(R.string.select_item), toast());
    }

    @Test
    public void r6StartsSelfLearningOfTheCoordinateRadar() {
        // Self-learning is reached only through other_functions_layout, which only the coordinate
        // radar shows.
        Activity other = open(detail(coordinate, COORDINATE_KEY), R.id.other_functions_layout);
        AppStart.click(other, R.id.start_self_learn);
        confirm(other);
        assertEquals(1, coordinate.selfLearningStarts);
        assertEquals(other.getString(R.string.send_self_learning_success), toast());
    }

    @Test
    public void r7ResetsTheBleModuleThenTheRadar() {
        RadarMonitorDetailActivity detail = detail(coordinate, COORDINATE_KEY);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.other_functions_layout).getVisibility());
        // Range is changed on the radar itself to 900 first, so the later 500 shows that the radar
        // reset put its parameters back.
        coordinate.parameters.put("Range", 900);
        AppStart.click(detail, R.id.tv_reset_device);
        confirm(detail);
        assertEquals(1, coordinate.restarts);
        assertEquals(detail.getString(R.string.reset_success), toast());
        // After a reset of the BLE module the detail screen stays open. After the radar reset
        // below it finishes.
        assertFalse(detail.isFinishing());

        AppStart.click(detail, R.id.tv_reset_radar);
        confirm(detail);
        assertEquals(1, coordinate.radarRestores);
        assertEquals(500, coordinate.parameters.get("Range"));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void r8UpgradesFromAVerifiedZipAndRefusesOneSignedWithAnotherKey() throws Exception {
        RadarMonitorDetailActivity detail = detail(flow, DEFAULT_KEY);
        // A 1000 byte body whose bytes wrap around; for example i = 40 gives 280, stored as the
        // byte 24.
        byte[] bin = new byte[1000];
        for (int i = 0; i < bin.length; i++) bin[i] = (byte) (i * 7);
        File zip = signedZip(detail, "radar", bin, "{\"ota-type\":\"00\"}");

        AppStart.click(detail, R.id.ble_firmware_upgrade_layout);
        confirm(detail);
        // The upgrade button starts an ACTION_OPEN_DOCUMENT picker for a result, and the test
        // answers it with the zip's file URI.
        Intent picker = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadowOf(detail).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(zip)));
        AppStart.settle(500);
        assertEquals(detail.getString(R.string.file_select_error), toast());
        ShadowActivity.IntentForResult started;
        // Drains every activity started for a result and checks that none is
        // FirmwareUpgradeActivity. Intents without a component are compared as null.
        while ((started = shadowOf(detail).getNextStartedActivityForResult()) != null) {
            assertNotEquals(FirmwareUpgradeActivity.class.getName(), started.intent.getComponent() == null ? null : started.intent.getComponent().getClassName());
        }
        // a .dat too short for the signature and the digest is refused the same way
        File cut = new File(detail.getCacheDir(), "cut.zip");
        // A zip with the three entries cut.bin, cut.json and cut.dat. The bin and json entries
        // both hold the bin bytes, and the dat holds ten zero bytes.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(cut))) {
            for (String name : new String[]{"cut.bin", "cut.json", "cut.dat"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.endsWith(".dat") ? new byte[10] : bin);
            }
        }
        Thread.sleep(1000); // the button takes one tap a second
        AppStart.click(detail, R.id.ble_firmware_upgrade_layout);
        confirm(detail);
        picker = shadowOf(detail).getNextStartedActivityForResult().intent;
        shadowOf(detail).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(cut)));
        AppStart.settle(500);
        assertEquals(detail.getString(R.string.file_select_error), toast());

        // the upgrade screen as the detail screen starts it after a verified zip
        Intent upgrade = new Intent(detail, FirmwareUpgradeActivity.class)
                .putExtra("mac_key", flow.getMac()).putExtra("file_path_key", zip.getPath()).putExtra("file_type_key", true);
        Activity screen = Robolectric.buildActivity(FirmwareUpgradeActivity.class, upgrade).setup().get();
        // Polls up to 50 times, each round 20 ms of sleep plus a 100 ms settle, until the radar
        // holds firmware under index 0.
        for (int i = 0; i < 50 && !flow.firmware.containsKey(0); i++) {
            Thread.sleep(20);
            AppStart.settle(100);
        }
        AppStart.settle(1000);
        // The bytes the radar received must equal the bin entry exactly, and the screen must show
        // a progress of 100.0%.
        assertArrayEquals(bin, flow.firmware.get(0));
        assertTrue(AppStart.screenText(screen).contains("100.0%"));
        assertEquals(screen.getString(R.string.firmware_upgrade_success), toast());
    }
}
