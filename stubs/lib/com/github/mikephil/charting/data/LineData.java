// Stand-in for MPAndroidChart (com.github.mikephil.charting), not the library itself.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The data sets of one chart. Its bounds are those of its sets as they stood at construction or at
 * the last notifyDataChanged.
 */
public class LineData {
    private final List<LineDataSet> dataSets;
    private int valueTextColor = Color.BLACK;
    private float valueTextSize = 8f;

    private float xMin;
    private float xMax;
    private final float[] yMin = new float[2];
    private final float[] yMax = new float[2];

    public LineData(LineDataSet... dataSets) {
        this.dataSets = new ArrayList<>(Arrays.asList(dataSets));
        calcMinMax();
    }

    public void notifyDataChanged() {
        calcMinMax();
    }

    private void calcMinMax() {
        xMin = Float.MAX_VALUE;
        xMax = -Float.MAX_VALUE;
        Arrays.fill(yMin, Float.MAX_VALUE);
        Arrays.fill(yMax, -Float.MAX_VALUE);
        for (LineDataSet set : dataSets) {
            if (set.getEntryCount() == 0) {
                continue;
            }
            int side = set.getAxisDependency().ordinal();
            xMin = Math.min(xMin, set.getXMin());
            xMax = Math.max(xMax, set.getXMax());
            yMin[side] = Math.min(yMin[side], set.getYMin());
            yMax[side] = Math.max(yMax[side], set.getYMax());
        }
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public LineDataSet getDataSetByIndex(int index) {
        if (index < 0 || index >= dataSets.size()) {
            return null;
        }
        return dataSets.get(index);
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    public void setValueTextColor(int color) {
        this.valueTextColor = color;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setValueTextSize(float size) {
        this.valueTextSize = size;
    }

    /** Float.MAX_VALUE when no set has entries. */
    public float getXMin() {
        return xMin;
    }

    public float getXMax() {
        return xMax;
    }

    /** Float.MAX_VALUE when no set on that side has entries. */
    public float getYMin(YAxis.AxisDependency side) {
        // With no entries on the given side this stub returns Float.MAX_VALUE, and getYMax returns
        // -Float.MAX_VALUE, unlike MPAndroidChart, which then returns the other side's value.
        return yMin[side.ordinal()];
    }

    public float getYMax(YAxis.AxisDependency side) {
        return yMax[side.ordinal()];
    }
}
