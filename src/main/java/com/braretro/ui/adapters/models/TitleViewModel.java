/*
 * Model for a section title row: it reports its text as the title, an empty subtitle, and the
 * title row type and layout.
 */
package com.braretro.ui.adapters.models;

import com.braretro.R;

public class TitleViewModel extends BaseModel
{

	public String	title;

	public TitleViewModel(final String title, final boolean isLastItem) {
		super(isLastItem);
		this.title = title;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getSubTitle() {
		return "";
	}

	@Override
	public MODEL_TYPE getLayoutType() {
		return MODEL_TYPE.VIEW_TYPE_TITLE;
	}

	@Override
	public int getLayoutId() {
		return R.layout.client_info_title_row;
	}
}
