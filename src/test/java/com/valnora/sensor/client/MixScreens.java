package com.valnora.sensor.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.test.core.app.ApplicationProvider;

import com.valnora.sensor.client.app.SensorApp;
import com.valnora.sensor.client.db.DoorSensorDbUtil;
import com.valnora.sensor.client.db.HtSensorDbUtil;
import com.valnora.sensor.client.db.HtV3SensorDbUtil;
import com.valnora.sensor.client.db.manager.DaoSession;
import com.valnora.sensor.client.view.activity.MainActivity;
import com.valnora.sensor.client.view.fragment.HomeFragment;

import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import standin.StandInAir;
import standin.StandInSensor;
import standin.mix.StandInMixSensor;

/** The HT v2, HT v3 and door screens after connecting: from the app's start to the detail screen. */
final class MixScreens {
    private MixScreens() {
    }

    /** The stand-ins in range, Bluetooth on and its permissions granted, plus the storage ones. */
    static void inRange(StandInSensor... sensors) {
        try {
            // each test is a new application: the database helpers keep the session they took first
            DaoSession session = SensorApp.getInstance().getDaoSession();
            setStatic(HtSensorDbUtil.class, "sDaoSession", session);
            setStatic(HtV3SensorDbUtil.class, "sDaoSession", session);
            setStatic(DoorSensorDbUtil.class, "sSensorInfoDao", session.getDoorSensorInfoDao());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        for (StandInSensor sensor : sensors) {
            StandInAir.put(sensor);
        }
    }

    /** From the app's start: the card, the sensor's row, its password; returns the detail screen. */
    static Activity connect(int card, StandInMixSensor sensor) {
        return connect(AppStart.toMain(), card, sensor);
    }

    /** The same from a main screen that may already show the list (connecting again comes back to it). */
    static Activity connect(MainActivity main, int card, StandInMixSensor sensor) {
        if (find(main.getSupportFragmentManager()) == null) {
            AppStart.click(main, card);
        }
        HomeFragment[] home = new HomeFragment[1];
        waitFor(() -> (home[0] = find(main.getSupportFragmentManager())) != null && home[0].isVisible()
                && row(home[0], sensor) != null);
        // the list may be re-bound between finding the row and the tap: tap again until it takes
        BooleanSupplier connecting = () -> home[0].getChildFragmentManager().findFragmentByTag("input_password") != null
                || shadowOf(main).peekNextStartedActivity() != null;
        for (int tap = 0; tap < 5 && !connecting.getAsBoolean(); tap++) {
            row(home[0], sensor).performClick();
            for (int i = 0; i < 20 && !connecting.getAsBoolean(); i++) {
                AppStart.settle(100);
            }
        }
        waitFor(connecting);
        DialogFragment password = (DialogFragment) home[0].getChildFragmentManager().findFragmentByTag("input_password");
        if (password != null) {
            View dialog = password.requireDialog().getWindow().getDecorView();
            ((EditText) dialog.findViewById(R.id.et_input_dialog_content)).setText(sensor.getPassword());
            dialog.findViewById(R.id.tv_input_dialog_ok).performClick();
        }
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Activity detail = AppStart.follow(main);
        AppStart.idle(500);
        return detail;
    }

    private static final Map<View, Long> lastTaps = new WeakHashMap<>();

    /** Taps the view, a second after its last tap by the clock (the app ignores quicker repeats). */
    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        Long last = lastTaps.get(view);
        long wait = last == null ? 0 : last + 1050 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        lastTaps.put(view, System.currentTimeMillis());
        AppStart.click(activity, id);
    }

    /** Taps the view and opens the screen it starts. */
    static Activity open(Activity from, int id) {
        click(from, id);
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return AppStart.follow(from);
    }

    /** The toast shown after the action has run. */
    static String toastAfter(Runnable action) {
        ShadowToast.reset();
        action.run();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast().toString();
    }

    /** The root view of the dialog fragment shown under the tag. */
    static View dialog(FragmentActivity activity, String tag) {
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) instanceof DialogFragment
                && ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog() != null);
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).requireDialog()
                .getWindow().getDecorView();
    }

    /** Types into the name dialog shown under the tag and taps OK. */
    static void enterName(FragmentActivity activity, String tag, String name) {
        View dialog = dialog(activity, tag);
        ((EditText) dialog.findViewById(R.id.et_input_dialog_content)).setText(name);
        dialog.findViewById(R.id.tv_input_dialog_ok).performClick();
        AppStart.idle(300);
    }

    /** The sensor screen's firmware row (unless its dialog is up), the upgrade dialog, the document picker answered with the file. */
    static void pickFirmware(FragmentActivity settings, Uri file) {
        if (settings.getSupportFragmentManager().findFragmentByTag("firmware upgrade") == null) {
            click(settings, R.id.ll_device_setting_firmware_upgrade);
        }
        dialog(settings, "firmware upgrade").findViewById(R.id.tv_upgrade).performClick();
        Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadowOf(settings).receiveResult(picker, file == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                file == null ? null : new Intent().setData(file));
        AppStart.idle(300);
    }

    /** A document the picker can hand over: its name, and its bytes (null: it cannot be read). */
    static Uri document(String name, byte[] content) {
        Application app = ApplicationProvider.getApplicationContext();
        Uri uri = Uri.parse("content://documents.test/document/" + name);
        if (content != null) {
            shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(content));
        }
        ContentProvider documents = new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
                cursor.addRow(new Object[]{uri.getLastPathSegment()});
                return cursor;
            }

            /** Reached only for a document without content: it cannot be opened. */
            @Override
            public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
                throw new FileNotFoundException(uri.toString());
            }

            @Override
            public String getType(Uri uri) {
                return "application/octet-stream";
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        };
        ProviderInfo info = new ProviderInfo();
        info.authority = "documents.test";
        documents.attachInfo(app, info);
        ShadowContentResolver.registerProviderInternal("documents.test", documents);
        return uri;
    }

    /** The stream that the next file saved to Downloads from this activity is written to. */
    static ByteArrayOutputStream nextDownload(Activity activity) {
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        resolver.setNextDatabaseIdForInserts(0);
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        resolver.registerOutputStream(Uri.parse(MediaStore.Downloads.EXTERNAL_CONTENT_URI + "/1"), file);
        return file;
    }

    /** Waits until the latest toast says the text. */
    static void waitForToast(String text) {
        waitFor(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /** Runs the main looper until the condition holds (the app also works on background threads). */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            AppStart.idle(100);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View row(HomeFragment home, StandInSensor sensor) {
        ViewGroup list = home.requireView().findViewById(R.id.device_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text(row, R.id.tv_scan_device_mac).equals("Mac: " + sensor.getMac())) {
                return row;
            }
        }
        return null;
    }

    /** The scan page under this fragment manager, at any depth. */
    static HomeFragment find(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof HomeFragment) {
                return (HomeFragment) fragment;
            }
            HomeFragment inner = find(fragment.getChildFragmentManager());
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    private static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
