/*
 * Builds a vertical picker on a ScrollView. setItems fills one inner LinearLayout with a TextView
 * per integer plus blank padding rows, and onMeasure fixes the height to an odd row count so one
 * row is centred. Lifting the finger records the scroll offset and posts settleRunnable after
 * settleDelay. onItemSelected recolours the rows and reports the item under the band. setSelection
 * works the other way, posting a scroll to a given item.
 */
package com.quabelio.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of equal rows, 2 * firstIndex + 1 rows tall. firstIndex blank rows pad both ends,
 * so every item can reach the middle band between the two divider lines. After the finger lifts,
 * the wheel settles on the nearest row (ScrollSettleRunnable) and reports the item in the band to
 * the ValueReceiver. selectedIndex counts the padded rows; the item index is selectedIndex -
 * firstIndex.
 */
public class WheelView extends ScrollView {

    /**
     * Padding rows and the measured height are built from this value when setItems and onMeasure
     * run, so rows already built keep the old padding if it changes later.
     */
    int firstIndex = 1;
    int itemHeight;
    /**
     * Initialised from firstIndex's starting value of 1, so before any selection the first real
     * item is the highlighted row.
     */
    int selectedIndex = firstIndex;
    /**
     * The scroll offset last recorded by the settle check.
     */
    int scrollY;
    int viewWidth;
    /**
     * Milliseconds between the finger lifting and the settle check.
     */
    long settleDelay = 50;
    Runnable settleRunnable = new ScrollSettleRunnable(this);
    Paint dividerPaint = new Paint();

    private LinearLayout rows;
    private List<Integer> items = new ArrayList<Integer>();
    private ValueReceiver receiver;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 40 dp rows, truncated rather than rounded. For example, 40 at density 2.625 gives 105
        // px.
        itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
        dividerPaint.setColor(0xFF9E9E9E);
        dividerPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        setVerticalScrollBarEnabled(false);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        // ScrollView takes a single direct child, so every row lives inside this one layout.
        addView(rows);
        setBackgroundDrawable(new DividerDrawable(this));
    }

    public void setItems(List<Integer> items) {
        // The list is kept by reference, so later changes to it affect onItemSelected's lookups
        // but not the rows already built.
        this.items = items;
        rows.removeAllViews();
        for (int i = 0; i < firstIndex; i++) {
            rows.addView(createRow(""));
        }
        for (Integer item : items) {
            rows.addView(createRow(String.valueOf(item)));
        }
        for (int i = 0; i < firstIndex; i++) {
            rows.addView(createRow(""));
        }
        // Recolours the new rows while keeping the current selectedIndex, even if the new list is
        // shorter.
        highlight();
    }

    private TextView createRow(String text) {
        TextView row = new TextView(getContext());
        row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        row.setGravity(Gravity.CENTER);
        row.setText(text);
        return row;
    }

    public void setReceiver(ValueReceiver receiver) {
        this.receiver = receiver;
    }

    /**
     * Scrolls item index into the band once the wheel is laid out.
     */
    public void setSelection(int index) {
        // No range check. Index 3 with firstIndex 1 marks padded row 4, and the highlight changes
        // now while the scroll waits for the posted runnable.
        selectedIndex = index + firstIndex;
        post(new ScrollToItemRunnable(this, index));
        highlight();
    }

    int[] getDividerYs() {
        // Top and bottom of the middle row in the visible window. With firstIndex 1 and 105 px
        // rows these are 105 and 210.
        return new int[]{itemHeight * firstIndex, itemHeight * (firstIndex + 1)};
    }

    void onItemSelected() {
        highlight();
        // The upper bound stops a selection on a trailing padding row from reaching items.get;
        // index and value are both derived from the padded position.
        if (receiver != null && selectedIndex - firstIndex < items.size()) {
            receiver.onValue(selectedIndex - firstIndex, items.get(selectedIndex - firstIndex));
        }
    }

    private void highlight() {
        for (int i = 0; i < rows.getChildCount(); i++) {
            ((TextView) rows.getChildAt(i)).setTextColor(i == selectedIndex ? 0xFF212121 : 0xFF9E9E9E);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to exactly 2·firstIndex+1 rows, which is 315 px for firstIndex 1 and
        // 105 px rows; the width spec passes through unchanged.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(itemHeight * (firstIndex * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Only ACTION_UP starts settling. The offset at release is stored before the delayed
            // check runs.
            scrollY = getScrollY();
            postDelayed(settleRunnable, settleDelay);
        }
        // The event still reaches ScrollView, so dragging and flinging work as usual.
        return super.onTouchEvent(ev);
    }
}
