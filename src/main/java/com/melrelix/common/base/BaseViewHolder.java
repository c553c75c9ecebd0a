/*
 * RecyclerView ViewHolder base that only wraps an item view; its protected constructor restricts
 * creation to subclasses and this package.
 */
package com.melrelix.common.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 条目的ViewHolder
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    protected BaseViewHolder(View itemView) {
        super(itemView);
    }
}
