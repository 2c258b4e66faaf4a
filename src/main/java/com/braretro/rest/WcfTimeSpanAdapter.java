/*
 * Gson adapter converting TimeSpan to and from ISO 8601 duration text such as "PT1H2M5S"; each
 * component is optional when reading.
 */
package com.braretro.rest;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class WcfTimeSpanAdapter implements JsonDeserializer<TimeSpan>,JsonSerializer<TimeSpan>{

	public WcfTimeSpanAdapter()
	{
		super();
	}

	@Override
	public JsonElement serialize(TimeSpan src, Type typeOfSrc,
			JsonSerializationContext context) {
	    //ISO 8601
	    StringBuffer builder = new StringBuffer("PT");
	    // All three parts are always written, even when zero, so 3725 seconds gives "PT1H2M5S" and
	    // zero gives "PT0H0M0S".
	    builder.append(src.getHours() + "H");
	    builder.append(src.getMinutes() + "M");
	    builder.append(src.getSeconds() + "S");

	    return new JsonPrimitive(builder.toString());
	}

	@Override
	public TimeSpan deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		TimeSpan result = new TimeSpan();
		result.setTime(0, 0, 0);

		String data = json.getAsJsonPrimitive().getAsString();
		StringBuffer f = new StringBuffer(data);
		// Drops the first two characters without checking them, expecting "PT"; a day part such as
		// "P1DT2H" leaves "DT2H", whose hour text is not a number, so parseInt throws.
		f.replace(0, 2, "");
		int index = f.indexOf("H");
		if(index != -1) {
			int hour = Integer.parseInt(f.substring(0, index));
			result.setTime(hour, 0, 0);	// hours to hours
			f.replace(0,index+1, "");
		}

		index = f.indexOf("M");
		if(index != -1) {
			int minute = Integer.parseInt(f.substring(0, index));
			// Rebuilds from the current hours plus the minute count, so "PT1H30M" gives setTime(1,
			// 30, 0) = 5400 seconds.
			result.setTime(result.getHours(), result.getMinutes() + minute, 0); //minutes to minutes
			f.replace(0, index+1, "");
		}

		index = f.indexOf("S");
		if(index != -1) {
			// Components must be whole numbers; a fractional value such as "5.5S" makes parseInt
			// throw NumberFormatException.
			int sec = Integer.parseInt(f.substring(0, index));
			result.setTime(result.getHours(), result.getMinutes(),result.getSeconds() + sec); //seconds to seconds
		}
		return result;
	}



}
