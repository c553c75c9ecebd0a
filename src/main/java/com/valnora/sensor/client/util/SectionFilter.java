/*
 * Accepts an edit only when the whole text it would produce parses as an integer above zero and
 * not above maxValueLimit; any other edit is replaced with nothing.
 */
package com.valnora.sensor.client.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 区间输入筛选控制
 */
public class SectionFilter implements InputFilter {
    private int minValueLimit = 0;
    private int maxValueLimit = 0;
    private int interval = 100;

    public SectionFilter(int minLimit, int maxLimit) {
        this.minValueLimit = minLimit;
        this.maxValueLimit = maxLimit;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        /**
         * 输入的内容
         */
        String newVal = source.toString();
        /**
         * 已经输入的内容
         */
        String oldVal = dest.toString();
        // A zero typed at the very start is rejected, so the value never gains a leading zero.
        if (dstart == 0 && "0".equals(source)) return "";
        StringBuilder sb = new StringBuilder();
        // Rebuilds the text as it would read after the edit. Example: dest "12", cursor at 2,
        // source "3" and max 100 give "123", which is above 100 and so is rejected.
        sb.append(oldVal.substring(0, dstart)).append(newVal).append(
                oldVal.substring(dend, oldVal.length()));
        int wholeInt = 0;
        try {
            if (Integer.parseInt(sb.toString()) > maxValueLimit) { //接收最大值
                return "";
            }
            wholeInt = Integer.parseInt(sb.toString());
        } catch (Exception e) {
            return "";   //出现异常，直接返回空
        }
        if (wholeInt == 0) return "";
        if (("").equals(source.toString())) {
            return "";
        }
        // Reparsing drops any leading zeros inside the inserted text itself.
        return "" + Integer.parseInt(source.toString());
    }

    public void setMaxValueLimit(int maxValueLimit) {
        this.maxValueLimit = maxValueLimit;
    }

    public void setMinValueLimit(int minValueLimit) {
        this.minValueLimit = minValueLimit;
    }

}
