/*
 * Draws a semicircular dial over the top half of a square view: a gray track, a blue arc and a
 * needle sweep clockwise from the left end, with ten ticks labelled 1 to 10 spaced 20 degrees
 * apart. Dragging above the center snaps the arc and needle to the nearest tick and records a
 * 1-based index. That index goes to the listener when the finger lifts, and setDegree sets the
 * same state from code. onMeasure fixes the square size and onLayout the touch center. onDraw
 * moves the origin to the middle before three draw steps that read the shared size, radius,
 * tickRadius and sweepAngle fields.
 */
package com.quabelio.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import digimagus.quabelio.acplug.R;

public class ArcProgressView extends View {
    private Context context;
    private float progressWidth;
    private float tempTextSize;
    private String tempText;
    /**
     * Ticks are spread over 180 degrees with tickCount - 1 gaps using integer division, so 10
     * gives the 20-degree step that the touch code and setDegree assume.
     */
    private int tickCount = 10;
    /**
     * Length of each tick mark in pixels; drawPointer also shortens the needle by it, so the tip
     * stops inside the ticks.
     */
    private int tickLength = dp2px(5);
    private Paint backgroundPaint, arcPaint, textPaint, boldTextPaint,
            leftPointerPaint, rightPointerPaint, dotPaint, borderPaint, tickPaint, pointerPaint, pointerFillPaint;

    /**
     * centerX and centerY are the view-local middle set in onLayout and used only by touch
     * handling; radius is recomputed from size on each draw.
     */
    private int centerX, centerY, radius, size;
    /**
     * Clockwise angle of the blue arc and needle from the left end of the dial, in degrees, up to
     * 180; both the touch code and setDegree keep it on multiples of 20.
     */
    private float sweepAngle;
    /**
     * Distance from the center to the outer end of each tick, recomputed from size on every
     * drawTicks call.
     */
    private int tickRadius;
    /**
     * After a drag on the right half this counts steps from the 100-degree position, not from the
     * left end, so getDegree then differs from sweepAngle / 20.
     */
    private int degree;
    private OnDegreeSelectedListener listener;
    /**
     * 1-based tick number under the needle and the value handed to the listener on release; a
     * sweep of 60 gives 4, and a sweep of 140 gives 8.
     */
    private int selectedIndex;

    public ArcProgressView(Context context) {
        this(context, null);
        this.context = context;
    }

    public ArcProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    /**
     * The one- and two-argument constructors chain here, so attributes are read and paints are
     * built once per instance, after the field initializers such as tickLength have run.
     */
    public ArcProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // 获取自定义属性和默认值
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.temperatureProgress);
        // 获取自定义属性和默认值
         progressWidth = mTypedArray.getDimension(
                R.styleable.temperatureProgress_progressWidth, 15);
         tempText = mTypedArray.getString(R.styleable.temperatureProgress_tempText);
        // Without the attribute this falls back to 15 sp converted to pixels, while progressWidth
        // falls back to a raw 15 pixels.
        tempTextSize = mTypedArray.getDimension(
                R.styleable.temperatureProgress_tempTextSize, sp2px(15));
        mTypedArray.recycle();
        initPaints();
    }

    /**
     * Returns the spec size in EXACTLY mode and a fixed 300 dp in both AT_MOST and UNSPECIFIED
     * modes.
     */
    private int measureSize(int measureSpec) {
        int result = 0;
        // Decode the measurement specifications.
        int specSize = MeasureSpec.getSize(measureSpec);
        int specMode = MeasureSpec.getMode(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            // 精确模式下：直接使用具体的值，或者match_parent
            result = specSize;
        } else {
            // 非精确模式下：wrap_content指定为固定值
            result = dp2px(300);
        }
        return result;
    }

    /**
     * Creates every Paint once with fixed colors and widths, except arcPaint, whose shader and
     * color drawArc switches on every draw.
     */
    private void initPaints() {
        backgroundPaint = new Paint();
        arcPaint = new Paint();
        borderPaint = new Paint();
        tickPaint = new Paint();
        textPaint = new Paint();
        boldTextPaint = new Paint();
        leftPointerPaint = new Paint();
        rightPointerPaint = new Paint();
        dotPaint = new Paint();
        pointerPaint = new Paint();
        pointerFillPaint = new Paint();

        arcPaint.setAntiAlias(true);
        // The 15 dp stroke is centered on the track radius, so its outer edge sits halfway to the
        // border ring drawn 15 dp further out.
        arcPaint.setStrokeWidth(dp2px(15));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStrokeJoin(Paint.Join.ROUND);

        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStrokeWidth(5);
        backgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        backgroundPaint.setColor(getResources().getColor(R.color.temperatureBackground));

        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(dp2px(2));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.BLUE);

        tickPaint.setAntiAlias(true);
        tickPaint.setStrokeWidth(5);
        tickPaint.setStyle(Paint.Style.STROKE);

        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.BLACK);

        boldTextPaint.setAntiAlias(true);
        boldTextPaint.setStyle(Paint.Style.FILL);
        boldTextPaint.setColor(Color.BLACK);
        boldTextPaint.setTypeface(Typeface.DEFAULT_BOLD);

        leftPointerPaint.setAntiAlias(true);
        leftPointerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        leftPointerPaint.setColor(getResources().getColor(R.color.leftPointer));

        rightPointerPaint.setAntiAlias(true);
        rightPointerPaint.setColor(getResources().getColor(R.color.rightPointer));
        rightPointerPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        dotPaint.setAntiAlias(true);
        dotPaint.setColor(Color.GRAY);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setDither(true);  // 设置抖动

        pointerPaint.setAntiAlias(true);
        pointerPaint.setStrokeWidth(dp2px(5));

        pointerPaint.setStyle(Paint.Style.STROKE);
        pointerPaint.setColor(getResources().getColor(R.color.pointerColor));

        pointerFillPaint.setAntiAlias(true);
        pointerFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        pointerFillPaint.setColor(getResources().getColor(R.color.pointerColor));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Center in the view's own coordinates, which is what MotionEvent.getX and getY report; it
        // equals size / 2 when the view gets the square size it measured.
        centerX = (right - left) / 2;
        centerY = (bottom - top) / 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = measureSize(widthMeasureSpec);
        int heightSize = measureSize(heightMeasureSpec);
        // Both sides take the smaller dimension so the dial stays square; a 1080 x 600 exact spec
        // yields 600 x 600.
        size = Math.min(widthSize, heightSize);
        //最终尺寸
        setMeasuredDimension(size, size);
    }

    // 画圆弧
    private void drawArc(Canvas canvas) {
        // The track centerline sits 30 dp inside the half-side; with size 600 px and 30 dp = 60 px
        // the radius is 240, drawn around the origin that onDraw moved to the center.
        radius = size / 2 - dp2px(30);
        canvas.save();
        RectF oval = new RectF(-radius, -radius, radius, radius);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);// 设置线冒样式，有圆线冒和方形线冒

        arcPaint.setShader(null);//"SweepGradient"会覆盖掉setColor()设置的颜色，所以在设定颜色之前要先清除前面的shader
        arcPaint.setColor(Color.rgb(225, 220, 214));
        // Arc angles run clockwise from 3 o'clock, so start 180 with sweep 180 draws the upper
        // half from the left end over the top; this gray track goes first so the blue arc covers
        // it.
        canvas.drawArc(oval, 180, 180, false, arcPaint);

        // 绘制渐变圆弧
        int[] colors = new int[]{0xff0089ea, 0xff0089ea};

        // Both gradient stops are the same color, so the shader paints solid blue.
        SweepGradient sweepGradient = new SweepGradient(size / 2, size / 2, colors, null);

        arcPaint.setShader(sweepGradient);
        canvas.drawArc(oval, 180, sweepAngle, false, arcPaint);

        // 绘制外边框
        RectF oval2 = new RectF(-radius - dp2px(15), -radius - dp2px(15),
                radius + dp2px(15), radius + dp2px(15));

        canvas.drawArc(oval2, 180, 180, false, borderPaint);
        canvas.restore();
    }

    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, this.getResources().getDisplayMetrics());
    }

    private void drawTicks(Canvas canvas) {
        // 刻度线半径和数字半径
        tickRadius = size / 2 - (dp2px(15) * 2 + dp2px(8));
        int tickTextRadius = size / 2 - (dp2px(15) - dp2px(12));
        canvas.save();
        // 180 / 9 = 20 degrees for ten ticks, which puts the last tick exactly at the right end.
        int tickInterval = 180 / (tickCount - 1);

        // 旋转270度
        canvas.rotate(270, 0, 0);
        for (int i = 0; i < tickCount; i++) {
            // Labels are 1-based, and text drawn in the rotated frame turns with its tick,
            // centered on it by half its measured width.
            String number = String.valueOf(i + 1);
            textPaint.setTextSize(sp2px(10));
            float textWidth = textPaint.measureText(number);
            canvas.drawLine(0, -tickRadius, 0, -tickRadius + tickLength, tickPaint);
            canvas.drawText(number, -textWidth / 2f, -tickTextRadius + dp2px(8), textPaint);
            // Each pass adds one step clockwise; the save and restore pair undoes the total of 270
            // + 10 x 20 degrees.
            canvas.rotate(tickInterval, 0, 0);
        }

        canvas.restore();
    }

    private int sp2px(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, this.getResources().getDisplayMetrics());
    }

    private void drawPointer(Canvas canvas) {
        // The hub is a stroked circle 15 dp across at the dial center.
        int pointerWidth = dp2px(15);
        int pointerStroke = dp2px(2);
        RectF oval1 = new RectF(-pointerWidth / 2, -pointerWidth / 2,
                pointerWidth / 2, pointerWidth / 2);
        canvas.save();
        // 旋转90度
        canvas.rotate(90, 0, 0);
        canvas.rotate(sweepAngle, 0, 0);
        Path path1 = new Path();
        path1.addArc(oval1, 0, 360);

        Path path2 = new Path();
        // The needle is a triangle with a 5 dp base at the hub's edge, 7.5 dp out, tapering to a
        // tip that stays short of the ticks by tickLength plus a stroke margin.
        path2.moveTo(dp2px(5) / 2, dp2px(15) / 2);
        path2.lineTo(0, tickRadius - tickLength - dp2px(pointerStroke));
        path2.lineTo(-dp2px(5) / 2, dp2px(15) / 2);
        path2.close();

        canvas.drawPath(path1, pointerPaint);
        canvas.drawPath(path2, pointerFillPaint);
        canvas.restore();
    }

    public int getDegree() {
        return degree;
    }

    public float getProgressWidth() {
        return progressWidth;
    }

    public String getTempText() {
        return tempText;
    }

    public float getTempTextSize() {
        return tempTextSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Every draw helper assumes the origin at the square's center; ticks must come before the
        // pointer because drawPointer reads the tickRadius that drawTicks sets.
        canvas.translate(size / 2, size / 2);
        drawArc(canvas);
        // 绘制刻度和数字
        drawTicks(canvas);
        drawPointer(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_MOVE and ACTION_UP do work, but true is returned for every action, including
        // ACTION_DOWN, so the gesture's later events keep arriving here.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();
                //求解球心到点的距离
                int distance = (int) Math.sqrt((Math.pow(Math.abs(x - centerX), 2) + Math.pow(Math.abs(y - centerY), 2)));
                // Only moves inside the inscribed circle and above the center line change state;
                // other moves still trigger a redraw below but leave the value unchanged.
                if (distance < size / 2 && y < centerY) {// 圆内半径
                    // Law of cosines on the triangle with sides |dx|, |dy| and the distance gives
                    // the cosine of the angle between the touch line and the horizontal, 0 to 90
                    // degrees; when dx is 0 the divisor is zero, and the next lines force 90.
                    float cosine = (float) ((Math.pow(Math.abs(y - centerY), 2) - Math.pow(distance, 2) - Math.pow(Math.abs(x - centerX), 2)) / (float) (-2 * Math.abs(x - centerX) * distance));
                    //余弦定理  点到圆心的连线与x轴的夹角 结果是弧度
                    double acos = Math.acos(cosine);
                    //  弧度转角度
                    double angle = x == centerX ? 90 : Math.toDegrees(acos);
                    Log.e("TAG", "acos = " + angle);
                    // On the left half the angle is measured up from the arc's start, so rounding
                    // angle / 20 gives the tick: 55 degrees is 2 with remainder 15, rounded up to
                    // 3, giving sweep 60 and index 4.
                    if (x <= centerX) { // 解决四象限问题
                        degree = (int) (angle / 20);
                        if (angle % 20 >= 10) {
                            degree++;
                        }
                        sweepAngle = degree * 20.0F;
                        Log.e("TAG", "第四象限 currentTemp = " + sweepAngle);
                        selectedIndex = degree + 1;
                    } else {
                        // (90 - angle) / 20 already rounds to the nearest tick of 100 + 20 * degree.
                        degree = (int) ((90 - angle) / 20);

                        // Sweep is 100 plus 20 per step, so degree runs 0 to 4 here; an angle of
                        // 45 gives (90 - 45) / 20 truncated to 2, sweep 140, and an angle near 0
                        // gives 180.
                        sweepAngle = 90 + degree * 20.0F + 10;

                        Log.e("TAG", "第一象限 currentTemp = " + sweepAngle);
                        // Adding the five left-half steps plus one keeps the index equal to
                        // sweepAngle / 20 + 1, as on the left.
                        selectedIndex = degree + 5 + 1;
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    // Reports the last index set by a move, or the one setDegree put under the
                    // pointer when there was none.
                    listener.onLevelChanged(selectedIndex);
                }
                break;
            default:
                break;
        }
        return true;

    }

    public void setDegree(int degree) {
        this.degree = degree;
        // Degree 9 reaches 180, and anything larger is capped at the end of the arc.
        sweepAngle = degree * 20.0F;
        selectedIndex = degree + 1;
        if (sweepAngle > 180) {
            sweepAngle = 180;
        }
        invalidate();
    }

    public void setListener(OnDegreeSelectedListener listener) {
        this.listener = listener;
    }

    public void setProgressWidth(float progressWidth) {
        this.progressWidth = progressWidth;
    }

    public void setTempText(String tempText) {
        this.tempText = tempText;
    }

    public void setTempTextSize(float tempTextSize) {
        this.tempTextSize = tempTextSize;
    }
}
