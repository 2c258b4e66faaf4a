/*
 * Pairs a styled title, whose spans can mark parts of its text, with a plain subtitle; the
 * no-argument constructor gives empty values rather than nulls.
 */
package com.braretro.ui.adapters.models;

import android.text.SpannableString;

public class ACSearchItem
{
	public SpannableString	title;
	public String			sub_title;

	public ACSearchItem()
	{
		title = new SpannableString("");
		sub_title = "";
	}

	public ACSearchItem(final SpannableString title, final String sub_title)
	{
		this.title = title;
		this.sub_title = sub_title;
	}
}
