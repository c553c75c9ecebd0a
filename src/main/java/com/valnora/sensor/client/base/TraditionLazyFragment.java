/*
 * Runs onLazyLoad once per view lifetime, and only when the fragment is both resumed and visible
 * to the user. Visibility comes from setUserVisibleHint once a hint has arrived, otherwise from
 * the hidden state at resume, and onHiddenChanged also updates it; each of these calls tryLoad.
 * onDestroyView resets all four flags, so a new view loads again.
 */
package com.valnora.sensor.client.base;

import androidx.fragment.app.Fragment;

public abstract class TraditionLazyFragment extends Fragment {
    private boolean hasLoaded;
    private boolean userVisible;
    private boolean resumed;
    private boolean hintSet;

    private final void tryLoad() {
        if (!hasLoaded && userVisible && resumed) {
            onLazyLoad();
            hasLoaded = true;
        }
    }

    public abstract void onLazyLoad();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hasLoaded = false;
        userVisible = false;
        hintSet = false;
        resumed = false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        userVisible = !hidden;
        tryLoad();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // A hint from setUserVisibleHint, even one received before resume, takes precedence over
        // the hidden state here.
        if (!hintSet) {
            userVisible = !isHidden();
        }
        tryLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        hintSet = true;
        tryLoad();
    }
}
