// Stand-in for Android-PickerView's WheelView (com.contrarywind), not the library itself.
package com.contrarywind.adapter;

/** The items a WheelView shows; each item is drawn as its String.valueOf text. */
public interface WheelAdapter<T> {
    int getItemsCount();

    T getItem(int index);
}
