/*
 * Sets up MPAndroidChart line charts for temperature and humidity history and manages their
 * threshold limit lines. The two init entry points share initLineChart for interaction settings,
 * initTemperatureSet for the left-axis series and initHtHistoryAxis for fixed axis ranges chosen
 * from tempExt and isCelsius. The addLimitLine overloads draw dashed min and max lines on an axis
 * only when a value lies strictly inside that axis's current range, so their outcome depends on
 * the ranges already set. The changeLimitLine overloads first remove every existing limit line
 * from the axes they touch and then add new ones.
 */
package com.valnora.sensor.client.util;

import android.graphics.Color;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;

public class ChartV3Util {
    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private ChartV3Util() {
    }

    /**
     * Adds left-axis lines only when leftValid is true. With an axis from -45 to 125, a
     * leftMinValue of -45 adds no line because -45 > -45 is false, while 10 adds a line labelled
     * 10.0.
     */
    public static void addLimitLine(LineChart chart, boolean leftValid, float leftMinValue, float leftMaxValue) {
        if (leftValid) {
            AxisBase leftAxis = chart.getAxisLeft();
            float minAxis = leftAxis.getAxisMinimum();
            float maxAxis = leftAxis.getAxisMaximum();
            if (leftMinValue > minAxis) {
                // The label is the float concatenated into a string, so 10f reads as 10.0.
                LimitLine leftMinLimit = new LimitLine(leftMinValue, leftMinValue + "");
                leftMinLimit.setLineWidth(2f);
                leftMinLimit.enableDashedLine(10f, 10f, 0f);
                // The minimum's label sits below its line and the maximum's label above it, both
                // in the colour initTemperatureSet uses for the series.
                leftMinLimit.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
                leftMinLimit.setTextSize(10f);
                leftMinLimit.setLineColor(Color.parseColor("#ff8c33"));
                leftMinLimit.setTextColor(Color.parseColor("#ff8c33"));
                leftAxis.addLimitLine(leftMinLimit);
            }
            if (leftMaxValue < maxAxis) {
                LimitLine leftMaxLimit = new LimitLine(leftMaxValue, leftMaxValue + "");
                leftMaxLimit.setLineWidth(2f);
                leftMaxLimit.enableDashedLine(10f, 10f, 0f);
                leftMaxLimit.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
                leftMaxLimit.setTextSize(10f);
                leftMaxLimit.setLineColor(Color.parseColor("#ff8c33"));
                leftMaxLimit.setTextColor(Color.parseColor("#ff8c33"));
                leftAxis.addLimitLine(leftMaxLimit);
            }
        }
    }

    /**
     * Draws the left lines through the three-argument overload, then applies the same checks to
     * the right axis with int values, whose labels have no decimal part (60 reads as 60). On the 0
     * to 100 right axis from initHtHistoryAxis, bounds of exactly 0 or 100 draw nothing.
     */
    public static void addLimitLine(LineChart chart, boolean leftValid, float leftMinValue, float leftMaxValue, boolean rightValid, int rightMinValue, int rightMaxValue) {
        addLimitLine(chart, leftValid, leftMinValue, leftMaxValue);
        if (rightValid) {
            AxisBase rightAxis = chart.getAxisRight();
            float minValue = rightAxis.getAxisMinimum();
            float maxValue = rightAxis.getAxisMaximum();
            if (rightMinValue > minValue) {
                LimitLine rightMinLimit = new LimitLine(rightMinValue, rightMinValue + "");
                rightMinLimit.setLineWidth(2f);
                rightMinLimit.enableDashedLine(10f, 10f, 0f);
                rightMinLimit.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
                rightMinLimit.setTextSize(10f);
                rightMinLimit.setLineColor(Color.parseColor("#00bcd4"));
                rightMinLimit.setTextColor(Color.parseColor("#00bcd4"));
                rightAxis.addLimitLine(rightMinLimit);
            }
            if (rightMaxValue < maxValue) {
                LimitLine rightMxLimit = new LimitLine(rightMaxValue, rightMaxValue + "");
                rightMxLimit.setLineWidth(2f);
                rightMxLimit.enableDashedLine(10f, 10f, 0f);
                rightMxLimit.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
                rightMxLimit.setTextSize(10f);
                rightMxLimit.setLineColor(Color.parseColor("#00bcd4"));
                rightMxLimit.setTextColor(Color.parseColor("#00bcd4"));
                rightAxis.addLimitLine(rightMxLimit);
            }
        }
    }

    /**
     * Removing first keeps repeated calls from stacking duplicate lines; the left lines are
     * cleared even when leftValid is false, which leaves that axis with none.
     */
    public static void changeLimitLine(LineChart chart, boolean leftValid, float leftMinValue, float leftMaxValue) {
        AxisBase leftAxis = chart.getAxisLeft();
        leftAxis.removeAllLimitLines();
        addLimitLine(chart, leftValid, leftMinValue, leftMaxValue);
    }

    public static void changeLimitLine(LineChart chart, boolean leftValid, float leftMinValue, float leftMaxValue, boolean rightValid, float rightMinValue, float rightMaxValue) {
        AxisBase leftAxis = chart.getAxisLeft();
        AxisBase rightAxis = chart.getAxisRight();
        // Both axes are cleared before any line is added, so no right-axis line from an earlier
        // call survives.
        leftAxis.removeAllLimitLines();
        rightAxis.removeAllLimitLines();
        addLimitLine(chart, leftValid, leftMinValue, leftMaxValue);
        addLimitLine(chart, rightValid, rightMinValue, rightMaxValue);
    }

    public static void changeLimitLine(LineChart chart, boolean leftValid, float leftMinValue, float leftMaxValue, boolean floatRightValid, float floatRightMinValue, float floatRightMaxValue, boolean intRightValid, int intRightMinValue, int intRightMaxValue) {
        AxisBase leftAxis = chart.getAxisLeft();
        AxisBase rightAxis = chart.getAxisRight();
        leftAxis.removeAllLimitLines();
        rightAxis.removeAllLimitLines();
        // The left range and the int right range are drawn in one pass through the seven-argument
        // overload.
        addLimitLine(chart, leftValid, leftMinValue, leftMaxValue, intRightValid, intRightMinValue, intRightMaxValue);
        addLimitLine(chart, floatRightValid, floatRightMinValue, floatRightMaxValue);
    }

    /**
     * Int right bounds select this overload instead of the float one; it clears both axes and
     * redraws through the seven-argument addLimitLine.
     */
    public static void changeLimitLine(LineChart chart, boolean leftValid, float leftMinValue, float leftMaxValue, boolean rightValid, int rightMinValue, int rightMaxValue) {
        AxisBase leftAxis = chart.getAxisLeft();
        AxisBase rightAxis = chart.getAxisRight();
        leftAxis.removeAllLimitLines();
        rightAxis.removeAllLimitLines();
        addLimitLine(chart, leftValid, leftMinValue, leftMaxValue, rightValid, rightMinValue, rightMaxValue);
    }


    /**
     * isCelsius is a boxed Boolean that is unboxed in the if tests below, so passing null throws a
     * NullPointerException.
     */
    private static void initHtHistoryAxis(LineChart mhtChart, final ArrayList<String> xAxisValues, boolean tempExt, Boolean isCelsius) {
        //X轴
        XAxis xAxis = mhtChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setEnabled(true);
        xAxis.setTextColor(Color.parseColor("#333333"));
        xAxis.setDrawGridLines(false);
        xAxis.setLabelCount(2, true);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                //传入的是float类型，这里转为int类型
                int intValue = (int) value;
                if (xAxisValues.size() > intValue && value >= 0) {
                    return xAxisValues.get(intValue);
                } else {
                    return "";
                }
            }
        });
        // The left-axis range depends on both flags; for example, tempExt false with isCelsius
        // true gives -49 to 257, while tempExt true with isCelsius false gives -45 to 85.
        float topValue;
        float bottomValue = -45f;
        if (tempExt) {
            if (isCelsius) {
                topValue = 125f;
            } else {
                topValue = 85f;
            }
        } else {
            if (isCelsius) {
                topValue = 257f;
            } else {
                topValue = 185f;
            }
            bottomValue = -49f;
        }
        //Y轴左侧
        YAxis axisLeft = mhtChart.getAxisLeft();
        axisLeft.setTextColor(ColorTemplate.getHoloBlue());
        axisLeft.setAxisMaximum(topValue);
        axisLeft.setAxisMinimum(bottomValue);
        axisLeft.setDrawGridLines(true);
        axisLeft.setGranularityEnabled(true);
        axisLeft.setTextColor(Color.parseColor("#333333"));


        //Y轴右侧
        YAxis axisRight = mhtChart.getAxisRight();
        axisRight.setTextColor(Color.RED);
        // The right axis is fixed to 0 to 100 and, unlike the left axis, draws no grid lines;
        // these bounds are what the right-side addLimitLine checks compare against.
        axisRight.setAxisMaximum(100);
        axisRight.setAxisMinimum(0);
        axisRight.setDrawGridLines(false);
        axisRight.setDrawZeroLine(false);
        axisRight.setGranularityEnabled(false);
        axisRight.setTextColor(Color.parseColor("#333333"));
    }

    /**
     * @param mlineChart   主
     * @param lineDataSet  数据1
     * @param lineDataSet2 数据2
     */

    public static void initHtHistoryChart(LineChart mlineChart, LineDataSet lineDataSet, LineDataSet lineDataSet2, ArrayList<String> xAxisValues, boolean tempExt, Boolean isCelsius) {
        //--------基本属性的初始化
        initLineChart(mlineChart);
        // Order is interaction settings, then data sets and chart data, then axes; animateX then
        // replays the series over 1500 ms.
        initHtHistoryDataSet(mlineChart, lineDataSet, lineDataSet2);
        initHtHistoryAxis(mlineChart, xAxisValues, tempExt, isCelsius);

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
        initTemperatureSet(lineDataSet);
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

        // The temperature set comes first in the LineData and the right-axis set second.
        LineData lineData = new LineData(lineDataSet, lineDataSet2);
        lineData.setValueTextColor(Color.WHITE);
        lineData.setValueTextSize(9f);
        mlineChart.setData(lineData);

    }


    /**
     * Shared by both init paths: white background, no description, touch and drag on, and scaling
     * allowed on the X axis only.
     */
    private static void initLineChart(LineChart mlineChart) {
        mlineChart.setBackgroundColor(Color.WHITE);
        //设置描述文本
        mlineChart.getDescription().setEnabled(false);
        //设置交互
        mlineChart.setTouchEnabled(true);
        mlineChart.setDrawGridBackground(false);
        //设置可拖拽
        mlineChart.setDragEnabled(true);
        mlineChart.setScaleYEnabled(false);
        mlineChart.setScaleXEnabled(true);
        mlineChart.setPinchZoom(true);
    }

    /**
     * Single-series variant that uses the same interaction and axis setup as initHtHistoryChart;
     * its one data set sits on the left axis.
     */
    public static void initTemperatureHistoryChart(LineChart temperatureChart, LineDataSet lineDataSet, ArrayList<String> xAxisValues, boolean tempExt, boolean isCelsius) {
        //--------基本属性的初始化
        initLineChart(temperatureChart);
        initTemperatureHistoryDataSet(temperatureChart, lineDataSet);
        initHtHistoryAxis(temperatureChart, xAxisValues, tempExt, isCelsius);

        temperatureChart.animateX(1500);
        //图例
        Legend legend = temperatureChart.getLegend();
        legend.setForm(Legend.LegendForm.LINE);
    }

    private static void initTemperatureHistoryDataSet(LineChart temperatureChart, LineDataSet lineDataSet) {
        //数据1
        initTemperatureSet(lineDataSet);
        LineData lineData = new LineData(lineDataSet);
        lineData.setValueTextColor(Color.WHITE);
        lineData.setValueTextSize(9f);
        temperatureChart.setData(lineData);
    }

    /**
     * Shared styling for the left-axis temperature line, used by both the two-series and the
     * single-series charts, so changing it restyles both.
     */
    private static void initTemperatureSet(LineDataSet set) {
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.enableDashedLine(10f, 0f, 0f);
        set.setDrawValues(false);
        set.setColor(Color.parseColor("#ff8c33"));
        set.setCircleColor(Color.BLACK);
        set.setLineWidth(1f);
        set.setDrawCircles(false);
        set.setCircleColor(Color.parseColor("#ff8c33"));
        set.setCircleRadius(2f);
        set.setDrawCircleHole(false);
    }
}
