/*
 * Robolectric tests of the asset-tag scan list against two tags placed in StandInAir, one
 * encrypted with KEY and one plain. The @Before method clears the ScanFacade instance and sets
 * sorting by RSSI. It then grants Bluetooth and location, places both tags, and goes through
 * SplashActivity to MainActivity. Finally it opens the list and runs the looper so rows exist
 * before any test reads them. The tests then drive the list's views and read the text back. The
 * private helpers at the end find the fragment, its key dialog, its rows and their TextViews.
 */
package com.valnora.sensor.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.valnora.sensor.client.view.activity.MainActivity;
import com.valnora.sensor.client.view.fragment.mtb02.AssetTagScanListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.scan.impl.ScanFacade;
import standin.StandInAir;
import standin.assettag.StandInAssetTag;

/** Paper asset tags (jobs.md section 8): T1 list, T2 filter, T3 key, T4 raw frame. */
@RunWith(RobolectricTestRunner.class)
public class AssetTagJobsTest {

    /**
     * Thirty-two hex characters, which hex turns into the 16 bytes the encrypted tag is built
     * with; t3 types the same text into the key dialog.
     */
    private static final String KEY = "00112233445566778899AABBCCDDEEFF";

    private StandInAssetTag encrypted;
    private StandInAssetTag plain;
    private MainActivity main;
    private AssetTagScanListFragment screen;

    @Before
    public void tagsInRangeAndTheListOpen() throws Exception {
        // each test is a fresh process: the app's singletons start empty
        java.lang.reflect.Field facade = ScanFacade.class.getDeclaredField("instance");
        facade.setAccessible(true);
        // The null first argument is the receiver a static field takes; the second is the value
        // written.
        facade.set(null, null);
        // Sorting by RSSI puts the -50 dBm plain tag at row 0 and the -70 dBm encrypted tag at row
        // 1, the order t1, t3 and t4 rely on.
        AssetTagScanListFragment.Companion.setSortByRssi(true);

        Application app = ApplicationProvider.getApplicationContext();
        // The same grants and features AppStart.phone sets, here applied before the tags are
        // placed; toMain runs phone again.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // With a null name, t1 expects the row to show "MTB02". The -3.25 degrees and 2950 mV come
        // back in t3 as "-3.25℃" and "2.95V" once the key is entered.
        encrypted = new StandInAssetTag("C3:00:00:00:00:02", null, -70)
                .setKey(hex(KEY)).setTemperature(-3.25f).setMilliVolts(2950);
        // CTE on with length 5 and measured power -59 appear in t1 as "1", "5" and "-59dBm".
        plain = new StandInAssetTag("C3:00:00:00:00:01", "Tag A", -50)
                .setCte(true, 5).setMeasuredPower(-59);
        StandInAir.put(encrypted);
        StandInAir.put(plain);

        main = AppStart.toMain();
        AppStart.click(main, R.id.ll_paper_asset_tag);
        // The list fragment may sit inside another fragment, so find also searches child fragment
        // managers.
        screen = find(main.getSupportFragmentManager());
        // Three seconds of looper time let both tags reach the list, which t1 checks as "Devices
        // (2)".
        AppStart.idle(3000);
    }

    @Test
    public void t1ListsTheTagsStrongestFirstAndMasksTheEncryptedOne() {
        assertEquals("Devices (2)", text(screen.requireView(), R.id.tv_home_title));
        View a = row(0);
        assertEquals("Tag A", text(a, R.id.scan_device_name_tv));
        assertEquals("C3:00:00:00:00:01", text(a, R.id.tv_scan_device_mac));
        // the interval is wall-clock time between two packets
        assertTrue(text(a, R.id.tv_scan_device_rssi).matches("\\d+ ms <-> -50dBm"));
        assertEquals("1", text(a, R.id.cte_flag_tv));
        assertEquals("5", text(a, R.id.cte_length_tv));
        assertEquals("0", text(a, R.id.encrypto_flag_tv));
        // The expected counter is read from the tag object, so the test does not depend on a fixed
        // value.
        assertEquals(String.valueOf(plain.getCounter()), text(a, R.id.counter_tv));
        assertEquals("-59dBm", text(a, R.id.measure_power_tv));
        // Setup sets no temperature or voltage on the plain tag, so 25.5℃ and 3.0V are what
        // StandInAssetTag reports without them.
        assertEquals("25.5℃", text(a, R.id.tv_temperature));
        assertEquals("3.0V", text(a, R.id.tv_voltage));

        View b = row(1);
        assertEquals("MTB02", text(b, R.id.scan_device_name_tv));
        assertEquals("1", text(b, R.id.encrypto_flag_tv));
        assertEquals("0", text(b, R.id.cte_flag_tv));
        // Without a key the encrypted payload is not read, so MAC, temperature and voltage all
        // show "****".
        assertEquals("****", text(b, R.id.tv_scan_device_mac));
        assertEquals("****", text(b, R.id.tv_temperature));
        assertEquals("****", text(b, R.id.tv_voltage));
    }

    @Test
    public void t2FiltersByMacTextAndRssiLive() {
        AppStart.click(main, R.id.filter_left_layout);
        ((EditText) main.findViewById(R.id.address_edit)).setText("00:02");
        // Each 1100 ms idle lets the filter apply. "00:02" matches only C3:00:00:00:00:02, the
        // encrypted tag, even though its row hides the MAC.
        AppStart.idle(1100);
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("1", text(row(0), R.id.encrypto_flag_tv));

        ((SeekBar) main.findViewById(R.id.seekbar)).setProgress(30);
        AppStart.idle(1100);
        assertEquals("-60 dBm", text(main.getWindow().getDecorView(), R.id.select_rssi_show));
        assertEquals("00:02 ,-60 dBm", text(screen.requireView(), R.id.show_filter_data_tv));
        assertEquals("Devices (0)", text(screen.requireView(), R.id.tv_home_title));

        main.findViewById(R.id.clean_btn).performClick();
        AppStart.idle(1100);
        // After the clean tap one row remains, the -50 dBm plain tag, while the -70 dBm tag stays
        // out.
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("C3:00:00:00:00:01", text(row(0), R.id.tv_scan_device_mac));
    }

    @Test
    public void t3TheKeyIsCheckedThenDecryptsTheTag() {
        // Three rejected keys, each with its own toast: empty, 8 characters instead of 32, and 32
        // characters ending in the non-hex G.
        assertEquals(screen.getString(R.string.not_input_secret), enterKey(""));
        assertEquals(screen.getString(R.string.key_length_error_32), enterKey("00112233"));
        assertEquals(screen.getString(R.string.key_ishexadecimal), enterKey("00112233445566778899AABBCCDDEEFG"));
        // A rejected key leaves the dialog open, which is why enterKey checks for it before
        // tapping key_right_layout.
        assertTrue(keyDialog().isVisible());

        enterKey(KEY);
        // The null check covers the dialog fragment being removed instead of only hidden.
        assertFalse(keyDialog() != null && keyDialog().isVisible());
        AppStart.idle(1000);
        // Row 1 is still the -70 dBm tag, now decrypted with the entered key.
        View b = row(1);
        assertEquals("C3:00:00:00:00:02", text(b, R.id.tv_scan_device_mac));
        assertEquals("-3.25℃", text(b, R.id.tv_temperature));
        assertEquals("2.95V", text(b, R.id.tv_voltage));
    }

    @Test
    public void t4ATapShowsTheRawFrameAndItIsCopied() {
        View a = row(0);
        View details = a.findViewById(R.id.hint_data_root_layout);
        assertEquals(View.GONE, details.getVisibility());
        a.findViewById(R.id.always_show_root_layout).performClick();
        assertEquals(View.VISIBLE, details.getVisibility());
        String raw = text(a, R.id.raw_data_tv);
        // The raw text is the fixed prefix shown, 38 more characters, and the tag's counter as 8
        // upper-case hex digits at the end.
        assertTrue(raw, raw.matches("0x0201061BFF3906CA1B000007.{38}") && raw.endsWith(String.format("%08X", plain.getCounter())));

        a.findViewById(R.id.copy_raw_data_btn).performClick();
        AppStart.idle(300);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds the shown text without its leading "0x".
        assertEquals(raw.substring(2), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(main.getString(R.string.copy_text_to_clipboard), ShadowToast.getTextOfLatestToast());
    }

    /** Opens the key dialog, types the text, taps OK; returns the toast shown. */
    private String enterKey(String key) {
        // A dialog still open after a rejected key is reused; otherwise key_right_layout is tapped
        // to open one.
        if (keyDialog() == null || !keyDialog().isVisible()) {
            screen.requireView().findViewById(R.id.key_right_layout).performClick();
            AppStart.idle(100);
        }
        View dialog = keyDialog().requireDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.et_input_dialog_content)).setText(key);
        dialog.findViewById(R.id.tv_input_dialog_ok).performClick();
        AppStart.idle(300);
        // String.valueOf turns a missing toast into the text "null" rather than a null return.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    private DialogFragment keyDialog() {
        return (DialogFragment) screen.getChildFragmentManager().findFragmentByTag("input_password");
    }

    private RecyclerView list() {
        return screen.requireView().findViewById(R.id.rv_device_list);
    }

    private View row(int position) {
        // Only positions the RecyclerView has laid out have a view holder; for any other position
        // the call returns null.
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static AssetTagScanListFragment find(FragmentManager manager) {
        // Depth first: each fragment is tested, then its children, before the next sibling; null
        // when nothing matches.
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof AssetTagScanListFragment) {
                return (AssetTagScanListFragment) fragment;
            }
            AssetTagScanListFragment inner = find(fragment.getChildFragmentManager());
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    private static byte[] hex(String hex) {
        // Two hex digits per byte, and an odd trailing digit is dropped: "00FF" gives {0x00,
        // (byte) 0xFF}.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
