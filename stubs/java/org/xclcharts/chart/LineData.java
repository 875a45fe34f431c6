// Stand-in for the XCL-Charts library: LineData, one line series (values, color, line paint).
package org.xclcharts.chart;

import android.graphics.Paint;

import java.util.List;

import org.xclcharts.renderer.XEnum;

public class LineData {
    /** Label options of the series' points. */
    public static class LabelOptions {
        XEnum.LabelBoxStyle boxStyle = XEnum.LabelBoxStyle.TEXT;

        public void setLabelBoxStyle(XEnum.LabelBoxStyle style) {
            boxStyle = style;
        }
    }

    final String key;
    List<Double> dataSet;
    final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final LabelOptions labelOptions = new LabelOptions();
    XEnum.DotStyle dotStyle = XEnum.DotStyle.HIDE;

    public LineData(String key, List<Double> dataSet, int color) {
        this.key = key;
        this.dataSet = dataSet;
        linePaint.setColor(color);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(3);
    }

    public void setDataSet(List<Double> dataSet) {
        this.dataSet = dataSet;
    }

    public void setDotStyle(XEnum.DotStyle style) {
        dotStyle = style;
    }

    public LabelOptions getLabelOptions() {
        return labelOptions;
    }

    public Paint getLinePaint() {
        return linePaint;
    }
}
