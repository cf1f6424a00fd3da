/*
 * A custom ViewGroup that places its visible children left to right in rows. onMeasure and
 * onLayout run the same wrapping walk, one to size the view and one to place the children, with a
 * fixed gap between children and between rows. GONE children are skipped and take no space.
 */
package cn.garrotro.sunjk.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局：子视图从左到右排列，放不下时换行（搜索关键字标签）.
 */
public class FlowLayout extends ViewGroup {

    /**
     * Raw pixels with no density scaling, used both between children in a row and between rows.
     */
    private static final int SPACING = 16;

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // When the width is UNSPECIFIED there is nothing to wrap against, so every child stays on
        // one row.
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int x = 0, y = 0, lineHeight = 0, widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            // Checking x > 0 means a child wider than the whole row sits alone on a fresh row and
            // never opens an empty row first. With maxWidth 300 and widths of 100, the third child
            // gives 232 + 100 = 332 > 300, so it wraps.
            if (bounded && x > 0 && x + w > maxWidth) {
                x = 0;
                y += lineHeight + SPACING;
                lineHeight = 0;
            }
            x += w + SPACING;
            // Subtracting SPACING drops the gap after the last child. In the example above the
            // widest row is 216.
            widest = Math.max(widest, x - SPACING);
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // resolveSize keeps the result inside the parent's limits: it is capped under AT_MOST and
        // replaced by the spec size under EXACTLY.
        int width = resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(y + lineHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The row width here comes from the bounds the view actually received, which can differ
        // from the width used while measuring.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += lineHeight + SPACING;
                lineHeight = 0;
            }
            // Children are placed at their measured sizes, shifted by the padding.
            child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
            x += w + SPACING;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
