/*
 * Base ViewModel that builds its model once, during construction, passing it a shared
 * MutableLiveData.
 */
package com.melrelix.common.base;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * function: view model
 *
 */
public abstract class BaseViewModel<T extends ResponseMessageHolder> extends ViewModel {

    private MutableLiveData<Object> liveData=new MutableLiveData<>();
    /**
     * Runs before subclass constructors, so createModel must not rely on subclass fields; liveData
     * is declared first, so it is already set here.
     */
    private T model=createModel(getLiveData());

    protected final T getModel() {
        return model;
    }

    protected MutableLiveData<Object> getLiveData() {
        return liveData;
    }

    public abstract T createModel(MutableLiveData<Object> object);

}
