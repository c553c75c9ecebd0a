// Stand-in for StickyDecoration (com.gavin.com.library), not the library itself.
package com.gavin.com.library.listener;

import android.view.View;

/** Says which group each adapter position is in and gives the header view of that group. */
public interface PowerGroupListener {
    /** null: the position is in no group and gets no header. */
    String getGroupName(int position);

    View getGroupView(int position);
}
