/*
 * Gson adapter that writes WcfAbstractClass subclasses using their runtime class and reads them
 * back by resolving the class named in their __type field.
 */
package com.braretro.rest;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class WcfAbstractClassAdapter implements JsonSerializer<WcfAbstractClass>, JsonDeserializer<WcfAbstractClass>   {

	
	@Override
	public JsonElement serialize(WcfAbstractClass src, Type typeOfSrc,JsonSerializationContext context) {
		// Serializing with the runtime class rather than the abstract declared type keeps subclass
		// fields, including __type, and does not route back into this adapter.
		return context.serialize(src, src.getClass());
	}

	@SuppressWarnings("rawtypes")
	@Override
	public WcfAbstractClass deserialize(JsonElement json, Type type,JsonDeserializationContext context) throws JsonParseException {
	    // The JSON must be an object with a string __type field; otherwise this line throws before
	    // any class lookup.
	    String clsTypeString = json.getAsJsonObject().get("__type").getAsString();
	    Class clsType = null;
	    try{
	    	clsType = WcfAbstractClass.getClassType(clsTypeString);
	    }
	    catch(ClassNotFoundException e)
	    {
	    	// When the named class cannot be loaded, a fallback is tried, and any failure in it
	    	// becomes a JsonParseException that names the __type string.
	    	try{
	    		clsType = type.getClass().getDeclaredField("__type").getClass();
	    		return (WcfAbstractClass) context.deserialize(json, clsType);
	    	}
	    	catch(Exception ex){
	    		throw new JsonParseException( "Unknown element type: <" + clsTypeString + ">" + " try to purs it as <"+ (clsType != null ? clsType.getName() : null)+">" +" from WcfAbstractClass.__type Field");
	    	}
	    }
	    return (WcfAbstractClass) context.deserialize(json, clsType);
	}

}
