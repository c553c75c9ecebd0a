/*
 * Reports a click on a list item together with its view, position and item.
 */
package app.ui.callback;

import android.view.View;

public interface ViewClickListener <T> {

    void onItemClick(View view, int position, T item);
}
