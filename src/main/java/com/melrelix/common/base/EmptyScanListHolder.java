package com.melrelix.common.base;

/**
 * 当列表无数据时显示Holder
 *
 */

public final class EmptyScanListHolder extends BaseViewHolder {

}
