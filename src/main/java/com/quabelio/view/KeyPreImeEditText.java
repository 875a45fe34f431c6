/*
 * EditText that shows its text cursor when tapped and hides it when the back key reaches it before
 * the input method, telling an InputOverListener that input is over. Editor actions go to an
 * EditorActionHandler built around this view.
 */
package com.quabelio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * @Description: 处理数据返回时的动作。
 */
public class KeyPreImeEditText extends EditText implements View.OnClickListener {
    /**
     * Field initializers run before every constructor body, so the handler exists when each
     * constructor registers it.
     */
    TextView.OnEditorActionListener editorActionListener = new EditorActionHandler(this);
    InputOverListener inputOverListener;

public KeyPreImeEditText(Context context) {
    super(context);
    setOnClickListener(this);
    setOnEditorActionListener(editorActionListener);
}

    public KeyPreImeEditText(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
        setOnClickListener(this);
        setOnEditorActionListener(editorActionListener);
    }

    public KeyPreImeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        setOnEditorActionListener(editorActionListener);
    }

    @Override
    public void onClick(View v) {
        setCursorVisible(true);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Runs before the input method consumes Back. The event action is not checked, so one
        // press calls the listener on both down and up, and super still lets the keyboard close.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(inputOverListener!=null){
                inputOverListener.onInputOver();
            }
            setCursorVisible(false);
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void setOnInputOverListener(InputOverListener inputOverListener){
        this.inputOverListener = inputOverListener;
    }
}
