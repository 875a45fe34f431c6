package com.quabelio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * Two-state slide toggle: a rounded track with a round thumb, at the right when checked. A tap
 * flips the checked state first and then tells the SwitchButtonListener; setChecked alone does not
 * tell it. CompoundButton's OnCheckedChangeListener hears every change, as usual.
 */
public class SwitchButton extends CompoundButton {

    private SwitchButtonListener checkStateListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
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
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(resolveSize(dp2px(50), widthMeasureSpec),
                resolveSize(dp2px(28), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        track.set(0, 0, getWidth(), getHeight());
        paint.setColor(isChecked() ? 0xFF4CAF50 : 0xFFE0E0E0);
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setColor(0xFFFFFFFF);
        float cx = isChecked() ? getWidth() - radius : radius;
        canvas.drawCircle(cx, radius, radius - dp2px(2), paint);
    }
}
