/*
 * ViewPager whose height follows its content. After a normal measure, it adds the first child's
 * measured height, the unconstrained height of the current page's fragment view and 50 dp, then
 * measures again with that total as an AT_MOST limit. It needs at least one child and an adapter
 * whose instantiateItem returns a Fragment.
 */
package com.braretro.customviews;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class CustomViewPager extends ViewPager {
    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {

        // The parent's height mode is read before the first pass, because heightMeasureSpec is
        // replaced further down.
        boolean wrapHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        View firstChild = getChildAt(0);
        int w = getMeasuredWidth();
        int firstChildHeight = firstChild.getMeasuredHeight();

        // Only when the parent allows wrap-style height is the width pinned to the first pass's
        // result.
        if (wrapHeight)
        {
            // Keep the current measured width.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
        }
        // Example: a first child of 400 px, a fragment view of 600 px and 50 dp at density 2 (100
        // px) give h = 1100, the most the pager may take.
        int h = firstChildHeight + measureFragment(((Fragment)getAdapter().instantiateItem(this, getCurrentItem())).getView()) +
                (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    public int measureFragment(View view)
    {
        if (view == null)
            return 0;

        // Two zero specs mean UNSPECIFIED in both directions, so the view reports its full natural
        // height with no parent limit.
        view.measure(0, 0);
        return view.getMeasuredHeight();
    }
}
