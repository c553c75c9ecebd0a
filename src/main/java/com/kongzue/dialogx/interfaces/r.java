package com.kongzue.dialogx.interfaces;

public interface r {
    boolean a();

    void b(boolean scrollable);

    int getScrollDistance();
}
