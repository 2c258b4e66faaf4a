/*
 * Empty class with no members or behavior.
 */
package com.braretro.rest;

public class WcfBaseDataObjectAdapter  
{
}
