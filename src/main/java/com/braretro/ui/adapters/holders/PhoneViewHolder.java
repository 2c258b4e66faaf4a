/*
 * Holds references to the views of a phone row: the call and SMS views, two title texts, the
 * container and a footer view.
 */
package com.braretro.ui.adapters.holders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braretro.customviews.CustomTextView;

public class PhoneViewHolder
{
	public CustomTextView	phoneCall;
	public CustomTextView	sendSMS;
	public TextView			info_main_title;
	public TextView			info_sub_title;
	public LinearLayout		phoneLayout;
	public View				itemFooter;
}
