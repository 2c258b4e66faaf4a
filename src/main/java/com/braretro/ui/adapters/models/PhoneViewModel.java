/*
 * Model for a phone row: the number is the title, the title field is the subtitle, and a type
 * string is kept alongside.
 */
package com.braretro.ui.adapters.models;

import com.braretro.R;

public class PhoneViewModel extends BaseModel
{

	public String	number;
	public String	type;
	public String	title;

	public PhoneViewModel(final String title, final String number, final String type,
			final boolean isLastItem) {
		super(isLastItem);
		this.title = title;
		this.number = number;
		this.type = type;
	}

	@Override
	public String getTitle() {
		return number;
	}

	@Override
	public String getSubTitle() {
		return title;
	}

	/**
	 * type is not part of the BaseModel contract, so a caller must hold the PhoneViewModel itself
	 * to read it.
	 */
	public String getType() {
		return type;
	}

	@Override
	public MODEL_TYPE getLayoutType() {
		return MODEL_TYPE.VIEW_TYPE_PHONE;
	}

	@Override
	public int getLayoutId() {
		return R.layout.client_info_phone_row;
	}
}
