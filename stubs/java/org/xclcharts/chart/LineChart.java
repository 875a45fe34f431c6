// Stand-in for the XCL-Charts library: LineChart, draws its line series on a Canvas (axes, grid, labels, polyline).
package org.xclcharts.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

import org.xclcharts.common.IFormatterTextCallBack;
import org.xclcharts.renderer.XEnum;

public class LineChart {
    /** What both axes have: the axis line, its tick marks and its tick labels. */
    public static class Axis {
        final Paint axisPaint = paint(Color.BLACK, 1);
        final Paint tickMarksPaint = paint(Color.BLACK, 1);
        final Paint tickLabelPaint = paint(Color.BLACK, 0);
        boolean showTickMarks = true, showAxisLabels = true;

        public Paint getAxisPaint() {
            return axisPaint;
        }

        public Paint getTickMarksPaint() {
            return tickMarksPaint;
        }

        public Paint getTickLabelPaint() {
            return tickLabelPaint;
        }

        public void showAxisLabels() {
            showAxisLabels = true;
        }

        public void hideTickMarks() {
            showTickMarks = false;
        }
    }

    /** The value axis: 0 .. axisMax in steps of axisSteps, labels through the formatter. */
    public static class DataAxis extends Axis {
        double axisMax = 100, axisSteps = 10;
        IFormatterTextCallBack formatter;

        public void setAxisMax(double max) {
            axisMax = max;
        }

        public void setAxisSteps(double steps) {
            axisSteps = steps;
        }

        public void setLabelFormatter(IFormatterTextCallBack callBack) {
            formatter = callBack;
        }

        String label(double value) {
            String text = Double.toString(value);
            return formatter == null ? text : formatter.textFormatter(text);
        }
    }

    /** The category axis: one label per category, rotated, under the axis. */
    public static class CategoryAxis extends Axis {
        float tickLabelMargin = 10, rotateAngle;
        XEnum.VerticalAlign verticalTickPosition = XEnum.VerticalAlign.BOTTOM;
        XEnum.LabelLineFeed labelLineFeed = XEnum.LabelLineFeed.NORMAL;

        public void setTickLabelMargin(float margin) {
            tickLabelMargin = margin;
        }

        public void setVerticalTickPosition(XEnum.VerticalAlign align) {
            verticalTickPosition = align;
        }

        public void setLabelLineFeed(XEnum.LabelLineFeed feed) {
            labelLineFeed = feed;
        }

        public void setTickLabelRotateAngle(float angle) {
            rotateAngle = angle;
        }
    }

    /** Horizontal grid lines at the value axis' steps. */
    public static class PlotGrid {
        final Paint horizontalLinePaint = paint(Color.LTGRAY, 1);
        boolean showHorizontalLines;
        XEnum.LineStyle horizontalLineStyle = XEnum.LineStyle.SOLID;

        public void showHorizontalLines() {
            showHorizontalLines = true;
        }

        public Paint getHorizontalLinePaint() {
            return horizontalLinePaint;
        }

        public void setHorizontalLineStyle(XEnum.LineStyle style) {
            horizontalLineStyle = style;
        }
    }

    /** How far the series may be drawn past the plot area's right edge. */
    public static class ClipExt {
        float extRight = 10;

        public void setExtRight(float right) {
            extRight = right;
        }
    }

    private final DataAxis dataAxis = new DataAxis();
    private final CategoryAxis categoryAxis = new CategoryAxis();
    private final PlotGrid plotGrid = new PlotGrid();
    private final ClipExt clipExt = new ClipExt();
    private final Paint backgroundPaint = paint(Color.WHITE, 0);
    private List<String> categories = new ArrayList<String>();
    private List<LineData> dataSource = new ArrayList<LineData>();
    private float paddingLeft, paddingTop, paddingRight, paddingBottom, width, height;
    private boolean applyBackground, highPrecision = true, panMode;
    private XEnum.PanMode plotPanMode = XEnum.PanMode.HORIZONTAL;
    private XEnum.AxisLocation dataAxisLocation = XEnum.AxisLocation.LEFT;
    private XEnum.AxisLocation categoryAxisLocation = XEnum.AxisLocation.BOTTOM;

    public LineChart() {
        backgroundPaint.setStyle(Paint.Style.FILL);
    }

    static Paint paint(int color, float strokeWidth) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(color);
        p.setStrokeWidth(strokeWidth);
        return p;
    }

    public void setPadding(float left, float top, float right, float bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    public void setChartRange(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    public void setDataSource(List<LineData> dataSource) {
        this.dataSource = dataSource;
    }

    public DataAxis getDataAxis() {
        return dataAxis;
    }

    public CategoryAxis getCategoryAxis() {
        return categoryAxis;
    }

    public PlotGrid getPlotGrid() {
        return plotGrid;
    }

    public ClipExt getClipExt() {
        return clipExt;
    }

    /**
     * The location is stored, but render never reads it: the value axis is always drawn on the
     * left and the categories along the bottom. In XCL-Charts the axis is drawn at the location
     * set here.
     */
    public void setDataAxisLocation(XEnum.AxisLocation location) {
        dataAxisLocation = location;
    }

    public void setCategoryAxisLocation(XEnum.AxisLocation location) {
        categoryAxisLocation = location;
    }

    public void disableHighPrecision() {
        highPrecision = false;
    }

    public void setApplyBackgroundColor(boolean apply) {
        applyBackground = apply;
    }

    /**
     * This only sets a flag that render never reads, so dragging never moves the plot. In
     * XCL-Charts, pan mode lets a drag scroll the plot.
     */
    public void enablePanMode() {
        panMode = true;
    }

    public void setPlotPanMode(XEnum.PanMode mode) {
        plotPanMode = mode;
    }

    /** Draws background, grid, value axis (left), category axis (bottom) and each series as a polyline. */
    public void render(Canvas canvas) {
        float w = width > 0 ? width : canvas.getWidth(), h = height > 0 ? height : canvas.getHeight();
        float left = paddingLeft, top = paddingTop, right = w - paddingRight, bottom = h - paddingBottom;
        if (right <= left || bottom <= top) {
            return;
        }
        if (applyBackground) {
            canvas.drawRect(0, 0, w, h, backgroundPaint);
        }
        double max = dataAxis.axisMax > 0 ? dataAxis.axisMax : 1;
        double step = dataAxis.axisSteps > 0 ? dataAxis.axisSteps : max;
        Paint yText = dataAxis.tickLabelPaint;
        yText.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i * step <= max * (1 + 1e-9); i++) {
            double value = i * step;
            float y = (float) (bottom - value / max * (bottom - top));
            if (plotGrid.showHorizontalLines && i > 0) {
                canvas.drawLine(left, y, right, y, plotGrid.horizontalLinePaint);
            }
            if (dataAxis.showTickMarks) {
                canvas.drawLine(left - 6, y, left, y, dataAxis.tickMarksPaint);
            }
            if (dataAxis.showAxisLabels) {
                canvas.drawText(dataAxis.label(value), left - 8, y + yText.getTextSize() / 3, yText);
            }
        }
        canvas.drawLine(left, top, left, bottom, dataAxis.axisPaint);
        canvas.drawLine(left, bottom, right, bottom, categoryAxis.axisPaint);

        int n = categories.size();
        float dx = n > 1 ? (right - left) / (n - 1) : 0;
        Paint xText = categoryAxis.tickLabelPaint;
        xText.setTextAlign(categoryAxis.rotateAngle < 0 ? Paint.Align.RIGHT : Paint.Align.CENTER);
        for (int i = 0; i < n; i++) {
            float x = n > 1 ? left + i * dx : (left + right) / 2;
            if (categoryAxis.showTickMarks) {
                canvas.drawLine(x, bottom, x, bottom + 6, categoryAxis.tickMarksPaint);
            }
            float y = bottom + categoryAxis.tickLabelMargin;
            canvas.save();
            canvas.rotate(categoryAxis.rotateAngle, x, y);
            canvas.drawText(String.valueOf(categories.get(i)), x, y + xText.getTextSize() / 3, xText);
            canvas.restore();
        }

        canvas.save();
        canvas.clipRect(left, top - 1, right + clipExt.extRight, bottom + 1);
        for (LineData line : dataSource) {
            Path path = new Path();
            int count = line.dataSet == null ? 0 : Math.min(line.dataSet.size(), Math.max(n, 1));
            for (int i = 0; i < count; i++) {
                Object v = line.dataSet.get(i);
                double value = Math.max(0, Math.min(max, v instanceof Number ? ((Number) v).doubleValue() : 0));
                float x = n > 1 ? left + i * dx : (left + right) / 2;
                float y = (float) (bottom - value / max * (bottom - top));
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            canvas.drawPath(path, line.linePaint);
        }
        canvas.restore();
    }
}
