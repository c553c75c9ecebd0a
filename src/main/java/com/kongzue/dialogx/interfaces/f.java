/*
 * Abstract hook returning a TextInfo for a dialog's menu text at an index.
 */
package com.kongzue.dialogx.interfaces;

import com.kongzue.dialogx.util.TextInfo;

public abstract class f<D extends BaseDialog> {
    public abstract TextInfo a(D dialog, int index, String menuText);
}
