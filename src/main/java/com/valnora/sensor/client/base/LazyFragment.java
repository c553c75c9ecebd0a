/*
 * Runs onLazyLoad once per view lifetime, on the first resume while the fragment is not hidden;
 * onDestroyView clears the flag, so a recreated view loads again.
 */
package com.valnora.sensor.client.base;

import androidx.fragment.app.Fragment;

public abstract class LazyFragment extends Fragment {
    private boolean hasLoaded;

    public abstract void onLazyLoad();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hasLoaded = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!hasLoaded && !isHidden()) {
            onLazyLoad();
            hasLoaded = true;
        }
    }
}
