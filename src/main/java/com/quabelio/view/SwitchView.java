/*
 * Draws a wider toggle, 60×34 dp by default, whose four-value state picks both the track colour
 * and the thumb position. A tap does not flip the state: performClick asks the SwitchListener,
 * chosen by isChecked. That listener decides and calls setState, which shows the in-between state
 * at once and posts a SwitchTask carrying the final value. Checkable's setChecked and toggle go
 * through the same setState path.
 */
package com.quabelio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

/**
 * On/off switch with an integer state: 1 off, 4 on, and the in-between states 2 (on its way on)
 * and 3 (on its way off). A tap does not change the state itself: it asks the listener
 * (onSwitchOn from off, onSwitchOff from on), which commits with setState. Without a listener of
 * its own the switch commits at once (SwitchViewCallback). setState never calls the listener.
 */
public class SwitchView extends View implements Checkable {

    public enum SwitchViewType {
        SwitchViewTypeGray, SwitchViewTypeGreen
    }

    /**
     * Starts at 1, so a new switch is off and draws with the off track colour and the thumb at the
     * left.
     */
    private int state = 1;
    private SwitchViewType type = SwitchViewType.SwitchViewTypeGreen;
    /**
     * Replacing this listener means a tap changes the state only when the new listener itself
     * calls setState.
     */
    private SwitchListener listener = new SwitchViewCallback(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnStateChangedListener(SwitchListener listener) {
        this.listener = listener;
    }

    public int getState() {
        return state;
    }

    /**
     * Goes to the in-between state now and to 4 (on) or 1 (off) on the next turn of the looper.
     */
    public void setState(boolean on) {
        int target = on ? 4 : 1;
        // A repeat request for the state already held returns here and does not pass through 2 or
        // 3. From 2 or 3 the transition starts again toward the new target.
        if (state == target) {
            return;
        }
        setSwitch(on ? 2 : 3);
        post(new SwitchTask(this, target));
    }

    /**
     * Stores the raw value with no range check and redraws; setState uses it for the in-between
     * value.
     */
    void setSwitch(int value) {
        state = value;
        invalidate();
    }

    public void setSwitchViewType(SwitchViewType type) {
        this.type = type;
        invalidate();
    }

    @Override
    public boolean performClick() {
        // Decides from the state before the tap, so at 2 (on its way on) a tap asks onSwitchOff,
        // and at 3 it asks onSwitchOn.
        if (isChecked()) {
            listener.onSwitchOff(this);
        } else {
            listener.onSwitchOn(this);
        }
        // super.performClick still runs any OnClickListener and plays the click sound after the
        // SwitchListener has been asked.
        return super.performClick();
    }

    /**
     * On (4) or on its way on (2).
     */
    @Override
    public boolean isChecked() {
        return state == 4 || state == 2;
    }

    @Override
    public void setChecked(boolean checked) {
        setState(checked);
    }

    @Override
    public void toggle() {
        // Because isChecked counts 2 as checked, toggle from 2 aims for off and from 3 aims for
        // on.
        setState(!isChecked());
    }

    private int dp2px(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Skips super.onMeasure; that is allowed because setMeasuredDimension is called directly
        // here.
        setMeasuredDimension(resolveSize(dp2px(60), widthMeasureSpec),
                resolveSize(dp2px(34), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        track.set(0, 0, getWidth(), getHeight());
        // Only state 1 uses the off colour. States 2, 3 and 4 all use the type's colour, so a
        // switch on its way off still shows the on colour.
        if (state == 1) {
            paint.setColor(0xFFE0E0E0);
        } else {
            paint.setColor(type == SwitchViewType.SwitchViewTypeGray ? 0xFF9E9E9E : 0xFF4CAF50);
        }
        canvas.drawRoundRect(track, radius, radius, paint);
        // The thumb sits left when off, right when on and halfway in between.
        float cx = state == 1 ? radius : state == 4 ? getWidth() - radius : getWidth() / 2f;
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(cx, radius, radius - dp2px(2), paint);
    }
}
