/*
 * Callback given a dialog, an item index, its view and its parent view.
 */
package com.kongzue.dialogx.interfaces;

import android.view.View;
import android.view.ViewGroup;

public interface e<D> {
    void a(D dialog, int index, View itemView, ViewGroup parentView);
}
