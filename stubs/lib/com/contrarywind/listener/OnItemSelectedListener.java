// Stand-in for Android-PickerView's WheelView (com.contrarywind), not the library itself.
package com.contrarywind.listener;

public interface OnItemSelectedListener {
    /** index: the position the wheel stopped on. */
    void onItemSelected(int index);
}
