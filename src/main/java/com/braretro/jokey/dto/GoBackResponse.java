/*
 * Gson-mapped reply describing a back navigation: how many pages to go back, whether to refresh,
 * an optional redirect, an inner action and a command. The redirect string stays private and is
 * read only through two methods, one mapping known keywords to a native screen and the other
 * returning it as a link.
 */
package com.braretro.jokey.dto;

import com.google.gson.annotations.SerializedName;

public class GoBackResponse {

	@SerializedName("number_of_goBack_Pages")
	public int Steps;
	
	@SerializedName("Go_refresh")
	public boolean DoRefresh;

	@SerializedName("Go_redirect")
	private String Redirect;

	@SerializedName("innerJockey")
	public InnerJockey JAction;

    @SerializedName("native")
	public boolean IsNative;

    @SerializedName("command")
    public String JCommand;
	
	public enum Screen {
		NONE,
		LOGIN,
		TERMS,
        SPLASH
    };

	/**
	 * Matching is exact and case-sensitive, so "Login" or any unknown text yields NONE, as do null
	 * and empty.
	 */
	public Screen RedirectToNativeScreen() {
		if (Redirect == null)
			return Screen.NONE;

		if (Redirect.isEmpty())
			return Screen.NONE;

		switch (Redirect) {
			case "login":
				return Screen.LOGIN;
			case "terms":
				return Screen.TERMS;
            case "splash":
                return Screen.SPLASH;
			default:
				return Screen.NONE;
		}
	}
	
	public String RedirectToLink() {	
		return (Redirect != null && !Redirect.isEmpty())
			? Redirect : "";
	}
}
