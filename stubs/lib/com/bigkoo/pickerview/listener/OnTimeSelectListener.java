// Stand-in for Android-PickerView (com.bigkoo.pickerview), not the library itself.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    /** date: the time on the wheels; v: the view that confirmed, null when a custom layout did. */
    void onTimeSelect(Date date, View v);
}
