package com.braretro.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.braretro.R;
import com.braretro.ui.adapters.OnSwipeTouchListener;

/**
 * Search results list whose rows open their curtain on a right swipe and close it on a left one,
 * through the row's own curtain controls. A swipe is not also a tap on the row.
 */
public class SwipeListView extends ListView
{
    private final OnSwipeTouchListener swipeListener;
    /**
     * The row under the finger at ACTION_DOWN, or INVALID_POSITION when there is none. The swipe
     * then finds no child and clicks nothing.
     */
    private int swipedPosition = INVALID_POSITION;
    private boolean swiped;

    public SwipeListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        swipeListener = new OnSwipeTouchListener(context)
        {
            @Override
            public void onSwipeRight()
            {
                clickInSwipedRow(R.id.item_open_window);
            }

            @Override
            public void onSwipeLeft()
            {
                clickInSwipedRow(R.id.item_close_curtain);
            }
        };
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
        {
            swipedPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
        }
        // The swipe listener sees each event before the list does. A fling recognised on ACTION_UP
        // sets swiped before super handles that same event.
        swipeListener.onTouch(this, ev);
        if (swiped)
        {
            swiped = false;
            // The event that ended a swipe reaches the list as a cancel, so the row does not also
            // get an item click.
            ev.setAction(MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(ev);
    }

    private void clickInSwipedRow(int controlId)
    {
        View row = getChildAt(swipedPosition - getFirstVisiblePosition());
        if (row != null)
        {
            // performClick returns true only when the control has a click listener, so swiped
            // stays false otherwise.
            swiped = row.findViewById(controlId).performClick();
        }
    }
}
