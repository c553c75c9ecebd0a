/*
 * Forwards scan calls to one AssetTagScanner and key calls to one SecretKeyHolderImpl, both
 * created with the facade. Because the facade is a process-wide singleton, every caller shares the
 * same scanner state, callback and key.
 */
package app.scan.impl;

import android.content.Context;

import app.scan.api.BleScanner;
import app.scan.api.ScanCallback2;
import app.scan.api.SecretKeyHolder;

public final class ScanFacade implements BleScanner, SecretKeyHolder {

    private BleScanner scanner = new AssetTagScanner();
    private SecretKeyHolder SecretKeyHolder = new SecretKeyHolderImpl();

    private ScanFacade() {}

    private static volatile ScanFacade instance;

    public static ScanFacade getInstance() {

        // Double-checked locking: the volatile field publishes the fully built instance, and the
        // second check stops two racing threads from each creating one.
        if (instance == null) {
            synchronized (ScanFacade.class) {
                if (instance == null) {
                    instance = new ScanFacade();
                }
            }
        }
        return instance;
    }

    @Override
    public String getSecretKey() {
        return SecretKeyHolder.getSecretKey();
    }

    @Override
    public void startScan(Context context, long maxScanDuration, ScanCallback2 scanCallback) {
        scanner.startScan(context, maxScanDuration, scanCallback);
    }

    @Override
    public boolean isScanning() {
        return scanner.isScanning();
    }

    @Override
    public void setSecretKey(String key) {
        SecretKeyHolder.setSecretKey(key);
    }

    @Override
    public void stopScan(Context context) {
        scanner.stopScan(context);
    }
}
