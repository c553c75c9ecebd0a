/*
 * Dialog result callback: onConfirm must be implemented, while onCancel does nothing unless
 * overridden.
 */
package app.ui.callback;

public abstract class RequestCallback {


    public void onCancel() {
    };

    public abstract void onConfirm();
}
