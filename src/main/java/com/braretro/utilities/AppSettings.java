/*
 * Keeps app settings in the default shared preferences and caches each one in a field. The single
 * instance is built on the first request from the application object. Its constructor points at
 * the preferences store and then loads every value, so getters only read fields. Each setter
 * updates its field and writes the value back at once under a fixed key, so the cached and stored
 * copies match while all writes go through these setters.
 */
package com.braretro.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.braretro.MyApp;

public class AppSettings
{

	/**
	 * Created lazily by getSharedInstance; no method sets it back to null, so every later call
	 * gets this same object.
	 */
	private static AppSettings		mSharedInstance;

	/**
	 * Must be set by Initialize before any save or restore call, because all of them read it
	 * directly.
	 */
	private SharedPreferences		mPreferences;

	private int						mFontSize;
	private final String			FONT_SIZE			= "FONT_SIZE";

	private String					mMobileHash;
	private final String			MOBILE_HASH			= "MOBILE_HASH";
	private final String			MOBILE_HASH_DEF_VAL	= "";

	private boolean					mAutoLogin;
	private final String			AUTO_LOGIN			= "AUTO_LOGIN";
	private final boolean			AUTO_LOGIN_DEF_VAL	= false;

	private String					mUserName;
	private final String			USER_NAME			= "USER_NAME";
	private final String			USER_NAME_DEF_VAL	= "";

	private boolean					mIsFirstUse;
	private final String			IS_FIRST_USE			= "IS_FIRST_USE";
	private final boolean			IS_FIRST_USE_DEF_VAL	= true;
	
	private String					mUserId;
	private final String			USER_ID			= "USER_ID";
	private final String			USER_ID_DEF_VAL	= "";
	
	private String					mPushToken;
	private final String			PUSH_TOKEN			= "PUSH_TOKEN";
	private final String			PUSH_TOKEN_DEF_VAL	= "";

	/**
	 * Kept as a string, not a number; the default when nothing is stored is "0".
	 */
	private String					mUnixDate;
	private final String			UNIX_DATE			= "UNIX_DATE";
	private final String			UNIX_DATE_DEF_VAL	= "0";

	
	public static AppSettings getSharedInstance()
	{
		// The object is built on the first call only, and it uses the application object as its
		// context rather than any activity.
		if (mSharedInstance == null)
		{
			mSharedInstance = new AppSettings(MyApp.getSharedInstance());
		}
		return mSharedInstance;
	}

	private AppSettings(final Context context)
	{
		// Initialize must come first: each restore reads mPreferences, which stays null until it
		// runs.
		Initialize(context);
		// Each restore copies one stored value, or its default, into its own field; the calls are
		// independent, so their order among themselves does not matter.
		restoreFontSize();
		restoreMobileHash();
		restoreAutoLogin();
		restoreUserName();
		restoreIsFirstUse();
		restorUserId();
		restorPushToken();
		restoreUnixDate();
	}

	/**
	 * Public, so it can be called again later; doing so changes the store used by later saves and
	 * reads, but it does not reload the cached fields.
	 */
	public void Initialize(final Context context)
	{
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	private void saveInt(final String key, final int value)
	{
		final SharedPreferences.Editor editor = mPreferences.edit();
		editor.putInt(key, value);
		// commit writes before returning, and the caller has already set the field, so the getter
		// reflects the new value either way.
		editor.commit();
	}

	private int restoreInt(final String key, final int defaultValue)
	{
		// Returns defaultValue when the key is absent; if the key was stored with another type,
		// getInt throws ClassCastException.
		return mPreferences.getInt(key, defaultValue);
	}

	private void saveString(final String key, final String value)
	{
		final SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	private String restoreString(final String key, final String defaultValue)
	{
		return mPreferences.getString(key, defaultValue);
	}

	private void saveBoolean(final String key, final boolean value)
	{
		final SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	private boolean restoreBoolean(final String key, final boolean defaultValue)
	{
		return mPreferences.getBoolean(key, defaultValue);
	}

	// Setter and getters for variables:

	public void setFontSize(final int fontSize)
	{
		// There is no range check: any int, including zero or a negative number, is cached and
		// stored as given.
		mFontSize = fontSize;
		saveInt(FONT_SIZE, mFontSize);
	}

	public int getFontSize()
	{
		return mFontSize;
	}

	private void restoreFontSize()
	{
		// 16 is used when no font size has ever been saved.
		mFontSize = restoreInt(FONT_SIZE, 16);
	}

	public void setMobileHash(final String hash)
	{
		mMobileHash = hash;
		saveString(MOBILE_HASH, mMobileHash);
	}

	public String getMobileHash()
	{
		return mMobileHash;
	}

	private void restoreMobileHash()
	{
		// An empty string means no hash has been saved yet.
		mMobileHash = restoreString(MOBILE_HASH, MOBILE_HASH_DEF_VAL);
	}

	public void setAutoLogin(final boolean autoLogin)
	{
		mAutoLogin = autoLogin;
		saveBoolean(AUTO_LOGIN, mAutoLogin);
	}

	public boolean getAutoLogin()
	{
		return mAutoLogin;
	}

	private void restoreAutoLogin()
	{
		// Auto login stays off until a true value is saved.
		mAutoLogin = restoreBoolean(AUTO_LOGIN, AUTO_LOGIN_DEF_VAL);
	}

	public void setUserName(final String userName)
	{
		mUserName = userName;
		saveString(USER_NAME, mUserName);
	}

	public String getUserName()
	{
		return mUserName;
	}

	private void restoreUserName()
	{
		mUserName = restoreString(USER_NAME, USER_NAME_DEF_VAL);
	}
	
	public void setIsFirstUse(final boolean isFirstUse)
	{
		mIsFirstUse = isFirstUse;
		saveBoolean(IS_FIRST_USE, mIsFirstUse);
	}

	public boolean isFirstUse()
	{
		return mIsFirstUse;
	}

	private void restoreIsFirstUse()
	{
		// Defaults to true, so a fresh install reports first use until setIsFirstUse(false) is
		// called.
		mIsFirstUse = restoreBoolean(IS_FIRST_USE, IS_FIRST_USE_DEF_VAL);
	}
	
	public void setUserId(final String userId)
	{
		mUserId = userId;
		saveString(USER_ID, mUserId);
	}

	public String getUserId()
	{
		return mUserId;
	}

	private void restorUserId()
	{
		mUserId = restoreString(USER_ID, USER_ID_DEF_VAL);
	}
	
	public void setPushToken(final String pushToken)
	{
		mPushToken = pushToken;
		saveString(PUSH_TOKEN, mPushToken);
	}

	public String getPushToken()
	{
		return mPushToken;
	}

	private void restorPushToken()
	{
		mPushToken = restoreString(PUSH_TOKEN, PUSH_TOKEN_DEF_VAL);
	}

	public void setUnixDate(final String unixDate)
	{
		// The string is stored as given, with no check that it holds a number.
		mUnixDate = unixDate;
		saveString(UNIX_DATE, mUnixDate);
	}
	
	public String getUnixDate()
	{
		return mUnixDate;
	}
	
	private void restoreUnixDate()
	{
		mUnixDate = restoreString(UNIX_DATE, UNIX_DATE_DEF_VAL);
	}
}
