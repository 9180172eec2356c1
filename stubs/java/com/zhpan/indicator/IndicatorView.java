// Stand-in for zhpan IndicatorView: one dot per page, centred; the checked dot follows the pager as it scrolls.
package com.zhpan.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zhpan.indicator.option.IndicatorOptions;

public class IndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private IndicatorOptions options = new IndicatorOptions();
    private int currentPage;
    private float pageOffset;

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinimumHeight(Math.round(8 * getResources().getDisplayMetrics().density));
    }

    public void setIndicatorOptions(IndicatorOptions options) {
        this.options = options;
        invalidate();
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();
    }

    public void onPageSelected(int position) {
        currentPage = position;
        pageOffset = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int pages = options.getPageSize();
        if (pages == 0) {
            return;
        }
        // Dots here are as tall as the view; the library sizes them from the slider widths and
        // height in its options.
        float radius = getHeight() / 2f;
        float pitch = 2 * radius + options.getSliderGap();
        float start = (getWidth() - (pages - 1) * pitch) / 2f;
        paint.setColor(options.getNormalSliderColor());
        for (int i = 0; i < pages; i++) {
            canvas.drawCircle(start + i * pitch, radius, radius, paint);
        }
        paint.setColor(options.getCheckedColor());
        canvas.drawCircle(start + (currentPage + pageOffset) * pitch, radius, radius, paint);
    }
}
