/*
 * Shrinks a TextView's font so text longer than 11 characters fits the view's width minus padding,
 * and restores the size captured at construction for shorter text. Each draw renders first and
 * then recomputes the size from the current text and width, so a new size shows on a later pass.
 * onMeasure separately records the padded width once, on the first measure.
 */
package com.quabelio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoWidthTextView extends TextView {

    //保存原始字体大小
    private float originalTextSize ;
    //保存适合显示的字体大小
    private float fittedTextSize ;
    //对视图进行测量的时候用到
    private int availableWidth;

    /**
     * A copy of the view's paint, used only for measuring, so trial sizes leave the drawing paint
     * alone until setTextSize.
     */
    private Paint measurePaint;

    /**
     * 表示第一次测量的标识位
     */
    private boolean firstMeasure = true;

    public AutoWidthTextView(Context context, AttributeSet attrs){
        super(context, attrs);
        //保存原始字体大小
        originalTextSize = getTextSize();
    }

    /**
     * 调整测量字Textview上文本字体大小, 使生成的文本宽度小于或等于父容器指定的宽度
     */
    private void fitTextSize(String text, int availableWidth ){
        // A zero width, as before the first layout, skips fitting entirely.
        if (availableWidth <=0 ){
            return ;
        }
        //分别获取要测量的View已有的画笔
        measurePaint = new Paint() ;
        measurePaint.set(this.getPaint());
        //获得指定文本视图的可用宽度: view总宽度-左边填充-右边填充=文本可用宽度
        int availableTextViewWidth = availableWidth - getPaddingLeft() - getPaddingRight();
        Rect bounds1 = new Rect();
        // The first width comes from the tight glyph bounds, while the loop below measures with
        // measureText, the advance width.
        measurePaint.getTextBounds(text, 0, text.length(), bounds1);
        int width1 = bounds1.width();

        // Texts of up to 11 characters go back to the original size whatever the width; longer
        // ones shrink from the current size, so the size only moves down while the text stays
        // long.
        if (text.length() <= 11) {
            fittedTextSize = originalTextSize;
        } else {
            // 得到当前的字体大小
            fittedTextSize = getTextSize();
            //循环缩小文本大小直到大小合适
            while (width1 > availableTextViewWidth) {
                //不断缩小字体大小，直到可以完全显示
                fittedTextSize -= 2;
                //设置当前画笔（此画笔并非绘图用的画笔）的字体大小，用于计算
                measurePaint.setTextSize(fittedTextSize);
                //测量使用当前字体大小时，获得该文本占用的总宽度
                //前提是measurePaint已经设置了适当的TextSize
                width1 = (int) measurePaint.measureText(text);
            }
        }
        //设置文本大小，此行代码已经属于实际视图的操作。
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, fittedTextSize);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fitting runs after super.onDraw, so this frame is still drawn at the old size.
        fitTextSize(getText().toString(), getWidth());
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // firstMeasure limits this to one run; later measures keep the first width.
        if (firstMeasure) {
            // 得到可用的文本长度
            availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            firstMeasure = false;
        }
    }


}
