/*
 * Draws a horizontally draggable line chart: setData stores values, labels and scale,
 * onSizeChanged fixes the size once, and onDraw draws the grid, axis, curve, white margin masks,
 * labels and title. drawAxes records each column's x in xPositions, which getPoints reads, so the
 * two must run in that order within a draw. Dragging shifts startX between minOffset and
 * maxOffset. onSizeChanged, onDraw and onTouchEvent read the lists from setData, so it has to be
 * called before the view is laid out.
 */
package com.quabelio.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import digimagus.quabelio.acplug.R;

import java.util.ArrayList;
import java.util.List;

public class LineGraphicView extends View {
    private Point[] points; // 点的坐标列表
    /**
     * x of the first column; maxOffset puts it at the left margin, and minOffset puts the last
     * column at width minus the margin.
     */
    private int startX;
    private int width, height;
    private int gridDivisions; // 网格分割数目
    private int minOffset, maxOffset;
    private Paint paint;
    /**
     * values must hold Double, labels String and xPositions Integer, matching the casts where they
     * are read.
     */
    private List values;
    private List labels;
    private List xPositions;
    private int maxValue; // 最大值
    private int valueStep; // 刻度值
    private int chartHeight = 0;
    private boolean firstSize = true;
    /**
     * topPadding, bottomPadding and barSpacing are raw pixels, while sideMargin is in dp and
     * always passes through dpToPx.
     */
    private int topPadding = 20;
    private int bottomPadding = 80;
    private int sideMargin = 30; // 左右边距
    private float barSpacing = 60; // 点距
    private boolean usageMode = true; // 为true时标题为用电历史，否则为费用历史
    private DisplayMetrics displayMetrics;
    private Resources resources;
    private Context context;
    /**
     * 标题
     */
    private String title = null;

    public LineGraphicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        xPositions = new ArrayList();
        init();
    }

    /**
     * Rounds to the nearest pixel: 30dp at density 2.625 gives 79.
     */
    private int dpToPx(float dp) {
        return (int) (dp * displayMetrics.density + 0.5f);
    }

    private void init() {
        resources = context.getResources();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
    }

    /**
     * Draws gridDivisions+1 lines upward from the chart bottom in integer steps of
     * chartHeight/gridDivisions; chartHeight 400, 3 divisions and topPadding 20 give y 420, 287,
     * 154, 21. gridDivisions must be nonzero.
     */
    private void drawGridLines(Canvas canvas) {
        //画背景网格线
        for (int i = 0, count = gridDivisions + 1; i < count; i++)
            canvas.drawLine(dpToPx(sideMargin), chartHeight - chartHeight / gridDivisions * i + topPadding, width - dpToPx(sideMargin), chartHeight - chartHeight / gridDivisions * i + topPadding, paint);
    }

    private void drawRotatedLabel(String label, int startX, int startY, Canvas c) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setTextSize(dpToPx(12));
        p.setColor(resources.getColor(R.color.color_999999));
        p.setTextAlign(Paint.Align.CENTER);
        // Rotates about the label's anchor and back again, so the canvas is left unrotated for the
        // drawing that follows.
        c.rotate(-45, startX, startY);
        c.drawText(label, startX, startY, p);
        c.rotate(45, startX, startY);
    }

    private void drawAxes(Canvas canvas) {

        canvas.drawLine(dpToPx(sideMargin), topPadding, dpToPx(sideMargin), chartHeight + topPadding, paint);// 绘制Y轴
        // xPositions is rebuilt on every draw from the current startX, so dragging moves the
        // points too.
        xPositions.clear();
        for (int i = 0; i < values.size(); i++) { // X轴上每隔barSpacingpx绘制一个竖线
            xPositions.add((int) (startX + i * barSpacing));
            canvas.drawLine(startX + i * barSpacing, topPadding, startX + i * barSpacing, chartHeight + topPadding, paint);
        }

        // 绘制X轴右侧的遮罩，防止点移动到X轴右侧飞出遮罩
        paint.setStyle(Paint.Style.FILL); // 填充
        // Covers the right margin so columns dragged past it are hidden; paint is left in FILL
        // with an xfermode set, and onDraw resets the style afterwards.
        paint.setColor(Color.WHITE); // 设置颜色
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)); // 混合模式
        canvas.drawRect(new RectF(width - dpToPx(sideMargin), 0, width, height), paint); // 绘制
        paint.setColor(Color.parseColor("#BDBDBD"));
        canvas.drawLine(width - dpToPx(sideMargin), topPadding, width - dpToPx(sideMargin), chartHeight + topPadding, paint);// 绘制竖线
    }

    /**
     * Draws a label text on the graph.
     */
    private void drawLabel(String label, int startX, int startY, Canvas c) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setTextSize(dpToPx(12));
        p.setColor(resources.getColor(R.color.color_999999));
        p.setTextAlign(Paint.Align.CENTER);
        c.drawText(label, startX, startY, p);
    }

    private void drawCurve(Canvas c) {
        for (int i = 0; i < points.length - 1; i++) {
            Point point = points[i];
            Point point2 = points[i + 1];
            // Both control points sit at the horizontal midpoint, one at each end's y, so the
            // curve leaves and enters every point horizontally; (100,50) to (160,80) uses controls
            // (130,50) and (130,80).
            int wt = (point.x + point2.x) / 2;
            Point point3 = new Point();
            Point point4 = new Point();
            point3.y = point.y;
            point3.x = wt;
            point4.y = point2.y;
            point4.x = wt;

            Path path = new Path();

            paint.setColor(Color.RED);
            path.moveTo(point.x, point.y); // 初始坐标
            path.cubicTo(point3.x, point3.y, point4.x, point4.y, point2.x, point2.y); // 绘制贝塞尔曲线
            c.drawPath(path, paint);
        }
    }

    private Point[] getPoints() {
        Point[] points = new Point[values.size()];
        for (int i = 0; i < values.size(); i++) {
            // Scales the value to chartHeight and flips it because screen y grows downward:
            // chartHeight 400, maxValue 100 and value 25.0 give y 100, drawn at 300 + topPadding.
            // Values above maxValue land above the top grid line.
            int y = (int) (chartHeight * ((Double) values.get(i) / maxValue));
            points[i] = new Point((Integer) xPositions.get(i), (chartHeight - y) + topPadding);
        }

        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.parseColor("#BDBDBD"));
        paint.setStrokeWidth(dpToPx(0));
        drawGridLines(canvas);
        drawAxes(canvas);
        points = getPoints();
        paint.setColor(Color.parseColor("#BDBDBD"));
        paint.setStrokeWidth(dpToPx(1));
        paint.setStyle(Paint.Style.STROKE);
        drawCurve(canvas);
        paint.setStyle(Paint.Style.FILL); // 填充
        paint.setColor(Color.WHITE); // 设置颜色
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)); // 混合模式
        // After the curve, white rectangles over both margins hide the parts of the curve dragged
        // outside the plot area.
        canvas.drawRect(new RectF(0, 0, dpToPx(sideMargin), height), paint); // 绘制
        canvas.drawRect(new RectF(width - dpToPx(sideMargin), 0, width, height), paint); // 绘制
        paint.setStyle(Paint.Style.FILL); // 填充
        paint.setColor(Color.WHITE); // 设置颜色
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)); // 混合模式
        canvas.drawRect(new RectF(0, 0, dpToPx(sideMargin) / 2, height), paint); // 绘制
        canvas.drawRect(new RectF(width - dpToPx(sideMargin) / 2, 0, width, height),
                paint); // 绘制
        // The history title is placed two column spacings from the left and 45px down
        // (topPadding*9/4).
        drawLabel(context.getString(usageMode ? R.string.usage_history : R.string.cost_history), (int) (barSpacing * 2), topPadding * 9 / 4, canvas);
        if (labels.isEmpty()) {
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setTextSize(dpToPx(sideMargin));
            p.setColor(resources.getColor(R.color.color_999999));
            p.setTextAlign(Paint.Align.LEFT);
            String str = "no data";
            canvas.drawText(str, width / 2 - p.measureText(str) / 2f, height / 2, p);
        }
        for (int i = 0; i < gridDivisions + 1; i++) { // 绘制Y轴刻度
            // Tick labels show valueStep*i at the same heights as the grid lines.
            drawLabel(String.valueOf(valueStep * i), dpToPx(sideMargin) * 3 / 4, chartHeight - chartHeight / gridDivisions * i + topPadding, canvas);
        }

        paint.setColor(Color.BLACK);
        paint.setTextSize(20);
        // One rotated label per value, so labels needs at least as many entries as values.
        for (int i = 0; i < values.size(); i++) { // 倾斜显示X轴上的刻度
            drawRotatedLabel((String) labels.get(i), (int) (startX + i * barSpacing), chartHeight + dpToPx(sideMargin), canvas);
        }
        if (title == null) {
            title = context.getString(R.string.battery_chart, "");
        }
        canvas.drawText(title, width / 2 - paint.measureText(title) / 2f, 16, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The body runs only for the first size change; later resizes keep the first width, height
        // and chartHeight, and a chartHeight already set is kept.
        if (firstSize) {
            height = getHeight();
            width = getWidth();
            if (chartHeight == 0)
                chartHeight = height - bottomPadding;
            startX = dpToPx(sideMargin);
            firstSize = false;
            maxOffset = startX;
            minOffset = (int) (width - (labels.size() - 1) * barSpacing - startX);
        }
    }

    float touchDownX = 0;

    //横向滑动控制
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Dragging works only when the columns are wider than the view minus one margin; otherwise
        // the event is refused.
        if (barSpacing * labels.size() <= width - dpToPx(sideMargin)) {
            return false;
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = event.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Each move applies the delta since the previous event, clamped: with
                    // maxOffset 30, minOffset -200 and startX 20, a drag of -300 stops at -200.
                    float xOffset = event.getX() - touchDownX;
                    touchDownX = event.getX();
                    if (startX + xOffset > maxOffset) {
                        startX = maxOffset;
                    } else if (startX + xOffset < minOffset) {
                        startX = minOffset;
                    } else {
                        startX += xOffset;
                    }
                    invalidate();
                    break;
            }
            return true;
        }
    }

    /**
     * @param values     y轴上的数据
     * @param labels     x轴上的标签
     * @param maxValue   y轴上的最大值
     * @param valueStep  y轴刻度之间的间隔值
     * @param usageMode  为true时标题为用电历史，否则为费用历史
     * @param unitString 单位的String
     */
    public void setData(List values, List labels, int maxValue, int valueStep, boolean usageMode, String unitString) {
        // If 60px per label fits, labels are spread evenly over the width (720px and 6 labels give
        // 120); otherwise the spacing is 60px and the chart scrolls.
        if (labels.size() * 60 < width && labels.size() != 0) {
            this.barSpacing = (width / labels.size());
        } else {
            this.barSpacing = 60;
        }
        this.startX = dpToPx(sideMargin);
        this.maxOffset = startX;
        touchDownX = 0;
        // minOffset is refreshed here only after an earlier setData, using the new labels and the
        // current width; on the first call onSizeChanged computes it.
        if (this.labels != null) {
            this.minOffset = (int) (width - (labels.size() - 1) * barSpacing - startX);
        }
        this.maxValue = maxValue;
        this.usageMode = usageMode;
        this.valueStep = valueStep;
        this.labels = labels;
        this.values = values;
        // Integer division: maxValue 100 with valueStep 30 gives 3 divisions and a top tick of 90.
        gridDivisions = maxValue / valueStep;
        if (unitString == null) {
            title = context.getString(R.string.battery_chart, "");
        } else {
            title = context.getString(R.string.battery_chart, "(" + unitString + ")");
        }
        invalidate();
    }
}
