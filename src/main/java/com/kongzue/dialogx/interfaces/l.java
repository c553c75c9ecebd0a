/*
 * Abstract hooks: a maps a dialog's menu text and index to an int, and b returns a boolean.
 */
package com.kongzue.dialogx.interfaces;

public abstract class l<D extends BaseDialog> {
    public abstract int a(D baseDialog, int index, String menuText);
    
    public abstract boolean b();
}
