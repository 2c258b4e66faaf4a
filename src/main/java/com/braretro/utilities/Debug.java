/*
 * Wraps Android logging behind flags and fixed tags. General messages go out at info level and
 * warnings at warning level. Service requests are logged in a single call, while service responses
 * are split into chunks through printLongMsg. Null messages are dropped, except in
 * printDebagServiceResponse, which logs a placeholder instead.
 */
package com.braretro.utilities;

import android.util.Log;

public class Debug
{
	// --- Start printing debug section

	public static final boolean	isDebagOn						= true;
	private static final boolean isDebagServiceRequestOn = true;
	private static final String	DEBUG				= "DEBUG";
	private static final String	DEBUG_SERVICE_REQUEST		= "DEBUG_SERVICE_REQUEST";
	private static final String	DEBUG_SERVICE_RESPONSE		= "DEBUG_SERVICE_RESPONSE";
	private static final String DEBUG_RESPONSE_MSG_NULL		= "<Response null>";
	private static final String DEBUG_RESPONSE_MSG_EMPTY	= "<Response empty>";

	
	public static void printDebag(final String msg)
	{
		if (!isDebagOn)
		{
			return;
		}
		if (msg == null)
		{
			return;
		}
		Log.i(DEBUG, msg);
	}

	// Logs the message in chunks of at most 4000 characters
	public static void printLongMsg(final String TAG, final String msg)
	{
		if (!isDebagOn)
		{
			return;
		}
		
		if (msg == null)
		{
			return;
		}
		
		// Example with 9000 characters: 9000 / 4000 is 2, so i runs from 0 to 2 and logs [0,4000),
		// [4000,8000) and [8000,9000); an empty message logs one empty chunk.
		int max = 4000;
		int i	= 0;

		while (i <= msg.length() / max)
		{
			final int start = i * max;
			final int end = (i+1) * max;
			Log.i(TAG, msg.substring(start, (end > msg.length() ? msg.length() : end)));
			i++;
		}
	}

	public static void printDebagServiceRequest(final String msg)
	{
		if (!isDebagServiceRequestOn)
		{
			return;
		}
		if (msg == null)
		{
			return;
		}
		// Logged in one call, with no chunking.
		Log.i(DEBUG_SERVICE_REQUEST, msg);
	}

	public static void printDebagServiceResponse(final String msg)
	{
		if (!isDebagServiceResponseOn)
		{
			return;
		}
		String tempMsg = msg;
		
		if (tempMsg == null)
		{
			tempMsg = DEBUG_RESPONSE_MSG_NULL;
		}
		else if (tempMsg.equals(""))
		{
			tempMsg = DEBUG_RESPONSE_MSG_EMPTY;
		}
		
		// printLongMsg also checks isDebagOn, so responses are logged only when both flags are
		// true.
		printLongMsg(DEBUG_SERVICE_RESPONSE, tempMsg);
	}

	// --- End printing debug section

	// --- Start printing worning section

	private static final String	REPORT_WORNING		= "REPORT_WORNING";
	private static final boolean	isDebagWorning		= true;
	private static final boolean	isDebagServiceResponseOn	= true;

	public static void printWorning(final String msg)
	{
		if (!isDebagWorning)
		{
			return;
		}
		if (msg == null)
		{
			return;
		}
		Log.w(REPORT_WORNING, msg);
	}

	// --- End printing worning section

}
