/*
 * Robolectric tests that work the app's screens through the AppStart helpers and check what a user
 * would see: text on a newly opened screen, a dialog, a toast, a view's visibility or the Intent a
 * click starts. Each test starts from its own MainActivity from AppStart.toMain, and the My-tab
 * tests go through myTab, which clicks ll_my first. A test that needs data or a device state sets
 * it up itself: an alarm row through the app's DAO session, or Bluetooth and BLE support through
 * Robolectric shadows.
 */
package com.valnora.sensor.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.valnora.sensor.client.app.SensorApp;
import com.valnora.sensor.client.db.MySQLiteOpenHelper;
import com.valnora.sensor.client.db.bean.AlarmInfo;
import com.valnora.sensor.client.view.activity.MainActivity;
import com.valnora.sensor.client.view.fragment.radar.RadarScanListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The "My" tab (A4-A7) and the connection help screen (A3). */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {

    private MainActivity myTab() {
        MainActivity main = AppStart.toMain();
        AppStart.click(main, R.id.ll_my);
        return main;
    }

    @Test
    public void aboutUsShowsTheVersion() {
        MainActivity main = myTab();
        AppStart.click(main, R.id.ll_about_us);
        Activity about = AppStart.follow(main);
        // The check uses contains rather than equals, so it passes wherever "1.0.0" appears in the
        // screen's text, for example inside a longer version label.
        assertTrue(AppStart.screenText(about).contains("1.0.0"));
    }

    @Test
    public void contactUsShowsTheContactAndCloses() {
        MainActivity main = myTab();
        AppStart.click(main, R.id.ll_contract_us);
        // The expected text comes from the contract_us_content resource rather than a literal, so
        // the check follows whatever that string holds for the current locale.
        assertTrue(AppStart.dialogText().contains(main.getString(R.string.contract_us_content)));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_contract_us_close).performClick();
        AppStart.idle(100);
        // The dialog reference was taken before the close click, so this checks that the very
        // dialog that was shown was dismissed, after 100 ms of idling.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void alarmInformationShowsTheEmptyViewOnlyForAnEmptyTable() {
        MainActivity main = myTab();
        AppStart.click(main, R.id.ll_alarm_info);
        Activity empty = AppStart.follow(main);
        // Nothing has been inserted yet, so the empty view has to be visible here.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tv_alarm_info_empty).getVisibility());

        // A default AlarmInfo is enough, because only the table being non-empty matters to the
        // next check.
        SensorApp.getInstance().getDaoSession().getAlarmInfoDao().insert(new AlarmInfo());
        // A second instance of the same Activity class, with the same Intent, is set up after the
        // insert, so its list is built with one row in the table.
        Activity filled = Robolectric.buildActivity(empty.getClass(), empty.getIntent()).setup().get();
        assertEquals(View.GONE, filled.findViewById(R.id.tv_alarm_info_empty).getVisibility());
        // a schema upgrade carries the alarm rows over
        new MySQLiteOpenHelper(filled, "sensor.db", null).onUpgrade(SensorApp.getInstance().getDaoSession().getDatabase(), 1, 2);
        // Exactly one row after the upgrade from 1 to 2 means the inserted row was neither dropped
        // nor copied twice.
        assertEquals(1, SensorApp.getInstance().getDaoSession().getAlarmInfoDao().count());
    }

    @Test
    public void suggestionsAreUnsupported() {
        MainActivity main = myTab();
        AppStart.click(main, R.id.ll_suggestions);
        AppStart.idle(300);
        assertEquals(main.getString(R.string.unsupported), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCardAsksToTurnBluetoothOnAndRefusesAPhoneWithoutBle() {
        MainActivity main = AppStart.toMain();
        // With Bluetooth off, clicking the radar card must start the system's enable request
        // rather than the card's page.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        AppStart.click(main, R.id.ll_radar);
        Intent prompt = shadowOf(main).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, prompt.getAction());
        // the card's page opens once the user turned Bluetooth on
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The same Intent goes back to receiveResult so that Robolectric matches the result to
        // that request; RESULT_OK plays the user agreeing.
        shadowOf(main).receiveResult(prompt, Activity.RESULT_OK, null);
        AppStart.idle(300);
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.fl_main_container);
        // The radar page is a child fragment of the one in fl_main_container, and it must be among
        // those children and visible.
        assertTrue(home.getChildFragmentManager().getFragments().stream().anyMatch(page -> page instanceof RadarScanListFragment && page.isVisible()));

        // BLE support is withdrawn only now, so the radar half above ran with it; the door card
        // must then answer with the literal toast text.
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        AppStart.click(main, R.id.ll_door);
        assertEquals("Not Support BLE", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void connectionHelpOpensFromTheCardsPageAndItsButtonCloses() {
        MainActivity main = AppStart.toMain();
        AppStart.click(main, R.id.iv_title_right);
        Activity help = AppStart.follow(main);
        // The help screen gets the extra success="exception" and must show the exception layout
        // for it.
        assertEquals("exception", help.getIntent().getStringExtra("success"));
        assertEquals(View.VISIBLE, help.findViewById(R.id.ll_conn_state_exception).getVisibility());
        AppStart.click(help, R.id.btn_conn_state_reconnect);
        // isFinishing is checked right after the click, with no idling, so the reconnect button
        // must finish the screen directly.
        assertTrue(help.isFinishing());
    }
}
