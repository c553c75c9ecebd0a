/*
 * Callback contract with one method that reports an enabled or disabled state and one that reports
 * a reset.
 */
package com.valnora.sensor.client.view.fragment.dialogfragment;

public interface DialogCallback {

    void onStateChanged(boolean enable);
    void onReset();
}
