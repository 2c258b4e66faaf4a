/*
 * Base for JSON types that carry a __type tag made of the simple class name, ":#" and a fixed
 * package prefix; getClassType reverses this.
 */
package com.braretro.rest;

public abstract class WcfAbstractClass {
	
	private static final String packageOfWcfClasses = "com.netafim.netafim."; 
	public String __type = this.getClass().getSimpleName()+":#"+packageOfWcfClasses;
	
	/**
	 * Keeps the text before the first colon, so "Foo:#pkg." gives Foo, then loads the prefix plus
	 * that name; throws ClassNotFoundException if no such class exists.
	 */
	public static Class<?> getClassType(String type) throws ClassNotFoundException {
		int colonIndex = type.indexOf(':');
		String classTypeName = colonIndex != -1 ? type.substring(0, colonIndex) : type;
		String classFullName  = packageOfWcfClasses + classTypeName;
		return Class.forName(classFullName); 
	}
	
 
 }
