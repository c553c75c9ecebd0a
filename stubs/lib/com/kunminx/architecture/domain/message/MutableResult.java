// Stand-in for UnPeek-LiveData (com.kunminx.architecture), not the library itself.
package com.kunminx.architecture.domain.message;

import com.kunminx.architecture.ui.callback.UnPeekLiveData;

/** A non-replaying LiveData built with Builder; unless null values are allowed, a null is ignored. */
public class MutableResult<T> extends UnPeekLiveData<T> {
    private final boolean allowNullValue;

    private MutableResult(boolean allowNullValue) {
        this.allowNullValue = allowNullValue;
    }

    @Override
    public void setValue(T value) {
        if (value == null && !allowNullValue) {
            return;
        }
        super.setValue(value);
    }

    public static class Builder<T> {
        private boolean allowNullValue;

        public Builder<T> setAllowNullValue(boolean allowNullValue) {
            this.allowNullValue = allowNullValue;
            return this;
        }

        public MutableResult<T> create() {
            return new MutableResult<>(allowNullValue);
        }
    }
}
