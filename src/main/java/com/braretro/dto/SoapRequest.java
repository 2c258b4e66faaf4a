/*
 * Contract for request objects that build their own SOAP body for a given namespace and method.
 */
package com.braretro.dto;

import org.ksoap2.serialization.SoapObject;

public interface SoapRequest
{
    SoapObject getSoapObject(String NAMESPACE, String METHOD_NAME);
}
