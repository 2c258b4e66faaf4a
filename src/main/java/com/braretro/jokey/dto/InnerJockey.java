/*
 * Gson-mapped pair of a name and an inner payload string.
 */
package com.braretro.jokey.dto;

import com.google.gson.annotations.SerializedName;

public class InnerJockey {

	@SerializedName("name")
	public String jName;
	
	@SerializedName("InnerPayload")
	public String jInnerPayload;
}
