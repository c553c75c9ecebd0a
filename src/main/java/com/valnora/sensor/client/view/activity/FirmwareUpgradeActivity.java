/*
 * Flashes a firmware file chosen elsewhere onto the sensor whose address arrives in the intent.
 * onViewsReady shows a spinning HUD and posts loadSelectedFile, which accepts only a name ending
 * in ".bin", opens the content URI, and hands the stream to a background executor that reads it
 * whole and calls startUpgrade. The upgrade listener hides the HUD on the first progress report,
 * mirrors progress in the bar and percentage text, and toasts the result. The toolbar close and
 * the back key both open a disconnect dialog; confirming it disconnects and publishes a Disconnect
 * state on the app's LiveData.
 */
package com.valnora.sensor.client.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;

import app.ui.callback.RequestCallback;
import app.util.ToastUtil;
import app.util.UriNameResolver;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.melrelix.common.fragment.MessageDialogFragment;
import com.melrelix.common.model.LifecycleHandler;
import com.valnora.sensor.ble.enums.SensorConnectionState;
import com.valnora.sensor.ble.interfaces.outside.OnFirmwareUpgradeListener;
import com.melrelix.radar.utils.LogUtil;
import com.valnora.sensor.client.R;
import com.valnora.sensor.client.app.ExecutorManager;
import com.valnora.sensor.client.app.BaseConnSensorActivity;
import com.valnora.sensor.client.app.SensorApp;
import com.valnora.sensor.client.model2.ConnState;
import com.valnora.sensor.mix.SensorMixManager;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FirmwareUpgradeActivity extends BaseConnSensorActivity {

    private ProgressBar progressBar;
    private KProgressHUD progressHud;
    private TextView upgradeNumText;

    private SensorMixManager mixManager;

    private String address;
    /**
     * Used to delay both the file loading and the finish after an error.
     */
    private Handler handler;
    private MessageDialogFragment disconnectDialog = null;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_firmware_upgrade;
    }

    @Override
    protected void closeActivity() {
        showDisconnectDialog();
    }

    @Override
    protected void onViewsReady() {
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(R.string.firmware_upgrade);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setupToolbar(toolbar);

        mixManager = SensorMixManager.getInstance(this);

        progressBar = findViewById(R.id.pb_firm_upgrade);
        upgradeNumText = findViewById(R.id.tv_upgrade_num);

        handler = new LifecycleHandler(this);

        // Posted rather than run inline, so the HUD created below exists and is showing before
        // loadSelectedFile or finishWithError touch progressHud.
        handler.postDelayed(this::loadSelectedFile, 100);

        KProgressHUD hud = KProgressHUD.create(this);
        hud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        hud.setDimAmount(0.5f);
        hud.show();
        progressHud = hud;

        // Back presses go to the same dialog as closeActivity, so back does not close the screen
        // directly.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                showDisconnectDialog();
            }
        });
    }

    private void startUpgrade(byte[] data) {
        mixManager.firmwareUpgrade(address, data, new OnFirmwareUpgradeListener() {
            @Override
            public void upgradeSuccess() {
                showMessageAndHideHud(getString(R.string.firmware_upgrade_success));
            }

            @Override
            public void upgradeFailed() {
                progressHud.dismiss();
                ToastUtil.INSTANCE.showToast(getString(R.string.firmware_upgrade_failure));
            }

            @Override
            public void updateProgress(int progress) {
                // The first progress report replaces the indeterminate spinner with the real
                // progress bar; later reports find the spinner already hidden.
                if (progressHud.isShowing()) {
                    progressHud.dismiss();
                }
                progressBar.setProgress(progress);
                upgradeNumText.setText(progress + "%");
            }
        });
    }

    private void showMessageAndHideHud(@NonNull String message) {
        ToastUtil.INSTANCE.showToast(message);
        if (progressHud.isShowing()) {
            progressHud.dismiss();
        }
    }

    private void finishWithError(@StringRes int messageRes) {
        if (progressHud.isShowing()) {
            progressHud.dismiss();
        }
        ToastUtil.INSTANCE.showToast(getString(messageRes));
        // The screen closes 500 ms after the toast is posted rather than at once.
        handler.postDelayed(this::finish, 500);
    }

    private void readFirmwareAndUpgrade(InputStream is) {
        ExecutorManager.getInstance().getExecutor().execute(() -> {
            // Runs off the main thread; try-with-resources closes the stream when the block ends.
            try (BufferedInputStream bis = new BufferedInputStream(is)) {
                List<Byte> bytesList = new ArrayList<>();
                int len;
                byte[] temp = new byte[4096];
                // Reads in chunks of up to 4096 bytes and appends each byte. Example: a 10000-byte
                // file arrives as 4096, 4096 and 1808 bytes, then read returns -1.
                while ((len = bis.read(temp)) != -1) {
                    for (int i = 0; i < len; i++) {
                        bytesList.add(temp[i]);
                    }
                }
                // The list is copied into a plain array because firmwareUpgrade takes byte[].
                byte[] updateBytes = new byte[bytesList.size()];

                LogUtil.e("SensorSend", " file size: " + bytesList.size());
                for (int i = 0; i < bytesList.size(); i++) {
                    updateBytes[i] = bytesList.get(i);
                }
                bis.close();
                // startUpgrade therefore runs on the executor thread; the return skips the error
                // path below.
                startUpgrade(updateBytes);
                return;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached only when reading threw; the user is told and the screen closes.
            ToastUtil.INSTANCE.showToast(getString(R.string.file_select_error));
            finish();
        });
    }

    private void showDisconnectDialog() {
        // Built once and reused. setCancelable(false) keeps back and outside taps from dismissing
        // it, so the dialog closes through its callback.
        if (disconnectDialog == null) {
            disconnectDialog = MessageDialogFragment.newInstance(getString(R.string.upgrade_disconnect), "");
            disconnectDialog.setShowCancel(false);
            disconnectDialog.setCancelable(false);
            disconnectDialog.setCallback(new RequestCallback() {
                @Override
                public void onConfirm() {
                    SensorMixManager.getInstance(FirmwareUpgradeActivity.this).disConnect(address);
                    ConnState connState = new ConnState(address, SensorConnectionState.Disconnect);
                    SensorApp.getInstance().getConnStateLiveData().setValue(connState);
                }
            });
        }
        // Prevents showing the same fragment a second time while it is already on screen.
        if ((disconnectDialog.getDialog() != null) && disconnectDialog.getDialog().isShowing()) {
            return;
        }
        disconnectDialog.show(getSupportFragmentManager(), "not exit!");
    }

    private void loadSelectedFile() {
        Intent intent = getIntent();
        // address is set only here, after the posted delay.
        address = intent.getStringExtra("address");
        Uri uri = intent.getParcelableExtra("uri");
        handleSelectedUri(uri);
    }

    private void handleSelectedUri(Uri uri) {
        String name = UriNameResolver.INSTANCE.getFileName(this, uri);
        // Names without a dot and names with any other extension are both rejected. The check is
        // case-sensitive, so "fw.bin" passes while "fw.hex", "firmware" and "FW.BIN" do not.
        if (name.contains(".")) {
            if (!name.endsWith(".bin")) {
                finishWithError(R.string.only_support_bin);
                return;
            }
            try {
                // openInputStream reports a missing or unreadable URI as FileNotFoundException,
                // which is caught here as IOException.
                InputStream stream = getContentResolver().openInputStream(uri);
                readFirmwareAndUpgrade(stream);
            } catch (IOException e) {
                e.printStackTrace();
                ToastUtil.INSTANCE.showToast(getString(R.string.file_select_error));
                finish();
            }
        } else {
            finishWithError(R.string.only_support_bin);
        }
    }
}
