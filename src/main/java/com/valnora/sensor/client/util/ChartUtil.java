/*
 * Configures an MPAndroidChart LineChart to show two history series. initHtHistoryChart first sets
 * the chart's touch, drag and zoom flags, then styles the two data sets and installs them as the
 * chart data, then sets up the axes, and finally starts the animation and sets the legend form.
 * The first series plots against the left axis and the second against the right axis, whose 0 to
 * 100 range is drawn inverted.
 */
package com.valnora.sensor.client.util;

import android.graphics.Color;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;

public class ChartUtil {

    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private ChartUtil() {

    }

    private static void initHtHistoryAxis(LineChart mhtChart, final ArrayList<String> xAxisValues, boolean percent) {
        //X轴
        XAxis xAxis = mhtChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setEnabled(true);
        xAxis.setTextColor(Color.parseColor("#333333"));
        xAxis.setDrawGridLines(false);
        // With force set to true, the X axis draws exactly two labels.
        xAxis.setLabelCount(2, true);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                //传入的是float类型，这里转为int类型
                int intValue = (int) value;
                // Chart x values are indices into xAxisValues. The float is truncated, so 2.7
                // shows entry 2. A value past the end of the list or below zero shows an empty
                // label; for example, -0.5 casts to 0 but still fails value >= 0.
                if (xAxisValues.size() > intValue && value >= 0) {
                    return xAxisValues.get(intValue);
                } else {
                    return "";
                }
            }
        });
        //Y轴左侧
        YAxis axisLeft = mhtChart.getAxisLeft();
        axisLeft.setTextColor(ColorTemplate.getHoloBlue());
        // The left axis tops out at 100 when percent is true and at 212 otherwise; the bottom is
        // -40 in both cases.
        if (percent) {
            axisLeft.setAxisMaximum(100f);
        } else {
            axisLeft.setAxisMaximum(212f);
        }
        axisLeft.setAxisMinimum(-40f);
        axisLeft.setDrawGridLines(true);
        axisLeft.setGranularityEnabled(true);
        axisLeft.setTextColor(Color.parseColor("#333333"));


        //Y轴右侧
        YAxis axisRight = mhtChart.getAxisRight();
        axisRight.setTextColor(Color.RED);
        axisRight.setAxisMaximum(100);
        axisRight.setAxisMinimum(0);
        axisRight.setDrawGridLines(false);
        axisRight.setDrawZeroLine(false);
        axisRight.setGranularityEnabled(false);
        axisRight.setTextColor(Color.parseColor("#333333"));
        // Inverting puts 0 at the top and 100 at the bottom of the right axis.
        axisRight.setInverted(true);
    }

    /**
     * @param mlineChart   主
     * @param lineDataSet  数据1
     * @param lineDataSet2 数据2
     */

    public static void initHtHistoryChart(LineChart mlineChart, LineDataSet lineDataSet, LineDataSet lineDataSet2, ArrayList<String> xAxisValues, boolean percent) {
        //--------基本属性的初始化
        //设置背景，边框
        mlineChart.setBackgroundColor(Color.WHITE);
        //设置描述文本
        mlineChart.getDescription().setEnabled(false);
        //设置交互
        mlineChart.setTouchEnabled(true);
        mlineChart.setDrawGridBackground(false);
        //设置可拖拽
        mlineChart.setDragEnabled(true);
        // Only horizontal scaling is enabled, so the fixed Y ranges set in initHtHistoryAxis stay
        // in place while the user zooms.
        mlineChart.setScaleYEnabled(false);
        mlineChart.setScaleXEnabled(true);
        mlineChart.setPinchZoom(true);

        // Data is attached before the axis step; animateX afterwards replays the drawing over 1500
        // ms.
        initHtHistoryDataSet(mlineChart, lineDataSet, lineDataSet2);
        initHtHistoryAxis(mlineChart, xAxisValues, percent);

        mlineChart.animateX(1500);
        //图例
        Legend legend = mlineChart.getLegend();
        legend.setForm(Legend.LegendForm.LINE);
    }

    /***
     * 数据1 数据2的初始化操作
     * @param lineDataSet
     * @param lineDataSet2
     */

    private static void initHtHistoryDataSet(LineChart mlineChart, LineDataSet lineDataSet, LineDataSet lineDataSet2) {
        //数据1
        lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        lineDataSet.enableDashedLine(10f, 0f, 0f);
        lineDataSet.setDrawValues(false);
        lineDataSet.setColor(Color.parseColor("#ff8c33"));
        lineDataSet.setCircleColor(Color.BLACK);
        lineDataSet.setLineWidth(1f);
        lineDataSet.setDrawCircles(false);
        lineDataSet.setCircleColor(Color.parseColor("#ff8c33"));
        lineDataSet.setCircleRadius(2f);
        lineDataSet.setDrawCircleHole(false);

        //数据2
        lineDataSet2.setAxisDependency(YAxis.AxisDependency.RIGHT);
        lineDataSet2.enableDashedLine(10f, 0f, 0f);
        lineDataSet2.setDrawValues(false);
        lineDataSet2.setColor(Color.parseColor("#00bcd4"));
        lineDataSet2.setCircleColor(Color.BLACK);
        lineDataSet2.setLineWidth(1f);
        lineDataSet2.setDrawCircles(false);
        lineDataSet2.setCircleColor(Color.parseColor("#00bcd4"));
        lineDataSet2.setCircleRadius(2f);
        lineDataSet2.setDrawCircleHole(false);

        // Index 0 of the LineData is the left-axis set and index 1 the right-axis set.
        LineData lineData = new LineData(lineDataSet, lineDataSet2);
        lineData.setValueTextColor(Color.WHITE);
        lineData.setValueTextSize(9f);
        mlineChart.setData(lineData);
    }
}
