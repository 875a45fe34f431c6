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
import android.util.TypedValue;
import android.view.View;

import digimagus.quabelio.acplug.R;

import java.util.Arrays;

/**
 * Hue wheel view with a cursor. The wheel is drawn into an offscreen bitmap and then copied onto
 * the view canvas.
 */
public class HSVCircle extends View {
	// Variable declaration
	private Context context;
	private Paint bitmapPaint, ringPaint, markerPaint, borderPaint, fillPaint,
			cursorPaint;
	private int cursorX = 0, cursorY = 0, mCanvasWidth, mCanvasHeight,
			viewSize, hsvRadius, midX, midY, minSize,
			defaultRed = 0, defaultGreen = 0, defaultBlue = 0;
	private int[] hueColors;
	private float[] hsvBuffer;
	private float currentTemp;
	private int maxValue = 100;
	/**
	 * Static, so every instance shares one value. The most recently constructed instance sets it.
	 */
	private static float cursorRadius = 0;
	private boolean cursorVisible = true, hsvCircleMode = true;
	private boolean hasDefaultRgb, pendingDefault = true;
	private Bitmap bitmap = null;
	private LinearGradient linearGradient;
	private RadialGradient radialGradient = null;
	private SweepGradient sweepGradient = null;
	private ComposeShader composeShader = null;
	private Canvas canvas = null;
	private int margin = dpToPx(5);
	
	/**
	 * Constructor
	 * @param context
	 * @param attrs
	 */
	public HSVCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		bitmapPaint = new Paint();
		// There are 13 entries: 12 hues 30° apart, then the first one repeated. This lets the
		// sweep gradient close smoothly from 330° back to 0°.
		hueColors = new int[13];
		hsvBuffer = new float[3];
		bitmapPaint.setDither(true);
		hsvBuffer[0] = 0;// Hue
		hsvBuffer[1] = 1;// Saturation
		hsvBuffer[2] = 1;// Value
		// Create the HSV color set
		for (int i = 0; i < 12; i++) {
			hueColors[i] = Color.HSVToColor(hsvBuffer);
			hsvBuffer[0] += 30;
		}
		hueColors[12] = hueColors[0];
		this.context = context;
		cursorRadius = context.getResources().getDimension(R.dimen.layx5);
		initPaints();
	}
	
	/**
	 * Gets the measured size of this view from given specified size specification.
	 * @param measureSpec - the specified size specification.
	 * @return The measured size of this view.
	 */
	private int measureSize(int measureSpec) {
		int size = MeasureSpec.getSize(measureSpec);
		int mode = MeasureSpec.getMode(measureSpec);
		// Any mode other than EXACTLY (AT_MOST or UNSPECIFIED) falls back to 300dp, ignoring the
		// offered limit. At density 2 that is 600px.
		if (mode == MeasureSpec.EXACTLY) {
			return size;
		} else {
			size = dpToPx(300);
		}
		return size;
	}

	/**
	 * Initialise the paints.
	 */
	private void initPaints() {
		ringPaint = new Paint();
		markerPaint = new Paint();
		borderPaint = new Paint();
		fillPaint = new Paint();
		cursorPaint = new Paint();
		ringPaint.setAntiAlias(true);
		ringPaint.setStrokeWidth(dpToPx(10));
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeCap(Paint.Cap.ROUND);
		ringPaint.setStrokeJoin(Paint.Join.ROUND);

		markerPaint.setAntiAlias(true);
		markerPaint.setStrokeWidth(dpToPx(2));
		markerPaint.setStyle(Paint.Style.STROKE);
		markerPaint.setColor(Color.BLUE);

		borderPaint.setAntiAlias(true);
		borderPaint.setStrokeWidth(5.0f);
		borderPaint.setStyle(Paint.Style.STROKE);

		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(Color.BLACK);

		cursorPaint.setAntiAlias(true);
		cursorPaint.setFilterBitmap(true);
		cursorPaint.setColor(Color.BLACK);
		cursorPaint.setStrokeWidth(2);
		cursorPaint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * Method to set the new cursor from the selected RGB color on the HSV circle.
	 * @param red - red value of RGB color
	 * @param green - green value of RGB color
	 * @param blue - blue value of RGB color
	 */
	private void setCursorFromRgb(int red, int green, int blue) {
		if (red < 0 || red > 255 || green < 0 || green > 255 || blue < 0
				|| blue > 255) {
			return;
		}
		float h, s, v;
		int cmax, cmin;
		int[] arrRGB = new int[3];
		arrRGB[0] = red;
		arrRGB[1] = green;
		arrRGB[2] = blue;
		Arrays.sort(arrRGB);
		cmax = arrRGB[2];
		cmin = arrRGB[0];
		v = cmax / 255f;
		// Black (cmax 0) gets saturation 0 here, which avoids dividing by zero.
		s = cmax == 0 ? 0 : (float) (cmax - cmin) / (float) cmax;
		h = 0;
		// Grey input (cmax == cmin) gives 0/0 = NaN. Casting that to int in setCursor yields 0, so
		// the cursor falls back to midX/midY. Example: 255,128,0 gives cmax 255, cmin 0, s 1 and h
		// = 60*128/255 ≈ 30.1.
		if (cmax == red && green >= blue) {
			h = 0 + 60f * (green - blue) / (cmax - cmin);
		} else if (cmax == red && green < blue) {
			h = 360 + 60f * (green - blue) / (cmax - cmin);
		} else if (cmax == green) {
			h = 120 + 60f * (blue - red) / (cmax - cmin);
		} else if (cmax == blue) {
			h = 240 + 60f * (red - green) / (cmax - cmin);
		}
		setCursor(h, s);
	}

	/**
	 * Converts a dp value to pixels.
	 * @param dp - The value in dp.
	 * @return The value in pixels.
	 */
	private int dpToPx(int dp) {
		// The result is truncated to int.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
				.getDisplayMetrics());
	}

	/**
	 * Gets the HSV Radius value.
	 * @return HSV Radius
	 */
	public int getHSVRadius() {
		// Returns the diameter, twice hsvRadius.
		return (hsvRadius * 2);
	}

	/**
	 * Gets the middle X-coordinate of this view. 
	 * @return the middle X-coordinate of this view
	 */
	public int getMidX() {
		return midX;
	}

	/**
	 * Gets the middle Y-coordinate of this view. 
	 * @return the middle Y-coordinate of this view
	 */
	public int getMidY() {
		return midY;
	}
	
	/**
	 * Gets the size of this view. 
	 * @return the size of this view
	 */
	public int getViewSize() {
		return viewSize;
	}

	public int getmCanvasHeight() {
		return mCanvasHeight;
	}

	public int getmCanvasWidth() {
		return mCanvasWidth;
	}

	@Override
	public void onDraw(Canvas viewCanvas) {
		// The bitmap is reallocated only when the canvas size changes. It is sized from viewSize,
		// which onMeasure sets first.
		if (mCanvasWidth != viewCanvas.getWidth()
				|| mCanvasHeight != viewCanvas.getHeight()) {
			mCanvasWidth = viewCanvas.getWidth();
			mCanvasHeight = viewCanvas.getHeight();
			minSize = Math.min(mCanvasWidth, mCanvasHeight);
			if (bitmap != null) {
				bitmap.recycle();
			}
			bitmap = Bitmap.createBitmap(viewSize, viewSize,
					Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
		}
		// The wheel leaves a 50dp band inside the view. For viewSize 600 at density 2 the radius
		// is 300 - 100 = 200.
		hsvRadius = viewSize / 2 - dpToPx(50);

		radialGradient = new RadialGradient(viewSize / 2, viewSize / 2,
				hsvRadius, 0xffffffff, 0x00FFFFFF, Shader.TileMode.CLAMP);

		linearGradient = new LinearGradient(viewSize / 2 - hsvRadius, viewSize / 2, viewSize / 2
				+ hsvRadius, viewSize / 2, new int[] { 0xFFB5EDFF, 0xFFE5F8FF,
				0xffffffff, 0xFFFFFDB5, 0xffffff00 }, new float[] { 0.0f, .30f,
				.50f, .65f, .90f }, Shader.TileMode.MIRROR);

		sweepGradient = new SweepGradient(viewSize / 2, viewSize / 2,
				hueColors, null);

		composeShader = new ComposeShader(sweepGradient, hsvCircleMode ? radialGradient
				: linearGradient, PorterDuff.Mode.SRC_OVER);

		bitmapPaint.setShader(composeShader);
		canvas.drawCircle(viewSize / 2, viewSize / 2, hsvRadius, bitmapPaint);

		// The alpha is set after the wheel is drawn into the bitmap, so it dims the copy to the
		// view. 0x3C is 60/255 opacity.
		if (isEnabled()) {
			bitmapPaint.setAlpha(0xFF);
		} else {
			bitmapPaint.setAlpha(0x3C);
		}
		viewCanvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
		// The default colour is applied here rather than in setDefaultRGB because setCursor needs
		// hsvRadius, which is only computed above. It runs once per pendingDefault.
		if (pendingDefault && hasDefaultRgb) {
			setCursorFromRgb(defaultRed, defaultGreen, defaultBlue);

			pendingDefault = false;
		}
		if (cursorVisible) {
			viewCanvas.drawCircle(cursorX, cursorY, cursorRadius, cursorPaint);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top,
			int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		midX = (right - left) / 2;
		midY = (bottom - top) / 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int width = measureSize(widthMeasureSpec);
		int height = measureSize(heightMeasureSpec);
		viewSize = Math.min(height, width);
		setMeasuredDimension(viewSize, viewSize);
		// Every measure pass recentres the cursor.
		cursorX = viewSize / 2;
		cursorY = viewSize / 2;
	}

	/**
	 * Sets the current temp value .
	 * @param temp - the current temp value
	 */
	public void setCurrentTemp(float temp) {
		currentTemp = temp;
		invalidate();
	}

	/**
	 * Sets the cursor coordinates in Hue & Saturation.
	 * @param hue
	 * @param saturation
	 */
	public void setCursor(float hue, float saturation) {
		cursorVisible = true;
		// SweepGradient starts at 3 o'clock and turns clockwise, and screen y points down. So
		// cos/sin of the hue in degrees lands on the matching colour, at saturation times radius
		// from the centre.
		int x = viewSize / 2;
		int y = viewSize / 2;
		double distance = (double) hsvRadius * saturation;
		cursorX = (int) (x + Math.cos(hue * Math.PI / 180.0D) * distance);
		cursorY = (int) (y + Math.sin(hue * Math.PI / 180.0D) * distance);
		if (cursorX == 0 && cursorY == 0) {
			cursorX = midX;
			cursorY = midY;
		}
	}

	/**
	 * Sets the cursor coordinates.
	 * @param x - the X-coordinate to set
	 * @param y - the Y-coordinate to set
	 */
	public void setCursor(int x, int y) {
		// (0, 0) hides the cursor instead of moving it.
		if (x == 0 && y == 0) {
			cursorVisible = false;
		} else {
			cursorVisible = true;
			cursorX = x;
			cursorY = y;
		}
	}

	/**
	 * Sets the default RGB value of the circle.
	 * @param red - the red value to set
	 * @param green - the green value to set
	 * @param blue - the blue value to set
	 * @param enabled - flag to set the default RGB value
	 */
	public void setDefaultRGB(int red, int green, int blue,
			boolean enabled) {
		defaultRed = red;
		defaultGreen = green;
		defaultBlue = blue;
		hasDefaultRgb = enabled;
		pendingDefault = true;
		invalidate();
	}

	/**
	 * Sets the circle mode of the HSV circle.
	 * @param hsvMode - flag to set the circle mode
	 */
	public void setHsvCircle(boolean hsvMode) {
		hsvCircleMode = hsvMode;
	}

}
