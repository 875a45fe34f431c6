/*
 * Shows a bulb image centred in the view and greys it out by level. Each touch-down steps
 * saturationLevel through 0, 20, ..., 100 and back to 0, redraws, and reports the level divided by
 * 10 to the OnDegreeSelectedListener. onDraw turns the level into a ColorMatrix saturation, so 0
 * draws the bulb in greyscale and 100 in its own colours.
 */
package com.quabelio.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import digimagus.quabelio.acplug.R;

public class LevelLightView extends View {

    private int centerX;
    private int centerY;
    float saturationLevel = 0.0f;
    private Paint paint = new Paint();
    private Bitmap bulbBitmap;
    private OnDegreeSelectedListener levelListener;

    public LevelLightView(Context context) {
        super(context);
        bulbBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bulb);

    }

    public LevelLightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bulbBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bulb);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ColorMatrix imageSaturationMatrix = new ColorMatrix();

        int canvasHalfWidth = canvas.getWidth() / 2;
        int canvasHalfHeight = canvas.getHeight() / 2;

        int bulbOffsetX = bulbBitmap.getWidth() / 2;
        int bulbOffsetY = bulbBitmap.getHeight() / 2;

        imageSaturationMatrix.setSaturation((float) (saturationLevel / 100.0));
        paint.setColorFilter(new ColorMatrixColorFilter(imageSaturationMatrix));

        canvas.drawBitmap(bulbBitmap, canvasHalfWidth - bulbOffsetX, canvasHalfHeight - bulbOffsetY, paint);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Unlike the drawing code, the centre adds l and t, so it is in the parent's coordinates.
        centerX = ((r - l) / 2) + l;
        centerY = ((b - t) / 2) + t;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Example: from 80 a tap gives 100 and reports 10; the next tap wraps to 0 and
                // reports 0.
                if (saturationLevel >= 100) {
                    saturationLevel = 0;
                } else {
                    saturationLevel = saturationLevel + 20;
                }
                invalidate();
                levelListener.onLevelChanged((int) (saturationLevel / 10));
                break;
        }
        // Returning false, also for ACTION_DOWN, means no later events of the gesture reach this
        // view, so each press counts once.
        return false;
    }

    public void setListener(OnDegreeSelectedListener listener) {
        this.levelListener = listener;
    }
}
