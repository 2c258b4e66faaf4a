/*
 * ScrollView that intercepts a gesture only when it is vertical. It takes the touch from a child
 * only when ScrollView's own interception and a GestureDetector both agree, and the detector
 * agrees only when the scroll moved more vertically than horizontally. Fading edges are turned
 * off.
 */
package com.braretro.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {
	   private GestureDetector mGestureDetector;
	   public CustomScrollView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    mGestureDetector = new GestureDetector(context, new YScrollDetector()); 
	    setFadingEdgeLength(0);
	   }
	 
	 @Override
	   public boolean onInterceptTouchEvent(MotionEvent ev) {
	       // Because && short-circuits, the detector receives an event only when super already
	       // wants to intercept it.
	       return super.onInterceptTouchEvent(ev) && mGestureDetector.onTouchEvent(ev);
	   }
	 
	   // Return false if we're scrolling in the x direction 
	   class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
	       @Override
	       public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
	           // Example: distanceX 3 and distanceY -10 gives true, since only magnitudes are
	           // compared.
	           return (Math.abs(distanceY) > Math.abs(distanceX));
	       }
	   }

	  
	}
