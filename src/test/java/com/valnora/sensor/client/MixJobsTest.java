package com.valnora.sensor.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valnora.sensor.client.app.SensorApp;
import com.valnora.sensor.client.db.DoorSensorDbUtil;
import com.valnora.sensor.client.db.HtSensorDbUtil;
import com.valnora.sensor.client.db.HtV3SensorDbUtil;
import com.valnora.sensor.client.db.IndustrialHtSensorDbUtil;
import com.valnora.sensor.client.db.bean.DoorSensorInfo;
import com.valnora.sensor.client.db.bean.HtV3SensorInfo;
import com.valnora.sensor.client.db.bean.SensorInfo;
import com.valnora.sensor.client.db.manager.DaoSession;
import com.valnora.sensor.client.view.activity.ConnStateActivity;
import com.valnora.sensor.client.view.activity.DoorDetailActivity;
import com.valnora.sensor.client.view.activity.MainActivity;
import com.valnora.sensor.client.view.activity.v2.HtDetailActivity;
import com.valnora.sensor.client.view.activity.v3.HtV3DetailActivity;
import com.valnora.sensor.client.view.fragment.HomeFragment;
import com.valnora.sensor.client.widget.BatteryView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;


import standin.StandInAir;
import standin.StandInSensor;
import standin.mix.StandInDoor;
import standin.mix.StandInHtV2;
import standin.mix.StandInHtV3;

/**
 * HT v2/v3 and door sensors (jobs.md sections 2 and 4): H0/D1 the scan list, H1/D2 the password
 * connection, and the password dialog's mistakes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class MixJobsTest {

    /**
     * The last string argument is the password the sensor accepts: h1 types "12345678" for cellar,
     * d2 types "44445555" for backDoor, and faulty refuses "87654320".
     */
    private final StandInHtV2 cellar = new StandInHtV2("A0:00:00:00:03:01", null, -40, "12345678");
    private final StandInHtV2 faulty = new StandInHtV2("A0:00:00:00:03:02", null, -80, "87654321");
    private final StandInHtV3 lab = new StandInHtV3("A0:00:00:00:30:01", "HT-Lab", -60, "11112222", false);
    private final StandInHtV3 fridge = new StandInHtV3("A0:00:00:00:32:01", "Fridge", -60, "33334444", true);
    private final StandInDoor frontDoor = new StandInDoor("A0:00:00:00:04:01", null, -50, "22223333");
    private final StandInDoor backDoor = new StandInDoor("A0:00:00:00:04:02", null, -70, "44445555");
    /**
     * Both are null until open() runs.
     */
    private MainActivity main;
    private HomeFragment screen;

    @Before
    public void sensorsInRange() throws ReflectiveOperationException {
        // each test is a fresh process: the database helpers take the session once, when loaded
        DaoSession session = SensorApp.getInstance().getDaoSession();
        setStatic(HtSensorDbUtil.class, "sDaoSession", session);
        setStatic(HtV3SensorDbUtil.class, "sDaoSession", session);
        setStatic(IndustrialHtSensorDbUtil.class, "sDaoSession", session);
        // The door helper keeps the DAO itself, not the session.
        setStatic(DoorSensorDbUtil.class, "sSensorInfoDao", session.getDoorSensorInfoDao());
        cellar.setReading(31.5f, 45.5f).setBattery(77);
        faulty.setFaults(false, true);
        lab.setReading(21.5f, 55.5f).setBattery(64);
        // The fridge row is later checked to show no humidity view at all.
        fridge.setReading(-3.5f, 0);
        frontDoor.setOpen(true);
        // All six are in range at once, so the HT card's four rows and the door card's two rows
        // show that each card lists only its own type.
        for (StandInSensor sensor : new StandInSensor[]{cellar, faulty, lab, fridge, frontDoor, backDoor}) {
            StandInAir.put(sensor);
        }
    }

    @Test
    public void h0ListsTheHtSensorsWithReadingsComfortAndFaultsFiltersAndRefreshes() {
        // A stored record gives the row its name. The assertions below read 30f and 10f as the
        // upper and lower temperature limits: 31.5 is above 30, so the row shows temperature_high.
        SensorInfo stored = new SensorInfo(null, cellar.getMac(), "Cellar", null, 0, 30f, 10f, 60, 20, true, null, false);
        HtSensorDbUtil.addSensorInfo(stored);
        open(R.id.ll_ht);
        MixScreens.waitFor(() -> rows() == 4);

        View row = row(cellar);
        assertEquals("Cellar", text(row, R.id.tv_scan_device_name));
        assertEquals("31.5℃", text(row, R.id.tv_circle_temperature));
        assertEquals("45.5%", text(row, R.id.tv_circle_humidity));
        assertEquals(screen.getString(R.string.comfortable_scan_temperature_high), text(row, R.id.tv_scan_device_comfortable));
        assertEquals(77, ((BatteryView) row.findViewById(R.id.bv_battery)).getPower());
        row = row(faulty);
        // faulty has neither an advertised name nor a record, so the row shows this default.
        assertEquals("S3", text(row, R.id.tv_scan_device_name));
        assertEquals(screen.getString(R.string.sensor_exception), text(row, R.id.tv_circle_exception));
        row = row(lab);
        assertTrue(text(row, R.id.tv_scan_device_name).startsWith("HT-Lab"));
        assertEquals("21.5℃", text(row, R.id.tv_circle_temperature));
        assertEquals("55.5%", text(row, R.id.tv_circle_humidity));
        assertEquals(screen.getString(R.string.close_alarm_comfortable), text(row, R.id.tv_scan_device_comfortable));
        // The battery value is waited for instead of asserted at once, so a value that reaches the
        // row after the reading still passes.
        MixScreens.waitFor(() -> ((BatteryView) row(lab).findViewById(R.id.bv_battery)).getPower() == 64);
        row = row(fridge);
        assertEquals("-3.5℃", text(row, R.id.tv_circle_temperature));
        assertNull(row.findViewById(R.id.tv_circle_humidity));

        EditText filter = screen.requireView().findViewById(R.id.et_filter_device);
        // This MAC fragment leaves only lab's row.
        filter.setText("3001");
        MixScreens.waitFor(() -> rows() == 1);
        assertNotNull(row(lab));
        // The lowercase text still finds "Fridge", so the match ignores case.
        filter.setText("fridge");
        MixScreens.waitFor(() -> rows() == 1 && row(fridge) != null);
        filter.setText("");
        MixScreens.waitFor(() -> rows() == 4);

        // the scan ends after 90 s; a pull to refresh scans again
        AppStart.idle(91_000);
        // It goes into range only after the scan has ended. After three more seconds it is still
        // not listed, which shows that no scan is running.
        StandInHtV2 late = new StandInHtV2("A0:00:00:00:03:03", null, -50, "00000000");
        StandInAir.put(late);
        AppStart.settle(3_000);
        MixScreens.waitFor(() -> rows() == 4);
        assertNull(row(late));
        // a limit left unset (-10000) raises no alarm
        HtV3SensorDbUtil.addOrUpdateSensorItem(new HtV3SensorInfo(null, lab.getMac(), null, null, 0, 30f, 10f, -10000, -10000, true, true, null, false));
        HtV3SensorDbUtil.addOrUpdateSensorItem(new HtV3SensorInfo(null, fridge.getMac(), null, null, 0, -10000f, 10f, -10000, -10000, true, false, null, false));
        SwipeRefreshLayout refresh = screen.requireView().findViewById(R.id.scan_refresh);
        // No pull gesture is made here. The spinner is turned on and the listener, read by
        // reflection, is called directly.
        refresh.setRefreshing(true);
        refreshListener(refresh).onRefresh();
        // Five rows, late among them, show that the refresh started a new scan.
        MixScreens.waitFor(() -> rows() == 5 && row(late) != null);
        assertEquals(screen.getString(R.string.comfortable_scan_comfortable), text(row(lab), R.id.tv_scan_device_comfortable));
        assertEquals(screen.getString(R.string.comfortable_scan_temperature_low), text(row(fridge), R.id.tv_scan_device_comfortable));
    }

    @Test
    public void d1ListsOnlyTheDoorSensorsWithStateAndRoom() {
        DoorSensorInfo stored = new DoorSensorInfo();
        stored.setMacAddress(frontDoor.getMac());
        stored.setName("Front");
        stored.setRoom("Hall");
        DoorSensorDbUtil.addDoorSensorInfo(stored);
        open(R.id.ll_door);
        // The state text is waited for as well, since a row can appear before its state is filled
        // in.
        MixScreens.waitFor(() -> rows() == 2 && !text(row(frontDoor), R.id.tv_scan_door_state).isEmpty()
                && !text(row(backDoor), R.id.tv_scan_door_state).isEmpty());

        View row = row(frontDoor);
        assertEquals("Front", text(row, R.id.tv_scan_device_name));
        // This is the same "Mac: " text that row() matches on.
        assertEquals("Mac: " + frontDoor.getMac(), text(row, R.id.tv_scan_device_mac));
        assertEquals("Hall", text(row, R.id.tv_scan_door_room));
        assertEquals(screen.getString(R.string.door_state_open), text(row, R.id.tv_scan_door_state));
        row = row(backDoor);
        assertEquals("S4", text(row, R.id.tv_scan_device_name));
        assertEquals(screen.getString(R.string.door_state_closed), text(row, R.id.tv_scan_door_state));
    }

    @Test
    public void h1ConnectsWithTheEnteredOrTheStoredPasswordAndOpensTheDetail() {
        // With lab's password already stored, the tap on lab below opens the detail screen without
        // asking.
        HtV3SensorInfo known = new HtV3SensorInfo();
        known.setMacAddress(lab.getMac());
        known.setName("Lab");
        known.setPassword(lab.getPassword());
        HtV3SensorDbUtil.addOrUpdateSensorItem(known);
        open(R.id.ll_ht);
        MixScreens.waitFor(() -> rows() == 4);

        // cellar has no record, so the tap brings up the password dialog.
        tap(cellar);
        enterPassword("12345678");
        Intent detail = nextScreen(HtDetailActivity.class);
        assertEquals(cellar.getMac(), detail.getStringExtra("address"));
        // A successful connection stores the typed password and the default name.
        assertEquals("12345678", HtSensorDbUtil.queryHtSensorInfo(cellar.getMac()).getPassword());
        assertEquals("S3", HtSensorDbUtil.queryHtSensorInfo(cellar.getMac()).getName());
        assertTrue(cellar.isConnected());

        tap(lab);
        detail = nextScreen(HtV3DetailActivity.class);
        // No password dialog was shown for the stored sensor.
        assertNull(passwordDialog());
        assertEquals("Lab", detail.getStringExtra("name"));
        assertTrue(lab.isConnected());
    }

    @Test
    public void d2ConnectsTheDoorSensorAndOpensItsDetail() {
        open(R.id.ll_door);
        MixScreens.waitFor(() -> rows() == 2);

        tap(backDoor);
        enterPassword("44445555");
        Intent detail = nextScreen(DoorDetailActivity.class);
        assertEquals(backDoor.getMac(), detail.getStringExtra("address"));
        assertEquals("44445555", DoorSensorDbUtil.queryDoorSensorInfo(backDoor.getMac()).getPassword());
        assertEquals("S4", DoorSensorDbUtil.queryDoorSensorInfo(backDoor.getMac()).getName());
    }

    @Test
    public void passwordMistakesShowTheirMessagesAndCancelDisconnects() {
        open(R.id.ll_ht);
        MixScreens.waitFor(() -> rows() == 4);

        tap(faulty);
        // Each wrong entry is checked by the toast that enterPassword returns.
        assertEquals(screen.getString(R.string.not_input_password), enterPassword(""));
        assertEquals(screen.getString(R.string.password_length_error), enterPassword("8765432"));
        // A password of the wrong length leaves the dialog open for another try.
        assertTrue(passwordDialog().isVisible());
        assertEquals(screen.getString(R.string.password_error), enterPassword("87654320"));
        // A wrong password leaves the sensor disconnected and stores nothing for it.
        assertFalse(faulty.isConnected());
        assertNull(HtSensorDbUtil.queryHtSensorInfo(faulty.getMac()));

        tap(fridge);
        // The link is up before any password is entered, so cancelling has to disconnect it.
        assertTrue(fridge.isConnected());
        passwordDialog().requireDialog().findViewById(R.id.tv_input_dialog_cancel).performClick();
        AppStart.idle(500);
        assertFalse(fridge.isConnected());
        // Cancelling starts no other screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aLinkLostWhileConnectingShowsTheToastAndTheFailureScreen() {
        open(R.id.ll_ht);
        MixScreens.waitFor(() -> rows() == 4);

        tap(lab);
        // The link drops while the password dialog is still open, since lab has no stored password
        // in this test.
        lab.disconnect();
        AppStart.idle(500);
        assertEquals(screen.getString(R.string.disconnected), ShadowToast.getTextOfLatestToast());
        Intent failure = nextScreen(ConnStateActivity.class);
        assertEquals("failure", failure.getStringExtra("success"));
        // The failure screen is built from the same intent, to check that its "failure" extra
        // selects the failure layout and title.
        Activity shown = Robolectric.buildActivity(ConnStateActivity.class, failure).setup().get();
        assertEquals(View.VISIBLE, shown.findViewById(R.id.ll_conn_state_failure).getVisibility());
        assertEquals(shown.getString(R.string.conn_failure), text(shown.getWindow().getDecorView(), R.id.tv_title));
    }

    /** From the app's start: the cards page, then the card. */
    private void open(int card) {
        main = AppStart.toMain();
        AppStart.click(main, card);
        // screen is assigned inside the condition, so it holds the latest HomeFragment found once
        // the wait ends.
        MixScreens.waitFor(() -> (screen = MixScreens.find(main.getSupportFragmentManager())) != null && screen.isVisible());
    }

    private void tap(StandInSensor sensor) {
        row(sensor).performClick();
        // The wait covers both outcomes: a dialog for an unknown sensor, or a started activity for
        // one with a stored password.
        MixScreens.waitFor(() -> sensor.isConnected() && (passwordDialog() != null || shadowOf(main).peekNextStartedActivity() != null));
    }

    /** Types the password into the dialog and taps OK; returns the toast shown. */
    private String enterPassword(String password) {
        // Clearing the toasts keeps a toast from an earlier step from being returned.
        ShadowToast.reset();
        View dialog = passwordDialog().requireDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.et_input_dialog_content)).setText(password);
        dialog.findViewById(R.id.tv_input_dialog_ok).performClick();
        AppStart.idle(500);
        // If no toast was shown, this returns the string "null".
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    private DialogFragment passwordDialog() {
        DialogFragment dialog = (DialogFragment) screen.getChildFragmentManager().findFragmentByTag("input_password");
        // A fragment that is still found under the tag but is no longer added counts as gone.
        return dialog != null && dialog.isAdded() ? dialog : null;
    }

    private Intent nextScreen(Class<? extends Activity> type) {
        MixScreens.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // getNextStartedActivity takes the intent off the queue, so a later call sees only a
        // screen started after this one.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    private ViewGroup list() {
        return screen.requireView().findViewById(R.id.device_list);
    }

    private int rows() {
        // A hidden list counts as empty even if it still holds child views.
        return list().getVisibility() == View.VISIBLE ? list().getChildCount() : 0;
    }

    /**
     * Rows are found by their MAC text, not by position. The result is null if no row shows that
     * sensor.
     */
    private View row(StandInSensor sensor) {
        for (int i = 0; i < list().getChildCount(); i++) {
            View row = list().getChildAt(i);
            if (text(row, R.id.tv_scan_device_mac).equals("Mac: " + sensor.getMac())) {
                return row;
            }
        }
        return null;
    }


    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The null target works because the field is static.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static SwipeRefreshLayout.OnRefreshListener refreshListener(SwipeRefreshLayout layout) {
        try {
            // The listener is kept in SwipeRefreshLayout's private mListener field.
            java.lang.reflect.Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
            field.setAccessible(true);
            return (SwipeRefreshLayout.OnRefreshListener) field.get(layout);
        } catch (ReflectiveOperationException e) {
            // Wrapping the error lets callers use this without declaring the reflection
            // exceptions.
            throw new IllegalStateException(e);
        }
    }
}
