/*
 * Draws the letters top to bottom in equal-height rows and maps a touch's y to a row by the same
 * division, so drawn rows and touched rows line up. chosen holds the highlighted row. A touch
 * moves it and reports once per change; lifting or cancelling resets it.
 */
package com.quabelio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Vertical strip of index letters. Touching or dragging picks the letter under the finger, shows
 * it in the hint TextView and reports it; lifting the finger hides the hint. The letters are read
 * from the static array on every draw and touch, so they may be set after inflation.
 */
public class SideBar extends View {

    /**
     * Static, so every SideBar shares one array. With the empty default, drawing and touching do
     * nothing.
     */
    public static String[] letters = new String[0];

    private LetterChangeListener listener;
    private TextView hint;
    /**
     * -1 means no letter is highlighted. The chosen row is drawn in a different colour.
     */
    private int chosen = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextView(TextView textView) {
        this.hint = textView;
    }

    public void setOnTouchingLetterChangedListener(LetterChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Returning early leaves the strip blank and avoids dividing the height by zero.
        if (letters.length == 0) {
            return;
        }
        float rowHeight = getHeight() / (float) letters.length;
        // Example: a height of 520 with 26 letters gives 20 px rows, so the size is the smaller of
        // 16 px and 12 sp.
        paint.setTextSize(Math.min(rowHeight * 0.8f, 12 * getResources().getDisplayMetrics().scaledDensity));
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(i == chosen ? 0xFF37474F : 0xFF757575);
            float x = (getWidth() - paint.measureText(letters[i])) / 2;
            // The baseline is centred in its row; ascent is negative. Example: row 20, ascent -9
            // and descent 3 give 20 * i + 13.
            float y = rowHeight * i + (rowHeight - paint.ascent() - paint.descent()) / 2;
            canvas.drawText(letters[i], x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Lifting or cancelling clears the highlight and hides the hint but does not call the
        // listener.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            chosen = -1;
            if (hint != null) {
                hint.setVisibility(View.INVISIBLE);
            }
            invalidate();
            // Returning true on every event keeps the rest of the gesture, including moves, coming
            // to this view.
            return true;
        }
        // Example: a height of 520, y of 270 and 26 letters give 13, which is letters[13]. Touches
        // just above the top truncate to 0.
        int index = (int) (event.getY() / getHeight() * letters.length);
        // The index != chosen check reports each letter once during a drag. Indexes outside the
        // array are ignored.
        if (index != chosen && index >= 0 && index < letters.length) {
            chosen = index;
            if (hint != null) {
                hint.setText(letters[index]);
                hint.setVisibility(View.VISIBLE);
            }
            if (listener != null) {
                listener.onLetterChanged(letters[index]);
            }
            invalidate();
        }
        return true;
    }
}
