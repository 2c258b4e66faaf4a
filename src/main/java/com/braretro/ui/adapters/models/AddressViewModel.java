/*
 * Model for an address row: the address is reported as the title, the subtitle is always empty,
 * and it names the address row type and layout.
 */
package com.braretro.ui.adapters.models;

import com.braretro.R;

public class AddressViewModel extends BaseModel
{

	public String	address;

	public AddressViewModel(final String address, final boolean isLastItem) {
		super(isLastItem);
		this.address = address;
	}

	@Override
	public String getTitle() {
		return address;
	}

	@Override
	public String getSubTitle() {
		return "";
	}

	@Override
	public MODEL_TYPE getLayoutType() {
		return MODEL_TYPE.VIEW_TYPE_ADDRESS;
	}

	@Override
	public int getLayoutId() {
		return R.layout.client_info_address_row;
	}
}
