/*
 * Robolectric tests of the door sensor screens after connecting, driven through MixScreens
 * helpers. Before each test the door is put in range, and the current time is recorded in seconds
 * so history records can be placed relative to it. Each test connects through the door tile, or
 * opens settings from the detail screen, then taps views. It checks shown text and toasts, what
 * DoorSensorDbUtil stored for the door's MAC, and the door object's own state. Steps that finish
 * later are awaited with waitFor rather than a fixed idle.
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
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.contrarywind.view.WheelView;
import com.valnora.sensor.client.db.DoorSensorDbUtil;
import com.valnora.sensor.client.db.bean.DoorSensorInfo;
import com.valnora.sensor.client.view.activity.FirmwareUpgradeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import standin.mix.StandInDoor;

/** Door sensor (type 4) after connecting: jobs.md section 4, D3-D8, and their mistakes. */
@RunWith(RobolectricTestRunner.class)
public class DoorJobsTest {

    /**
     * JUnit builds a new test instance per test, so each test gets its own door with an empty
     * history.
     */
    private final StandInDoor door = new StandInDoor("A0:00:00:00:04:11", null, -50, "22223333");
    private long now;

    @Before
    public void inRange() {
        MixScreens.inRange(door);
        // History times are built from this: now - 3600 is one hour ago, now - 2 * 86400 is two
        // days ago.
        now = System.currentTimeMillis() / 1000;
    }

    private static DoorSensorInfo stored(StandInDoor sensor) {
        // Reads what the app saved for this MAC, so tests check storage and not only the screen.
        return DoorSensorDbUtil.queryDoorSensorInfo(sensor.getMac());
    }

    private FragmentActivity settings() {
        // Connects through the door tile, then opens settings from the detail screen's setting
        // icon.
        return (FragmentActivity) open(MixScreens.connect(R.id.ll_door, door), R.id.iv_device_setting);
    }

    private static RecyclerView records(Activity detail) {
        return detail.findViewById(R.id.rv_door_record);
    }

    /** Picks a time on the range picker under the label: the earliest (all wheels first) or the given day. */
    private static void pickTime(FragmentActivity detail, int label, Calendar day) {
        click(detail, label);
        View picker = dialog(detail, "start_dialog");
        int[] wheels = {R.id.year, R.id.month, R.id.day, R.id.hour, R.id.min, R.id.second};
        // All six wheels start at index 0, so a null day leaves the earliest time on the picker.
        for (int id : wheels) {
            ((WheelView) picker.findViewById(id)).setCurrentItem(0);
        }
        if (day != null) {
            WheelView year = picker.findViewById(R.id.year);
            // The year wheel's index is the offset from its first year. The month index equals
            // Calendar.MONTH (0 for January), and the day index is the day of month minus 1.
            year.setCurrentItem(day.get(Calendar.YEAR) - (Integer) year.getAdapter().getItem(0));
            ((WheelView) picker.findViewById(R.id.month)).setCurrentItem(day.get(Calendar.MONTH));
            ((WheelView) picker.findViewById(R.id.day)).setCurrentItem(day.get(Calendar.DAY_OF_MONTH) - 1);
        }
        // OK applies the picked time, and the idle lets the list filter again.
        picker.findViewById(R.id.tv_set_th_ok).performClick();
        AppStart.idle(300);
    }

    @Test
    public void d3SyncsTheOpenCloseHistoryUnderTheRoomTitleAndFiltersItByTime() {
        // Three records: open, then closed 60 s later, two days ago, and open one hour ago.
        door.history.add(new StandInDoor.Record(now - 2 * 86400, true));
        door.history.add(new StandInDoor.Record(now - 2 * 86400 + 60, false));
        door.history.add(new StandInDoor.Record(now - 3600, true));
        FragmentActivity detail = (FragmentActivity) MixScreens.connect(R.id.ll_door, door);
        // The room is written straight to the database and awaited before syncing, so every row is
        // titled with "Hall".
        DoorSensorDbUtil.updateDoorRoom(door.getMac(), "Hall");
        waitFor(() -> "Hall".equals(stored(door).getRoom()));
        click(detail, R.id.tv_sync_data);
        waitFor(() -> records(detail).getAdapter().getItemCount() == 3);
        AppStart.idle(300);
        // Child 0 holds the record from one hour ago, so the list shows the newest first.
        View newest = records(detail).getChildAt(0);
        assertEquals("Hall " + detail.getString(R.string.door_detector), text(newest, R.id.tv_door_record_room));
        // Only the time of day is shown, as HH:mm:ss in the default time zone.
        assertEquals(new SimpleDateFormat("HH:mm:ss").format((now - 3600) * 1000), text(newest, R.id.tv_door_record_time));
        assertEquals(detail.getString(R.string.door_state_open), text(newest, R.id.tv_door_record_state));
        assertEquals(detail.getString(R.string.door_state_closed), text((ViewGroup) records(detail).getChildAt(1), R.id.tv_door_record_state));

        Calendar lastDay = Calendar.getInstance();
        lastDay.setTimeInMillis((now - 3600) * 1000);
        // Moving the start to the newest record's day drops the two records from two days earlier,
        // leaving one.
        pickTime(detail, R.id.tv_time_range_from_value, lastDay);
        assertEquals(1, records(detail).getAdapter().getItemCount());
        // The start label shows the picked day as MM/dd/yyyy.
        assertEquals(new SimpleDateFormat("MM/dd/yyyy").format(lastDay.getTime()),
                text(detail.getWindow().getDecorView(), R.id.tv_time_range_from_value));
    }

    @Test
    public void anEmptyHistoryAndReversedTimeRangesShowTheirMessages() {
        FragmentActivity detail = (FragmentActivity) MixScreens.connect(R.id.ll_door, door);
        // A sync with no history answers with no_history_data.
        assertEquals(detail.getString(R.string.no_history_data), toastAfter(() -> click(detail, R.id.tv_sync_data)));
        door.history.add(new StandInDoor.Record(now - 2 * 86400, true));
        door.history.add(new StandInDoor.Record(now - 3600, false));
        click(detail, R.id.tv_sync_data);
        waitFor(() -> records(detail).getAdapter().getItemCount() == 2);

        Calendar lastDay = Calendar.getInstance();
        lastDay.setTimeInMillis((now - 3600) * 1000);
        pickTime(detail, R.id.tv_time_range_from_value, lastDay);
        // With the start on the last day, picking the earliest end puts the end before the start,
        // which gives door_time_range_tip_2.
        assertEquals(detail.getString(R.string.door_time_range_tip_2),
                toastAfter(() -> pickTime(detail, R.id.tv_time_range_to_value, null)));
        pickTime(detail, R.id.tv_time_range_from_value, null);
        pickTime(detail, R.id.tv_time_range_to_value, null);
        // Both ends are reset to the earliest time first, so moving the start to the last day puts
        // it after the end and gives door_time_range_tip_1.
        assertEquals(detail.getString(R.string.door_time_range_tip_1),
                toastAfter(() -> pickTime(detail, R.id.tv_time_range_from_value, lastDay)));
        assertEquals(1, records(detail).getAdapter().getItemCount());
    }

    @Test
    public void d4RenamesTheDoorAndSetsItsRoom() {
        FragmentActivity settings = settings();
        click(settings, R.id.ll_door_setting_name);
        // An empty name is refused with empty_door_name before the real name is saved.
        assertEquals(settings.getString(R.string.empty_door_name), toastAfter(() -> enterName(settings, "doorName", "")));
        enterName(settings, "doorName", "Front door");
        waitFor(() -> "Front door".equals(stored(door).getName()));
        // The settings screen returns result code 22 with the new name under "title".
        assertEquals(22, shadowOf(settings).getResultCode());
        assertEquals("Front door", shadowOf(settings).getResultIntent().getStringExtra("title"));

        click(settings, R.id.ll_door_setting_room);
        // the shared name dialog answers an empty room with the name message (empty_door_room is never reached)
        assertEquals(settings.getString(R.string.empty_door_name), toastAfter(() -> enterName(settings, "doorRome", "")));
        enterName(settings, "doorRome", "Hall");
        waitFor(() -> "Hall".equals(stored(door).getRoom()));
        // The room label on the settings screen follows the saved room.
        assertEquals("Hall", text(settings.getWindow().getDecorView(), R.id.tv_door_room));
    }

    @Test
    public void d5SwitchesTheStorageOff() {
        FragmentActivity settings = settings();
        // One tap on the storage switch turns storage off on the door and is answered by
        // modify_success.
        assertEquals(settings.getString(R.string.modify_success), toastAfter(() -> click(settings, R.id.switch_ht_store)));
        assertFalse(door.isStorageOn());
    }

    @Test
    public void d6ResetsTheDeviceAndItsRecord() {
        // Storage starts off, so waiting for isStorageOn shows that the reset turned it back on.
        door.setStorageOn(false);
        FragmentActivity settings = settings();
        click(settings, R.id.ll_device_setting_reset);
        // The confirm button exists only once the dialog is shown, hence the wait before tapping
        // it.
        waitFor(() -> settings.getWindow().getDecorView().findViewById(R.id.common_dialog_confirm_btn) != null);
        settings.getWindow().getDecorView().findViewById(R.id.common_dialog_confirm_btn).performClick();
        waitFor(door::isStorageOn);
        waitFor(() -> stored(door).getIsResetBefore());
        // After the reset the stored record is marked reset and its name is back to "S4", and the
        // settings screen finishes.
        assertEquals("S4", stored(door).getName());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void d7UnbindForgetsThePasswordAndDisconnects() {
        FragmentActivity settings = settings();
        click(settings, R.id.tv_unbind_device);
        // Unbinding sets result code 21. The stored password becomes empty and the connection
        // drops, both awaited because they happen later.
        assertEquals(21, shadowOf(settings).getResultCode());
        waitFor(() -> "".equals(stored(door).getPassword()));
        waitFor(() -> !door.isConnected());
    }

    @Test
    public void d8UpgradesTheFirmwareFromThePickedBinFile() {
        FragmentActivity settings = settings();
        // A 300-byte document named s4-fw.bin is picked, and follow starts the activity the
        // settings screen then opened.
        pickFirmware(settings, document("s4-fw.bin", new byte[300]));
        Activity upgrade = AppStart.follow(settings);
        assertEquals(FirmwareUpgradeActivity.class, upgrade.getClass());
        // The door counts exactly one upgrade, then the upgrade screen finishes with
        // firmware_upgrade_success.
        waitFor(() -> door.getFirmwareUpgrades() == 1);
        waitFor(upgrade::isFinishing);
        MixScreens.waitForToast(upgrade.getString(R.string.firmware_upgrade_success));
    }
}
