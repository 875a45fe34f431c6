/*
 * Shows a bulb image filled with a single solid color chosen through setColor. Each draw copies
 * the bulb into a fresh bitmap of the measured size, 30 px from the corner, and overwrites every
 * pixel not equal to Color.TRANSPARENT with the current color. The result is then drawn at the
 * view's origin. The bitmap size comes from onMeasure, so drawing relies on a measure pass having
 * run first.
 */
package com.quabelio.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import digimagus.quabelio.acplug.R;

public class ColorBulbView extends View {

    private Context context;
    private Paint paint = new Paint();
    /**
     * Decoded once in the constructor and never changed; tinting works on the per-draw copy.
     */
    private Bitmap lightBulbBitmap;
    private Bitmap bulbBitmap;
    /**
     * Components default to 0, so the bulb draws opaque black until setColor is called.
     */
    private int red;
    private int blue;
    private int green;
    private int centerX;
    private int centerY;
    private int width;
    private int height;


    public ColorBulbView(Context context) {
        super(context);
        this.context = context;
        lightBulbBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.light_bulb);
    }

    public ColorBulbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        lightBulbBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.light_bulb);
    }


    /**
     * Expects 0 to 255 per component for Color.rgb; the redraw it requests retints the bulb.
     */
    public void setColor(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        invalidate();
    }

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
            result = (int) context.getResources().getDimension(R.dimen.layx100);
        }
        return result;
    }

    // Tint every non-transparent pixel with the rgb color
    private void tintBitmap() {
        for (int x = 0; x < bulbBitmap.getWidth(); x++) {
            for (int y = 0; y < bulbBitmap.getHeight(); y++) {
                // Color.rgb gives full alpha, so semi-transparent edge pixels also become opaque
                // and the image's shading turns into one flat color; the loop visits every pixel
                // of the view-sized bitmap on each draw.
                if (bulbBitmap.getPixel(x, y) != Color.TRANSPARENT) {
                    bulbBitmap.setPixel(x, y, Color.rgb(red, green, blue));
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A new bitmap for each draw, so an earlier tint never carries over; it covers the whole
        // view, not just the image.
        bulbBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas bCanvas = new Canvas(bulbBitmap);
        // The 30 px offset is in raw pixels, not dp.
        bCanvas.drawBitmap(lightBulbBitmap, 30, 30, paint);
        tintBitmap();
        canvas.drawBitmap(bulbBitmap, 0, 0, paint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        centerX = (right - left) / 2 + left;
        centerY = (top - bottom) / 2 + top;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        width = measureSize(widthMeasureSpec);
        height = measureSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }


}
