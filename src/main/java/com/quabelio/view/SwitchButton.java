/*
 * Draws a pill-shaped on/off toggle, 50×28 dp unless the layout sets a size, and reports user taps
 * to a SwitchButtonListener. A tap goes through CompoundButton's performClick into the overridden
 * toggle, so the checked state is already flipped when the listener hears it. onDraw turns checked
 * into on through checkedMeansOff, so the same checked value can draw at either end.
 */
package com.quabelio.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import digimagus.quabelio.acplug.R;

/**
 * Two-state slide toggle: a rounded track with a round thumb, green and at the right when on. On is
 * checked, or unchecked where the layout sets checkedMeansOff (the light screens' power toggles,
 * checked while the light is off). A tap flips the checked state first and then tells the
 * SwitchButtonListener; setChecked alone does not tell it. CompoundButton's OnCheckedChangeListener
 * hears every change, as usual.
 */
public class SwitchButton extends CompoundButton {

    private SwitchButtonListener checkStateListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    /**
     * Read once in the constructor and false when the attribute is missing or the view is built in
     * code; in that case checked draws as on.
     */
    private final boolean checkedMeansOff;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // toggle runs only from performClick, so a view built in code would never flip without
        // being clickable.
        setClickable(true);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitchButton);
        checkedMeansOff = a.getBoolean(R.styleable.SwitchButton_checkedMeansOff, false);
        a.recycle();
    }

    public void setCheckStateListener(SwitchButtonListener listener) {
        this.checkStateListener = listener;
    }

    /**
     * Called by performClick, i.e. on a user tap.
     */
    @Override
    public void toggle() {
        super.toggle();
        if (checkStateListener != null) {
            checkStateListener.onCheckedChanged(this, isChecked());
        }
    }

    private int dp2px(int dp) {
        // Rounds to the nearest pixel. For example, 50 dp at density 1.5 gives 75.5, which
        // truncates to 75, and 2 dp at 2.75 gives 6.0, which becomes 6.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // resolveSize keeps the default under UNSPECIFIED, caps it at the given size under AT_MOST
        // and takes the exact size under EXACTLY; this call replaces the dimensions that
        // super.onMeasure set.
        setMeasuredDimension(resolveSize(dp2px(50), widthMeasureSpec),
                resolveSize(dp2px(28), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Exclusive or of checked and checkedMeansOff, so checked with checkedMeansOff true draws
        // as off.
        boolean on = isChecked() != checkedMeansOff;
        float radius = getHeight() / 2f;
        track.set(0, 0, getWidth(), getHeight());
        paint.setColor(on ? 0xFF4CAF50 : 0xFFE0E0E0);
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setColor(0xFFFFFFFF);
        // The thumb centre sits one radius in from the chosen end. On a 75×42 px view that is x 21
        // when off and 54 when on, and the radius is 2 dp smaller than the track's to leave a rim.
        float cx = on ? getWidth() - radius : radius;
        canvas.drawCircle(cx, radius, radius - dp2px(2), paint);
    }
}
