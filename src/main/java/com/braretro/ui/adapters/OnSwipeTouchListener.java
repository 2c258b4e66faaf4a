/*
 * Wraps a GestureDetector so subclasses react to mainly horizontal flings by overriding
 * onSwipeRight or onSwipeLeft, which do nothing here. onTouch passes each event to the detector
 * and returns whether it was consumed.
 */
package com.braretro.ui.adapters;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that calls onSwipeRight or onSwipeLeft for a mainly horizontal fling.
 */
public class OnSwipeTouchListener implements View.OnTouchListener
{
    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_VELOCITY = 100;

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context)
    {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onDown(MotionEvent e)
            {
                // Reporting the down as handled lets a view using this listener keep receiving the
                // gesture's later events.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
            {
                float dx = e2.getX() - e1.getX();
                // A fling counts only when it moves more across than up or down, at least 100 px
                // sideways, at least 100 px per second across; dx 150, dy 40 at 800 px/s fires, dx
                // 80 does not.
                if (Math.abs(dx) <= Math.abs(e2.getY() - e1.getY()) || Math.abs(dx) < SWIPE_DISTANCE
                        || Math.abs(velocityX) < SWIPE_VELOCITY)
                {
                    return false;
                }
                if (dx > 0)
                {
                    onSwipeRight();
                }
                else
                {
                    onSwipeLeft();
                }
                return true;
            }
        });
    }

    public void onSwipeRight()
    {
    }

    public void onSwipeLeft()
    {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        return gestureDetector.onTouchEvent(event);
    }
}
