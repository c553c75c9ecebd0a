// Stand-in for UnPeek-LiveData (com.kunminx.architecture), not the library itself.
package com.kunminx.architecture.ui.callback;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.HashMap;
import java.util.Map;

/**
 * A LiveData that does not replay: an observer gets only the values set after it was added, never
 * the value the LiveData already held.
 */
public class UnPeekLiveData<T> extends MutableLiveData<T> {
    /** Counts the values set so far. */
    private int version;
    private final Map<Observer<? super T>, VersionObserver> wrappers = new HashMap<>();

    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
        VersionObserver wrapper = wrappers.get(observer);
        if (wrapper == null) {
            wrapper = new VersionObserver(observer, version);
            wrappers.put(observer, wrapper);
        }
        super.observe(owner, wrapper);
    }

    @Override
    public void removeObserver(@NonNull Observer<? super T> observer) {
        // When an owner is destroyed, LiveData removes the wrapper itself; its entry goes too.
        if (!wrappers.values().remove(observer)) {
            VersionObserver wrapper = wrappers.remove(observer);
            if (wrapper != null) {
                observer = wrapper;
            }
        }
        super.removeObserver(observer);
    }

    /** postValue also ends here, on the main thread. */
    @Override
    public void setValue(T value) {
        version++;
        super.setValue(value);
    }

    /** Passes on only the values set after it was made. */
    private class VersionObserver implements Observer<T> {
        private final Observer<? super T> observer;
        private final int startVersion;

        VersionObserver(Observer<? super T> observer, int startVersion) {
            this.observer = observer;
            this.startVersion = startVersion;
        }

        @Override
        public void onChanged(T value) {
            if (version > startVersion) {
                observer.onChanged(value);
            }
        }
    }
}
