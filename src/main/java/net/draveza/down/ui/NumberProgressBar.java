/*
 * Draws progress as a 3dp line split by a percent label that moves with the reached end. setMax
 * and setProgress each trigger a redraw, and onDraw works out every position from the current
 * width, padding and text width.
 */
package net.draveza.down.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal bar: the reached part, the whole percent right after it, then the unreached part.
 */
public class NumberProgressBar extends View {
    private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    /**
     * Must stay non-zero, since onDraw divides by it.
     */
    private int max = 100;
    private int progress;

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        reachedPaint.setColor(Color.parseColor("#3F51B5"));
        unreachedPaint.setColor(Color.parseColor("#CCCCCC"));
        textPaint.setColor(Color.parseColor("#3F51B5"));
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Integer math truncates: 337 of 1000 gives 33700 / 1000 = 33, so "33%".
        String text = progress * 100 / max + "%";
        float gap = 3 * density;
        float textWidth = textPaint.measureText(text);
        // Leaves room for the text and a gap on each side. Example: width 300, no padding, density
        // 2, text 30 px, so gap 6 and bar 258; half progress ends the reached part at 129, the
        // text starts at 135, and the unreached part runs from 171 to 300.
        float barWidth = getWidth() - getPaddingLeft() - getPaddingRight() - textWidth - 2 * gap;
        float reachedEnd = getPaddingLeft() + barWidth * progress / max;
        float middle = getHeight() / 2f;
        float half = 1.5f * density;
        canvas.drawRect(getPaddingLeft(), middle - half, reachedEnd, middle + half, reachedPaint);
        canvas.drawText(text, reachedEnd + gap, middle - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        canvas.drawRect(reachedEnd + textWidth + 2 * gap, middle - half, getWidth() - getPaddingRight(), middle + half, unreachedPaint);
    }
}
