/*
 * Holds references to the title text, navigation view and container layout of an address row.
 */
package com.braretro.ui.adapters.holders;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.braretro.customviews.CustomTextView;

public class AddressViewHolder
{
	public CustomTextView	addressNav;
	public LinearLayout		addressLayout;
	public TextView			info_main_title;
}
