/*
 * Abstract base with two hooks, each receiving a dialog and an h.
 */
package com.kongzue.dialogx.interfaces;

import com.kongzue.dialogx.util.h;

public abstract class c_2<D> {
    public abstract void a(D dialog, h<Float> animValue);

    public abstract void b(D dialog, h<Float> animValue);
}
