/*
 * Callback that RestServiceTask invokes on the UI thread when a call finishes or is cancelled.
 */
package com.braretro.rest;

public interface RestServiceTaskHandler {
	public void OnComplete(String serviceName, Object objectResult);
}
