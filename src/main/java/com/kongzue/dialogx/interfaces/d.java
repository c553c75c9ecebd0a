/*
 * Interface with one method receiving Android WindowInsets.
 */
package com.kongzue.dialogx.interfaces;

import android.view.WindowInsets;

public interface d {
    void a(WindowInsets insets);
}
