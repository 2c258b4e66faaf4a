/*
 * TextView that loads its typeface from the app's assets, using the value of the element's last
 * XML attribute as the asset path. Any failure to read that attribute or load the font is caught
 * and printed, and the default typeface stays.
 */
package com.braretro.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 *  Custom TextView class
 */
public class CustomTextView extends TextView {
	
	String ttfName;
	Context context;
	String TAG=this.getClass().getName();
	
	
	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		try{
			// This depends on attribute order, so the font path must be the last attribute written
			// on the element in the layout.
			ttfName = attrs.getAttributeValue(attrs.getAttributeCount() -1);	
			init();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void init(){
		setTypeface(Typeface.createFromAsset(context.getAssets(),ttfName));
	}
	
	@Override
	public void setTypeface(Typeface tf) {
		super.setTypeface(tf);
	}
	
}
