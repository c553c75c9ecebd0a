/*
 * Final ViewHolder subclass that only hands its item view to BaseViewHolder.
 */
package com.melrelix.common.base;

import android.view.View;

/**
 * 当列表无数据时显示Holder
 *
 */

public final class EmptyScanListHolder extends BaseViewHolder {

    public EmptyScanListHolder(View itemView) {
        super(itemView);
    }

}
