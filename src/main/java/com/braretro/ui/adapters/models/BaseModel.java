/*
 * Base for the row models: each subclass supplies a title, a subtitle, a MODEL_TYPE and a layout
 * resource id, while this class keeps the flag that marks the list's last item.
 */
package com.braretro.ui.adapters.models;

public abstract class BaseModel
{
	public boolean	isLastItem;

	/**
	 * Each constant carries a fixed int, 0 to 3 in declaration order, which getValue returns.
	 */
	public enum MODEL_TYPE
	{
		VIEW_TYPE_TITLE(0),
		VIEW_TYPE_PHONE(1),
		VIEW_TYPE_EMAIL(2),
		VIEW_TYPE_ADDRESS(3);
		private final int	value;

		private MODEL_TYPE(final int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public BaseModel(final boolean isLastItem) {
		this.isLastItem = isLastItem;
	}

	public abstract String getTitle();

	public abstract String getSubTitle();

	public abstract MODEL_TYPE getLayoutType();

	public abstract int getLayoutId();
}
