/*
 * An EditText that shows an icon at its right edge and clears its text when a touch is released
 * over the right end of the field. The icon is the platform delete icon while the field is empty
 * and the app's clear icon once it has text. updateDrawables makes that choice and first runs from
 * init, where a text watcher is also registered. setPasswordVisible switches between plain and
 * masked display of the same text.
 */
package com.quabelio.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import digimagus.quabelio.acplug.R;

public class EditTextWithDel extends EditText {

    // 删除按钮的引用
    private Drawable systemDeleteIcon;
    private Drawable clearIcon;
    private Context context;

    public EditTextWithDel(Context context) {
        super(context);
        this.context = context;
        init();
    }


    public EditTextWithDel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    public EditTextWithDel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        // Both icons are loaded once; updateDrawables only swaps which one is attached.
        systemDeleteIcon = context.getResources().getDrawable(android.R.drawable.ic_input_delete);
        clearIcon = context.getResources().getDrawable(R.mipmap.edit_del);
        addTextChangedListener(new TextChangedWatcher(this));
        updateDrawables();
    }


    /**
     * Intrinsic bounds size each icon from its own dimensions, and the left, top and bottom slots
     * are cleared on every call.
     */
    final void updateDrawables() {
        if (this.length() < 1) {
            setCompoundDrawablesWithIntrinsicBounds(null, null, systemDeleteIcon, null);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(null, null, clearIcon, null);
        }
    }


    /**
     * Visible uses HideReturnsTransformationMethod, which shows the characters as typed; otherwise
     * each character is masked.
     */
    public void setPasswordVisible(boolean visible) {
        if (visible) {
            setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }


    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * 覆写EditText的getText()方法
     */
    @Override
    public Editable getText() {
        return super.getText();
    }

    /**
     * 覆写EditText的touch事件，保证点击"叉"时，把文本信息置空
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The clear zone is the rightmost 80 px of the field's global visible rectangle, in raw
        // pixels rather than dp, tested against the touch's raw position; it acts the same
        // whichever icon is showing.
        if (clearIcon != null && event.getAction() == MotionEvent.ACTION_UP) {
            int eventX = (int) event.getRawX();
            int eventY = (int) event.getRawY();
            Rect rect = new Rect();
            getGlobalVisibleRect(rect);
            rect.left = rect.right - 80;
            if (rect.contains(eventX, eventY)) {
                // super.onTouchEvent still runs after a clear, so normal cursor and focus handling
                // go on.
                setText("");
            }
        }
        return super.onTouchEvent(event);
    }
}
