/*
 * Draws a hue/saturation disc into an off-screen square bitmap and shows it with a ring cursor on
 * top. The disc is a twelve-hue sweep gradient covered by a white radial fade, or by a horizontal
 * warm-to-cool linear gradient when circle mode is off. Touch down and move place the cursor,
 * pulling points outside the disc back to its edge. Touch up samples the bitmap at the last stored
 * point and reports its RGB, the event position and a 0–100 horizontal ratio to the listener.
 * Defaults from setDefaultRGB and setDefaultRatio are only applied inside onDraw, after
 * circleRadius has been computed there.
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

public class HSVCircleCTView extends View {
	private final float cursorRadius = dpToPx(5);
	private Paint bitmapPaint=new Paint(), cursorPaint=new Paint();		
	/**
	 * touchX and touchY hold the last clamped touch point; ACTION_UP and setXratio read it.
	 * defaultRatio waits in this field until onDraw applies it.
	 */
	private int cursorX=0, cursorY=0, canvasWidth, canvasHeight,bitmapSize ,circleRadius, midX, midY, minSize, defaultRed=0, defaultGreen=0, defaultBlue=0, touchX=0,touchY=0,defaultRatio=0;
	private int[] hueColors;
	private float[] hsvBuffer;
	/**
	 * pendingDefault and needsRatioUpdate are one-shot flags: each setter raises its flag and the
	 * next onDraw clears it.
	 */
	private boolean cursorVisible=true, hsvCircleMode=true, hasDefaultRgb, pendingDefault=true, needsRatioUpdate;
	private Bitmap bitmap=null;
	private LinearGradient linearGradient;
	private RadialGradient radialGradient=null;
	private SweepGradient sweepGradient=null;
	private ComposeShader composeShader=null;
	private ColorChangeListener colorListener;
	private Canvas canvas=null;
	
	public HSVCircleCTView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		hueColors = new int[13];
		hsvBuffer = new float[3];		
		bitmapPaint.setDither(true);
		hsvBuffer[0]=0;//hue
		hsvBuffer[1]=1;//saturation
		hsvBuffer[2]=1;//value
		//Create the HSV color set
		for (int i = 0; i < 12; i++) {
			hueColors[i] = Color.HSVToColor(hsvBuffer);
			hsvBuffer[0] = hsvBuffer[0]+30;
		}
		// Repeating the first colour closes the sweep at 360 degrees, so the colour runs from 330
		// back to red instead of jumping.
		hueColors[12]=hueColors[0];
		cursorPaint.setAntiAlias(true);
		cursorPaint.setFilterBitmap(true);
		cursorPaint.setColor(Color.BLACK);		
		cursorPaint.setStrokeWidth(2);
		cursorPaint.setStyle(Paint.Style.STROKE);		
	}
	
	private int measureSize(int measureSpec) {
		int size = MeasureSpec.getSize(measureSpec);
		// Other modes give 300dp.
		if (MeasureSpec.getMode(measureSpec) == MeasureSpec.EXACTLY) {
			return size;
		} else {
			return dpToPx(300);
		}
	}

	/**
	 * RGB-to-HSV hue and saturation, then cursor placement. For (255,128,0): cmax 255, cmin 0, s =
	 * 1, red branch, h = 60*128/255 ≈ 30.1. For (255,0,128) the second branch gives 360 - 30.1 ≈
	 * 329.9.
	 */
	private void setCursorFromRgb(int red, int green, int blue) {
		if(red<0 || red>255 || green<0 || green>255 || blue<0 || blue>255 ) {
			return;
		}		
		float h, s, v;
		int cmax, cmin;
		int[] arrRGB=new int[3];
		arrRGB[0]=red;
		arrRGB[1]=green;
		arrRGB[2]=blue;
		Arrays.sort(arrRGB);
		cmax=arrRGB[2];
		cmin=arrRGB[0];		
		v=cmax / 255f;
		s=cmax==0?0:(float)(cmax-cmin)/(float)cmax;
		h=0;		
		if(cmax==red && green >=blue) {
			h=0+60f*(green-blue)/(cmax-cmin);
		} else if(cmax==red && green<blue) {
			h=360+60f*(green-blue)/(cmax-cmin);
		} else if(cmax==green) {
			h=120+60f*(blue-red)/(cmax-cmin);
		} else if(cmax==blue) {
			h=240+60f*(red-green)/(cmax-cmin);
		}		
		setCursor(h, s);
	}

	private int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
				.getDisplayMetrics());
	}

	/**
	 * Euclidean distance from the layout centre (midX, midY), truncated to int.
	 */
	private int distanceFromCenter(int x, int y) {
		return (int) Math.sqrt(Math.pow(Math.abs(x - midX), 2.0D)
				+ Math.pow(Math.abs(y - midY), 2.0D));
	}

	// Projects a point onto the circle edge, as offsets from the center
	private int[] offsetFromCenter(int x, int y) {
		// Scales both axis offsets by circleRadius/distance, which projects the point onto the
		// circle edge. With radius 100 and a point at (midX+200, midY), the result is {100, 0}.
		// Only absolute values are returned, so the caller picks the signs.
		int i = Math.abs(y - midY);
		int j = circleRadius * i / distanceFromCenter(x, y);
		return new int[] {
				circleRadius * Math.abs(x - midX)
						/ distanceFromCenter(x, y), j };
	}
	
	/**
	 * Maps x across the horizontal diameter, which starts 20dp in from the left edge. At density 1
	 * with circleRadius 130, x = 150 gives (150-20)/260*100 = 50. Values outside the diameter
	 * clamp to 0 or 100.
	 */
	public int xToRatio(float x) {
		int i = 0;
		if (x < dpToPx(20)) {
			i = 0;
		} else if (x > circleRadius * 2 + dpToPx(20)) {
			i = 100;
		} else {
			float f = (x - dpToPx(20)) / (circleRadius * 2) * 100.0F;
			if (f > 100.0F) {
				i = 100;
			} else if (f < 0.0F) {
				i = 0;
			} else {
				i = (int) f;
			}
		}
		return i;
	}
	
	public int getPixelAt(int x, int y) {
		int pixel=0;
		// Returns 0 until the first onDraw has created the bitmap.
		if(bitmap!=null) {
			if (x < 0 || y < 0 || x >= bitmap.getWidth() || y >= bitmap.getHeight()) {
				throw new IndexOutOfBoundsException(
						"Coordinates are outside bitmap bounds");
			}
			pixel = bitmap.getPixel(x, y);
		}
		return pixel;
	}
	
	public void recycleBitmap(){
		if(bitmap!=null)
			bitmap.recycle();
	}
	
	/**
	 * Returns the disc diameter, not half the canvas.
	 */
	public int getCanvasMin() {
		return (circleRadius * 2);
	}

	public int getmCanvasHeight() {
		return canvasHeight;
	}

	public int getmCanvasWidth() {
		return canvasWidth;
	}
	
	@Override
	public void onDraw(Canvas viewCanvas) {		
		// The bitmap is rebuilt only when the canvas size changes, but the shaders and the disc
		// are redrawn on every frame.
		if (canvasWidth != viewCanvas.getWidth()
				|| canvasHeight != viewCanvas.getHeight()) {
			canvasWidth = viewCanvas.getWidth();
			canvasHeight = viewCanvas.getHeight();
			minSize = Math.min(canvasWidth, canvasHeight);
			if(bitmap!=null)
				bitmap.recycle();
			bitmap=Bitmap.createBitmap(bitmapSize ,bitmapSize ,Bitmap.Config.ARGB_8888);
			canvas=new Canvas(bitmap);
		}
		// At density 1 a 300px bitmap gives radius 130, so the disc leaves a 20dp margin.
		circleRadius = bitmapSize / 2 - dpToPx(20);
		radialGradient=new RadialGradient(bitmapSize/2, bitmapSize/2, circleRadius, 0xffffffff, 0x00FFFFFF, Shader.TileMode.CLAMP);
		linearGradient=new LinearGradient(0, canvasHeight/2, canvasWidth, canvasHeight/2, new int[]{0xffffff00, 0xFFFFFDB5, 0xffffffff, 0xFFE5F8FF, 0xFFB5EDFF}, new float[]{0.0f, .30f, .50f,.65f, .90f}, Shader.TileMode.MIRROR);
		sweepGradient=new SweepGradient(bitmapSize / 2, bitmapSize / 2, hueColors, null);		
		// SRC_OVER lays the fade over the hue sweep, so the centre tends to white and the edge
		// keeps full hue.
		composeShader=new ComposeShader(sweepGradient, hsvCircleMode?radialGradient:linearGradient, PorterDuff.Mode.SRC_OVER);		
		bitmapPaint.setShader(composeShader);
		canvas.drawCircle(bitmapSize / 2, bitmapSize / 2, circleRadius, bitmapPaint);
		// The alpha is set after the disc has been drawn into the bitmap, so it dims only the copy
		// drawn to the view.
		if (!isEnabled())bitmapPaint.setAlpha(0x3C);
		else bitmapPaint.setAlpha(0xFF);
		viewCanvas.drawBitmap(bitmap,0,0, bitmapPaint);			
		// The default is applied here because setCursor needs circleRadius and the canvas size,
		// both set earlier in this method.
		if(pendingDefault && hasDefaultRgb) {
			setCursorFromRgb(defaultRed, defaultGreen, defaultBlue);
			pendingDefault=false;
		}
		if(needsRatioUpdate) {
			setXratio(defaultRatio);
			this.needsRatioUpdate=false;
		}
		if(cursorVisible) {
			viewCanvas.drawCircle(cursorX, cursorY, cursorRadius,cursorPaint);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left,
			int top, int right, int bottom) {
		super.onLayout(changed, left, top, right,
				bottom);
		// The view is measured to bitmapSize and the bitmap is drawn at 0,0, so this centre is
		// also the disc centre. Each layout pass moves the cursor back to the centre.
		midX = (right - left) / 2;
		midY = (bottom - top) / 2;
		cursorX=midX;
		cursorY=midY;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = measureSize(widthMeasureSpec);
		int height = measureSize(heightMeasureSpec);
		// Makes the view square, using the smaller of the two measured sizes.
		bitmapSize = Math.min(height, width);
		setMeasuredDimension(bitmapSize,bitmapSize);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int touchX = (int) event.getX();
		int touchY = (int) event.getY();

		// ACTION_UP samples the last position stored by DOWN/MOVE, not the up
		// coordinates. getPixelAt throws if that position lies outside the bitmap.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			int pixel = getPixelAt(this.touchX, this.touchY);
			int red = Color.red(pixel);
			int green = Color.green(pixel);
			int blue = Color.blue(pixel);			
			// Channels below 10 are snapped to 0.
			if (red < 10)
				red = 0;
			if (green < 10)
				green = 0;
			if (blue < 10)
				blue = 0;
			Log.e("TAG", new StringBuilder().append("red = ").append(red)
					.append("green = ").append(green).append("blue = ")
					.append(blue).toString());
			if (this.colorListener != null) {
				// Passes the raw up position, but the ratio comes from the stored, clamped touchX.
				colorListener.onColorChanged(red, green, blue, event.getX(),
						event.getY(), xToRatio(this.touchX));
			}
		} else {
			// Keep the cursor inside the circle
			if (circleRadius - distanceFromCenter(touchX, touchY) > 0) {
				this.touchX = touchX;
				this.touchY = touchY;
			} else {
				int inset = dpToPx(1);
				int[] offset = offsetFromCenter(touchX, touchY);
				if (touchX > midX) {
					this.touchX = (midX + offset[0] - inset);
				} else {
					this.touchX = (midX - offset[0] + inset);
				}
				if (touchY > midY) {
					this.touchY = (midY + offset[1] - inset);
				} else {
					this.touchY = (midY - offset[1] + inset);
				}
			}
			setCursor(this.touchX, this.touchY);
			invalidate();
		}
		return true;
	} 
	
	/**
	 * Hue is measured from the +x axis, and screen y grows downward, so higher hues turn
	 * clockwise. Hue 90 with saturation 1 puts the cursor circleRadius below the centre.
	 */
	public void setCursor(float hue, float saturation) {
		cursorVisible = true;
		int x = this.canvasWidth / 2;
		int y = this.canvasHeight / 2;
		double distance = (double) this.circleRadius * saturation;
		this.cursorX = (int) (x + Math.cos(hue * Math.PI / 180.0D) * distance);
		this.cursorY = (int) (y + Math.sin(hue * Math.PI / 180.0D) * distance);
		if ((this.cursorX == 0) && (this.cursorY == 0)) {
			this.cursorX = midX;
			this.cursorY = midY;
		}
	}
	
	public void setCursor(int x, int y) {
		// (0,0) is treated as no position, and the cursor goes to the centre.
		if ((x == 0) && (y == 0)) {
			this.cursorX = midX;
			this.cursorY = midY;
		} else {
			this.cursorX = (x);
			this.cursorY = (y);
		}
	}

	public void setDefaultRGB(int red, int green, int blue,
			boolean enabled) {
		this.defaultRed = red;
		this.defaultGreen = green;
		this.defaultBlue = blue;
		this.hasDefaultRgb = enabled;
		this.pendingDefault = true;
		invalidate();
	}
	
	public void setDefaultRatio(int ratio) {
		this.defaultRatio = ratio;
		this.needsRatioUpdate = true;
		invalidate();
	}
	
	public void setHsvCircle(boolean hsvMode) {
		this.hsvCircleMode = hsvMode;
		invalidate();
	}
	
	public void setOnColorChangeListener(ColorChangeListener listener) {
		this.colorListener = listener;
	}

	/**
	 * At density 1 with circleRadius 130, ratio 50 gives x = 0.5*260+20 = 150. Ratios at or
	 * outside 0–100 snap to the ends of the diameter.
	 */
	public void setXratio(int ratio) {
		
		float fraction = ratio / 100.0F;
		int i = (int) (fraction * (this.circleRadius * 2) + dpToPx(20));
		Log.e("setXratio", "circleRadius: " + fraction);
		Log.e("setXratio", "xratio: " + ratio);
		Log.e("setXratio", "x: " + i);
		if (ratio <= 0) {
			i = dpToPx(20);
		}else if (ratio >= 100) {
			i = this.circleRadius * 2 + dpToPx(20);
		}
		
		// If a touch point is stored, it takes priority: the cursor returns there, touchY is
		// cleared and the ratio is ignored this time. Otherwise only cursorX moves.
		if (touchY != 0) {
			setCursor(touchX, touchY);
			touchY = 0;
		} else {
			cursorX = i;
		}
	}
	
}
