/*
 * AutoCompleteTextView that reports taps on its compound drawables to a DrawableClickListener.
 * setCompoundDrawables remembers each non-null drawable, and onTouchEvent tests the ACTION_DOWN
 * point against the stored bounds in the order bottom, top, left, right. A left or right hit with
 * a listener set reports the side and keeps the press from the text view, while other touches
 * reach normal text handling. Filtering always passes an empty string instead of the typed text.
 */
package com.braretro.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

public class CustomEditText extends AutoCompleteTextView{

    private Drawable drawableRight;
    private Drawable drawableLeft;
    private Drawable drawableBottom;
    private Drawable drawableTop;
    private int mHeight ;
    private DrawableClickListener clickListener;

    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) 
    {       
    	// mHeight records the latest height and is not read by the touch logic.
    	mHeight = h;
    	super.onSizeChanged(w, h, oldw, oldh);
    }
    
    int actionX, actionY;

    @Override
    public void setCompoundDrawables (Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // Null arguments leave the previously stored drawable in place, so it keeps taking part in
        // hit tests.
        if (left != null) {
            drawableLeft = left;
        }
        if (right != null) {
            drawableRight = right;
        }
        if (top != null) {
            drawableTop = top;
        }
        if (bottom != null) {
            drawableBottom = bottom;
        }
        super.setCompoundDrawables(left, top, right, bottom);
    }
    
    public boolean onTouchEvent(MotionEvent event) {

        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            // Only ACTION_DOWN is hit-tested; move and up events always go straight to super.
            actionX = (int) event.getX();
            actionY = (int) event.getY();
            // Top and bottom hits notify the listener but still pass the event to the text view.
            if (drawableBottom != null && drawableBottom.getBounds().contains(actionX, actionY)) {
                if (clickListener != null) {
                    clickListener.onClick(DrawableClickListener.DrawablePosition.BOTTOM);
                }
                return super.onTouchEvent(event);
            }

            if (drawableTop != null && drawableTop.getBounds().contains(actionX, actionY)) {
                if (clickListener != null) {
                    clickListener.onClick(DrawableClickListener.DrawablePosition.TOP);
                }
                return super.onTouchEvent(event);
            }

            //this works for left since container shares 0,0 origin with bounds
            if (drawableLeft != null) {
                Rect bounds = drawableLeft.getBounds();
                
                // The extra tap margin of 13 dp is converted to pixels with rounding; at density
                // 2.0 it is (int)(26 + 0.5) = 26 px.
                final float SCALE = getResources().getDisplayMetrics().density;
            	int extraTapAreaLeft = (int) ((13 * SCALE) + 0.5);

                int x, y;
                x = actionX;
                y = actionY;
                // Widen the tap area when the touch is just outside the drawable
                if (!bounds.contains(actionX, actionY)) {
                    // A touch outside the bounds is shifted back by the margin on both axes. Any
                    // axis whose shifted value reaches 0 or below keeps its raw value, and then y
                    // is lowered to x if x is smaller. Example: bounds 0..40 square, margin 26,
                    // touch (60,30) gives x=34, y=4, which is inside the bounds.
                    x = (actionX - extraTapAreaLeft);
                    y = (actionY - extraTapAreaLeft);
                    if (x <= 0) {
                        x = actionX;
                    }
                    if (y <= 0) {
                        y = actionY;
                    }
                    if (x < y) {
                        y = x;
                    }
                }
                if (bounds.contains(x, y)) {
                    if(clickListener != null)
                    {
                    	clickListener.onClick(DrawableClickListener.DrawablePosition.LEFT);
                    	// Returning false without calling super keeps the text view from handling
                    	// this press. A hit with no listener falls through to the right-drawable
                    	// check.
                    	event.setAction(MotionEvent.ACTION_CANCEL);
                    	return false;
                    }
                    
                }
            }

            if (drawableRight != null) {

                Rect bounds = drawableRight.getBounds();
            	int extraTapAreaRight = 13;
                int x, y;
            	// For the right drawable, x is measured back from the view's right edge minus a
            	// fixed 13 px margin that is not density-scaled. Example: width 300 and touch
            	// (290,20) give x = 10 - 13 = -3, which is restored to 10, and y = 7.
            	x = ((getWidth() - actionX) - extraTapAreaRight);
            	y = (actionY - extraTapAreaRight);


                if (x <= 0) {
                    x += extraTapAreaRight;
                }
                if (y <= 0) {
                    y = actionY;
                }
                if (bounds.contains(x, y) && clickListener != null) {
                    clickListener.onClick(DrawableClickListener.DrawablePosition.RIGHT);
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    return false;
                }
                // When a right drawable exists, a miss returns here, so the touch still reaches
                // normal text handling.
                return super.onTouchEvent(event);
            }
        }

        return super.onTouchEvent(event);
    }
    @Override
    protected void finalize() throws Throwable {
        drawableRight = null;
        drawableBottom = null;
        drawableLeft = null;
        drawableTop = null;
        super.finalize();
    }

    public void setDrawableClickListener(DrawableClickListener listener)
    {
        this.clickListener = listener;
    }
    
    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        // The typed text is replaced by an empty string, so the adapter's filter never gets the
        // user's input as its constraint.
        String filterText = "";
        super.performFiltering(filterText, keyCode);}

    /**
     * Callback for drawable taps, told which of the four sides was hit.
     */
    public interface DrawableClickListener {

        public static enum DrawablePosition { TOP, BOTTOM, LEFT, RIGHT };
        public void onClick(DrawablePosition target);
    }
}
