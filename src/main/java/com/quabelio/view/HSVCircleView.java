/*
 * Draws a round hue–saturation picker into an offscreen square bitmap and lets the user drag a
 * cursor over it. onMeasure fixes the square side canvasSize and onLayout sets the centre. onDraw
 * allocates the bitmap, derives circleRadius and paints the wheel, a hue sweep under a radial
 * white fade, or under a horizontal linear band when hsvCircle is false. It then draws the cursor
 * ring on the view canvas. On release the colour is read back from the bitmap and sent to the
 * ColorChangeListener, and defaults from setDefaultRGB and setDefaultRatio wait in flags until the
 * next onDraw.
 */
package com.quabelio.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;

public class HSVCircleView extends View {
    /**
     * Radius of the cursor ring; field initializers run after the View constructor returns, so
     * getResources is already usable here.
     */
    private final float cursorRadius = dpToPx(5);

    private Paint fillPaint = new Paint(); // 颜色填充

    private Paint strokePaint = new Paint(); // 边框填充
    private ColorChangeListener colorChangeListener;  // 颜色变化监听器
    // 用于显示的位图
    private Bitmap bitmap = null;

    private int cursorX = 0;
    private int cursorY = 0;
    private boolean showCursor = true;
    private boolean firstLayout = true;
    private RadialGradient radialGradient = null;
    private LinearGradient linearGradient;
    private SweepGradient sweepGradient = null;
    // sweepGradient 与 radialGradient 或 linearGradient 的混合渲染
    private ComposeShader composeShader = null;
    private Canvas bitmapCanvas = null;
    private int canvasWidth = 0;
    private int canvasHeight = 0;
    private int canvasSize;
    private int canvasMin = 0;
    /**
     * Twelve hues 30 degrees apart plus a copy of the first, so the sweep gradient ends on the
     * colour it started with and the seam at 0/360 degrees does not show.
     */
    private int[] hueColors = new int[13]; // 全体色相列表
    private float[] hsvBuffer = new float[3]; // HSV 颜色
    private int centerX;
    private int centerY;
    private int circleRadius; // 绘制圆的半径
    private int touchX = 0; // 存储触屏的坐标信息
    private int touchY = 0;
    private boolean hsvCircle = true;
    private int defaultRatio = 0;       //默认的亮度
    private int defaultR = 0;
    private int defaultG = 0;
    private int defaultB = 0;
    private boolean pendingDefaultRatio;      // 是否存在默认亮度
    private boolean pendingDefaultRgb;      // 是否存在默认RGB

    public HSVCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(LAYER_TYPE_SOFTWARE, null); // 关闭硬件加速
        fillPaint.setDither(true);
        hsvBuffer[0] = 0f;
        hsvBuffer[1] = 1f;
        hsvBuffer[2] = 1f;
        // 获得色相颜色列表
        for (int i = 0; i < 12; i++) {
            hueColors[i] = Color.HSVToColor(hsvBuffer);
            hsvBuffer[0] += 30f;
        }
        hueColors[12] = hueColors[0];

        // 初始化用于绘制颜色游标的边框画笔
        strokePaint.setAntiAlias(true);
        strokePaint.setFilterBitmap(true);
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStrokeWidth(2);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Only an EXACTLY spec is honoured; AT_MOST (wrap_content) and UNSPECIFIED both yield 300dp,
     * even when an AT_MOST bound is smaller.
     */
    private int measureDimension(int measureSpec) {
        int result;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);

        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else {
            result = dpToPx(300);
        }
        return result;
    }

    /**
     * Converts RGB to hue and saturation and places the cursor there; any channel outside 0..255
     * leaves the cursor where it is. Example: (255, 128, 0) gives saturation 1 and hue 128*60/255
     * ≈ 30.1.
     */
    private void setCursorFromRgb(int r, int g, int b) {
        if (r >= 0 && r <= 255 && g >= 0 && g <= 255 && b >= 0 && b <= 255) {
            int[] rgb = new int[3];
            rgb[0] = r;
            rgb[1] = g;
            rgb[2] = b;
            Arrays.sort(rgb);
            int max = rgb[2];
            int min = rgb[0];
            float value = (float) max / 255;
            float saturation = (max == 0) ? 0 : (float) (max - min) / max;
            float hue = 0;
            // The red-max case is split on g versus b so the hue stays within 0..360: (255, 0,
            // 128) gives 360 - 128*60/255 ≈ 329.9 instead of a negative angle.
            if (max == r && g >= b) {
                hue = 0 + (((float) (g - b)) * 60) / (max - min);
            } else if (max == r && g < b) {
                hue = 360 + (((float) (g - b)) * 60) / (max - min);
            } else if (max == g) {
                hue = 120 + (((float) (b - r)) * 60) / (max - min);
            } else if (max == b) {
                hue = 240 + (((float) (r - g)) * 60) / (max - min);
            }
            setCursor(hue, saturation);
        }
    }

    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    //获得按下的点到圆心的距离
    private int distanceToCenter(int x, int y) {
        return (int) Math.sqrt(Math.pow(Math.abs(x - centerX), 2) + Math.pow(Math.abs(y - centerY), 2));
    }

    //获得x,y到圆心的角度来计算对应的偏移量
    private int[] getCursorOffset(int x, int y) {
        // Projects the point onto the rim by scaling |dx| and |dy| by circleRadius/distance; the
        // results are unsigned and the caller restores the side. It is only called for points on
        // or outside the circle, so the distance is never zero. Example: centre (150,150), radius
        // 110, point (350,150) gives distance 200 and offsets (110, 0).
        int[] result = new int[2];

        result[1] = Math.abs(y - centerY) * circleRadius / distanceToCenter(x, y);
        result[0] = Math.abs(x - centerX) * circleRadius / distanceToCenter(x, y);
        return result;
    }

    /**
     * Maps x linearly across the wheel's horizontal diameter to 0..100; the wheel's left edge sits
     * at 20dp because circleRadius is canvasSize/2 minus 20dp. Example at density 1, canvasSize
     * 300: radius 130, and x 150 gives (150-20)/260*100 = 50.
     */
    public int getRatioFromX(float x) {
        int k = 0;

        if (x < dpToPx(20)) {
            k = 0;
        } else if (x > circleRadius * 2 + dpToPx(20)) {
            k = 100;
        } else {
            k = (int) ((x - dpToPx(20)) / (circleRadius * 2) * 100);
            if (k > 100) {
                k = 100;
            } else if (k < 0) {
                k = 0;
            }
        }
        return k;
    }

    //获取指定位置像素
    public int getPixelAt(int x, int y) {
        // Samples the offscreen bitmap, which holds only the wheel; the cursor ring is drawn on
        // the view canvas, so it never tints the sampled colour. Returns 0 before the first onDraw
        // has created the bitmap.
        if(bitmap != null) {
            if(x < 0 || y < 0 || x >= bitmap.getWidth() || y >= bitmap.getHeight()) {
                throw new IndexOutOfBoundsException("Coordinates are outside bitmap bounds");
            }

            return bitmap.getPixel(x, y);
        }

        return 0;
    }
    //释放位图
    public void recycleBitmap(){
        if(bitmap!=null){
            bitmap.recycle();
        }
    }

    public int getCanvasMin() {
        // Returns the wheel diameter, not the canvasMin field that onDraw computes.
        return 2 * circleRadius;
    }

    public int getmCanvasHeight() {
        return canvasHeight;
    }

    public int getmCanvasWidth() {
        return canvasWidth;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // canvasWidth and canvasHeight start at 0, so the first draw always allocates; after that
        // the bitmap is recreated only when the canvas size changes. It is sized canvasSize
        // square, not to the canvas.
        if (canvasWidth != canvas.getWidth() || canvasHeight != canvas.getHeight()) {
            canvasWidth = canvas.getWidth();
            canvasHeight = canvas.getHeight();
            canvasMin = Math.min(canvasWidth, canvasHeight);
            // 必要的情况 (每次 canvasWidth 和 canvasHeight 改变) , 初始化或重新初始化用来显示的位图
            if (bitmap != null) {
                bitmap.recycle();
            }
            bitmap = Bitmap.createBitmap(canvasSize, canvasSize, Bitmap.Config.ARGB_8888);
            bitmapCanvas = new Canvas(bitmap);
        }
        // 绘制色相环
        circleRadius = canvasSize / 2 - dpToPx(20);
        // Opaque white at the centre fading to transparent at the rim; laid over the hue sweep,
        // this makes saturation grow from 0 in the middle to 1 at the edge.
        radialGradient = new RadialGradient(canvasSize / 2, canvasSize / 2, circleRadius,
                0xFFFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP);
        // Horizontal warm-to-cool white band across the full canvas width, mirrored beyond it;
        // used instead of the radial fade when hsvCircle is false.
        linearGradient = new LinearGradient(0, canvasHeight / 2, canvasWidth, canvasHeight / 2, new int[]{
                0xFFFFFF00,
                0xFFFFFDB5,
                0xFFFFFFFF,
                0xFFE5F8FF,
                0xFFB5EDFF
        }, new float[]{0.00f, 0.30f, 0.50f, 0.65f, 0.9f}, Shader.TileMode.MIRROR);

        sweepGradient = new SweepGradient(canvasSize / 2, canvasSize / 2, hueColors, null);
        // Shaders are rebuilt on every draw, so a setHsvCircle change shows on the next frame;
        // SRC_OVER lays the second shader over the sweep.
        composeShader = new ComposeShader(sweepGradient, hsvCircle ? radialGradient : linearGradient, PorterDuff.Mode.SRC_OVER);
        fillPaint.setShader(composeShader);

        // 绘制色轮
        bitmapCanvas.drawCircle(canvasSize / 2, canvasSize / 2, circleRadius, fillPaint);// 圆形

        // 根据启用状态设置透明度
        if (isEnabled()) {
            fillPaint.setAlpha(255);
        } else {
            fillPaint.setAlpha(60);
        }
        canvas.drawBitmap(bitmap, 0, 0, fillPaint);

        // Defaults are applied here rather than in their setters because setCursor and setXratio
        // need circleRadius and the canvas size, which are set earlier in this method.
        if (pendingDefaultRgb) {
            setCursorFromRgb(defaultR, defaultG, defaultB);
            pendingDefaultRgb = false;
        }

        if (pendingDefaultRatio) {
            setXratio(defaultRatio);

            pendingDefaultRatio = false;
        }

        if (showCursor) {
            canvas.drawCircle(cursorX, cursorY, cursorRadius, strokePaint); //游标边框
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The centre is in the view's own coordinates, as touch and draw coordinates are.
        centerX = (r - l) / 2;
        centerY = (b - t) / 2;

        // Centres the cursor only on the first layout and only if nothing has placed it yet, so a
        // cursor set before layout is kept.
        if (firstLayout && cursorX == 0 && cursorY == 0) {
            cursorX = centerX;
            cursorY = centerY;
            firstLayout = false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureDimension(widthMeasureSpec);
        int height = measureDimension(heightMeasureSpec);
        canvasSize = Math.min(height, width);
        setMeasuredDimension(canvasSize, canvasSize);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Release reports the last point stored by down and move events, not the release
            // coordinates, so the colour matches where the cursor was drawn; a 0..100 ratio from
            // touchX goes along with it.
            int pixel = getPixelAt(touchX, touchY);
            int red = Color.red(pixel);
            int green = Color.green(pixel);
            int blue = Color.blue(pixel);
            if (red < 10) {
                red = 0;
            }
            if (green < 10) {
                green = 0;
            }
            if (blue < 10) {
                blue = 0;
            }

            Log.e("TAG", "red = " + red + "green = " + green + "blue = " + blue);
            if (colorChangeListener != null) {

                colorChangeListener.onColorChanged(red, green, blue, touchX, touchY, getRatioFromX(touchX));
            }

        } else {
            // A point strictly inside keeps its raw position; a point on or outside the rim is
            // projected onto the rim and pulled 1dp back towards the centre, so the sampled pixel
            // lies inside the painted circle. Example: centre 150, radius 110, touch at x 350
            // gives touchX 150 + 110 - 1dp.
            if (circleRadius - distanceToCenter(x, y) > 0) {
                touchX = x;
                touchY = y;
            } else {
                int inset = dpToPx(1);

                int[] offset = getCursorOffset(x, y);
                if (x > centerX) {
                    touchX = centerX + offset[0] - inset;
                } else {
                    touchX = centerX - offset[0] + inset;
                }
                if (y > centerY) {
                    touchY = centerY + offset[1] - inset;
                } else {
                    touchY = centerY - offset[1] + inset;
                }
            }
            setCursor(touchX, touchY);
            invalidate();
        }
        return true;
    }

    // 设置颜色游标在-角度-饱和度上的位置
    public void setCursor(float angle, float saturation) {
        showCursor = true;
        // The angle is in degrees with y growing downward, so it turns clockwise like the
        // SweepGradient and hue 120 lands on the green part of the wheel. Saturation scales the
        // distance from the centre, and a result of (0, 0) is replaced by the centre.
        double cursorXD = canvasWidth / 2;
        double cursorYD = canvasHeight / 2;
        double sat = (double) circleRadius * saturation;
        cursorX = (int) (cursorXD + sat * Math.cos(angle * Math.PI / 180));
        cursorY = (int) (cursorYD + sat * Math.sin(angle * Math.PI / 180));
        if (cursorX == 0 && cursorY == 0) {
            cursorX = centerX;
            cursorY = centerY;
        }
    }
    // 移动颜色游标的位置
    public void setCursor(int x, int y) {
        // (0, 0) stands for no position and puts the cursor in the centre.
        if (x == 0 && y == 0) {
            cursorX = centerX;
            cursorY = centerY;
        } else {
            cursorX = x;
            cursorY = y;
        }
    }

    // 设定默认的hsv圆上R,G,B的值
    public void setDefaultRGB(int defaultR, int defaultG, int defaultB, boolean pending) {
        this.defaultR = defaultR;
        this.defaultG = defaultG;
        this.defaultB = defaultB;
        this.pendingDefaultRgb = pending;
        invalidate();
    }

    // 设定默认的亮度比值
    public void setDefaultRatio(int defaultRatio) {
        this.defaultRatio = defaultRatio;
        this.pendingDefaultRatio = true;
        invalidate();
    }

    public void setHsvCircle(boolean hsv) {
        hsvCircle = hsv;
        invalidate();
    }

    public void setOnColorChangeListener(ColorChangeListener listener) {
        this.colorChangeListener = listener;
    }

    public void setXratio(int xratio) { //设置亮度
        // Inverse of getRatioFromX: ratio 50 with radius 130 at density 1 gives 0.5*260 + 20 =
        // 150; ratios at or beyond 0 and 100 are clamped to the two ends below.
        int x = (int) ((xratio / 100f) * (circleRadius * 2) + dpToPx(20));

        Log.e("setXratio", "circleRadius: " + (xratio / 100f));
        Log.e("setXratio", "xratio: " + xratio);
        Log.e("setXratio", "x: " + x);
        if (xratio <= 0) {
            x = dpToPx(20);
        } else if (xratio >= 100) {
            x = circleRadius * 2 + dpToPx(20);
        }

        // If a touch point is still stored, the cursor returns to it and touchY is cleared
        // instead; otherwise only cursorX changes and cursorY stays.
        if (touchY != 0) {
            setCursor(touchX, touchY);
            touchY = 0;

        } else {
            cursorX = x;
        }
    }
}
