/*
 * Interface of eight methods; d and e return q, so calls can be chained.
 */
package com.kongzue.dialogx.interfaces;

public interface q {
    void a();

    void b();

    void c(float dimAmount);

    q d(Runnable runnable);

    q e(int dialogStyle);
    
    void f();
    
    void g();
    
    void h();
}
