/*
 * Holds the single title text view of a title row.
 */
package com.braretro.ui.adapters.holders;

import android.widget.TextView;

public class TitleViewHolder
{
	public TextView	info_main_title;
}
