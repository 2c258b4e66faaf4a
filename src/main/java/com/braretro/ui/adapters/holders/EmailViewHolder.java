/*
 * Holds references to the views of an email row: the two title texts, the send-email view, its
 * container and a footer view.
 */
package com.braretro.ui.adapters.holders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braretro.customviews.CustomTextView;

public class EmailViewHolder
{
	public TextView			info_main_title;
	public TextView			info_sub_title;
	public CustomTextView	sendEmail;
	public LinearLayout		emailLayout;
	public View				itemFooter;
}
