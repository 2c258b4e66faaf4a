/*
 * Model for an email row that reports the email row type and layout.
 */
package com.braretro.ui.adapters.models;

import com.braretro.R;

public class EmailViewModel extends BaseModel
{

	public String	email;
	public String	title;

	public EmailViewModel(final String title, final String email, final boolean isLastItem) {
		super(isLastItem);
		this.title = title;
		this.email = email;
	}

	/**
	 * The address is reported as the title, and the title field as the subtitle.
	 */
	@Override
	public String getTitle() {
		return email;
	}

	@Override
	public String getSubTitle() {
		return title;
	}

	@Override
	public MODEL_TYPE getLayoutType() {
		return MODEL_TYPE.VIEW_TYPE_EMAIL;
	}

	@Override
	public int getLayoutId() {
		return R.layout.client_info_email_row;
	}
}
