/*
 * Static wrapper that shows and dismisses a shared loading WaitDialog; its back-press listener
 * answers true to every press through alwaysTrue.
 */
package com.valnora.sensor.client.widget;

import com.kongzue.dialogx.dialogs.WaitDialog;
import com.valnora.sensor.client.R;

public final class WaitDialogHelper {

    public static final WaitDialogHelper instance = new WaitDialogHelper();

    private WaitDialogHelper() {
    }

    public static void show() {
        WaitDialog.show(R.string.loading)
                .setOnBackPressedListener(dialog -> alwaysTrue(dialog));
    }

    public static void dismiss() {
        WaitDialog.dismiss();
    }

    private static final boolean alwaysTrue(WaitDialog dialog) {
        return true;
    }
}
