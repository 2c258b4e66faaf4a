/*
 * Toast whose look comes from the static settings in ToastAttrs. Show() inflates the configured
 * layout, puts the configured message into its toastMsg view, applies gravity, offsets and
 * duration, and then shows the toast. Since ToastAttrs is static and shared, its values must be
 * set before Show() and apply to every DesignToast.
 */
package com.braretro.customviews;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.braretro.R;

/**
 * A custom view for Toast giving design
 */
public class DesignToast extends Toast{
	
	/**
	 * Static defaults read on every Show(); a change here affects all later toasts.
	 */
	public static class ToastAttrs
	{
		
		public static int tGravity=Gravity.BOTTOM;
		public static int tHorMargin=0;
		public static int tVerMargin=20;
		public static String tMsg="Put Here Some Text";
		public static int tDuration=Toast.LENGTH_LONG;
		public static int tLayout=R.layout.basic_toast_layout;

	}
	private Context mContext;
	public DesignToast(Context context) 
	{
		
		super(context);
		this.mContext=context;
	}
	
	private void init()
	{
		LayoutInflater inflater =(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(ToastAttrs.tLayout, null);
		TextView text = (TextView) layout.findViewById(R.id.toastMsg);
		text.setText(ToastAttrs.tMsg);
		// setGravity takes x and y offsets in pixels, so the defaults place the toast 20 px up
		// from the bottom.
		this.setGravity(ToastAttrs.tGravity, ToastAttrs.tHorMargin, ToastAttrs.tVerMargin);
		this.setDuration(ToastAttrs.tDuration);
		this.setView(layout);
	}
	/**
	 * Show() builds a fresh view on each call, so ToastAttrs changes made between calls take
	 * effect. Calling the inherited show() directly skips init() and sets no custom view.
	 */
	public void Show()
	{
		init();
		this.show();
	}

		
	
}
