/*
 * Duration stored as a single count of whole seconds. It is built from hours, minutes and seconds
 * or from an "H:M:S" string, then split back into components for display and comparison.
 * WcfTimeSpanAdapter converts it to and from ISO 8601 duration text.
 */
package com.braretro.rest;

public class TimeSpan
{
	public long elapsedSeconds;

	public TimeSpan()
	{
		elapsedSeconds= 0;
	}
	
	public TimeSpan(int hours,int minutes,int seconds)
	{
		setTime(hours,minutes,seconds);
	}
	
	/**
	 * Needs at least three colon-separated integer parts, otherwise an index or number format
	 * exception is thrown; "01:02:05" gives 5 + 2*60 + 1*3600 = 3725.
	 */
	public TimeSpan(String time) {
		   String[] t = time.split(":");
		   elapsedSeconds =Integer.parseInt(t[2]);
		   elapsedSeconds +=Integer.parseInt(t[1])*60;//one minute is 60 seconds
		   elapsedSeconds +=Integer.parseInt(t[0])*60*60;//one hour is 3600 seconds
	}
	
	public void setTime(int hours,int minutes,int seconds)
	{
		elapsedSeconds=seconds;
		elapsedSeconds += minutes*60;
		elapsedSeconds += hours*60*60;
	}

	public int getHours()
	{
		return (int)(elapsedSeconds/(60*60));
	}

	public int getMinutes()
	{
		// Minutes within the hour: 3725 seconds is 62 whole minutes, and 62 mod 60 is 2.
		return ((int)(elapsedSeconds/60))%60;
	}
	public int getSeconds()
	{
		return (int)(elapsedSeconds%60);
	}

	/**
	 * Returns the same value as getHours.
	 */
	public int getMaxHours()
	{
		return (int)(elapsedSeconds/(60*60));
	}

	/**
	 * Caps total minutes at 59, so unlike getMinutes, 3725 seconds returns 59 rather than 2.
	 */
	public int getMaxMinutes()
	{
		int Minutes=(int)(elapsedSeconds/(60));
		if (Minutes<=59)
			return Minutes;
		else
			return 59;
	}

	/**
	 * Caps the whole count at 59, so any span of a minute or more gives 59.
	 */
	public int getMAxSeconds()
	{
		if (elapsedSeconds>59)
			return 59;
		else
			return (int)elapsedSeconds;
	}

	public static ComparTimeSpan ComparTimeSpanFirst(TimeSpan t1,TimeSpan t2)
	{
		if (t1.elapsedSeconds>t2.elapsedSeconds)
			return ComparTimeSpan.FirstElementBigger;
		else if (t1.elapsedSeconds==t2.elapsedSeconds)
			return ComparTimeSpan.Equal;
		else
			return ComparTimeSpan.SecondElementBigger;
	}
	/**
	 * Pads each part to two digits as HH:MM:SS, so 3725 gives "01:02:05"; hours of 100 or more
	 * print in full.
	 */
	@Override
	public String toString()
	{
		StringBuffer builder = new StringBuffer("");
		long hours = this.getHours();
		if(hours == 0)
			builder.append("00:");
		else if(hours < 10)
			builder.append("0" + hours + ":");
		else 
			builder.append(hours + ":");
		
		    long mins = this.getMinutes();
			if(mins == 0)
				builder.append("00:");
			else if(mins < 10)
				builder.append("0" + mins + ":");
			else
				builder.append(mins + ":");
		
		long seconds = this.getSeconds();
			if(seconds == 0)
				builder.append("00");
			else if(seconds < 10)
				builder.append("0" + seconds);
			else
				 builder.append(seconds + "");
		
		return builder.toString();
	}	

}
