/*
 * Selects POST or GET in ServicesUtilty.CallRestService; only POST sends a JSON body.
 */
package com.braretro.rest;

public enum HttpRequestType {
	HttpPost ,HttpGet,

}
