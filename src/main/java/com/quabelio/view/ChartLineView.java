/*
 * Wraps an XCL-Charts line chart with a single green series whose data, category labels and y-axis
 * range are replaced by updateChart. The constructors style the chart once, setting fonts, colors,
 * grid and padding, a data-axis maximum of 1000 with steps of 200, and horizontal panning.
 * updateChart rounds the y maximum up to a leading digit followed by zeros, hands the new lists to
 * the chart and asks the base view to refresh. render draws the chart onto the view's canvas.
 */
package com.quabelio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;

import digimagus.quabelio.acplug.R;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.LineChart;
import org.xclcharts.chart.LineData;
import org.xclcharts.common.DensityUtil;
import org.xclcharts.renderer.XEnum;
import org.xclcharts.view.ChartView;

public class ChartLineView extends ChartView {
    private String logTag = "ChartLineView";
    private LineChart chart = new LineChart();

    /**
     * The category list holds label strings; dataSource holds just the one LineData and is passed
     * to the chart as its list of series.
     */
    private LinkedList categories = new LinkedList<String>();
    private LinkedList dataSource = new LinkedList();
    LinkedList dataSet = new LinkedList();
    /**
     * The only series; updateChart swaps its data set, so the chart keeps pointing at this same
     * object.
     */
    LineData lineData = new LineData("", dataSet, Color.parseColor("#00DB2E"));
    private Context context;

    public ChartLineView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ChartLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public ChartLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        configureChart();
    }


    private void configureChart() {
        // An exception anywhere in the styling is logged and the remaining calls are skipped,
        // leaving the chart partly configured.
        try {
            //设置不显示各点实心圆点
            lineData.setDotStyle(XEnum.DotStyle.HIDE);
            //设置背景边框
            lineData.getLabelOptions().setLabelBoxStyle(XEnum.LabelBoxStyle.TEXT);
            lineData.getLinePaint().setStrokeWidth(2);
            // Added only here, once per construction, and updateChart reuses the same list, so the
            // series appears once.
            dataSource.add(lineData);
            //设置内外边距，外负内正
            int[] ltrb = getBarLnDefaultSpadding();
            chart.setPadding(ltrb[0], ltrb[1], ltrb[2], ltrb[3]);
            //设置分类轴数据
            chart.setCategories(categories);
            //设置轴数据源
            chart.setDataSource(dataSource);
            //数据轴最大值设置
            chart.getDataAxis().setAxisMax(1000);
            //数据轴刻度间隔设置
            chart.getDataAxis().setAxisSteps(200);

            chart.getDataAxis().getAxisPaint().setStrokeWidth(3);
            chart.getDataAxis().getTickMarksPaint().setStrokeWidth(3);
//显示数据刻度文字
            chart.getDataAxis().showAxisLabels();

            chart.getCategoryAxis().getAxisPaint().setStrokeWidth(3);
            chart.getCategoryAxis().hideTickMarks(); //隐藏竖向的刻度线
            //分类标签Label的文字距离
            float fontMargin = context.getResources().getDimension(R.dimen.layx14);
            chart.getCategoryAxis().setTickLabelMargin((int)fontMargin);
            //分类标签的位置
            chart.getCategoryAxis().setVerticalTickPosition(XEnum.VerticalAlign.BOTTOM);
            chart.getCategoryAxis().setLabelLineFeed(XEnum.LabelLineFeed.NORMAL);


            chart.getDataAxis().setLabelFormatter(new ChartValueFormatter(this));

            chart.getPlotGrid().showHorizontalLines();
            chart.getPlotGrid().getHorizontalLinePaint().setStrokeWidth(0.1f);
            chart.getPlotGrid().setHorizontalLineStyle(XEnum.LineStyle.SOLID);
            chart.getPlotGrid().getHorizontalLinePaint().setColor(Color.LTGRAY);
//设置Key代表的数据文字信息的位置
            chart.setDataAxisLocation(XEnum.AxisLocation.LEFT);
            chart.setCategoryAxisLocation(XEnum.AxisLocation.BOTTOM);

            chart.getCategoryAxis().setTickLabelRotateAngle(-45);//设置类别上文本旋转的角度

            chart.disableHighPrecision(); //禁用高精度
            chart.setApplyBackgroundColor(true);
            chart.getDataAxis().getTickLabelPaint().setColor(Color.BLACK); //数轴文本颜色
            chart.getCategoryAxis().getTickLabelPaint().setColor(Color.BLACK);//类别文本颜色

            float axisLabelFont = context.getResources().getDimension(R.dimen.layx11);
            chart.getDataAxis().getTickLabelPaint().setTextSize(axisLabelFont);//数轴文本大小
            chart.getCategoryAxis().getTickLabelPaint().setTextSize(axisLabelFont);//类别文本大小
            chart.getClipExt().setExtRight(0);

            chart.enablePanMode(); //启用Pan模式
            chart.setPlotPanMode(XEnum.PanMode.HORIZONTAL); //水平Pan模式
        } catch (Exception e) {
            Log.e(logTag, e.toString());
        }
    }

    public void updateChart(List categories, List averageValues, double ymax) {
        // A caller ymax of 0 means the maximum is taken from the data; a nonzero ymax is kept but
        // still rounded up below.
        double maxValue = ymax;
        // An empty series gets a fixed maximum of 1000.
        if (averageValues.isEmpty()) {
           maxValue = 1000;
        } else {
            // 如果有数据，去数据最大值
            if (ymax == 0) {
                // The values must be Doubles, because the largest is cast to Double.
                maxValue = (Double) Collections.max(averageValues);
            }
// 如果最大值依旧是0，则设置y轴最大值为1000
            if (maxValue != 0) {
                // The whole-number form is split into its first digit and the rest; if the rest is
                // not all zeros, the first digit goes up by one and the rest becomes zeros, so 437
                // becomes 500 and 950 becomes 1000, while 400 and a single digit such as 7 stay as
                // they are.
                DecimalFormat format = new DecimalFormat("#");
                String s = format.format(maxValue);
                String substring = s.substring(1, s.length());
                if (substring != null && substring.length() > 0
                        && Integer.parseInt(substring) != 0) {
                    String s1 = String.valueOf(Integer.parseInt(s.substring(0, 1)) + 1);
                    for (int i = 0; i < substring.length(); i++) {
                        s1 = s1 + "0";
                    }
                    maxValue = Double.parseDouble(s1);
                }
            } else {
                maxValue = 1000;
            }
        }

        // lineData is the object already inside dataSource, so replacing its data set and handing
        // the same source back changes the plotted line.
        lineData.setDataSet(averageValues);
        chart.setCategories(categories);
        chart.setDataSource(dataSource);
        chart.getDataAxis().setAxisMax(maxValue);
        // Five equal steps: a maximum of 500 puts ticks every 100.
        chart.getDataAxis().setAxisSteps(maxValue/5);
        chart.enablePanMode(); //启用Pan模式
        chart.setPlotPanMode(XEnum.PanMode.HORIZONTAL); //水平Pan模式
        super.refreshChart();
    }

    protected int[] getBarLnDefaultSpadding() {
        return new int[] {
                 DensityUtil.dip2px(getContext(), 40),
                 DensityUtil.dip2px(getContext(), 10),
                 DensityUtil.dip2px(getContext(), 25),
                 DensityUtil.dip2px(getContext(), 40)
        };
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps the chart's drawing area equal to the view's new width and height.
        chart.setChartRange(w, h);
    }

    public void render(Canvas canvas) {
        try {
            // Rendering errors are logged instead of propagating to the caller.
            chart.render(canvas);
        } catch (Exception e) {
            Log.e(logTag, e.toString());
        }
    }

}
