/*
 * WebView subclass whose four constructors pass straight to the matching WebView ones; only
 * measurement differs.
 */
package net.draveza.down.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class MyWebView extends WebView {


    public MyWebView(Context context) {
        super(context);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
    }

    @Override
    protected void onMeasure(int widthMeasure, int heightMeasure) {
        super.onMeasure(widthMeasure, heightMeasure);
        // Replaces the size that super.onMeasure just set with the two measure-spec ints exactly
        // as received, so this line alone decides the view's final measured size.
        setMeasuredDimension(widthMeasure, heightMeasure);

    }
}
