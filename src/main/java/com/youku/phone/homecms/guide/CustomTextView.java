/*
 * Draws the view's text itself, centred in the measured box and filled with a horizontal
 * three-colour gradient that spans the full view width. The gradient is rebuilt on every draw.
 */
package com.youku.phone.homecms.guide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextView extends TextView {
    private Paint mPaint;
    private int mViewWidth = 0;
    private Rect mTextBound = new Rect();
    private LinearGradient mLinearGradient;

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onDraw(Canvas canvas) {

        // super.onDraw is not called, so this replaces TextView's own text drawing.
        mViewWidth = getMeasuredWidth();
        mPaint = getPaint();
        String tipText = getText().toString();

        //获得将要绘制的文本的宽度范围
        mPaint.getTextBounds(tipText, 0, tipText.length(), mTextBound);

        //前四个参数是渐变的起点和终点坐标，控制它们就是控制字体的渐变范围
        //颜色数组依次代表渐变的开始、中间、结束的颜色
        mLinearGradient = new LinearGradient(0, 0,
                mViewWidth,
                0,
                new int[]{0xFF6BEEFF, 0xFFAEBBFF, 0xFFE59BFF}, null, Shader.TileMode.CLAMP);

        // With CLAMP, anything past either end keeps the end colours. The text x is half the width
        // minus half the text width, with integer halves: a 400-pixel view and 150-pixel text give
        // 200 − 75 = 125. The baseline is half the height plus half the text-bounds height.
        mPaint.setShader(mLinearGradient);
        //坐标都是相对当前控件来说的,y坐标代表baseline坐标值
        canvas.drawText(tipText, getMeasuredWidth() / 2 - mTextBound.width() / 2, getMeasuredHeight() / 2 + mTextBound.height() / 2, mPaint);

    }
}
