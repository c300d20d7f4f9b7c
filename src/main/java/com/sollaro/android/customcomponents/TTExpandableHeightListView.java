package com.sollaro.android.customcomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * Expandable height List View
 */
public class TTExpandableHeightListView extends ListView {

    boolean expanded = false;

    public TTExpandableHeightListView(Context context) {
        super(context);
    }

    public TTExpandableHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TTExpandableHeightListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isExpanded()  {
        return expanded;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)   {
        if (isExpanded())  {
            // Calculate entire height by providing a very large height hint.
            // But do not use the highest 2 bits of this integer; those are
            // reserved for the MeasureSpec mode.
            int expandSpec = View.MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, View.MeasureSpec.AT_MOST);
            // With this AT_MOST bound the list measures every row, so the measured height is its
            // full content height.
            super.onMeasure(widthMeasureSpec, expandSpec);

            ViewGroup.LayoutParams params = getLayoutParams();
            // This needs layout params, which means the list must have a parent. The parent then
            // lays the list out at full height.
            params.height = getMeasuredHeight();
        }
        else
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * No relayout is requested; the change shows at the next measure pass.
     */
    public void setExpanded(boolean expanded)   {
        this.expanded = expanded;
    }
}
